package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.Event;
import com.bradetec.esb.run.impl.Run;

import java.rmi.RemoteException;

/**
 * Base of the requests: where it stands, the run it reaches through its proxy, and whether its
 * events suspend the run.
 */
public abstract class EventRequest implements com.bradetec.esb.run.request.EventRequest, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    protected final Run.RunProxy m_runProxy;
    protected final Location m_location;

    public EventRequest(Run.RunProxy runProxy, Location location)
    {
        m_runProxy = runProxy;
        m_location = location;
    }

    public Location getLocation()
    {
        return m_location;
    }

    /**
     * Whether the events of this request suspend the run; they do not unless a subclass says so.
     */
    protected boolean suspendsRun()
    {
        return false;
    }

    /**
     * Suspends the run after the event, until the caller resumes it, when this request asks for it.
     */
    protected void checkSuspend(Event event) throws RemoteException
    {
        if (suspendsRun())
        {
            m_runProxy.suspend();
        }
    }

    /**
     * Called by the run when it reaches a location this request stands at.
     */
    public abstract void process(LocationContext context) throws RunException;
}
