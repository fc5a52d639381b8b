package com.bradetec.esb.run.event;

import com.bradetec.xq.XQMessage;

/**
 * Raised when the run's response, fault or rejected message comes back.
 */
public interface ReceiveMessageEvent extends Event
{
    public XQMessage getMessage();
}
