package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Interface that defines lifecycle for the connections.
 * 
 */
public interface IConnectionFactory {

    /**
     * Service context is delivered to provide handle to other common artifacts in the service
     * container as well as enable introspection.
     * 
     * @param _context
     *            the service context.
     * @return a {@linkplain IConnectionContext} that belongs to this factory.
     */
    IConnectionContext createConnection(SFCInitializationContext _context)
            throws XQMessageException, XQServiceException;

    /**
     * @param _connection
     *            the connection to destroy
     * @param _success
     *            indicate whether or not the disconnection is a result of successful actions or
     *            not.
     */
    void destroyConnection(IConnectionContext _connection, boolean _success);
}
