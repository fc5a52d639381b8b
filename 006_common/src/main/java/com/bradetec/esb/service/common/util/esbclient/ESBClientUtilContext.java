/*
 * Holds details of one bus client operation: target and reply-to addresses, service, process or
 * endpoint name, operation, broker credentials and endpoint configuration. The constructor sets
 * only the description, and every other field is filled in through setters. ESBClientUtilException
 * carries an instance, and toString renders the set fields as one log line.
 */
package com.bradetec.esb.service.common.util.esbclient;

import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;

public class ESBClientUtilContext
{

    /**
     * Target address; getAddress and setAddress read and write this field under the shorter name.
     */
    private IAddress esbAddress;
    private IAddress esbReplyToAddr ;
    private String serviceName;
    private String processName;
    private String endpointName;

    private String operation;
    /**
     * Set only by the constructor, since no setter exists. ESBClientUtilException uses it as its
     * message when built from a context alone.
     */
    private String descr;

    // Adapter Configuration
    private String brokerurl;
    private String username;
    /**
     * Stored as given, but toString prints only asterisks in its place whenever it is non-null.
     */
    private String password;

    // Endpoint Configuration
    private IEndpointConfig endpointConfig;

    // Construct a context with the given description
    public ESBClientUtilContext(String message)
    {
        this.descr = message;
    }

    // Getters for debugging purpose
    public String getBrokerurl()
    {
        return brokerurl;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public IAddress getAddress()
    {
        return esbAddress;
    }

    public String getOperation()
    {
        return operation;
    }

    public String getDescr()
    {
        return descr;
    }

    public IEndpointConfig getEndpointConfig()
    {
        return this.endpointConfig;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getEndpointName() {
        return endpointName;
    }
    
    // Getters for debugging purpose
    public IAddress getReplyToAddr()
    {
        return esbReplyToAddr;
    }

    // Setters for debugging purpose
    public void setBrokerurl(String brokerurl)
    {
        this.brokerurl = brokerurl;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setAddress(IAddress address)
    {
        this.esbAddress = address;
    }

    public void setReplyToAddr(IAddress addr)
    {
        this.esbReplyToAddr = addr;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public void setEndpointConfig(IEndpointConfig endpointConfig) {
        this.endpointConfig = endpointConfig;
    }
    
    // Return a log message describing this context
    @Override
    public String toString()
    {
        // Each field below is appended only when non-null, with a leading space, so unset fields
        // leave no trace. For example, with only operation set to send, the result is Context:
        // operation:send, and a fresh context prints just Context:.
        StringBuffer sb = new StringBuffer();
        sb.append("Context:");

        if (null != brokerurl)
        {
            sb.append(" brokerurl:").append(brokerurl);
        }

        if (null != username)
        {
            sb.append(" username:").append(username);
        }

        if (null != password)
        {
            // Never expose the password in log output
            sb.append(" password:").append("****");
        }

        // The text comes from the IAddress implementation's toString.
        if (null != esbAddress)
        {
            sb.append(" ESB Address:").append(esbAddress);
        }

        if (null != serviceName)
        {
            sb.append(" service:").append(serviceName);
        }

        if (null != processName)
        {
            sb.append(" process:").append(processName);
        }
        
        if (null != endpointName)
        {
            sb.append(" endpoint:").append(endpointName);
        }

        if (null != operation)
        {
            sb.append(" operation:").append(operation);
        }

        return sb.toString();
    }
}
