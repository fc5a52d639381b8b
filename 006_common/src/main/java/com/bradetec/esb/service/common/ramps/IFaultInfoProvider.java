package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Provide a way to augment message headers with connection info.
 */
public interface IFaultInfoProvider {

    /**
     * Add fault info to the message.
     * 
     * @param _message
     *            message to augment with fault info
     * @param _connectionCtx
     *            connection context through which the message originates
     * @param _cause
     *            the originating exception
     * @throws XQMessageException
     */
    void addFaultInfo(XQMessage _message, IConnectionContext _connectionCtx,
            XQServiceException _cause) throws XQMessageException;
}
