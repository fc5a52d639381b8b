/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQAddressFactory
{
    XQAddress createEndpointAddress(String name) throws XQAddressNotFoundException;

    XQAddress createServiceAddress(String name) throws XQAddressNotFoundException;

    XQAddress createProcessAddress(String name) throws XQAddressNotFoundException;

    XQAddress getReplyToAddress();
}
