package com.bradetec.esb.service.files.components;

/**
 * Provides the interface for the listener object that will receive the notifications.
 * Listener objects should call the {@link IComponent#addComponentListener(IComponentListener)} to be enter
 *  the notification group. When one is interested to leave the notification group the corresponding
 *  {@link IComponent#removeComponentListener(IComponentListener)} should be called.
 * <p>
 * It is suggested that if the same listener object tries to be attached to the component more than
 *  once a warning be logged and no double notification be sent (but this is implementation specific matter).
 * <p>
 * The standard is that any matter pertaining to the component must be notified to the objects
 *  implementing this class by a parameter object like the {@link ComponentEvent}.
 */
public interface IComponentListener {

	/*
	 * Provides the notification received method.
	 * @param paramEvt The parameter object should carry all the data to describe the event.
	 */
	public void fileProcessEventOccurred(ComponentEvent paramEvt);
	
}
