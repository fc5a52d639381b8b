package com.bradetec.esb.service.common.impl.core;

import com.bradetec.mf.common.info.INotificationInfo;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.manager.IStatistic;
import com.bradetec.xqimpl.service.XQContainer;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanNotificationInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

/**
 * Keeps one callback per metric identity. Registering the same identity again replaces the earlier
 * callback.
 */
class MetricsRegistrarImpl implements MetricsRegistrar {

	/**
	 * Logs under the MetricsRegistrar interface's name.
	 */
	private static final Logger logger = LogManager.getLogger(MetricsRegistrar.class);
	
	private final Map callbackObjects = new HashMap();
	
	/**
	 * Allows the registration of instance specific metrics. This will only be
	 * registered for the service instance calling it.
	 * 
	 * @param info
	 *            IMetricInfo of the metric to register
	 */
	public void registerInstanceMetric(IMetricInfo info, InstanceMetricCapable callback) {
		registerInstanceMetric(null, info, callback);
	}
	
    public void registerInstanceMetric(String serviceName, IMetricInfo info, InstanceMetricCapable callback){
        // The callback is stored before the container learns of the metric, so it is already in
        // place for any enable request that follows.
        callbackObjects.put(info.getMetricIdentity(), callback);
        
        // A null, empty or whitespace-only name registers the metric for all services. For
        // example, "  " is treated like null.
        boolean commonMetric = !StringUtils.hasText(serviceName);
        
        if ( commonMetric ) {
            XQContainer.registerInstanceMetric(info);
        } else {
            XQContainer.registerInstanceMetric(info, serviceName);
        }
        
        if (logger.isDebugEnabled()) {
            MessageFormat pattern = new MessageFormat("Registered instance metric {0} for {1}.");
            Object[] args = new Object[] {info.getMetricIdentity().getName(), commonMetric ? "all services" : "service "+serviceName};
            logger.debug(pattern.format(args));
        }
        
    }

	/**
	 * Allows the registration of metric info and corresponding statistic data.
	 * 
	 * @param metricInfo
	 * @param stat
	 */
	public void registerMetric(IMetricInfo metricInfo, IStatistic stat) {
		XQContainer.registerMetricInfo(metricInfo, stat);
		if (logger.isDebugEnabled()) {
			logger.debug("Registered global metric '" + metricInfo.getMetricIdentity().getName() + "'.");
		}
	}

	/**
	 * Allows the registration of notifications
	 * 
	 * @param notificationInfo
	 *            INotificationInfo containing the specific notification to
	 *            register.
	 */
	public void addNotification(INotificationInfo notificationInfo) {
		XQContainer.addNotificationInfo(notificationInfo);
		
		if (logger.isDebugEnabled()) {
            // For MBean notifications, the logged name joins the notification types with dots, so
            // {"a","b"} becomes "a.b".
            if (notificationInfo instanceof MBeanNotificationInfo) {
                MBeanNotificationInfo mbeanInfo = (MBeanNotificationInfo)notificationInfo;
                String[] notifTypes = mbeanInfo.getNotifTypes();
                String name = StringUtils.arrayToDelimitedString(notifTypes, ".");
                logger.debug("Registered notification '" + name + "'.");
            } else {
                String name = notificationInfo.getName();
                logger.debug("Registered notification '" + name + "'.");
            }
        }
	}

	/**
	 * Disables the instance metric through the callback registered for it.
	 * 
	 * @param id
	 *            IMetricIdentity to be disabled
	 */
	public void disableInstanceMetric(IMetricIdentity id) {
		// Identities with no registered callback are ignored.
		InstanceMetricCapable callback = (InstanceMetricCapable) callbackObjects.get(id);
		if (callback != null) {
			callback.disableInstanceMetric(id);
		}
	}

	/**
	 * Enables the instance metric through the callback registered for it.
	 * 
	 * @param id
	 *            IMetricIdentity to be enabled
	 * @return an IStatistic corresponding to the given IMetricIdentity
	 */
	public IStatistic enableInstanceMetric(IMetricIdentity id) {
		// Returns null when no callback is registered for the identity; otherwise returns whatever
		// the callback returns.
		InstanceMetricCapable callback = (InstanceMetricCapable) callbackObjects.get(id);
		IStatistic stat = null;
		if (callback != null) {
			stat = callback.enableInstanceMetric(id);
		}
		return stat;
	}

}
