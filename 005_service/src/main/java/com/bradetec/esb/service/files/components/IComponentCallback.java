package com.bradetec.esb.service.files.components;

/**
 * Provides an interface for callback objects used to work delivery to file processing
 *  components and means for the callback object to notify the creator back of 
 *  (mainly in success/error but progress notification is possible as well).
 * <p>
 * The standard is that any matter pertaining to the component should be notified to the objects
 *  implementing this class by a parameter object like the {@link com.bradetec.esb.service.files.components.IComponentCallbackToken}.
 */
public interface IComponentCallback {

	/**
	 * Works will be delivered to implementations by this call.
	 * @param prmData The parameter object should carry all the data to carry out the delivery.
	 * @return true on success.
	 */
	public boolean workCallback(final IComponentCallbackToken prmData);
	
	/**
	 * Provides the notification on the completion of the work.
	 * @param prmData The parameter object should carry all the data to carry out the completion notification.
	 */
	public void finishCallback(final IComponentCallbackToken prmData);
	
}
