package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.xq.XQMessage;

/**
 * On the other side Of the on-ramp framework has the aggregator that aggregates the {@link XQMessage}s
 * trying to create/divide objects that can be consumed by the {@link IDataSink}.
 */
public interface IOffRampMessageMapper extends ICleanupMessages {

    /**
     * Map a given message to objects for consumption.
     * 
     * @param _message
     *            the message to map
     * @param _connection
     *            the connection within which the map operation is executed
     * @param _mappingContext
     *            optional map context
     * @return array of objects that can be consumed. An empty array can be returned but not null
     *         unless there is an exception. The length of the array will impact what goes into the
     *         data sink. It is expected that the types and the way they are contained in the array
     *         is known to the data sink and the underlying systems.
     * @throws MappingException
     * @throws InvalidConnectionException 
     */
    Object[] mapForOfframp(XQMessage _message, IConnectionContext _connection,
            SFCInitializationContext _mappingContext) throws MappingException, InvalidConnectionException;
}
