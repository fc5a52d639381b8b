package com.bradetec.esb.run.request;

/**
 * Raises a step event at the next step reached in the context it was made from, and suspends the
 * run there.
 */
public interface StepRequest extends BreakpointRequest
{
}
