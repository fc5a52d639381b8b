/*
 * When the run reaches a step that its location covers, queues a breakpoint event for the caller
 * through the run proxy, then blocks the engine's thread in the proxy until the caller resumes.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.BreakpointEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.util.RunUtils;

import java.rmi.RemoteException;

/**
 * Raises a breakpoint event where the run reaches its location, and suspends the run there.
 */
public class BreakpointRequest extends EventRequest implements com.bradetec.esb.run.request.BreakpointRequest
{
    private static final long serialVersionUID = 1L;

    public BreakpointRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }

    protected boolean suspendsRun()
    {
        return true;
    }

    public void process(LocationContext context) throws RunException
    {
        try
        {
            BreakpointEvent event = new BreakpointEvent( context, this );
            m_runProxy.send( event );
            // Suspending after sending keeps the order the caller relies on: the event is already
            // queued when the engine blocks, so takeEvent sees it while the run waits.
            checkSuspend( event );
        }
        catch (RemoteException e)
        {
            // An interrupt while suspended arrives here as a RemoteException and leaves as a
            // RunException with the interrupt as its cause.
            throw RunUtils.createRunException(e);
        }
    }
}
