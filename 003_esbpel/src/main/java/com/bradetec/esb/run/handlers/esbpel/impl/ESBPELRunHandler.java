/*
 * Creates ESBPEL runs as a script-engine run handler that also implements the ESBPEL handler
 * interface.
 */
package com.bradetec.esb.run.handlers.esbpel.impl;

import com.bradetec.esb.run.Run;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRunHandler;

import java.util.Map;

public class ESBPELRunHandler extends ScriptEngineRunHandler implements
		com.bradetec.esb.run.handlers.esbpel.ESBPELRunHandler {

	/**
	 * Each call builds a new ESBPELRun, and its RunException for a missing COMMAND_XML passes on
	 * to the caller.
	 */
	public Run createRun(Map properties) throws RunException {

		return new ESBPELRun(properties);
	}

}
