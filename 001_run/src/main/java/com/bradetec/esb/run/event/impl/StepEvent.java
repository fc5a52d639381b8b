/*
 * Concrete step event; it takes all behaviour from BreakpointEvent and only forwards the location
 * context and originating request to that constructor.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;

public class StepEvent extends BreakpointEvent implements com.bradetec.esb.run.event.StepEvent
{
    private static final long serialVersionUID = -7332218811940644625L;

    public StepEvent( LocationContext locationContext, EventRequest request )  throws RunException
    {
        super(locationContext, request);
    }
}
