/*
 * Base for step requests: building one marks the current remote test context and stores the
 * returned marker on the request's location. Processing clears the marker on the run context,
 * sends a StepEvent through the run proxy and then checks whether to suspend.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.StepEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.RunContext;
import com.bradetec.esb.run.impl.util.RunUtils;

import java.rmi.RemoteException;

public abstract class StepRequest extends BreakpointRequest implements com.bradetec.esb.run.request.StepRequest
{
    public StepRequest(Run.RunProxy runProxy, RemoteRunContext remoteRunContext, Location location) throws RunException
    {
        super(runProxy, location);
        
        try
        {
            // Both casts require the run's own implementation classes for the given context and
            // the inherited location; any other type throws ClassCastException.
            String mark = ((com.bradetec.esb.run.impl.RemoteRunContext)remoteRunContext).markTestContext();
            ((com.bradetec.esb.run.impl.Location)m_location).setTestContextMarker(mark);
        }
        catch (RemoteException e)
        {
            throw new RunException("Failed to create Step Request", e);
        }
    }

    @Override
    public void process(LocationContext context) throws RunException
    {
        try
        {
            RunContext runContext = (RunContext)context.getRunContext();

            runContext.clearTestContextMarker();
            
            StepEvent event = new StepEvent( context, this );
            m_runProxy.send( event );
            checkSuspend( event );
        }
        catch (RunException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            // Remote failures are converted by RunUtils rather than wrapped with the generic
            // message below.
            throw RunUtils.createRunException(e);
        }
        catch (Exception e)
        {
            throw new RunException("Failed to process Request", e);
        }
    }
}
