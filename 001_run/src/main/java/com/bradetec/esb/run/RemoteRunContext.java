package com.bradetec.esb.run;

/**
 * The caller's handle on the engine's context at an event, from which step requests are made.
 */
public interface RemoteRunContext
{
}
