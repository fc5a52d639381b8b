package com.bradetec.esb.service.common.impl.core;

import com.bradetec.mf.common.info.INotificationInfo;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.manager.IStatistic;

/**
 * Instance metrics pair an IMetricInfo with a callback. enableInstanceMetric and
 * disableInstanceMetric are handed to the callback registered under the metric's identity.
 */
public interface MetricsRegistrar {

	/**
	 * This is separate from the container's InstanceMetricCapable that AbstractXQService
	 * implements. Callbacks passed to registerInstanceMetric must implement this nested type.
	 */
	interface InstanceMetricCapable {

		/**
		 * Whatever this returns is what MetricsRegistrarImpl.enableInstanceMetric hands back to
		 * its caller.
		 */
		IStatistic enableInstanceMetric(IMetricIdentity metricId);

		void disableInstanceMetric(IMetricIdentity metricId);

	}

	/**
	 * Allows the registration of instance specific metrics. This will only be
	 * registered for the service instance calling it.
	 * 
	 * @param info
	 *            IMetricInfo of the metric to register
	 * @param callback
	 *            implementation of the metric enable and disable methods
	 */
	void registerInstanceMetric(IMetricInfo info, InstanceMetricCapable callback);
	
    /**
     * Allows the registration of instance specific metrics for the named
     * service. Without a service name the metric is registered for all services.
     * 
     * @param serviceName
     * @param info
     * @param callback
     */
    void registerInstanceMetric(String serviceName, IMetricInfo info, InstanceMetricCapable callback);

	/**
	 * Allows the registration of metric info and corresponding statistic data.
	 * 
	 * @param metricInfo
	 * @param stat
	 */
	void registerMetric(IMetricInfo metricInfo, IStatistic stat);

	/**
	 * Allows the registration of notifications
	 * 
	 * @param notificationInfo
	 *            INotificationInfo containing the specific notification to
	 *            register.
	 */
	void addNotification(INotificationInfo notificationInfo);

	/**
	 * Enables the instance metric with the given identity.
	 * 
	 * @param id
	 *            IMetricIdentity to be enabled
	 * @return an IStatistic corresponding to the given IMetricIdentity
	 */
	IStatistic enableInstanceMetric(IMetricIdentity id);

	/**
	 * Disables the instance metric with the given identity.
	 * 
	 * @param id
	 *            IMetricIdentity to be disabled
	 */
	void disableInstanceMetric(IMetricIdentity id);

}
