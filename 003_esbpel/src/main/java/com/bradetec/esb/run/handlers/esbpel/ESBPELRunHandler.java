/*
 * Declares the property key that carries a BPEL service name into a run.
 */
package com.bradetec.esb.run.handlers.esbpel;

import com.bradetec.esb.run.handlers.scriptengine.ScriptEngineRunHandler;

public interface ESBPELRunHandler extends ScriptEngineRunHandler{
	String BPEL_SERVICE_NAME="BPEL_SERVICE_NAME";
}
