/*
 * Captures, when a request is met, the request, the location reached and a handle on the engine's
 * run context, all fixed at construction. Subclasses add only a type or a payload. The run queues
 * the event for its caller, who reads these getters and may make step requests through the handle.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.RunContext;
import com.bradetec.esb.run.request.impl.EventRequest;

/**
 * Base of the events: the request met, the location reached and a handle on the engine's context.
 */
public class Event implements com.bradetec.esb.run.event.Event, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final EventRequest m_request;
    private final com.bradetec.esb.run.Location m_location;
    private final RemoteRunContext m_remoteRunContext;

    public Event( LocationContext locationContext, EventRequest request ) throws RunException
    {
        m_request = request;
        m_location = locationContext.getLocation();
        // The run context must be the impl RunContext or the cast throws; the handle wraps that
        // same context, so step requests made from it mark the live one.
        m_remoteRunContext = new com.bradetec.esb.run.impl.RemoteRunContext((RunContext)locationContext.getRunContext());
    }

    public com.bradetec.esb.run.request.EventRequest getRequest()
    {
        return m_request;
    }

    public com.bradetec.esb.run.Location getLocation()
    {
        return m_location;
    }

    public RemoteRunContext getRemoteRunContext()
    {
        return m_remoteRunContext;
    }

    public String toString()
    {
        String name = getClass().getName();
        // Drops the package, so a breakpoint event at step 2 prints as "BreakpointEvent at step
        // 2".
        return name.substring(name.lastIndexOf('.') + 1) + " at " + m_location;
    }
}
