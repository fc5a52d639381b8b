/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public class XQMessageException extends Exception
{
    public XQMessageException(String message)
    {
        super(message);
    }

    public XQMessageException(Throwable cause)
    {
        super(cause);
    }

    public XQMessageException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
