package com.bradetec.esb.run.impl;

import java.rmi.RemoteException;

/**
 * The caller's handle on a run context. Its calls are local here, but declare RemoteException
 * as remote calls do.
 */
public class RemoteRunContext implements com.bradetec.esb.run.RemoteRunContext, java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final transient RunContext m_runContext;

    public RemoteRunContext(RunContext runContext)
    {
        m_runContext = runContext;
    }

    /**
     * Marks the context and returns the marker.
     */
    public String markTestContext() throws RemoteException
    {
        return m_runContext.markTestContext();
    }
}
