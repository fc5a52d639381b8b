/* Stand-in for the bus host: an address, a type (ENDPOINT, SERVICE, PROCESS, REPLY_TO) and a name. */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQAddress;

public class XQAddressImpl implements XQAddress
{
    private final String m_type;
    private final String m_name;

    public XQAddressImpl(String type, String name)
    {
        m_type = type;
        m_name = name;
    }

    public String getType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_type + ":" + m_name;
    }
}
