/*
 * Inherits run processing from the script-engine handler and changes only run creation, passing
 * the property map to ESBDBRun, which throws RunException when COMMAND_XML is absent.
 */
package com.bradetec.esb.run.handlers.esbdb.impl;

import com.bradetec.esb.run.Run;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRunHandler;

import java.util.Map;

/**
 * A handler for processing runs for ESB Database injection.
 *
 */
public class ESBDBRunHandler extends ScriptEngineRunHandler implements com.bradetec.esb.run.handlers.esbdb.ESBDBRunHandler
{
   public Run createRun(Map properties) throws RunException
   {
      return new ESBDBRun(properties);
   }
}
