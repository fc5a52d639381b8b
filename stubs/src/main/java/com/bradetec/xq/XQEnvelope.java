/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQEnvelope
{
    XQMessage getMessage();

    void setMessage(XQMessage message);

    void addAddress(XQAddress address);

    java.util.Iterator getAddresses();
}
