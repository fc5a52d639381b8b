/*
 * Holds six string constants naming the built-in aggregator, splitter, pickup and drop kinds, each
 * value spelled the same as its constant's name.
 */
package com.bradetec.esb.service.files.impl;

/**
 * Constants related to File Services
 */
public interface BuiltInFileServicesConstants
{
	public static final String TEXT_APPENDER_AGGREGATOR = "TEXT_APPENDER_AGGREGATOR";
	public static final String LINE_COUNT_SPLITTER = "LINE_COUNT_SPLITTER";
	public static final String LINE_PATTERN_SPLITTER = "LINE_PATTERN_SPLITTER";
	public static final String REGEXP_PATTERN_SPLITTER = "REGEXP_PATTERN_SPLITTER";
	public static final String DEFAULT_PICKUP = "DEFAULT_PICKUP";
	public static final String DEFAULT_DROP = "DEFAULT_DROP";

}
