package com.bradetec.esb.service.files.components;

/**
 ** provides a interface for the tokens to be sent to the dispatcher.
 *  The provided {@link com.bradetec.esb.service.files.components.IDispatchableToken} interface
 *  provides the methods for a {@link com.bradetec.esb.service.files.components.IComponent} object
 *  to pass itself and to pass on the token.
 *  This standard was defined to avoid carrying {@link com.bradetec.esb.service.files.components.IComponent}-level
 *  specific artifacts on the {@link com.bradetec.esb.service.files.components.IDispatchableToken} objects.
 */
public interface IDispatchableToken extends IComponentToken {

	/**
	 * Returns the data content of this work to be dispatched.
	 * The dispatching object must know the type of the content object returned.
	 * @return The content of the token (must return a serializable object).
	 */
	public Object getContent();

	/**
	 * Returns the type of the content returned.
	 * The dispatching object must know the type of the content object returned.
	 * Typical use of this information in a ESB Service component is to fit the payload of the ESB
	 *  message with one of the types in {@link com.bradetec.esb.service.files.components.IComponentsConstants}.MESSAGE_TYPE_ such
	 *  that they are easily recognized by the Service that does further processing.
	 * @return The type of the data returned by {@link #getContent()}.
	 */
	public String getContentType();

}
