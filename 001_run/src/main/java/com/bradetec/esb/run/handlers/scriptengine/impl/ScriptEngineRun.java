package com.bradetec.esb.run.handlers.scriptengine.impl;

import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.Location;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.RunStartLocation;
import com.bradetec.esb.run.request.impl.SendRunMessageRequest;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xqimpl.scriptengine.ScriptEngine;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A run that the bus's script engine executes: the test message goes to the engine with the run
 * service properties and the run type; the engine calls back at each step it reaches and with its
 * reply.
 */
public abstract class ScriptEngineRun extends Run implements ScriptEngine.Listener
{
    protected final Map m_instanceProperties;
    private final Properties m_runServiceProperties = new Properties();
    private Thread m_execution;

    public ScriptEngineRun(Map instanceProperties) throws RunException
    {
        m_instanceProperties = instanceProperties;
    }

    protected Properties getRunServiceProperties()
    {
        return m_runServiceProperties;
    }

    protected abstract String getRunType();

    /**
     * Hands a copy of the test message, with the run service properties and the run type as
     * headers, to the engine.
     */
    public void sendMsg(SendRunMessageRequest request) throws RunException
    {
        XQMessage msg = (XQMessage)m_testMessage.clone();
        try
        {
            for (Iterator it = m_runServiceProperties.stringPropertyNames().iterator(); it.hasNext();)
            {
                String name = (String)it.next();
                msg.setHeaderValue(name, m_runServiceProperties.getProperty(name));
            }
            msg.setHeaderValue("RUN_TYPE", getRunType());
        }
        catch (XQMessageException e)
        {
            throw new RunException("Failed to send the run message", e);
        }
        m_execution = ScriptEngine.createExecution(msg, m_runServiceProperties, getRunType(), this);
    }

    protected void startRun()
    {
        m_execution.start();
    }

    /**
     * Processes the requests at the step, which carries the marker its context holds.
     */
    public void stepReached(int step, String command) throws Exception
    {
        Location reached = new Location(step);
        reached.setTestContextMarker(m_runContext.getTestContextMarker());
        processRequests(m_erm.getEventRequests(reached), reached, null);
    }

    /**
     * Processes the receive requests for the outcome: "exit" for responses, "fault" for faults,
     * anything else for rejected messages.
     */
    public void replied(String outcome, XQMessage reply)
    {
        List requests = "exit".equals(outcome) ? m_erm.getReceiveResponseMessageRequests()
            : "fault".equals(outcome) ? m_erm.getReceiveFaultMessageRequests() : m_erm.getReceiveRMEMessageRequests();
        try
        {
            processRequests(requests, new RunStartLocation(), reply);
        }
        catch (RunException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
