/* Stand-in for the bus host: a message part, its content, content type, content id and headers. */
package com.bradetec.xqimpl.envelope;

import com.bradetec.xq.XQHeader;
import com.bradetec.xq.XQPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class XQPartImpl implements XQPart, XQHeader, Cloneable
{
    private Object m_content;
    private String m_contentType;
    private String m_contentId;
    private Map m_headers = new LinkedHashMap();

    public XQPartImpl(Object content, String contentType)
    {
        m_content = content;
        m_contentType = contentType;
    }

    public Object getContent()
    {
        return m_content;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public String getContentId()
    {
        return m_contentId;
    }

    public void setContentId(String contentId)
    {
        m_contentId = contentId;
    }

    /** The part is its own header set. */
    public XQHeader getHeader()
    {
        return this;
    }

    public Iterator getKeys()
    {
        return new ArrayList(m_headers.keySet()).iterator();
    }

    public String getValue(String key)
    {
        return (String) m_headers.get(key);
    }

    public void setValue(String key, String value)
    {
        m_headers.put(key, value);
    }

    /** A copy with its own headers; byte content is copied too. */
    public Object clone()
    {
        try
        {
            XQPartImpl copy = (XQPartImpl) super.clone();
            copy.m_headers = new LinkedHashMap(m_headers);
            if (m_content instanceof byte[])
            {
                copy.m_content = ((byte[]) m_content).clone();
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
