/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

/** Thrown when an envelope cannot be dispatched; it carries that envelope. */
public class XQDispatchException extends Exception
{
    private final XQEnvelope m_envelope;

    public XQDispatchException(Throwable cause, XQEnvelope envelope)
    {
        super(cause);
        m_envelope = envelope;
    }

    public XQEnvelope getEnvelope()
    {
        return m_envelope;
    }
}
