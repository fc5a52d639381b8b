/* Stand-in for the bus host: the parameters the container gives a service or a message, in scopes 1 to 3. */
package com.bradetec.xqimpl.container;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters implements XQParameters
{
    private final Map m_scopes = new HashMap();

    /** Sets a parameter: an inline value, or a reference (a URL) read as text or as XML. */
    public void set(int scope, String name, String value, String ref, int type)
    {
        Map params = (Map) m_scopes.get(Integer.valueOf(scope));
        if (params == null)
        {
            params = new LinkedHashMap();
            m_scopes.put(Integer.valueOf(scope), params);
        }
        params.put(name, new Info(name, value, ref, type));
    }

    public XQParameterInfo getInfo(String name, int scope)
    {
        Map params = (Map) m_scopes.get(Integer.valueOf(scope));
        return params == null ? null : (XQParameterInfo) params.get(name);
    }

    public String getParameter(String name, int scope)
    {
        XQParameterInfo info = getInfo(name, scope);
        return info == null ? null : info.getValue();
    }

    public Map getAllInfo()
    {
        Map all = new LinkedHashMap();
        for (int scope = INIT_SCOPE; scope <= MESSAGE_SCOPE; scope++)
        {
            Map params = (Map) m_scopes.get(Integer.valueOf(scope));
            if (params != null)
            {
                all.putAll(params);
            }
        }
        return all;
    }

    private static final class Info implements XQParameterInfo
    {
        private final String m_name;
        private final String m_value;
        private final String m_ref;
        private final int m_type;

        Info(String name, String value, String ref, int type)
        {
            m_name = name;
            m_value = value;
            m_ref = ref;
            m_type = type;
        }

        public String getName()
        {
            return m_name;
        }

        public String getValue()
        {
            return m_value;
        }

        public Object getValueObject()
        {
            return m_value;
        }

        public String getRef()
        {
            return m_ref;
        }

        public int getType()
        {
            return m_type;
        }
    }
}
