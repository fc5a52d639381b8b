/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQDispatch
{
    void dispatch(XQEnvelope envelope, XQQualityofService qos) throws XQDispatchException;
}
