/*
 * Closed set of history modes held as shared constants, each with a toString name and a short
 * code: none 0, values 1, valuesAndCounts 2.
 */
package com.bradetec.esb.service.common.metrics;

public class HistoryMode {

	public static final HistoryMode NONE = new HistoryMode("none", (short) 0);

	public static final HistoryMode VALUES = new HistoryMode("values",
			(short) 1);

	public static final HistoryMode VALUES_AND_COUNTS = new HistoryMode(
			"valuesAndCounts", (short) 2);

	private final short value;

	private final String name;

	/**
	 * Private, so these three are the only instances.
	 */
	private HistoryMode(String name, short value) {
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
