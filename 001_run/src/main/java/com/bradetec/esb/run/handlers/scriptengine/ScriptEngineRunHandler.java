package com.bradetec.esb.run.handlers.scriptengine;

import com.bradetec.esb.run.RunHandler;

/**
 * A handler of runs that the bus's script engine executes.
 */
public interface ScriptEngineRunHandler extends RunHandler
{
}
