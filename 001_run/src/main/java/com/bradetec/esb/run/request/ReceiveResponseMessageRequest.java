package com.bradetec.esb.run.request;

/**
 * Raises an event carrying the run's exit (response) message when it comes back.
 */
public interface ReceiveResponseMessageRequest extends EventRequest
{
}
