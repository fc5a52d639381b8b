package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Data Source is the upstream producer of data.
 */
public interface IDataSource extends IConnectionFactory, IFaultInfoProvider {

    /**
     * Timeout values for produce(): 0 checks once and returns immediately, and -1 waits
     * indefinitely.
     */
    int WAIT_TIMEOUT_CHECK_AND_RETURN = 0;
    int WAIT_TIMEOUT_WAIT_FOREVER = -1;

    /**
     * Passed as the maximum number of messages a mapping may create. -1 sets no cap, as
     * DefaultMessageMapper only enforces limits above 0; SINGLE allows exactly one.
     */
    int MAX_NUMBER_OF_MESSAGES_UNLIMITED = -1;
    int MAX_NUMBER_OF_MESSAGES_SINGLE = 1;

    /**
     * Get the message mapper defined by this source.
     * 
     * @return the message mapper
     */
    IOnRampMessageMapper getMessageMapper();

    /**
     * Produce objects for processing.
     * 
     * @param _connectionContext
     *            the context for the connection to the data source.
     * @param _dataObjectBundleSize
     *            number of dataObjects in a bundle (see
     *            {@link IOnRampMessageMapper#mapForOnramp(Object[], IConnectionContext, SFCInitializationContext, XQMessage, int)}).
     * @param _timeout
     *            milliseconds to wait for the arrival of message or a fault. WAIT_TIMEOUT_CHECK_AND_RETURN value (0)
     *            indicates not to wait at all. WAIT_TIMEOUT_WAIT_FOREVER (-1) indicates indefinite wait.
     * @param _wait
     *            if there is no available object and _wait is true then produce will wait indefinitely or for
     *            _timeout (if specified). If no available object and _wait is false then it returns
     *            immediately
     * @return array of objects that can be transformed to an XQMessage. It will return an array with
     *         fewer elements than _dataObjectBundleSize if it can't get the maximum size. It
     *         will return null if there is a timeout and nothing is available.
     * @throws XQMessageException
     * @throws XQServiceException
     * @throws TimeoutException
     */
    Object[] produce(IConnectionContext _connectionContext, int _dataObjectBundleSize, long _timeout, boolean _wait)
            throws XQServiceException, XQMessageException, TimeoutException, InvalidConnectionException;
}
