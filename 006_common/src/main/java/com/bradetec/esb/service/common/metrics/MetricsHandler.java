/*
 * Turns a MetricDescriptor into the SFCMetric that the caller then updates.
 */
package com.bradetec.esb.service.common.metrics;

public interface MetricsHandler {

	SFCMetric registerMetric(MetricDescriptor metricDesc);

}
