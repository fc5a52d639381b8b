package com.bradetec.esb.service.common.ramps;

import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Add cleanup capability to mapper by providing a way for the objects to be cleaned up.
 */
public interface ICleanupMessages {

    /**
     * Cleanup/dispose of messages.
     * 
     * @param _connectionContext connection context 
     * @param _objects
     *            the raw objects to cleanup or dispose of.
     */
    void cleanup(IConnectionContext _connectionContext, Object[] _objects)
            throws XQMessageException, XQServiceException;
}
