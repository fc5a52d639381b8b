/*
 * Holds the values known when a service is initialized: the SFC parameters and variable parser
 * given at construction, plus an XQInitContext that must be set once afterwards through
 * setXQInitContext. The name getters read single-valued XQ init parameters through
 * getXQStringParam, and the factory, dispatcher and life-cycle getters delegate straight to the
 * XQInitContext. Most getters therefore throw NullPointerException until setXQInitContext has run;
 * the parameters, parser and ESB container name getters are the exceptions.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xqimpl.service.XQContainer;

/**
 * 
 * This class captures all the values known at initialization time.
 * 
 */
class SFCInitializationContextImpl implements SFCInitializationContext {

    private XQInitContext xqInitContext;

    private final SFCParameters parameters;

    private final VariableParser variableParser;

    /**
     * Cache for getNumberOfListeners; the value zero means the parameter has not been read yet.
     */
    private int numberOfListeners;

    public SFCInitializationContextImpl(SFCParameters parameters, VariableParser variableParser) {
        this.parameters = parameters;
        this.variableParser = variableParser;
    }

    public SFCParameters getParameters() {
        return parameters;
    }

    public VariableParser getVariableParser() {
        return variableParser;
    }

    public String getDomainName() {
        return getXQStringParam("SonicXQ.DomainName");
    }

    public String getMFContainerName() {
        return getXQStringParam("SonicXQ.ContainerName");
    }
    
    public String getESBContainerName() {
        return XQContainer.getXQContainerName();
    }

    public String getServiceName() {
        return getXQStringParam("SonicXQ.ServiceName");
    }

    public String getServiceTypeName() {
        return getXQStringParam("SonicXQ.ServiceType");
    }
    
    public String getAbsoluteServiceInstanceName() {
        // Joins four names with dots: domain D, container C, ESB container E and service S give
        // "D.C.E.S". A null name appears as the text "null" through string concatenation.
        return getDomainName() + '.' + getMFContainerName() + '.' + getESBContainerName() + '.' + getServiceName(); 
    }
                
    public int getNumberOfListeners() {
        // Because zero is the unread marker, a configured value of 0 is not cached and is parsed
        // again on every call.
        if (numberOfListeners == 0) {
            final String num = getXQStringParam("SonicXQ.Listeners");
            // A missing parameter yields one listener, while a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            numberOfListeners = num != null ? Integer.parseInt(num) : 1; 
        }
        return numberOfListeners;
    }

    private String getXQStringParam(String name) {
        // Takes the parameter value for argument 1 from the init context's XQ parameters, and
        // needs setXQInitContext to have been called first.
        return xqInitContext.getParameters().getParameter(name, 1);
    }

    public void setXQInitContext(final XQInitContext xqInitContext) {
        // Check.notSet rejects a second assignment, so the XQ init context can be bound only once
        // per instance.
        Check.notSet(this.xqInitContext, "xqInitContext");
        this.xqInitContext = xqInitContext;
    }

    public XQInitContext getXQInitContext() {
        return xqInitContext;
    }

    public XQAddressFactory getAddressFactory() {
        return xqInitContext.getAddressFactory();
    }

    public XQDispatch getDispatcher() {
        return xqInitContext.getDispatcher();
    }

    public XQEndpointManager getEndpointManager() {
        return xqInitContext.getEndpointManager();
    }

    public XQEnvelopeFactory getEnvelopeFactory() {
        return xqInitContext.getEnvelopeFactory();
    }

    public XQMessageFactory getMessageFactory() {
        return xqInitContext.getMessageFactory();
    }

    public XQLifeCycleManager getLifeCycle() {
        return xqInitContext.getLifeCycle();
    }
}
