/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.service;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

/** A rejected message: one the bus could not process, marked with the reason it was rejected. */
public final class RMEMessage
{
    public static final String REASON_HEADER = "SonicESB.RME.Reason";

    private RMEMessage()
    {
    }

    public static boolean isRME(XQMessage message) throws XQMessageException
    {
        return message.containsHeader(REASON_HEADER);
    }

    /** Marks the message as rejected for the reason given. */
    public static void markRME(XQMessage message, String reason) throws XQMessageException
    {
        message.setHeaderValue(REASON_HEADER, reason);
    }
}
