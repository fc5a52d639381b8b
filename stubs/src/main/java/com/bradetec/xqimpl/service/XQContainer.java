/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.service;

import com.bradetec.mf.common.info.INotificationInfo;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.manager.IStatistic;
import com.bradetec.xqimpl.util.FileChangeHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The container's registries: metrics with their statistics, instance metrics with the service that
 * enables them, notification infos and file-change interests.
 */
public final class XQContainer
{
    private static String s_containerName = "ESBContainer";
    private static final Map s_metrics = new LinkedHashMap();
    private static final Map s_instanceMetrics = new LinkedHashMap();
    private static final List s_notificationInfos = new ArrayList();
    private static final Map s_fileChangeInterests = new LinkedHashMap();

    private XQContainer()
    {
    }

    public static synchronized String getXQContainerName()
    {
        return s_containerName;
    }

    public static synchronized void setXQContainerName(String name)
    {
        s_containerName = name;
    }

    public static synchronized void registerMetricInfo(IMetricInfo info, IStatistic statistic)
    {
        s_metrics.put(info.getMetricIdentity().getName(), statistic);
    }

    public static void registerInstanceMetric(IMetricInfo info)
    {
        registerInstanceMetric(info, null);
    }

    /**
     * An instance metric of the service named, or of every service when the name is null; the
     * container enables it through the service.
     */
    public static synchronized void registerInstanceMetric(IMetricInfo info, String serviceName)
    {
        Map infos = (Map) s_instanceMetrics.get(serviceName);
        if (infos == null)
        {
            infos = new LinkedHashMap();
            s_instanceMetrics.put(serviceName, infos);
        }
        infos.put(info.getMetricIdentity().getName(), info);
    }

    public static synchronized void addNotificationInfo(INotificationInfo info)
    {
        s_notificationInfos.add(info);
    }

    public static synchronized void registerFileChangeInterest(String url, FileChangeHandler handler)
    {
        Set handlers = (Set) s_fileChangeInterests.get(url);
        if (handlers == null)
        {
            handlers = new HashSet();
            s_fileChangeInterests.put(url, handlers);
        }
        handlers.add(handler);
    }

    public static synchronized void unregisterFileChangeInterest(String url, FileChangeHandler handler)
    {
        Set handlers = (Set) s_fileChangeInterests.get(url);
        if (handlers != null)
        {
            handlers.remove(handler);
        }
    }

    /** The registered metrics by name, with their statistics. */
    public static synchronized Map getMetrics()
    {
        return new LinkedHashMap(s_metrics);
    }

    /** The infos of the instance metrics registered for the service named and for every service. */
    public static synchronized List getInstanceMetrics(String serviceName)
    {
        List infos = new ArrayList();
        if (s_instanceMetrics.containsKey(null))
        {
            infos.addAll(((Map) s_instanceMetrics.get(null)).values());
        }
        if (s_instanceMetrics.containsKey(serviceName))
        {
            infos.addAll(((Map) s_instanceMetrics.get(serviceName)).values());
        }
        return infos;
    }
}
