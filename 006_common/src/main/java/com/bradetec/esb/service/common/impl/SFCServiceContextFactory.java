package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.xq.XQServiceContext;

/**
 * 
 * Used internally by the framework to create an SFCServiceContext instance for each
 * incoming message that gets routed to an SFCService. This is necessary because XQ does
 * not offer a way to access or replace the parameters on an XQServiceContext 
 * independent of a specific message context. This factory can be thought of as a
 * post-processor for XQServiceContext instances, adding SFC parameter management
 * functionality.
 * 
 */
public interface SFCServiceContextFactory {

    /**
     * Creates an SFCServiceContext instance for the given XQServiceContext.
     * 
     * @param xqContext The XQServiceContext to work with
     * @return A new SFCServiceContext instance
     */
    public SFCServiceContext createServiceContext(XQServiceContext xqContext);
}
