package com.bradetec.esb.run.impl;

/**
 * A step of a run, by its number from 1. A reached location also carries the marker its run
 * context held when the step was reached.
 */
public class Location implements com.bradetec.esb.run.Location, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    protected final int m_step;
    protected String m_testContextMarker;

    public Location(int step)
    {
        m_step = step;
    }

    public void setTestContextMarker(String marker)
    {
        m_testContextMarker = marker;
    }

    public boolean same(com.bradetec.esb.run.Location reached)
    {
        return reached instanceof Location && !(reached instanceof RunStartLocation) && ((Location)reached).m_step == m_step;
    }

    public String toString()
    {
        return "step " + m_step;
    }
}
