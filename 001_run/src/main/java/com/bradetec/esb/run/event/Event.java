package com.bradetec.esb.run.event;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.request.EventRequest;

/**
 * What a run raises when a request is met.
 */
public interface Event
{
    public EventRequest getRequest();

    public Location getLocation();

    /**
     * The engine's context at the event, to make step requests from.
     */
    public RemoteRunContext getRemoteRunContext();
}
