/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQServiceContext
{
    XQParameters getParameters();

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

    XQAddressFactory getAddressFactory();

    XQDispatch getDispatcher();

    XQEndpointManager getEndpointManager();

    XQEnvelopeFactory getEnvelopeFactory();

    XQMessageFactory getMessageFactory();

    XQLifeCycleManager getLifeCycle();

    javax.jms.Connection getCurrentJMSConnection();

    javax.jms.Session getCurrentJMSSession();
}
