/*
 * Stand-in for the bus host: the context the container gives a service, at init (no incoming
 * envelope) and for each message it delivers. It is an init context too, as the bus's is.
 */
package com.bradetec.xqimpl.container;

import com.bradetec.esb.interceptor.XQInterceptorServiceContext;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInvocationContext;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xqimpl.envelope.XQEnvelopeImpl;
import com.bradetec.xqimpl.envelope.XQMessageFactoryImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Session;

public class ServiceContext implements XQInterceptorServiceContext
{
    private final Container m_container;
    private final HostedService m_service;
    private final XQParameters m_parameters;
    private final XQEnvelope m_incoming;
    private final XQMessageFactoryImpl m_factory;
    private final List m_outbox = new ArrayList();
    private final List m_faultbox = new ArrayList();
    private XQProcessContext m_processContext;
    private XQInvocationContext m_invocationContext;

    public ServiceContext(Container container, HostedService service, XQParameters parameters, XQEnvelope incoming,
            XQAddress replyTo)
    {
        m_container = container;
        m_service = service;
        m_parameters = parameters;
        m_incoming = incoming;
        m_factory = new XQMessageFactoryImpl(replyTo);
    }

    /** The process step the message is handled in; none by default. */
    public void setProcessContext(XQProcessContext processContext)
    {
        m_processContext = processContext;
    }

    /** The invocation of the service from a process, with its parameter values; none by default. */
    public void setInvocationContext(XQInvocationContext invocationContext)
    {
        m_invocationContext = invocationContext;
    }

    public XQLog getLog()
    {
        return m_container;
    }

    public XQParameters getParameters()
    {
        return m_parameters;
    }

    /** The container runs one listener a message, in the thread that delivers it. */
    public int getCurrentListener()
    {
        return 0;
    }

    public XQEnvelope getFirstIncoming()
    {
        return m_incoming;
    }

    public void addOutgoing(XQEnvelope envelope)
    {
        m_outbox.add(envelope);
    }

    public void addOutgoing(XQMessage message)
    {
        m_outbox.add(new XQEnvelopeImpl(message));
    }

    public void clearOutgoing()
    {
        m_outbox.clear();
    }

    public Iterator outboxIterator()
    {
        return m_outbox.iterator();
    }

    public void addFault(XQEnvelope envelope)
    {
        m_faultbox.add(envelope);
    }

    public void addFault(XQMessage message)
    {
        m_faultbox.add(new XQEnvelopeImpl(message));
    }

    public void clearFaults()
    {
        m_faultbox.clear();
    }

    public Iterator faultboxIterator()
    {
        return m_faultbox.iterator();
    }

    public XQProcessContext getProcessContext()
    {
        return m_processContext;
    }

    public XQInvocationContext getInvocationContext()
    {
        return m_invocationContext;
    }

    public XQQualityofService getQoS()
    {
        return XQQualityofService.AT_LEAST_ONCE;
    }

    public XQAddressFactory getAddressFactory()
    {
        return m_factory;
    }

    public XQDispatch getDispatcher()
    {
        return m_service;
    }

    /** The container has no endpoints of its own to manage. */
    public XQEndpointManager getEndpointManager()
    {
        return null;
    }

    public XQEnvelopeFactory getEnvelopeFactory()
    {
        return m_factory;
    }

    public XQMessageFactory getMessageFactory()
    {
        return m_factory;
    }

    public XQLifeCycleManager getLifeCycle()
    {
        return m_service;
    }

    /** Services are hosted without a JMS transport, so a message has no JMS connection. */
    public Connection getCurrentJMSConnection()
    {
        return null;
    }

    /** Services are hosted without a JMS transport, so a message has no JMS session. */
    public Session getCurrentJMSSession()
    {
        return null;
    }
}
