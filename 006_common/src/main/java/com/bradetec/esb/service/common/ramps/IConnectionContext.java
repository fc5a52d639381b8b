package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Defining the behavior of connection context objects in order for the on/off ramp framework to be
 * able to properly perform connection activation and de-activation. During the lifecyle of this
 * connection context, it is used most likely by the relevant {@link IConnectionFactory}
 */
public interface IConnectionContext {
	
    /**
     * Activate the connection.
     * 
     * @throws InvalidConnectionException 
     */
    void activate() throws XQMessageException, XQServiceException, InvalidConnectionException;

    /**
     * Deactivate the connection.
     * 
     * @param _success
     *            indicate whether or not the deactivation is a result of successful actions or not.
     */
    void deactivate(boolean _success);
}
