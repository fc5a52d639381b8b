package com.bradetec.esb.run.handlers.esbdb;

import com.bradetec.esb.run.handlers.scriptengine.ScriptEngineRunHandler;

/**
 * A run handler for ESB Database injection.
 *
 */
public interface ESBDBRunHandler extends ScriptEngineRunHandler
{
   /**
    * Key under which the database service name reaches a run's properties.
    */
   public static final String DATABASE_SERVICE_NAME = "DATABASE_SERVICE_NAME";
}
