package com.bradetec.esb.service.files.components;

/**
 ** Interface representing a token that represents work to be carried out.
 *  The {@link com.bradetec.esb.service.files.components.IComponentToken#getTokenProperty(String propertyId)} and
 *  {@link com.bradetec.esb.service.files.components.IComponentToken#getExistingPropertyKeys()} methods give access to the token's properties, these may
 *  be data properties that contain actual data pertaining to the work to be carried out or
 *  property objects containing data to inform the result of the work or any other completion
 *  notification.
 */
public interface IComponentCallbackToken extends IComponentToken {

	/**
	 * Returns the source component object, implementations are encouraged
	 *  to store the source component object and make it accessible by a method
	 *  expecting the source component as parameter.
	 * @return The source component object (null if not set or set to null).
	 */
	public IComponent getSourceComponent();

	/**
	 * Sets the source component object, implementations are encouraged
	 *  to store the source component object and make it accessible by a method
	 *  expecting the source component as parameter.
	 * @param sourceComponent The source component object.
	 */
	public void setSourceComponent(final IComponent sourceComponent);

}
