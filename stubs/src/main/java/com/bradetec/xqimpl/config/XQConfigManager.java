/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.config;

import com.bradetec.mf.common.IComponentContext;

/** The container's configuration: one per container, holding its component context. */
public final class XQConfigManager
{
    private static final XQConfigManager s_instance = new XQConfigManager();

    private final XQComponentContext m_componentContext = new XQComponentContext();

    private XQConfigManager()
    {
    }

    /** The container's configuration manager; the container name is not needed with one container. */
    public static XQConfigManager getInstance(String containerName)
    {
        return s_instance;
    }

    public IComponentContext getComponentContext()
    {
        return m_componentContext;
    }
}
