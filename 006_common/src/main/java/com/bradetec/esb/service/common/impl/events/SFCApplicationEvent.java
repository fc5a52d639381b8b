package com.bradetec.esb.service.common.impl.events;

import org.springframework.context.ApplicationEvent;

public abstract class SFCApplicationEvent extends ApplicationEvent {

	/**
	 * Create a new SFCApplicationEvent.
	 * 
	 * @param source
	 *            the object on which the event occurred (never <code>null</code>)
	 */
	public SFCApplicationEvent(Object source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}

}
