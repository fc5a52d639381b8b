package com.bradetec.esb.run.request;

import com.bradetec.xq.XQMessage;

/**
 * Sends the run's test message to the engine, which starts the run.
 */
public interface SendRunMessageRequest extends EventRequest
{
    public XQMessage getMessage();
}
