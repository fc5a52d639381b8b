package com.bradetec.esb.service.common;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQServiceException;

/**
 * <p> This interface represents a SFC Service instance life-cycle for its initialization, startup, service,
 * shutdown, and destruction methods. The service instances can take their parameters directly from their environment,
 * or can consume a XQParameters object as part of the initialization call. The service instances can receive work by 
 * being invoked through the "doService" method.</p>
 * 
 * <p>This interface defines five steps in the life cycle of the service. Those methods are:
 * 		<ol>
 * 		<li> doInit : Service initialization, these actions are to be executed independently of actual processing of incoming messages.
 * 		<li> doStart : Implement all actions required before this service is ready to receive incoming messages. This may include reading 
 * 					   specified parameters, and any connection establishment necessary.
 * 		<li> doService : Execute the service method, where the endpoint handlers will be invoked.
 * 		<li> doStop : This method will be called at "Running" to "Stopped" FSM state transition. Services are expected to suspend processing 
 * 					   and connection establishment. The service must also release any client resources as part of this call.
 * 		<li> doDestroy : Service destruction, the implementing service may implement all actions required to properly clean up any state that 
 * 						 may be associated with this service.
 * 		</ol>
 * </p>
 * 
 */
public interface SFCService {
	
	/**
	 * This method is called by the container as part of service instance construction. It provides a way for a service
	 * developer to initialize any member variables they might have. It must be careful with expensive initialization
	 * which may create heavy load on the system when the container is first started. 
	 * 
	 * @param isContext context which can be used to query to initialize this service instance
	 */
	public void doInit( SFCInitializationContext isContext ) throws XQServiceException; 
	
	/**
	 * This method is called by the container before the service begins to accept incoming messages on its endpoint. It provides
	 * a way for the developers to perform any initialization required that may be time consuming. Note that this call is invoked
	 * before the service is actually processing any messages, that is, no doService method call is made until this call has returned.
	 * Because of this, if you want to send any synchronous requests or other message flows during initialization time, it is safe
	 * to do so in this method. This method must throw an exception if it fails to initialize the service correctly.
	 * 
	 * @throws XQServiceException
	 */
	public void doStart() throws XQServiceException;
	
    /**
     * This method is called by the container to let the service perform its work on the passed
     * envelope. If the processing results in output it can stash it by invoking
     * {@link SFCServiceContext#addOutgoing} function. The container will then
     * route the outgoing envelopes to any service for further processing. Abnormal processing
     * should preferably be described through a fault. 
     *
     * This method can make other MOM requests as well.
     *
     * @param context context for this service instance
     * @param incoming to process for this service instance
     * @throws XQServiceException
     */
    public void doService( SFCServiceContext context, XQEnvelope incoming ) throws XQServiceException;
    
    /**
     * This method will be called at "Running" to "Stopped" FSM state transition. Services are expected to suspend processing 
     * and connection establishment. The service must also release any client resources as part of this call.
     *
     * @throws XQServiceException {@link XQServiceException}
     */
	public void doStop() throws XQServiceException;
	
    /**
     * After invoking the destroy function, the container will never use this instance of the service.
     * It can perform any cleanup necessary to provide a graceful death to the service. 
     *
     * This method can throw exceptions, but it is the responsibility of the container to properly
     * deal with the exception and take the admin jobs as necessary.
     *
     * @throws XQServiceException {@link XQServiceException}
     */
    public void doDestroy() throws XQServiceException;
}
