/*
 * Mutable bean describing one metric, filled in by MetricsBuilder and passed to
 * MetricsHandler.registerMetric. Fields the constructor does not default stay null or false until
 * set, and no setter validates its input.
 */
package com.bradetec.esb.service.common.metrics;

public final class MetricDescriptor {
	private String name;

	private MetricType type;

	private UpdateMode updateMode;

	private boolean intervalMode;

	private boolean instanceMetric;

	private HistoryMode historyMode;

	private String description;

	private long initialValue;

	private String units;

	private boolean supportsHighThresholdAlerts;

	private boolean supportsLowThresholdAlerts;

	/**
	 * Nested callback type that yields a metric value as a long.
	 */
	public interface MetricValueProvider {
		long getValue();
	}

	/**
	 * Defaults are an empty description, initial value 0, no units and both threshold alerts off.
	 * Name, type, update mode and history mode stay null, and the interval and instance flags stay
	 * false.
	 */
	public MetricDescriptor() {
		description = "";
		initialValue = 0L;
		units = null;
		supportsHighThresholdAlerts = false;
		supportsLowThresholdAlerts = false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MetricType getType() {
		return type;
	}

	public void setType(MetricType type) {
		this.type = type;
	}

	public UpdateMode getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
	}

	/**
	 * It has no get or is prefix, so JavaBeans introspection sees intervalMode as write-only.
	 */
	public boolean intervalMode() {
		return intervalMode;
	}

	public void setIntervalMode(boolean intervalMode) {
		this.intervalMode = intervalMode;
	}

	public boolean isInstanceMetric() {
		return instanceMetric;
	}

	public void setInstanceMetric(boolean instanceMetric) {
		this.instanceMetric = instanceMetric;
	}

	public HistoryMode getHistoryMode() {
		return historyMode;
	}

	public void setHistoryMode(HistoryMode historyMode) {
		this.historyMode = historyMode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(long initialValue) {
		this.initialValue = initialValue;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * Same naming as intervalMode(), so both alert flags also look write-only to bean
	 * introspection.
	 */
	public boolean supportsHighThresholdAlerts() {
		return supportsHighThresholdAlerts;
	}

	public void setSupportsHighThresholdAlerts(boolean supportsHighThresholdAlerts) {
		this.supportsHighThresholdAlerts = supportsHighThresholdAlerts;
	}

	public boolean supportsLowThresholdAlerts() {
		return supportsLowThresholdAlerts;
	}

	public void setSupportsLowThresholdAlerts(boolean supportsLowThresholdAlerts) {
		this.supportsLowThresholdAlerts = supportsLowThresholdAlerts;
	}

	/**
	 * Null fields print as null. Units appear only when set, and each alert flag only when true.
	 * Description and the instance flag are left out. For example, buildTotalValueMetric("hits")
	 * gives
	 * MetricDesc[hits,type=value,updateMode=counter,intervalMode=false,historyMode=none,initialValue=0].
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("MetricDesc[");
		buf.append(name);
		buf.append(",type=").append(type);
		buf.append(",updateMode=").append(updateMode);
		buf.append(",intervalMode=").append(intervalMode);
		buf.append(",historyMode=").append(historyMode);
		buf.append(",initialValue=").append(initialValue);
		if (units != null) {
			buf.append(",units=").append(units);
		}
		if (supportsLowThresholdAlerts) {
			buf.append(",supportsLowThresholdAlerts");
		}
		if (supportsHighThresholdAlerts) {
			buf.append(",supportsHighThresholdAlerts");
		}
		buf.append("]");
		return buf.toString();
	}

}
