package com.bradetec.esb.service.common;

import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQEndpointManager;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLifeCycleManager;
import com.bradetec.xq.XQMessageFactory;

/**
 * The SFC initialization context contains factories and other resources that 
 * are available to each service instance during the initialization phase.
 * Since this context does not contain information about the envelope being 
 * processed, it is not suitable for much use beyond initialization, configuration
 * and processing non-application data (connections, if any).  See SFCServiceContext for more information about that.
 * 
 */
public interface SFCInitializationContext 
{
    /**
     * Get the parameters for the service instance
     * @return the parameters
     */
    public SFCParameters getParameters();
    
    /**
     * Get the variable parser for the service instance
     * @return the variable parser
     */
    public VariableParser getVariableParser();
    
    /**
     * Get the address factory for the service instance
     * @return the address factory
     */
    public XQAddressFactory getAddressFactory();
    
    /**
     * Get the envelope factory for the service instance
     * @return the envelope factory
     */
    public XQEnvelopeFactory getEnvelopeFactory();
    
    /**
     * Get the message factory for the service instance
     * @return the message factory
     */
    public XQMessageFactory getMessageFactory();
    
    /**
     * Get the endpoint manager for the service instance
     * @return the endpoint manager
     */
    public XQEndpointManager getEndpointManager();
    
    /**
     * Get the dispatcher for the service instance
     * @return the dispatcher
     */
    public XQDispatch getDispatcher();
    
    /**
     * Get the life cycle manager for the service instance
     * @return the life cycle manager
     */
    public XQLifeCycleManager getLifeCycle();
    
    /**
     * Get the domain in which the service is hosted
     * @return the domain name
     */
    public String getDomainName();
    
    /**
     * Get the name of the container in which the service is hosted
     * @return the container name
     */
    public String getMFContainerName();
    
    /**
     * Get the name of the ESB container in which the service is hosted
     * @return the container name
     */
    public String getESBContainerName();
    
    /**
     * Get the name of the service
     * @return the service name
     */
    public String getServiceName();
    
    /**
     * Get the service type name
     * @return the service type name
     */
    public String getServiceTypeName();
    
    /**
     * Get the number of listeners that were configured for this service
     * instance.
     * @return the number of listeners
     */
    public int getNumberOfListeners();
    
    /**
     * Get the absolute name of the service instance as the ESB uses that 
     * name. This name is the service name and the ESB container name 
     * combined in the following format:
     * 		<Service Name>-<ESB Container Name>
     * This name must be used when making up the name of the endpoint address
     * to the endpoint manager.
     * This name must be used when initializing the service context metrics 
     * gathering. This is necessary because, the metrics API does not have 
     * access to the XQServiceInfo during the initialization phase.
     * @return absolute name of the service instance
     */
    public String getAbsoluteServiceInstanceName();
    
    /**
     * Container handle.
     * To be used only by ESB internal classes.
     * @return instance of underlying XQ container handle.
     */
    public XQInitContext getXQInitContext();
    
    /**
     * Container handle.
     * To be used only by ESB internal classes.
     * @param containerHandle instance of underlying XQ container handle.
     */
    public void setXQInitContext(XQInitContext containerHandle);
}
