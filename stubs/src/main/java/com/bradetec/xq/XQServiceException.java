/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public class XQServiceException extends Exception
{
    public XQServiceException(String message)
    {
        super(message);
    }

    public XQServiceException(Throwable cause)
    {
        super(cause);
    }

    public XQServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
