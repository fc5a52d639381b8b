/* Stand-in for the bus host: an envelope, a message and the addresses it is sent to. */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XQEnvelopeImpl implements XQEnvelope
{
    private XQMessage m_message;
    private final List m_addresses = new ArrayList();

    public XQEnvelopeImpl(XQMessage message)
    {
        m_message = message;
    }

    public XQMessage getMessage()
    {
        return m_message;
    }

    public void setMessage(XQMessage message)
    {
        m_message = message;
    }

    public void addAddress(XQAddress address)
    {
        m_addresses.add(address);
    }

    public Iterator getAddresses()
    {
        return m_addresses.iterator();
    }
}
