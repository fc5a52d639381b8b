/*
 * Unchecked exception for bus client failures that can carry an ESBClientUtilContext describing
 * the operation in progress. The constructors combine a message, a cause and a context. Those
 * without a context argument build one, except the message-and-cause form, which leaves it null.
 */
package com.bradetec.esb.service.common.util.esbclient;

public class ESBClientUtilException extends RuntimeException
{
    private static final long serialVersionUID = -351797958833937L;

    private ESBClientUtilContext context;

    // Construct ESBClientUtilException
    public ESBClientUtilException(Exception e, ESBClientUtilContext context)
    {
        super(e);
        this.context = context;
    }

    // Construct ESBClientUtilException
    public ESBClientUtilException(String msg, Exception e, ESBClientUtilContext context)
    {
        super(msg, e);
        this.context = context;
    }

    // Construct ESBClientUtilException
    public ESBClientUtilException(String msg, Exception e)
    {
        // getContext returns null for exceptions built with this constructor.
        super(msg, e);
    }

    
    // Construct ESBClientUtilException
    public ESBClientUtilException(String msg, ESBClientUtilContext context)
    {
        super(msg);
        this.context = context;
    }

    // Construct ESBClientUtilException
    public ESBClientUtilException(ESBClientUtilContext context)
    {
        // context must not be null. Its description becomes the message.
        super(context.getDescr());
        this.context = context;
    }

    // Construct ESBClientUtilException
    public ESBClientUtilException(Exception e)
    {
        super(e);
        // Gives getContext a non-null context even though only a cause is known.
        this.context = new ESBClientUtilContext("");
    }

    // Construct ESBClientUtilException
    public ESBClientUtilException(String msg)
    {
        super(msg);
        // The message doubles as the new context's description.
        this.context = new ESBClientUtilContext(msg);
    }

    // Get Context of the exception
    public ESBClientUtilContext getContext()
    {
        return context;
    }

}
