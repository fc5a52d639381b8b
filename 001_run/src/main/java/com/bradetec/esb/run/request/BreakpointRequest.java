package com.bradetec.esb.run.request;

/**
 * Raises a breakpoint event at its location and suspends the run there.
 */
public interface BreakpointRequest extends EventRequest
{
}
