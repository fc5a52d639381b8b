package com.bradetec.esb.run.handlers.scriptengine.impl;

/**
 * Base of the handlers of script-engine runs; each creates its own kind of run.
 */
public abstract class ScriptEngineRunHandler implements com.bradetec.esb.run.handlers.scriptengine.ScriptEngineRunHandler
{
}
