package com.bradetec.esb.run;

import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.request.EventRequestManager;

/**
 * One execution of a command artifact with a test message. The caller asks for what it wants to
 * see through the event request manager (a send-message request starts the run), takes the events
 * the run raises, and resumes the run when a breakpoint or step event has suspended it.
 */
public interface Run
{
    public EventRequestManager getEventRequestManager();

    /**
     * The next event the run raised, waiting up to the given milliseconds; null if none came.
     */
    public Event takeEvent(long timeoutMillis) throws InterruptedException;

    /**
     * Lets a run suspended by a breakpoint or step event go on.
     */
    public void resume();
}
