/*
 * Turns the reply handed to the run into an event for the caller. Processing builds the event from
 * the location context's message, queues it through the run proxy, and suspends only when a
 * subclass says so.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.ReceiveMessageEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.util.RunUtils;

import java.rmi.RemoteException;

/**
 * Base of the receive requests: raises an event carrying the reply the run received.
 */
public abstract class ReceiveMessageRequest extends EventRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveMessageRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }

    public void process(LocationContext context) throws RunException
    {
        try
        {
            // The context must be the impl location context to reach the reply; at a step its
            // message is null, so the event would carry none.
            ReceiveMessageEvent event = new ReceiveMessageEvent( context, this,
                ((com.bradetec.esb.run.impl.LocationContext)context).getMessage() );
            m_runProxy.send( event );
            // None of the three receive subclasses overrides suspendsRun, so this returns at once
            // and the engine goes on.
            checkSuspend( event );
        }
        catch (RemoteException e)
        {
            throw RunUtils.createRunException(e);
        }
    }
}
