package com.bradetec.esb.run;

/**
 * A place in a run: the run start, a step, or any step.
 */
public interface Location
{
    /**
     * True when this location, as asked for in a request, covers the location reached.
     */
    public boolean same(Location reached);
}
