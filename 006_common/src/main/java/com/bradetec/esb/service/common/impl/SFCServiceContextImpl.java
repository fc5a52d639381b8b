/*
 * Service context for a single message. It combines the shared SFCInitializationContext, which
 * answers the name and listener-count getters, with the message's XQServiceContext, which supplies
 * the outbox, faultbox, process data, factories and JMS objects. The constructor wires up the
 * parameters and variable parser and registers this instance with the context-aware resolver
 * factory. setXQServiceContext must then be called exactly once before any XQ-backed method,
 * because it also captures the first incoming envelope.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.interceptor.XQInterceptorServiceContext;
import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceContext;

import java.util.Iterator;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This class provides the SFCServiceContext features; primarily parameter binding.
 * 
 */
class SFCServiceContextImpl implements SFCServiceContext {

    private static final Logger logger = LogManager.getLogger(SFCServiceContext.class);
    
    private final SFCInitializationContext initContext;

    private final SFCParameters parameters;
    
	private final VariableParser variableParser;
    
    /**
     * Set once by setXQServiceContext; until then the methods that delegate to it throw
     * NullPointerException.
     */
    private XQServiceContext xqContext;
    
    /**
     * The first incoming envelope, captured when the XQ context is set. It is returned by
     * getMessageEnvelope and forwarded by addIncomingToOutbox.
     */
    private XQEnvelope incoming;

    protected SFCServiceContextImpl(
        SFCInitializationContext initContext,
        SFCParameters parameters,
        VariableParser variableParser,
        ContextAwareVariableResolverFactory contextAwareResolverFactory)
    {
        // The resolver factory argument is not checked, and it is dereferenced below, so passing
        // null for it throws NullPointerException.
        CheckArg.notNull(initContext, "initContext");
        CheckArg.notNull(parameters, "parameters");
        CheckArg.notNull(variableParser, "variableParser");
        this.initContext = initContext;
        this.parameters = parameters;
        // Registering this instance lets resolvers produced by the factory read values from this
        // context. The XQ context is still unset at this point.
        contextAwareResolverFactory.setContext(this);
        // Points the parser at the same factory, so variable resolution during parameter lookups
        // goes through this context.
        variableParser.setVariableResolverFactory(contextAwareResolverFactory);
        this.variableParser = variableParser;
    }

    /**
     * @see com.bradetec.esb.service.common.SFCContextBase#getParameters()
     */
    public SFCParameters getParameters() {
        return parameters;
    }

    /**
     * @see com.bradetec.esb.service.common.SFCContextBase#getVariableParser()
     */
    public VariableParser getVariableParser() {
        return variableParser;
    }

    public XQEnvelope getMessageEnvelope() {
        return incoming;
    }
    
    public int getCurrentListener() {
        return xqContext.getCurrentListener();
    }

    public boolean isInProcess() {
        // A message counts as being in a process exactly when its XQ context has a non-null
        // process context.
        return getProcessContext() != null;
    }

    public void addFault(XQEnvelope fault) {
        xqContext.addFault(fault);
        logger.debug("Added envelope to faultbox");
    }

    public void addFault(XQMessage fault) {
        xqContext.addFault(fault);
        logger.debug("Added message to faultbox");
    }

    public boolean hasFaults() {
        // Only the interceptor context exposes a faultbox iterator. For any other XQServiceContext
        // this returns false, even after addFault.
        if (xqContext instanceof XQInterceptorServiceContext) {
            Iterator iterator = ((XQInterceptorServiceContext)xqContext).faultboxIterator();
            return iterator.hasNext();
        } 
        return false;
    }
    
    public void clearFaults() {
        xqContext.clearFaults();
        logger.debug("Cleared the faultbox.");
    }

    public void addOutgoing(XQEnvelope outgoing) {
        xqContext.addOutgoing(outgoing);
        logger.debug("Added envelope to outbox");
    }

    public void addOutgoing(XQMessage outgoing) {
        xqContext.addOutgoing(outgoing);
        logger.debug("Added message to outbox");
    }

