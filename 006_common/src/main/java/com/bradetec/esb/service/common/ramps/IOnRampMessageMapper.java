package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.xq.XQMessage;

/**
 * Tells how to map data objects from external data sources to XQMessages. The implementation will
 * know how to map to a particular data object to a type in the source system, such as RV, or JMS
 * Message, etc.
 */
public interface IOnRampMessageMapper extends ICleanupMessages {

    /**
     * Map raw source objects to XQMessages.
     * 
     * @param _sources
     *            array of source objects such as subject (RV), JMS message, files, etc.
     * @param _connectionContext
     *            the connection context
     * @param _context
     *            Context for the framework to do things like getting a message factory
     * @param _retainedMessage
     *            if _retainFlag is true then this consists of the retained XQMessage at the
     *            initialization.
     * @param _maxNumberOfMessages
     *            maximum number of messages the implementation can create to do one to many mapping
     * @return array of messages that needs to be sent, or an empty array. Null can not be returned
     *         unless there is an exception.
     * @throws MappingException
     * @throws InvalidConnectionException 
     */
    XQMessage[] mapForOnramp(Object[] _sources, IConnectionContext _connectionContext,
            SFCInitializationContext _context, XQMessage _retainedMessage,
            int _maxNumberOfMessages) throws MappingException, InvalidConnectionException;
}
