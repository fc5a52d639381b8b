/*
 * Registered metric handle that can be incremented, updated, reset and read raw.
 */
package com.bradetec.esb.service.common.metrics;

public interface SFCMetric {

	MetricDescriptor getMetricDescriptor();

	boolean isEnabled();

	void incrementValue();

	void updateValue(long value);

	void resetValue();

	long getRawValue();

}
