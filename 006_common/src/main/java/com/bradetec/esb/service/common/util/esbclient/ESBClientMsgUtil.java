/*
 * Declares the client contract for the message bus. Four send methods deliver an XQMessage to a
 * target chosen by IAddress or by a service, process or endpoint name, each also passing a
 * reply-to address. Four registration methods attach an ESBMessageListener to such a target and
 * return an IReceiveRegistration that later removes the listeners. ESBClientUtilException extends
 * RuntimeException, so callers are not forced to catch it.
 */
package com.bradetec.esb.service.common.util.esbclient;

import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.xq.XQMessage;

public interface ESBClientMsgUtil
{
    public void sendMsgToEsbAddress(IAddress address, XQMessage xqMsg, IAddress replyToAddress) throws ESBClientUtilException;

    public void sendMsgToEsbService(String serviceName, XQMessage xqMsg, IAddress replyToAddress) throws ESBClientUtilException;

    public void sendMsgToEsbProcess(String processName, XQMessage xqMsg, IAddress replyToAddress) throws ESBClientUtilException;

    public void sendMsgToEsbEndPoint(String endpointName, XQMessage xqMsg, IAddress replyToAddress) throws ESBClientUtilException;

    public IReceiveRegistration registerForReceiveFromService(String serviceName, ESBMessageListener consumer, IAddress esbAddress) throws ESBClientUtilException;

    public IReceiveRegistration registerForReceiveFromProcess(String processName, ESBMessageListener consumer, IAddress esbAddress) throws ESBClientUtilException;

    /**
     * Unlike the service and process variants, endpoint registration takes no IAddress argument.
     */
    public IReceiveRegistration registerForReceiveFromEndpoint(String endpointName, ESBMessageListener consumer) throws ESBClientUtilException;
    
    public IReceiveRegistration registerForReceiveFromESBAddress(IAddress esbAddress, ESBMessageListener consumer) throws ESBClientUtilException;

    // Clean up the client
    public void cleanUp() throws ESBClientUtilException;
}
