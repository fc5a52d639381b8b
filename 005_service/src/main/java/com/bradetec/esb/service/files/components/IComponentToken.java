package com.bradetec.esb.service.files.components;

import java.util.Collections;
import java.util.Set;

/**
 ** Interface representing a token that represents work to be carried out.
 *  The {@link com.bradetec.esb.service.files.components.IComponentToken#getTokenProperty(String)} and
 *  {@link com.bradetec.esb.service.files.components.IComponentToken#getExistingPropertyKeys()} methods give access to the token's properties, these may
 *  be data properties that contain actual data pertaining to the work to be carried out or
 *  property objects containing data to inform the result of the work or any other completion
 *  notification.
 */
public interface IComponentToken {

	/**
	 * Specialized token to return in a 'token not understandable' case. 
	 * The stored keys collection is an empty set, thereof, a value will never be returned.
	 * All the methods support the corresponding functionality:
	 * &nbsp;&nbsp;&nbsp; {@link IComponentToken#getTokenProperty(String)}: will return null.<br>
	 * &nbsp;&nbsp;&nbsp; {@link IComponentToken#getExistingPropertyKeys()}: will return an empty set.<br>
	 */
	public static final IComponentToken NOT_UNDERSTANDABLE_TOKEN = new IComponentToken() {
		// The property id is ignored, and null is returned for every key, null included.
		public Object getTokenProperty(final String property_id) {
			return null;
		}
		public Set<String> getExistingPropertyKeys() {
			// The returned set is immutable; adding to it throws UnsupportedOperationException.
			// The anonymous class does not override equals, so test for this token by identity
			// (==) against NOT_UNDERSTANDABLE_TOKEN.
			return Collections.emptySet();
		}
	};

	/**
	 * An implementation is to add or retrieve data and/or status information relating
	 *  a file handling operation, like all the configuration state needed for the work.
	 * This property will need to be carried with the object anyway until it's completed.
	 * <p>
	 * The following is a more detailed suggestion on what could be managed by a method like this:
	 * <ul>
	 * <li> getting progress information (in the case of read and write operations against file systems:
	 *   number of object/bytes read, number of bytes written into the destination file, etc.)
	 * <li> the source filename in the local file system (when applicable)
	 * <li> the source filename in any given external system (when applicable)
	 * <li> the destination filename in any given external system (when applicable)
	 * <li> a reference to the object being manipulated (likely of the transport package)
	 * </ul><p>
	 * An approach suggested to be followed when defining new property id constants:
	 * &nbsp;&nbsp;&nbsp; {@code IComponentsConstants#PROPERTY_<name>}{@code  = "<namespace>. <descriptive_name>";}<br>
	 * &nbsp;&nbsp;&nbsp; {@code namespace} should name the component, e.g. "componentname", "pickup", "ui" etc.
	 * <p>
	 * It's suggested before getting any property that one checks its existence in the collection
	 *  and what key to use in the following ways:<br>
	 * &nbsp;&nbsp;&nbsp; {@code   if (this.getExistingPropertyKeys().contains(IComponentsConstants.PROPERTY_<name>)) }<br>
	 * <p>
	 * This method only returns the property of its exact id
	 *  passed and the ones associated with an exclusive key recognized as part of the configuration.
	 *  Keeping this in mind, the approach for the configuration properties is mainly to poll them from
	 *  the {@link IComponentConfiguration} object real-time, avoiding caching spaghetti (and it's also hard 
	 *  to predict the what happens with the context sent with the token delivered to the dispatcher).
	 * @param propertyId The key of to identify the property.
	 * @return A reference to the property object identified by
	 *  propertyId, null if a property of that id has not been added.
	 */
	public Object getTokenProperty(final String propertyId);
	
	/**
	 * Gets all the keys currently stored in the token's  collection of properties.
	 * @return A set of String objects, that represent all the current valid keys in for getting property objects.
	 */
	public Set<String> getExistingPropertyKeys();
	
}
