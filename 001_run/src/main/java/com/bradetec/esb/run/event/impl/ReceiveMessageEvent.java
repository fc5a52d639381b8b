/*
 * Adds to the base event the reply the run received, which a receive request passes in. The
 * message field is transient, so it does not travel when the event is serialized: a deserialized
 * copy returns null from getMessage and prints "null" after the location.
 */
package com.bradetec.esb.run.event.impl;

import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.request.impl.EventRequest;
import com.bradetec.xq.XQMessage;

public class ReceiveMessageEvent extends Event implements com.bradetec.esb.run.event.ReceiveMessageEvent
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, as the send request's message is.
     */
    private final transient XQMessage m_message;

    public ReceiveMessageEvent( LocationContext locationContext, EventRequest request, XQMessage message ) throws RunException
    {
        super( locationContext, request );
        m_message = message;
    }

    public XQMessage getMessage()
    {
        return m_message;
    }

    public String toString()
    {
        return super.toString() + ": " + m_message;
    }
}
