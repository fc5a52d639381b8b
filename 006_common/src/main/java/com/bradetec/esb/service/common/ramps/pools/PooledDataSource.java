/*
 * A data source whose connections are borrowed from the superclass's shared keyed pool, so several
 * sources with equal pooling keys can reuse one set of connections. Message production, mapping
 * and fault details are forwarded unchanged to the wrapped source.
 */
package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.IAsycnRamp;
import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.IDataSource;
import com.bradetec.esb.service.common.ramps.IOnRampMessageMapper;
import com.bradetec.esb.service.common.ramps.InvalidConnectionException;
import com.bradetec.esb.service.common.ramps.TimeoutException;
import com.bradetec.esb.service.common.ramps.utils.Utils;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.commons.pool2.KeyedObjectPool;

/**
 * DataSource implementation that forwards messages from an underlying DataSource but pools
 * the connections used to retrieve messages. Allows for multiple sources to share a common
 * pool of DataSources.
 */
public class PooledDataSource
    extends AbstractKeyedPoolConnectionFactory
    implements IDataSource
{
    private IDataSource source_;

    public PooledDataSource( final KeyedObjectPool _pool, final IDataSource _source )
    {
        super( _pool );
        setDataSource( _source );
    }

    public final void setDataSource( final IDataSource _source )
    {
        // Keeps the local source and the superclass's underlying factory pointing at the same
        // object.
        source_ = _source;
        setUnderlying( _source );
    }

    /**
     * Forwarded by method name through Utils.delegateCall. An XQServiceException from that call is
     * dropped, so this setter does not throw it.
     */
    public final void setAsyncRamp( final IAsycnRamp _onramp )
    {
        try
        {
            Utils.delegateCall( source_, "setAsyncRamp",
                new Class[]{ IAsycnRamp.class },
                new Object[]{ _onramp } );
        }
        catch ( XQServiceException e )
        {
            // ignore
        }
    }

    @Override
    public IOnRampMessageMapper getMessageMapper()
    {
        return source_.getMessageMapper();
    }

    @Override
    public Object[] produce( IConnectionContext _connectionContext,
        int _maxNumberOfMessages,
        final long _timeout,
        final boolean _isRetry )
        throws XQServiceException, XQMessageException, TimeoutException, InvalidConnectionException
    {
        // The limit, timeout, retry flag and context all reach the wrapped source unchanged; a
        // PooledConnectionContext is not unwrapped.
        return source_.produce( _connectionContext, _maxNumberOfMessages, _timeout, _isRetry );
    }

    @Override
    public void addFaultInfo( final XQMessage _faultMessage,
        final IConnectionContext _connection,
        final XQServiceException _e )
        throws XQMessageException
    {
        source_.addFaultInfo( _faultMessage, _connection, _e );
    }
}
