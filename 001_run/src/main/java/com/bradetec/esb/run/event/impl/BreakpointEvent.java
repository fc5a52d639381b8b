/*
 * Adds nothing to the base event but its type, which a breakpoint request raises just before it
 * suspends the run, so a caller can tell a stop from other events.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;

public class BreakpointEvent extends Event implements com.bradetec.esb.run.event.BreakpointEvent
{
    private static final long serialVersionUID = 1L;

    public BreakpointEvent( LocationContext locationContext, EventRequest request ) throws RunException
    {
        super( locationContext, request );
    }
}
