package com.bradetec.esb.run.impl;

import com.bradetec.xq.XQMessage;

/**
 * A location reached in a run, with the run, its run context and, at the end of a run, the
 * reply that came back.
 */
public class LocationContext implements com.bradetec.esb.run.LocationContext
{
    private final com.bradetec.esb.run.Location m_location;
    private final Run m_run;
    private final RunContext m_runContext;
    private final XQMessage m_message;

    public LocationContext(com.bradetec.esb.run.Location location, Run run, RunContext runContext, XQMessage message)
    {
        m_location = location;
        m_run = run;
        m_runContext = runContext;
        m_message = message;
    }

    public com.bradetec.esb.run.Location getLocation()
    {
        return m_location;
    }

    public Object getLocationData()
    {
        return m_run;
    }

    public Object getRunContext()
    {
        return m_runContext;
    }

    /**
     * The reply the run received, or null at a step.
     */
    public XQMessage getMessage()
    {
        return m_message;
    }
}
