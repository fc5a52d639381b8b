package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQServiceException;

/**
 * Defined to provide a way for the {@link IDataSource} to influenece the {@link AsyncOnRamp}
 * functionality.
 */
public interface IAsycnRamp {

    /**
     * Get the data source.
     * 
     * @return The data source used.
     */
    IDataSource getDataSource();

    /**
     * Map the objects into messages and dispatch them.
     * 
     * @param _objects
     *            the objects to run through the mapping and dispatch.
     * @param _connectionContext connection context for the source objects
     * @throws XQDispatchException
     * @throws InvalidConnectionException
     */
    void mapAndDispatch(IConnectionContext _connectionContext, Object[] _objects)
            throws XQDispatchException, InvalidConnectionException;

    /**
     * Request to reconnect. This will cause to clean up the current connection, driven by the
     * control of the data source, and try to get a new connection.
     * 
     * @throws XQServiceException
     */
    void reconnectRequest() throws XQServiceException;
}
