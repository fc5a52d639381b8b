/*
 * Factory that creates ESBWSRun instances from a property map, reusing the script-engine handler
 * and implementing the ESBWS interface of the same simple name.
 */
package com.bradetec.esb.run.handlers.esbws.impl;

import com.bradetec.esb.run.Run;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.handlers.scriptengine.impl.ScriptEngineRunHandler;

import java.util.Map;

public class ESBWSRunHandler extends ScriptEngineRunHandler implements com.bradetec.esb.run.handlers.esbws.ESBWSRunHandler {

    public Run createRun(Map properties) throws RunException {
        return new ESBWSRun(properties);
    }
}
