package com.bradetec.esb.run;

import java.util.Map;

/**
 * Creates runs of one run type from their instance properties.
 */
public interface RunHandler
{
    public Run createRun(Map properties) throws RunException;
}
