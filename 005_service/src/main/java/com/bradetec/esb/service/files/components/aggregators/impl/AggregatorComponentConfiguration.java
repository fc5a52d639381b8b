/*
 * Holds aggregator settings, currently only the timeout, which starts at and resets to the
 * interface default of 60 seconds. getCopy builds a fresh instance of the same runtime class and
 * copies the timeout over.
 */
package com.bradetec.esb.service.files.components.aggregators.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.aggregators.IAggregatorComponentConfiguration;

public class AggregatorComponentConfiguration implements IAggregatorComponentConfiguration {

	/**
	 * XML element names read by TextAppenderAggregatorProvider.
	 */
	public static final String TAG_TEXT_APPENDER_AGGREGATOR = "textAppenderAggregator";
	public static final String TAG_TIMEOUT_SECONDS = "timeoutSeconds";

	protected int timeoutSeconds;

	public AggregatorComponentConfiguration() {

		construct();
	}

	protected final void construct() {

		timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
	}

	public IComponentConfiguration getCopy() {

		AggregatorComponentConfiguration retValue = createInstance();

		retValue.setTimeoutSeconds(getTimeoutSeconds());

		return retValue;
	}

	/**
	 * Reflectively creates an instance of the concrete subclass so copies keep their type; if that
	 * class has no accessible no-argument constructor it falls back to this base class.
	 */
	protected AggregatorComponentConfiguration createInstance() {

		AggregatorComponentConfiguration retValue = null;

		try {
			retValue = (AggregatorComponentConfiguration) this.getClass().newInstance();
		} catch (InstantiationException e) {
			retValue = new AggregatorComponentConfiguration();
		} catch (IllegalAccessException e) {
			retValue = new AggregatorComponentConfiguration();
		}

		return retValue;
	}

	@Override
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	public void resetToDefaults() {
		
		timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
	}

}
