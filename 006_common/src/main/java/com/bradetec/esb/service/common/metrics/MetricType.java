/*
 * Closed set of metric types held as shared constants, each pairing a toString name with a short
 * code: value 0, count 1, total 2, minimum 3, maximum 4, average 5, perSecondRate 8, perMinuteRate
 * 10, perHourRate 12.
 */
package com.bradetec.esb.service.common.metrics;

public final class MetricType {

	public static final MetricType VALUE = new MetricType("value", (short) 0);

	public static final MetricType COUNT = new MetricType("count", (short) 1);

	public static final MetricType TOTAL = new MetricType("total", (short) 2);

	public static final MetricType MIN = new MetricType("minimum", (short) 3);

	public static final MetricType MAX = new MetricType("maximum", (short) 4);

	public static final MetricType AVERAGE = new MetricType("average",
			(short) 5);

	public static final MetricType RATE_PER_SECOND = new MetricType(
			"perSecondRate", (short) 8);

	public static final MetricType RATE_PER_MINUTE = new MetricType(
			"perMinuteRate", (short) 10);

	public static final MetricType RATE_PER_HOUR = new MetricType(
			"perHourRate", (short) 12);

	private final short value;

	private final String name;

	/**
	 * Private, so only these nine instances can exist.
	 */
	private MetricType(String name, short value) {
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name;
	}

	public short getValue() {
		return value;
	}

}
