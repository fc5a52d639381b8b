package com.bradetec.esb.run.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.Event;
import com.bradetec.esb.run.request.impl.EventRequest;
import com.bradetec.esb.run.request.impl.EventRequestManager;
import com.bradetec.esb.run.request.impl.SendRunMessageRequest;
import com.bradetec.xq.XQMessage;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The caller's side of a run: its event requests, its test message, the events it raises and the
 * suspension of its engine. A subclass sends the message to its engine and starts it.
 */
public abstract class Run implements com.bradetec.esb.run.Run
{
    protected final EventRequestManager m_erm = new EventRequestManager(this);
    protected final RunContext m_runContext = new RunContext();
    protected XQMessage m_testMessage;

    private final RunProxy m_runProxy = new RunProxy(this);
    private final BlockingQueue m_events = new LinkedBlockingQueue();
    private final Semaphore m_resumes = new Semaphore(0);

    /**
     * The run as the requests and events reach it. Its calls are local here, but declare
     * RemoteException as remote calls do.
     */
    public static class RunProxy implements java.io.Serializable
    {
        private static final long serialVersionUID = 1L;

        private final transient Run m_run;

        RunProxy(Run run)
        {
            m_run = run;
        }

        public void send(Event event) throws RemoteException
        {
            m_run.sendEvent(event);
        }

        /**
         * Blocks the engine until the caller resumes the run.
         */
        public void suspend() throws RemoteException
        {
            try
            {
                m_run.m_resumes.acquire();
            }
            catch (InterruptedException e)
            {
                throw new RemoteException("Interrupted while suspended", e);
            }
        }
    }

    public com.bradetec.esb.run.request.EventRequestManager getEventRequestManager()
    {
        return m_erm;
    }

    public RunProxy getRunProxy()
    {
        return m_runProxy;
    }

    public void setTestMessage(XQMessage msg)
    {
        m_testMessage = msg;
    }

    public void sendEvent(Event event)
    {
        m_events.add(event);
    }

    public com.bradetec.esb.run.event.Event takeEvent(long timeoutMillis) throws InterruptedException
    {
        return (com.bradetec.esb.run.event.Event)m_events.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void resume()
    {
        m_resumes.release();
    }

    /**
     * A send-message request at the run start is processed at once, which sends the test message,
     * and the run starts. Receive requests wait for the run's reply.
     */
    public void processStartLocationRequest(com.bradetec.esb.run.request.EventRequest request) throws RunException
    {
        if (request instanceof SendRunMessageRequest)
        {
            ((EventRequest)request).process(new LocationContext(request.getLocation(), this, m_runContext, null));
            startRun();
        }
    }

    /**
     * Processes each request registered at the location reached; the reply is given at the end of
     * a run, null at a step.
     */
    protected void processRequests(List requests, com.bradetec.esb.run.Location reached, XQMessage reply) throws RunException
    {
        LocationContext context = new LocationContext(reached, this, m_runContext, reply);
        for (Iterator it = requests.iterator(); it.hasNext();)
        {
            ((EventRequest)it.next()).process(context);
        }
    }

    /**
     * Hands the run's test message, with what the engine needs, to the engine.
     */
    public abstract void sendMsg(SendRunMessageRequest request) throws RunException;

    /**
     * Lets the engine that sendMsg prepared run.
     */
    protected abstract void startRun();
}
