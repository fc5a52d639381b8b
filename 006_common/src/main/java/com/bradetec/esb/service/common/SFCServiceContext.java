package com.bradetec.esb.service.common;

import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceContext;

import javax.jms.Connection;
import javax.jms.Session;

/**
 * The SFC execution context is similar to the initialization context (it inherits from that and hence contains the same 
 * material). In addition to the contents of task context, the SFC service context also provides access to the envelope
 * being currently processed, means of reporting failures and setting new message to dispatch.  
 * 
 */
public interface SFCServiceContext extends SFCInitializationContext {
    
    /**
     * This method returns the envelope currently being processed.
     * @return the current envelope
     */
    public XQEnvelope getMessageEnvelope();
    
    /**
     * Add the current envelope in its current state to the outbox, this is useful 
     * if you want to update the current envelope.
     */
    public void addIncomingToOutbox();
    
    /**
     * Returns the position number of the listener that this envelope was received on. This is zero-based.
     * 
     * @return position number of the listener invoked for this envelope.
     */
    public int getCurrentListener();

    /**
     * Is the current envelope nested in some process.
     * @return true if current envelope in a process, false if not.
     */
    public boolean isInProcess();

    /**
     * Get the ID of the current process, if envelope is not nested within a process, will 
     * return null.
     * @return ID of the current process.
     */
    public String getProcessID();
    
    /**
     * Get the name of the current process if the current envelope is in one, if envelope is not nested within a process, will 
     * return null.
     * @return name of the current process.
     */
    public String getProcessName();
 
    /**
     * Get the name of the process step if the current envelope is in one, if envelope is not nested 
     * within a process, will return null.
     * @return name of the current process step.
     */
    public String getProcessStepName();
     
    /**
     * Add an envelope to the standard fault reply. This envelope will be used as the
     * body of the reply. This can be used by services to designate application level failures.
     * 
     * @param msg the fault message to add.
     */
    public void addFault(XQEnvelope msg); 
    
    /**
     * Add an envelope to the standard fault reply. This envelope will be used as the
     * body of the reply. A service may choose to report a problem back to the
     * requester in a way that it can understand.
     * 
     * @param msg the fault message to add.
     */
    public void addFault(XQMessage msg);
    
    /**
     * return true if there are faults
     */
    public boolean hasFaults();

    /**
     * clear all the faults
     */
    public void clearFaults();
    
    /**
     * Adds a message to the outgoing list for the envelopes. All of these envelopes are new 
     * pieces of work that this service is producing.
     * @param msg envelope to add to the outbox.
     */
    public void addOutgoing(XQEnvelope msg); 
    
    /**
     * Adds a message to the outgoing list for the envelopes. All of these envelopes are new 
     * pieces of work that this service is producing. This method just creates the normal, 
     * standard envelope to add to the queue.
     * @param msg the message that you want automatically wrapped inside an envelope for the outbox.
     */
    public void addOutgoing(XQMessage msg); 
    
    /**
     * clear all the outgoing messages.
     */
    public void clearOutgoing();
    
    /**
     * return true if there are outgoing messages.
     */
    public boolean hasOutgoing();

    /**
     * Get the variable parser for the service instance
     * @return the variable parser
     */
    @Override
    public VariableParser getVariableParser();

    /**
     * Get the underlying XQServiceContext.
     */
	public XQServiceContext getXQServiceContext();

    /**
     * Get the underlying XQProcessContext.
     */
	public XQProcessContext getProcessContext();

	/**
     * Get the current JMS session associated with the current thread.
     * @return the JMS session
     */
	public Session getCurrentJMSSession();
	
	/**
     * Get the current JMS connection associated with the current thread.
     * @return the JMS connection
     */
	public Connection getCurrentJMSConnection();
}
