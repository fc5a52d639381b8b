/*
 * Marker event type for a step; it adds nothing to BreakpointEvent.
 */
package com.bradetec.esb.run.event;

public interface StepEvent extends BreakpointEvent
{
}
