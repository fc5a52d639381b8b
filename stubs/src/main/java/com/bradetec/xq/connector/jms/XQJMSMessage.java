/* Stand-in for the bus host: the bus's message, headers by name and an ordered list of parts. */
package com.bradetec.xq.connector.jms;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.envelope.XQPartImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XQJMSMessage implements XQMessage, Cloneable
{
    private Map m_headers = new LinkedHashMap();
    private List m_parts = new ArrayList();

    public XQJMSMessage()
    {
    }

    public int getPartCount()
    {
        return m_parts.size();
    }

    public XQPart getPart(int index) throws XQMessageException
    {
        if (index < 0 || index >= m_parts.size())
        {
            throw new XQMessageException("No part at index " + index + " of " + m_parts.size());
        }
        return (XQPart) m_parts.get(index);
    }

    /** The first part with that content id, or null when there is none. */
    public XQPart getPart(String contentId)
    {
        int index = indexOf(contentId);
        return index < 0 ? null : (XQPart) m_parts.get(index);
    }

    public boolean doesPartExist(String contentId)
    {
        return indexOf(contentId) >= 0;
    }

    private int indexOf(String contentId)
    {
        for (int i = 0; i < m_parts.size(); i++)
        {
            String id = ((XQPart) m_parts.get(i)).getContentId();
            if (id != null && id.equals(contentId))
            {
                return i;
            }
        }
        return -1;
    }

    public XQPart createPart(Object content, String contentType)
    {
        return new XQPartImpl(content, contentType);
    }

    public void addPart(XQPart part)
    {
        m_parts.add(part);
    }

    public void addPartAt(XQPart part, int index) throws XQMessageException
    {
        if (index < 0 || index > m_parts.size())
        {
            throw new XQMessageException("Cannot add a part at index " + index + " of " + m_parts.size());
        }
        m_parts.add(index, part);
    }

    public void replacePart(XQPart part, String contentId) throws XQMessageException
    {
        int index = indexOf(contentId);
        if (index < 0)
        {
            throw new XQMessageException("No part with content id " + contentId);
        }
        m_parts.set(index, part);
    }

    public void removeAllParts()
    {
        m_parts.clear();
    }

    public Iterator getHeaderNames()
    {
        return new ArrayList(m_headers.keySet()).iterator();
    }

    public boolean containsHeader(String name)
    {
        return m_headers.containsKey(name);
    }

    public Object getHeaderValue(String name)
    {
        return m_headers.get(name);
    }

    public void setHeaderValue(String name, Object value) throws XQMessageException
    {
        if (name == null || name.length() == 0)
        {
            throw new XQMessageException("A header needs a name");
        }
        m_headers.put(name, value);
    }

    public String getStringHeader(String name)
    {
        Object value = m_headers.get(name);
        return value == null ? null : value.toString();
    }

    public void setStringHeader(String name, String value) throws XQMessageException
    {
        setHeaderValue(name, value);
    }

    public boolean getBooleanHeader(String name)
    {
        Object value = m_headers.get(name);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.valueOf(String.valueOf(value)).booleanValue();
    }

    /** A copy with its own headers and copies of the parts. */
    public Object clone()
    {
        try
        {
            XQJMSMessage copy = (XQJMSMessage) super.clone();
            copy.m_headers = new LinkedHashMap(m_headers);
            copy.m_parts = new ArrayList();
            for (Iterator it = m_parts.iterator(); it.hasNext();)
            {
                copy.m_parts.add(((XQPart) it.next()).clone());
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The headers and the parts, for showing. */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("headers ").append(m_headers).append(", parts [");
        for (int i = 0; i < m_parts.size(); i++)
        {
            XQPart part = (XQPart) m_parts.get(i);
            Object content = part.getContent();
            buf.append(i == 0 ? "" : ", ").append(part.getContentType()).append(' ').append(part.getContentId()).append(": ")
                .append(content instanceof byte[] ? ((byte[]) content).length + " bytes" : String.valueOf(content));
        }
        return buf.append(']').toString();
    }
}
