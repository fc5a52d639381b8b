package com.bradetec.esb.run;

/**
 * Where a run is when its requests are processed: the location reached, the run, and the run
 * context the engine is in.
 */
public interface LocationContext
{
    public Location getLocation();

    /**
     * The run.
     */
    public Object getLocationData();

    public Object getRunContext();
}
