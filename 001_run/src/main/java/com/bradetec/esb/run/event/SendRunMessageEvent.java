/*
 * Marker event type for sending a run message; it adds nothing to Event.
 */
package com.bradetec.esb.run.event;

public interface SendRunMessageEvent extends com.bradetec.esb.run.event.Event
{
}
