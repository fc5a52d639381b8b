/*
 * Closed set of update modes held as shared constants, each pairing a toString name with a short
 * code: value 0, difference 1, counter 2, maximum 3, minimum 4.
 */
package com.bradetec.esb.service.common.metrics;

public final class UpdateMode {

	public static final UpdateMode VALUE = new UpdateMode("value", (short) 0);

	public static final UpdateMode DIFFERENCE = new UpdateMode("difference",
			(short) 1);

	public static final UpdateMode COUNTER = new UpdateMode("counter",
			(short) 2);

	/**
	 * The codes run maximum 3 and minimum 4, the reverse of the order in which the constants are
	 * declared.
	 */
	public static final UpdateMode MIN = new UpdateMode("minimum", (short) 4);

	public static final UpdateMode MAX = new UpdateMode("maximum", (short) 3);

	private final short value;

	private final String name;

	private UpdateMode(String name, short value) {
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
