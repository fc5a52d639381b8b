/*
 * Keeps the ordered list of event requests registered for one run and builds each kind of request
 * against that run's proxy. Every create method constructs its request and passes it to
 * addRequest, which appends it and, when its location is a run start location, hands it straight
 * to the run for processing. Send, receive-response, receive-fault and receive-RME requests are
 * always placed at a new RunStartLocation, so they take that immediate path; breakpoint and step
 * requests use whatever location the caller gives. Query methods filter the shared list by type or
 * location into new lists, while delete methods remove from it by equality.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.esb.run.impl.RunStartLocation;
import com.bradetec.xq.XQMessage;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventRequestManager implements com.bradetec.esb.run.request.EventRequestManager
{
    /**
     * Insertion-ordered and shared by every method below; not copied when handed out by
     * getEventRequests().
     */
    protected final List m_requests = new LinkedList();
    
    /**
     * Run whose proxy each new request is bound to and which receives start-location requests in
     * addRequest.
     */
    protected final Run m_run;
    
    public EventRequestManager(Run run)
    {
        m_run = run;
    }
    
    public com.bradetec.esb.run.request.BreakpointRequest createBreakpointRequest(Location location) throws RunException
    {
        com.bradetec.esb.run.request.BreakpointRequest request = new BreakpointRequest(m_run.getRunProxy(), location);
        addRequest(request, location);
        return request;
    }
    
    /**
     * The step request's constructor marks the remote test context and may throw RunException, in
     * which case nothing is added to the list.
     */
    public com.bradetec.esb.run.request.StepRequest createStepIntoRequest(RemoteRunContext remoteRunContext, Location location) throws RunException
    {
    	com.bradetec.esb.run.request.StepRequest request = new StepIntoRequest(m_run.getRunProxy(), remoteRunContext, location);
        addRequest(request, location);
        return request;
    }

    public com.bradetec.esb.run.request.StepRequest createStepNextRequest(RemoteRunContext remoteRunContext, Location location) throws RunException
    {
        com.bradetec.esb.run.request.StepRequest request = new StepNextRequest(m_run.getRunProxy(), remoteRunContext, location);
        addRequest(request, location);
        return request;
    }

    public com.bradetec.esb.run.request.StepRequest createStepOutRequest(RemoteRunContext remoteRunContext, Location location) throws RunException
    {
        com.bradetec.esb.run.request.StepRequest request = new StepOutRequest(m_run.getRunProxy(), remoteRunContext, location);
        addRequest(request, location);
        return request;
    }

    public com.bradetec.esb.run.request.SendRunMessageRequest createSendRunMessageRequest(XQMessage msg) throws RunException
    {
        Location l = new RunStartLocation();
        
        com.bradetec.esb.run.request.SendRunMessageRequest request = new SendRunMessageRequest(m_run.getRunProxy(), l, msg, m_run);
        // Deletion must come before addRequest: the new request is not yet in the list, so only
        // older send requests are removed, leaving exactly this one registered. Its constructor
        // has already passed msg to the run via setTestMessage.
        deleteAllSendRunMessageRequests(); // in principle there is no more than one of these
        addRequest(request, l);
        return request;
    }
    
    public com.bradetec.esb.run.request.ReceiveResponseMessageRequest createReceiveResponseMessageRequest() throws RunException
    {
        Location l = new RunStartLocation();
        
        com.bradetec.esb.run.request.ReceiveResponseMessageRequest request = new ReceiveResponseMessageRequest(m_run.getRunProxy(), l); 
        //no need to delete other requests because there can be more than one of these
        addRequest(request, l);
        return request;
    }
    
    public com.bradetec.esb.run.request.ReceiveFaultMessageRequest createReceiveFaultMessageRequest() throws RunException
    {
        Location l = new RunStartLocation();
        
        com.bradetec.esb.run.request.ReceiveFaultMessageRequest request = new ReceiveFaultMessageRequest(m_run.getRunProxy(), l); 
        //no need to delete other requests because there can be more than one of these
        addRequest(request, l);
        return request;
    }
    
    public com.bradetec.esb.run.request.ReceiveRMEMessageRequest createReceiveRMEMessageRequest() throws RunException
    {
        Location l = new RunStartLocation();
        
        com.bradetec.esb.run.request.ReceiveRMEMessageRequest request = new ReceiveRMEMessageRequest(m_run.getRunProxy(), l); 
        //no need to delete other requests because there can be more than one of these
        addRequest(request, l);
        return request;
    }
    
    public List getEventRequests()
    {
        // Returns the live list, so a caller's additions or removals change what the manager
        // holds.
        return m_requests;
    }
    
    public List getEventRequests(Location atLocation)
    {
        List requestsAtLocation = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            // Matching uses Location.same rather than equals; the result is a new list, so
            // removing from it leaves the manager unchanged.
            if (request.getLocation().same(atLocation))
            {
                requestsAtLocation.add(request);
            }
        }
        return requestsAtLocation;
    }
    
    public void deleteEventRequest(com.bradetec.esb.run.request.EventRequest requestToDelete)
    {
        // List.remove drops only the first element equal to the argument; a request that is not
        // registered is ignored.
        m_requests.remove(requestToDelete);
    }
    
    public void deleteEventRequests(List requestsToDelete)
    {
        // Removes every registered element equal to any entry of the given list, including
        // repeated ones.
        m_requests.removeAll(requestsToDelete);
    }
    
    /**
     * Returns the breakpoint requests currently registered with this run.
     *
     * @return The list of breakpoint requests.
     * @see com.bradetec.esb.run.request.BreakpointRequest
     */
    public List getBreakpointRequests()
    {
        return retrieveBreakpointRequests();
    }
    
    public List getStepRequests()
    {
        List stepRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            // An instanceof test, so any subtype of the step request interface is collected as
            // well.
            if (request instanceof com.bradetec.esb.run.request.StepRequest)
            {
            	stepRequests.add(request);                
            }
        }

        return stepRequests;
    }
    
    /**
     * Deletes all of the managed breakpoint requests.
     */
    public void deleteAllBreakpointRequests()
    {
        // Matches are gathered into a separate list first because removing from m_requests while
        // iterating it would make the iterator fail.
        List breakpointRequests = retrieveBreakpointRequests();
        m_requests.removeAll(breakpointRequests);
    }
    
    /**
     * Shared by getBreakpointRequests and deleteAllBreakpointRequests; any request whose type is a
     * subtype of BreakpointRequest counts.
     */
    private List retrieveBreakpointRequests()
    {
        List breakpointRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            if (request instanceof com.bradetec.esb.run.request.BreakpointRequest)
            {
            	breakpointRequests.add(request);                
            }
        }

        return breakpointRequests;
    }    

    /**
     * Return the send message requests currently registered with this run.
     *
     * @return The list of send message requests.
     * @see com.bradetec.esb.run.request.SendRunMessageRequest
     */
    public List getSendRunMessageRequests()
    {
        return retrieveSendRunMessageRequests();
    }

    /**
     * Delete all of the managed send message requests.
     */
    public void deleteAllSendRunMessageRequests()
    {
        // Same collect-then-remove pattern as deleteAllBreakpointRequests;
        // createSendRunMessageRequest calls this to keep a single send request.
        List sendTestMessageRequests = retrieveSendRunMessageRequests();
		m_requests.removeAll(sendTestMessageRequests);
    }
    
    private List retrieveSendRunMessageRequests()
    {
        List sendTestMessageRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            if (request instanceof com.bradetec.esb.run.request.SendRunMessageRequest)
            {
                sendTestMessageRequests.add(request);                
            }
        }

        return sendTestMessageRequests;
    }
    
    /**
     * Several of these may be registered at once, so the result can hold more than one entry.
     */
    public List getReceiveResponseMessageRequests()
    {
        List receiveMessageRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            if (request instanceof com.bradetec.esb.run.request.ReceiveResponseMessageRequest)
            {
                receiveMessageRequests.add(request);                
            }
        }

        return receiveMessageRequests;
    }
    
    public List getReceiveFaultMessageRequests()
    {
        List receiveMessageRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            if (request instanceof com.bradetec.esb.run.request.ReceiveFaultMessageRequest)
            {
                receiveMessageRequests.add(request);                
            }
        }

        return receiveMessageRequests;
    }
    
    public List getReceiveRMEMessageRequests()
    {
        List receiveMessageRequests = new LinkedList();
        Iterator it = m_requests.iterator();
        while(it.hasNext())
        {
            com.bradetec.esb.run.request.EventRequest request = (com.bradetec.esb.run.request.EventRequest)it.next();
            if (request instanceof com.bradetec.esb.run.request.ReceiveRMEMessageRequest)
            {
                receiveMessageRequests.add(request);                
            }
        }

        return receiveMessageRequests;
    }
    
    protected void addRequest(com.bradetec.esb.run.request.EventRequest request, Location location) throws RunException
    {
        // Appended before the start-location check so the request is already registered when the
        // run processes it; if that processing throws RunException, the request stays in the list.
        m_requests.add(request);
        
        // Tests against the run package's RunStartLocation type; requests at any other location
        // are only stored.
        if (location instanceof com.bradetec.esb.run.RunStartLocation)
        {
            m_run.processStartLocationRequest(request);
        }
    }
}
