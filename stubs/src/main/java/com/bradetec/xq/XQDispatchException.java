/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

/** Thrown when an envelope cannot be dispatched. */
public class XQDispatchException extends Exception
{
    public XQDispatchException(Throwable cause, XQEnvelope envelope)
    {
        super(cause);
    }
}
