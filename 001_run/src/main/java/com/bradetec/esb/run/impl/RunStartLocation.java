package com.bradetec.esb.run.impl;

/**
 * The start of a run; it covers only the run start.
 */
public class RunStartLocation extends Location implements com.bradetec.esb.run.RunStartLocation
{
    private static final long serialVersionUID = 1L;

    public RunStartLocation()
    {
        super(0);
    }

    public boolean same(com.bradetec.esb.run.Location reached)
    {
        return reached instanceof com.bradetec.esb.run.RunStartLocation;
    }

    public String toString()
    {
        return "run start";
    }
}
