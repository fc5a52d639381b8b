/*
 * Concrete event raised once a run message is sent; it only forwards the location context and
 * originating request to the Event constructor.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;

public class SendRunMessageEvent extends Event implements com.bradetec.esb.run.event.SendRunMessageEvent
{
    private static final long serialVersionUID = 3618698599949875512L;

    public SendRunMessageEvent( LocationContext locationContext, EventRequest request ) throws RunException
    {
        super( locationContext, request );
    }
}
