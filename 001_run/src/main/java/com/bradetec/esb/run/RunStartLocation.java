package com.bradetec.esb.run;

/**
 * The start of a run, where send-message and receive-message requests stand.
 */
public interface RunStartLocation extends Location
{
}
