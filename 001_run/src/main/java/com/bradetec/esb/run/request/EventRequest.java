package com.bradetec.esb.run.request;

import com.bradetec.esb.run.Location;

/**
 * Something the caller wants to see when the run reaches a location.
 */
public interface EventRequest
{
    public Location getLocation();
}
