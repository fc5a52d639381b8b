/*
 * The caller's only way to ask for events: each create method registers a request with the run and
 * returns it. The send request starts the run at once, so breakpoints and receive requests must be
 * created before it. Step requests are made later, from the context handle of an event the run
 * raised.
 */
package com.bradetec.esb.run.request;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.xq.XQMessage;

import java.util.List;

/**
 * The requests of one run: what its caller wants to see.
 */
public interface EventRequestManager
{
    public BreakpointRequest createBreakpointRequest(Location location) throws RunException;

    /**
     * The run context handle comes from a raised event, so these can only be made once the run has
     * stopped at one.
     */
    public StepRequest createStepIntoRequest(RemoteRunContext remoteRunContext, Location location) throws RunException;

    public StepRequest createStepNextRequest(RemoteRunContext remoteRunContext, Location location) throws RunException;

    public StepRequest createStepOutRequest(RemoteRunContext remoteRunContext, Location location) throws RunException;

    /**
     * Sets the run's test message and starts the run.
     */
    public SendRunMessageRequest createSendRunMessageRequest(XQMessage msg) throws RunException;

    /**
     * Receive requests take no location; they stand at the run start and fire when a reply with
     * their outcome comes back.
     */
    public ReceiveResponseMessageRequest createReceiveResponseMessageRequest() throws RunException;

    public ReceiveFaultMessageRequest createReceiveFaultMessageRequest() throws RunException;

    public ReceiveRMEMessageRequest createReceiveRMEMessageRequest() throws RunException;

    public List getEventRequests();

    public void deleteEventRequest(EventRequest requestToDelete);
}
