/*
 * Builds a script-engine run for BPEL, copying the command XML and the BPEL service name from the
 * given properties into the run service properties. It also points the exit, fault and RME
 * endpoints at REPLY_TO.
 */
package com.bradetec.esb.run.handlers.esbpel.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRun;

import java.util.Map;

public final class ESBPELRun extends ScriptEngineRun {

	public ESBPELRun(Map properties) throws RunException {

		super(properties);
		String commandXML = (String) properties.get("COMMAND_XML");
		// A missing COMMAND_XML makes construction fail with RunException before any of the
		// settings below are applied.
		if(commandXML == null)
			throw new RunException("Test property: COMMAND_XML not found.");
		
		getRunServiceProperties().setProperty("COMMAND_ARTIFACT", commandXML);
		// The exit, fault and RME endpoints all get the same REPLY_TO value.
		getRunServiceProperties().setProperty("RUN_EXIT_ENDPOINT", "REPLY_TO");
		getRunServiceProperties().setProperty("RUN_FAULT_ENDPOINT", "REPLY_TO");
		getRunServiceProperties().setProperty("RUN_RME_ENDPOINT", "REPLY_TO");
		String bpelServiceName = (String) properties.get(ESBPELRunHandler.BPEL_SERVICE_NAME);
		getRunServiceProperties().setProperty(ESBPELRunHandler.BPEL_SERVICE_NAME, bpelServiceName);

	}

	/**
	 * Overrides the base class's run type with the fixed label ESBPEL.
	 */
	protected String getRunType() {
		return "ESBPEL";
	}
}
