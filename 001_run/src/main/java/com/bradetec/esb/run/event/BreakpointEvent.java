package com.bradetec.esb.run.event;

/**
 * Raised where a breakpoint request stands; the run is suspended until it is resumed.
 */
public interface BreakpointEvent extends Event
{
}
