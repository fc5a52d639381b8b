package com.bradetec.esb.service.common.metrics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This metrics handler does no work using metrics. All it does is to
 * create dummy metric instances which don't actually collect, anything.
 * <p/>
 * This handler can be used for testing in an environment were the programming
 * model requires service containers to expose a metrics handler but the
 * mf components to support it aren't available.
 * 
 *
 */
public class NoOpMetricsHandler implements ContainerMetricsHandler, ServiceMetricsHandler {

    /**
     * Logs under the MetricsHandler interface's name.
     */
    protected static final Logger logger = LogManager.getLogger(MetricsHandler.class);

    /**
     * No metrics are actually tracked or published.  The metric descriptor describing
     * the metric is returned wrapped up in a simple SFCMetric implementation.
     * 
     * @see com.bradetec.esb.service.common.metrics.MetricsHandler#registerMetric(com.bradetec.esb.service.common.metrics.MetricDescriptor)
     * @return dummy SFCMetric which does nothing.
     */
    public SFCMetric registerMetric(MetricDescriptor metricDesc) {

        logger.debug("registerMetric: "+metricDesc);

        // Each call creates a new NoOpMetric, so registering one descriptor twice yields two
        // separate objects. The class implements both handler interfaces, so one instance can
        // serve container and service metrics.
        return new NoOpMetric(metricDesc);
        
    }

}
