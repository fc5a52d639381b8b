package com.bradetec.esb.run.request;

/**
 * Raises an event carrying the run's rejected message when it comes back.
 */
public interface ReceiveRMEMessageRequest extends EventRequest
{
}
