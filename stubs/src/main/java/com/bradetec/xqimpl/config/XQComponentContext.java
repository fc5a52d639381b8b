/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.config;

import com.bradetec.mf.common.IComponentContext;
import com.bradetec.mf.common.config.IAttributeSet;
import com.bradetec.mf.common.runtime.INotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The container's component context: its deployment parameters (each an attribute set holding its
 * value under VALUE) and the notifications sent through it, kept in the order sent.
 */
public class XQComponentContext implements IComponentContext
{
    private final Map m_deploymentParameters = new LinkedHashMap();
    private final List m_sent = new ArrayList();

    public IAttributeSet getDeploymentParameters()
    {
        return new Attributes(m_deploymentParameters);
    }

    public synchronized void setDeploymentParameter(String name, String value)
    {
        Map parameter = new LinkedHashMap();
        parameter.put("VALUE", value);
        m_deploymentParameters.put(name, new Attributes(parameter));
    }

    public INotification createNotification(short type, String category, String event, int severity)
    {
        return new Notification(category + "." + event, severity);
    }

    public synchronized void sendNotification(INotification notification)
    {
        m_sent.add(notification);
    }

    public synchronized List getSentNotifications()
    {
        return new ArrayList(m_sent);
    }

    private static final class Attributes implements IAttributeSet
    {
        private final Map m_attributes;

        Attributes(Map attributes)
        {
            m_attributes = attributes;
        }

        public Object getAttribute(String name)
        {
            return m_attributes.get(name);
        }
    }

    /** A notification: its name (category.event), severity and attributes. */
    public static final class Notification implements INotification
    {
        private final String m_name;
        private final int m_severity;
        private final Map m_attributes = new LinkedHashMap();

        Notification(String name, int severity)
        {
            m_name = name;
            m_severity = severity;
        }

        public void setAttribute(String name, Object value)
        {
            m_attributes.put(name, value);
        }

        public String getName()
        {
            return m_name;
        }

        public Map getAttributes()
        {
            return m_attributes;
        }

        public String toString()
        {
            return m_name + " (severity " + m_severity + ") " + m_attributes;
        }
    }
}
