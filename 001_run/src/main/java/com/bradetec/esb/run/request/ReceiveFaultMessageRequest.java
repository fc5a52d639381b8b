package com.bradetec.esb.run.request;

/**
 * Raises an event carrying the run's fault message when it comes back.
 */
public interface ReceiveFaultMessageRequest extends EventRequest
{
}
