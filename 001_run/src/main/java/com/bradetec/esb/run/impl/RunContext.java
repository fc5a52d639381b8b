package com.bradetec.esb.run.impl;

/**
 * The engine's context in a run. A step request marks it; the next step reached in it carries
 * the marker, and processing the step request clears it.
 */
public class RunContext
{
    private static int s_lastMarker;

    private String m_testContextMarker;

    public synchronized String markTestContext()
    {
        synchronized (RunContext.class)
        {
            m_testContextMarker = "marker-" + (++s_lastMarker);
        }
        return m_testContextMarker;
    }

    public synchronized String getTestContextMarker()
    {
        return m_testContextMarker;
    }

    public synchronized void clearTestContextMarker()
    {
        m_testContextMarker = null;
    }
}