    public boolean hasOutgoing() {
        // Follows the same rule as hasFaults: any context type other than the interceptor one
        // reports an empty outbox.
        if (xqContext instanceof XQInterceptorServiceContext) {
            Iterator iterator = ((XQInterceptorServiceContext)xqContext).outboxIterator();
            return iterator.hasNext();
        } 
        return false;
    }
    
    public void clearOutgoing() {
        xqContext.clearOutgoing();
        logger.debug("Cleared the outbox.");
    }

    public void addIncomingToOutbox() {
        // Forwards the incoming envelope unchanged only when it has at least one address;
        // otherwise it only logs. Calling this before setXQServiceContext throws
        // NullPointerException.
        if (incoming.getAddresses().hasNext()) {
            xqContext.addOutgoing(incoming);
            logger.debug("Added incoming envelope to outbox");
        } else {
            logger.debug(
                "Incoming envelope has no addresses, not adding to outbox");
        }
    }

    public String getProcessID() {
        // Outside a process, this and the next two getters return "" instead of dereferencing the
        // process context, which is null there.
        return isInProcess() ? getProcessContext().getTrackingID() : "";
    }

    public String getProcessName() {
        return isInProcess() ? getProcessContext().getName() : "";
    }

    public String getProcessStepName() {
        return isInProcess() ? getProcessContext().getStepName() : "";
    }

    /**
     * These getters delegate to the init context given at construction rather than to the
     * per-message XQ context.
     */
    public String getDomainName() {
        return initContext.getDomainName();
    }

    public String getMFContainerName() {
        return initContext.getMFContainerName();
    }
    
    public String getESBContainerName() {
        return initContext.getESBContainerName();
    }

    public String getServiceName() {
        return initContext.getServiceName();
    }

    public String getServiceTypeName() {
        return initContext.getServiceTypeName();
    }

    public String getAbsoluteServiceInstanceName() {
        return initContext.getAbsoluteServiceInstanceName();
    }
    
    public int getNumberOfListeners() {
        return initContext.getNumberOfListeners();
    }

    /**
     * Returns null when the message is not part of a process, and isInProcess relies on that.
     */
    public XQProcessContext getProcessContext() {
        return xqContext.getProcessContext();
    }

    /**
     * The factories, dispatcher and life-cycle manager come from the per-message XQ context, not
     * from the init context's XQInitContext.
     */
    public XQAddressFactory getAddressFactory() {
        return xqContext.getAddressFactory();
    }

    public XQDispatch getDispatcher() {
        return xqContext.getDispatcher();
    }

    public XQEndpointManager getEndpointManager() {
        return xqContext.getEndpointManager();
    }

    public XQEnvelopeFactory getEnvelopeFactory() {
        return xqContext.getEnvelopeFactory();
    }

    public XQMessageFactory getMessageFactory() {
        return xqContext.getMessageFactory();
    }

    public XQLifeCycleManager getLifeCycle() {
        return xqContext.getLifeCycle();
    }

    public XQInitContext getXQInitContext() {
        return initContext.getXQInitContext();
    }

    public XQServiceContext getXQServiceContext() {
        return xqContext;
    }

    public void setXQServiceContext(final XQServiceContext xqContext) {
        // Both guards reject a second call, so one instance serves exactly one XQ context and one
        // incoming envelope.
        Check.notSet(this.xqContext, "xqContext");
        Check.notSet(this.incoming, "incoming");
        this.xqContext = xqContext;
        // Only the first incoming envelope is kept, so getMessageEnvelope returns this same
        // envelope for the life of the context.
        this.incoming = this.xqContext.getFirstIncoming();
    }

    public Connection getCurrentJMSConnection() {
        return xqContext.getCurrentJMSConnection();
    }

    public Session getCurrentJMSSession() {
        return xqContext.getCurrentJMSSession();
    }

	public void setXQInitContext(final XQInitContext xqInitContext) {
		// A service context does not accept an XQInitContext of its own; getXQInitContext reads it
		// from the init context instead.
		throw new UnsupportedOperationException();
	}
}
