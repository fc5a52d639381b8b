package com.bradetec.esb.run.impl;

/**
 * Any step reached; once a step request has set a marker in it, only a step reached in the run
 * context that carries that marker.
 */
public class AnyLocation extends Location
{
    private static final long serialVersionUID = 1L;

    public AnyLocation()
    {
        super(0);
    }

    public boolean same(com.bradetec.esb.run.Location reached)
    {
        if (!(reached instanceof Location) || reached instanceof RunStartLocation)
        {
            return false;
        }
        return m_testContextMarker == null || m_testContextMarker.equals(((Location)reached).m_testContextMarker);
    }

    public String toString()
    {
        return "any step";
    }
}
