package com.bradetec.esb.run.util;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.connector.jms.XQJMSMessage;

/**
 * A factory for constructing instances of XQMessages. Calls to <code>createMessage()</code> will construct a new XQMessage.
 * 
 */
public class XQMessageFactory
{

    public XQMessageFactory()
    {
    }

    public XQMessage createMessage() throws XQMessageException
    {
        // Every new message from this factory is an XQJMSMessage.
        return new XQJMSMessage();
    }

    public XQMessage createMessage(XQMessage m) throws XQMessageException
    {
        // Returns m's clone, cast back from Object; a null m throws NullPointerException.
        return (XQMessage) m.clone();
    }

}
