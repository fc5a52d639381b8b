/*
 * Factory for MetricDescriptor presets. Each public method picks a combination of type, update
 * mode, interval flag and history mode and passes it to the five-argument buildMetric. That method
 * sets only those five fields and leaves the rest at the descriptor's defaults. Subclasses can use
 * the protected overloads to build other combinations.
 */
package com.bradetec.esb.service.common.metrics;

public class MetricsBuilder {

	public MetricsBuilder() {

	}

	/**
	 * Type value, update mode value, interval off, history none.
	 */
	public MetricDescriptor buildMetric(String metricName) {
		return buildMetric(metricName, MetricType.VALUE, UpdateMode.VALUE);
	}

	public MetricDescriptor buildTotalValueMetric(String metricName) {
		return buildMetric(metricName, MetricType.VALUE, UpdateMode.COUNTER);
	}

	public MetricDescriptor buildMaxValueMetric(String metricName) {
		return buildMetric(metricName, MetricType.VALUE, UpdateMode.MAX);
	}

	public MetricDescriptor buildMinValueMetric(String metricName) {
		return buildMetric(metricName, MetricType.VALUE, UpdateMode.MIN);
	}

	/**
	 * This non-rolling average keeps interval off and history none, unlike
	 * buildRollingAverageMetric, which turns interval on with valuesAndCounts history.
	 */
	public MetricDescriptor buildAverageMetric(String metricName) {
		return buildMetric(metricName, MetricType.AVERAGE, UpdateMode.COUNTER);
	}

	/**
	 * The rolling min and max keep interval off with values history, while the rolling average and
	 * both rate presets turn interval on.
	 */
	public MetricDescriptor buildRollingMaxValueMetric(String metricName) {
		return buildMetric(metricName, MetricType.MAX, UpdateMode.VALUE, false,
				HistoryMode.VALUES);
	}

	public MetricDescriptor buildRollingMinValueMetric(String metricName) {
		return buildMetric(metricName, MetricType.MIN, UpdateMode.VALUE, false,
				HistoryMode.VALUES);
	}

	public MetricDescriptor buildRollingAverageMetric(String metricName) {
		return buildMetric(metricName, MetricType.AVERAGE,
				UpdateMode.COUNTER, true, HistoryMode.VALUES_AND_COUNTS);
	}

	public MetricDescriptor buildPerSecondRateMetric(String metricName) {
		return buildMetric(metricName, MetricType.RATE_PER_SECOND,
				UpdateMode.COUNTER, true, HistoryMode.VALUES);
	}

	public MetricDescriptor buildPerMinuteRateMetric(String metricName) {
		return buildMetric(metricName, MetricType.RATE_PER_MINUTE,
				UpdateMode.COUNTER, true, HistoryMode.VALUES);
	}

	/**
	 * The three-argument form fixes interval off and history none.
	 */
	protected MetricDescriptor buildMetric(String metricName,
			MetricType metricType, UpdateMode updateMode) {
		return buildMetric(metricName, metricType, updateMode, false,
				HistoryMode.NONE);
	}

	protected MetricDescriptor buildMetric(String metricName,
			MetricType metricType, UpdateMode updateMode, boolean isInterval,
			HistoryMode historyMode) {
		MetricDescriptor desc = new MetricDescriptor();
		desc.setName(metricName);
		desc.setType(metricType);
		desc.setUpdateMode(updateMode);
		desc.setIntervalMode(isInterval);
		desc.setHistoryMode(historyMode);
		return desc;
	}

}
