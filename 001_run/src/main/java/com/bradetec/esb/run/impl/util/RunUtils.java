package com.bradetec.esb.run.impl.util;

import com.bradetec.esb.run.RunException;

import java.rmi.RemoteException;

public class RunUtils
{
    /**
     * The RunException for a failed remote call, carrying its cause.
     */
    public static RunException createRunException(RemoteException e)
    {
        return new RunException("Remote call failed: " + e.getMessage(), e.detail != null ? e.detail : e);
    }
}
