/*
 * Builds a script-engine run of type ESBWS whose command comes from the instance property
 * COMMAND_XML, and points its exit, fault and RME endpoints at REPLY_TO.
 */
package com.bradetec.esb.run.handlers.esbws.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRun;

import java.util.Map;

public class ESBWSRun extends ScriptEngineRun {

    public ESBWSRun( Map instanceProperties) throws RunException {
        super(instanceProperties);

        //get command xml
        String commandXml = (String) instanceProperties.get("COMMAND_XML");
        // A missing COMMAND_XML fails construction with RunException, and only after the
        // superclass constructor has already run.
        if (commandXml == null) {
            throw new RunException("Test property: COMMAND_XML not found.");
        }
        getRunServiceProperties().setProperty("COMMAND_ARTIFACT", commandXml );
        getRunServiceProperties().setProperty("RUN_EXIT_ENDPOINT", "REPLY_TO");
        getRunServiceProperties().setProperty("RUN_FAULT_ENDPOINT", "REPLY_TO");
        getRunServiceProperties().setProperty("RUN_RME_ENDPOINT", "REPLY_TO");
    }

    public String getRunType() {
        return "ESBWS";
    }
}
