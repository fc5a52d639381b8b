package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Data Sink is the target system/medium for off-ramp.
 *
 */
public interface IDataSink extends IConnectionFactory, IFaultInfoProvider {

    /**
     * Get the message mapper defined by this sink.
     * 
     * @return the message mapper
     */
    IOffRampMessageMapper getMessageMapper();

    /**
     * Consume the messages to external data sink.
     * 
     * @param _connectionContext
     *            the connection context to use
     * @param _objectsToConsume
     *            objects mapped from XQMessages to consume
     * @param _retry
     *            whether or not this is a retry
     * @throws XQMessageException
     * @throws XQServiceException
     * @throws InvalidConnectionException
     */
    void consume(IConnectionContext _connectionContext, Object[] _objectsToConsume, boolean _retry)
            throws XQMessageException, XQServiceException, InvalidConnectionException;
}
