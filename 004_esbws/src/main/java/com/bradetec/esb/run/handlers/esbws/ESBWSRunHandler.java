/*
 * Marks ESBWS run handlers as a distinct type; it adds no methods.
 */
package com.bradetec.esb.run.handlers.esbws;

import com.bradetec.esb.run.handlers.scriptengine.ScriptEngineRunHandler;

public interface ESBWSRunHandler extends ScriptEngineRunHandler {
}
