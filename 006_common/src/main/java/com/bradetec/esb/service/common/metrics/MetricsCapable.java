/*
 * Implementers register container and service metrics through the given builder and handler.
 */
package com.bradetec.esb.service.common.metrics;

public interface MetricsCapable {

	void initializeContainerMetrics(MetricsBuilder builder,
			MetricsHandler metricsHandler);

	void initializeServiceMetrics(MetricsBuilder builder,
			MetricsHandler metricsHandler);

}
