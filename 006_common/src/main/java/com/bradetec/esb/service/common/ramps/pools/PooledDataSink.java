/*
 * A data sink whose connections come from the superclass's shared keyed pool. consume,
 * getMessageMapper and addFaultInfo go straight to the wrapped sink.
 */
package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.IDataSink;
import com.bradetec.esb.service.common.ramps.IOffRampMessageMapper;
import com.bradetec.esb.service.common.ramps.InvalidConnectionException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.commons.pool2.KeyedObjectPool;

/**
 * DataSink that forwards messages to an underlying DataSink but pools its connections.
 */
public class PooledDataSink
    extends AbstractKeyedPoolConnectionFactory
    implements IDataSink
{
    private IDataSink sink_;

    public PooledDataSink( final KeyedObjectPool _pool, final IDataSink _sink )
    {
        super( _pool );
        setDataSink( _sink );
    }

    /**
     * Sets both the local sink and the superclass's underlying factory, so pooling and consuming
     * use the same sink.
     */
    public final void setDataSink( final IDataSink _sink )
    {
        sink_ = _sink;
        setUnderlying( _sink );
    }

    @Override
    public IOffRampMessageMapper getMessageMapper()
    {
        return sink_.getMessageMapper();
    }

    @Override
    public void consume( IConnectionContext _context, Object[] _messages, final boolean _isRetry )
        throws XQMessageException, XQServiceException, InvalidConnectionException
    {
        // The context is passed on as given; a PooledConnectionContext is not unwrapped.
        sink_.consume( _context, _messages, _isRetry );
    }

    @Override
    public void addFaultInfo( final XQMessage _faultMessage,
        final IConnectionContext _connection,
        final XQServiceException _e )
        throws XQMessageException
    {
        sink_.addFaultInfo( _faultMessage, _connection, _e );
    }
}
