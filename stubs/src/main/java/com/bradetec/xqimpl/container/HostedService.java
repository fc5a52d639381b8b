/*
 * Stand-in for the bus host: one service the container hosts, with its addresses, its life cycle and
 * its dispatcher, which sends an envelope without addresses to the service's exit.
 */
package com.bradetec.xqimpl.container;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceEx;

public class HostedService implements XQLifeCycleManager, XQDispatch
{
    private final Container m_container;
    private final String m_name;
    private final String m_entry;
    private final XQService m_service;
    private final XQAddress m_exit;
    private final XQAddress m_fault;
    private boolean m_started;

    HostedService(Container container, String name, String entry, XQService service, XQAddress exit, XQAddress fault)
    {
        m_container = container;
        m_name = name;
        m_entry = entry;
        m_service = service;
        m_exit = exit;
        m_fault = fault;
    }

    public String getName()
    {
        return m_name;
    }

    /** The name of the service's entry endpoint, or null. */
    public String getEntry()
    {
        return m_entry;
    }

    public XQService getService()
    {
        return m_service;
    }

    /** Where outbox envelopes without an address go; null when nothing is configured. */
    public XQAddress getExit()
    {
        return m_exit;
    }

    /** Where faults go; null when nothing is configured. */
    public XQAddress getFault()
    {
        return m_fault;
    }

    public void dispatch(XQEnvelope envelope, XQQualityofService qos)
    {
        m_container.route(envelope, m_exit, this);
    }

    public synchronized boolean isStarted()
    {
        return m_started;
    }

    synchronized void start()
    {
        if (!m_started && m_service instanceof XQServiceEx)
        {
            ((XQServiceEx) m_service).start();
        }
        m_started = true;
    }

    synchronized void stop()
    {
        if (m_started && m_service instanceof XQServiceEx)
        {
            ((XQServiceEx) m_service).stop();
        }
        m_started = false;
    }

    /** Starts the service again. */
    public boolean startService()
    {
        m_container.log("Starting service " + m_name + " on request");
        start();
        return true;
    }

    /** Stops the service; it takes no more messages until it is started again. */
    public void abortService()
    {
        m_container.log("Aborting service " + m_name);
        stop();
    }

    /** Stops and destroys every service of the container. */
    public void abortContainer()
    {
        m_container.log("Aborting container on request of service " + m_name);
        m_container.shutdown();
    }
}
