/*
 * Spring application event whose source is an SFCService and which carries an int code for the
 * lifecycle point reached: before or after init, start, stop and destroy, numbered 0 to 7 in that
 * order.
 */
package com.bradetec.esb.service.common.impl.events;

import com.bradetec.esb.service.common.SFCService;

public class SFCServiceLifecycleEvent extends SFCApplicationEvent {
	private static final long serialVersionUID = -7894699105644952881L;

	public static final int BEFORE_DO_INIT = 0;

	public static final int AFTER_DO_INIT = 1;

	public static final int BEFORE_DO_START = 2;

	public static final int AFTER_DO_START = 3;

	public static final int BEFORE_DO_STOP = 4;

	public static final int AFTER_DO_STOP = 5;

	public static final int BEFORE_DO_DESTORY = 6;

	public static final int AFTER_DO_DESTORY = 7;

	private final int eventType;

	/**
	 * The code is stored as given and is not range-checked.
	 */
	public SFCServiceLifecycleEvent(SFCService service, int eventType) {
		super(service);
		this.eventType = eventType;
	}

	public int getEventType(){
		return eventType;
	}
}
