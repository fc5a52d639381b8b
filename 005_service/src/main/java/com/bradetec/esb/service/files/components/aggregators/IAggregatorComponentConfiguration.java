/*
 * Configuration contract for aggregators, adding a timeout in seconds with a default of sixty.
 */
package com.bradetec.esb.service.files.components.aggregators;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

public interface IAggregatorComponentConfiguration extends IComponentConfiguration {

	public static final int DEFAULT_TIMEOUT_SECONDS = 60;
	
	/**
	 * Timeout in seconds
	 */
	public int getTimeoutSeconds();
}
