/* Stand-in for the bus host: creates messages, envelopes and addresses. */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressFactory;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.connector.jms.XQJMSMessage;

public class XQMessageFactoryImpl implements XQMessageFactory, XQEnvelopeFactory, XQAddressFactory
{
    private final XQAddress m_replyTo;

    public XQMessageFactoryImpl()
    {
        this(null);
    }

    /** A factory whose reply-to address is the one given. */
    public XQMessageFactoryImpl(XQAddress replyTo)
    {
        m_replyTo = replyTo;
    }

    public XQMessage createMessage()
    {
        return new XQJMSMessage();
    }

    public XQEnvelope createDefaultEnvelope()
    {
        return new XQEnvelopeImpl(createMessage());
    }

    public XQEnvelope createTargetedEnvelope(XQAddress address)
    {
        XQEnvelope envelope = createDefaultEnvelope();
        envelope.addAddress(address);
        return envelope;
    }

    public XQAddress createEndpointAddress(String name)
    {
        return new XQAddressImpl("ENDPOINT", name);
    }

    public XQAddress createServiceAddress(String name)
    {
        return new XQAddressImpl("SERVICE", name);
    }

    public XQAddress createProcessAddress(String name)
    {
        return new XQAddressImpl("PROCESS", name);
    }

    public XQAddress getReplyToAddress()
    {
        return m_replyTo;
    }
}
