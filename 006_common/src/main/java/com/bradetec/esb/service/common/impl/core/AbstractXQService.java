/*
 * Base for XQService implementations that passes instance-metric enable and disable requests on to
 * a MetricsRegistrar set after construction. Until one is set, disabling does nothing and enabling
 * returns null.
 */
package com.bradetec.esb.service.common.impl.core;

import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.manager.IStatistic;
import com.bradetec.xq.XQService;
import com.bradetec.xqimpl.service.InstanceMetricCapable;

public abstract class AbstractXQService implements XQService, InstanceMetricCapable {

	private MetricsRegistrar metricsRegistrar;
	
    /* (non-Javadoc)
     * @see com.bradetec.xqimpl.service.InstanceMetricCapable#disableInstanceMetric(com.bradetec.mf.common.metrics.IMetricIdentity)
     */
    public void disableInstanceMetric(IMetricIdentity metricId) {
    	// A null registrar means no metrics are wired in, so the request is dropped instead of
    	// failing.
    	if (metricsRegistrar != null){
    		metricsRegistrar.disableInstanceMetric(metricId);
    	}
    }

    /* (non-Javadoc)
     * @see com.bradetec.xqimpl.service.InstanceMetricCapable#enableInstanceMetric(com.bradetec.mf.common.metrics.IMetricIdentity)
     */
    public IStatistic enableInstanceMetric(IMetricIdentity metricId) {
    	if (metricsRegistrar != null){
    		return metricsRegistrar.enableInstanceMetric(metricId);
    	}
    	return null;
    }
    
    /**
     * Can be called at any time, and passing null stops the forwarding again.
     */
    public void setMetricsRegistrar(MetricsRegistrar metricsRegistrar){
    	this.metricsRegistrar = metricsRegistrar;
    }

}
