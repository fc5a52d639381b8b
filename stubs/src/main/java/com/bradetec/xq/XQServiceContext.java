/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

/** The context of one message; as the bus gives it, it is the service's init context too. */
public interface XQServiceContext extends XQInitContext
{
    int getCurrentListener();

    XQEnvelope getFirstIncoming();

    void addOutgoing(XQEnvelope envelope);

    void addOutgoing(XQMessage message);

    void clearOutgoing();

    void addFault(XQEnvelope envelope);

    void addFault(XQMessage message);

    void clearFaults();

    XQProcessContext getProcessContext();

    XQInvocationContext getInvocationContext();

    XQQualityofService getQoS();

    javax.jms.Connection getCurrentJMSConnection();

    javax.jms.Session getCurrentJMSSession();
}
