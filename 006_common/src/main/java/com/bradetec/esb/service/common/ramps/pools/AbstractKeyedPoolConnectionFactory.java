/*
 * Lends connections of an underlying connection factory out of a keyed object pool that several
 * factories can share. createConnection borrows under a PoolKey built from the underlying pooling
 * key and returns a PooledConnectionContext wrapper. destroyConnection unwraps that wrapper and
 * either returns the inner connection or invalidates it. Creating and destroying the real
 * connections is left to the pool's object factory, which uses the factory and context carried in
 * the PoolKey.
 */
package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.IConnectionFactory;
import com.bradetec.esb.service.common.ramps.utils.Utils;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.commons.pool2.KeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractKeyedPoolConnectionFactory
    implements IPoolableConnectionFactory
{
    private static final Logger LOGGER = LogManager.getLogger( AbstractKeyedPoolConnectionFactory.class );

    /**
     * Key used when the underlying factory does not provide a pooling key.
     */
    private static final Object DEFAULT_KEY = new Object();

    /**
     * Allows access to prefetched items (or precreated items) for all DataSources.
     */
    private KeyedObjectPool sharedPool_;

    /**
     * Buffer for the underlying source/sink. Used to forward the calls to retrieve more
     * data.
     */
    private IConnectionFactory underlying_;

    protected AbstractKeyedPoolConnectionFactory( final KeyedObjectPool _sharedPool )
    {
        sharedPool_ = _sharedPool;
    }

    public final void init( final SFCInitializationContext _context )
        throws XQServiceException
    {
        Utils.delegateCall( underlying_, "init", new Class[]{ SFCInitializationContext.class }, new Object[]{ _context } );
        // Queries the underlying pooling key only after the underlying init has run; the result is
        // not kept.
        getConnectionKey();
    }

    /**
     * Never returns null: it falls back to DEFAULT_KEY when the underlying factory is not poolable
     * or reports null, which keeps PoolKey.equals and hashCode free of null keys.
     */
    private Object getConnectionKey()
    {
        Object key = null;

        if ( underlying_ instanceof IPoolableConnectionFactory )
        {
            final IPoolableConnectionFactory poolable = (IPoolableConnectionFactory) underlying_;
            key = poolable.getPoolingKey();
        }

        // if the key was null, set it to the default key
        if ( null == key )
        {
            key = DEFAULT_KEY;
        }

        return key;
    }

    /**
     * Only later calls see the new pool; a lent connection is returned to whichever pool is set
     * when destroyConnection runs.
     */
    public final void setSharedPool( final GenericKeyedObjectPool _sharedPool )
    {
        sharedPool_ = _sharedPool;
    }

    protected final void setUnderlying( final IConnectionFactory _underlying )
    {
        underlying_ = _underlying;
    }

    @Override
    public final IConnectionContext createConnection( SFCInitializationContext _ctx )
        throws XQMessageException, XQServiceException
    {
        Object poolKey = getConnectionKey();

        LOGGER.debug( "Attempting to borrow connection from pool. Key: {}, Pool: {}", poolKey, sharedPool_ );

        if ( sharedPool_ instanceof GenericKeyedObjectPool )
        {
            GenericKeyedObjectPool pool = (GenericKeyedObjectPool) sharedPool_;
            LOGGER.debug( "Pool statistics - NumActive: {}, NumIdle: {}, MaxTotal: {}, MaxIdlePerKey: {}",
                pool.getNumActive(), pool.getNumIdle(), pool.getMaxTotal(), pool.getMaxIdlePerKey() );
        }

        // borrowObject declares Exception, so the two XQ exception types are caught first and
        // rethrown unchanged. Anything else, such as a failure in the pool's object factory, is
        // wrapped in an XQServiceException with the original as its cause.
        try
        {
            // The PoolKey carries the underlying factory and this context so the pool's object
            // factory can create a connection when no idle one exists under the key.
            IConnectionContext underlying = (IConnectionContext) sharedPool_.borrowObject( new PoolKey( poolKey, underlying_, _ctx ));

            LOGGER.debug( "Successfully borrowed connection from pool: {}", underlying );

            // The wrapper's activate and deactivate do nothing, so calling them leaves the pooled
            // connection open.
            return new PooledConnectionContext( underlying );
        }
        catch ( XQServiceException e)
        {
            // pass through, no change in behavior for service exceptions
            LOGGER.error( "XQServiceException while borrowing from pool. Key: {}", poolKey, e );
            throw e;
        }
        catch ( XQMessageException e)
        {
            // pass through
            LOGGER.error( "XQMessageException while borrowing from pool. Key: {}", poolKey, e );
            throw e;
        }
        catch ( Exception e )
        {
            // wrap the full exception stack into an XQSE
            LOGGER.error( "Unrecognized exception while borrowing from pool. Exception type: {}, Message: {}, Key: {}",
                e.getClass().getName(), e.getMessage(), poolKey, e );

            if ( sharedPool_ instanceof GenericKeyedObjectPool )
            {
                GenericKeyedObjectPool pool = (GenericKeyedObjectPool) sharedPool_;
                LOGGER.error( "Pool state after failure - NumActive: {}, NumIdle: {}, NumWaiters: {}",
                    pool.getNumActive(), pool.getNumIdle(), pool.getNumWaiters() );
            }

            throw new XQServiceException( "Pool borrowObject did not return an " +
                "object and threw an unrecognized exception type.", e );
        }
    }

    @Override
    public final void destroyConnection( final IConnectionContext _connection, boolean _success )
    {
        // Only wrappers made by createConnection are accepted; anything else causes an
        // IllegalArgumentException.
        if ( _connection instanceof PooledConnectionContext )
        {
            PooledConnectionContext connection = (PooledConnectionContext) _connection;
            IConnectionContext underlying = connection.getUnderlying();
            // The context can be null because PoolKey equality and hash use only the pooling key,
            // so this key reaches the bucket the connection came from as long as that pooling key
            // is unchanged.
            PoolKey key = new PoolKey( getConnectionKey(), underlying_, null );

            // Pool failures are swallowed, so once the argument type is accepted this method does
            // not throw.
            try
            {
                // A successful use returns the connection for reuse; a failed one invalidates it,
                // and the pool then destroys it through its object factory.
                if ( _success )
                {
                    sharedPool_.returnObject( key, underlying );
                }
                else
                {
                    sharedPool_.invalidateObject( key, underlying );
                }
            }
            catch ( Exception e )
            {
                // no action
            }
        }
        else
        {
            throw new IllegalArgumentException( "AbstractPooledConnectionFactory expects an PooledConnectionContext as connection argument." );
        }
    }

    /**
     * Unlike getConnectionKey, this returns null rather than DEFAULT_KEY when there is no
     * underlying key, so an outer pooled factory wrapping this one falls back to DEFAULT_KEY.
     */
    @Override
    public final Object getPoolingKey()
    {
        if ( underlying_ instanceof IPoolableConnectionFactory )
        {
            final IPoolableConnectionFactory poolable = (IPoolableConnectionFactory) underlying_;
            return poolable.getPoolingKey();
        }
        return null;
    }

    public final void start()
        throws XQServiceException
    {
        Utils.delegateCall( underlying_, "start" );
    }

    public final void stop()
        throws XQServiceException
    {
        Utils.delegateCall( underlying_, "stop" );
    }

    public final void destroy()
    {
        try
        {
            // An XQServiceException from the forwarded call is dropped, so destroy does not throw
            // it.
            Utils.delegateCall( underlying_, "destroy" );
        }
        catch ( XQServiceException e )
        {
            // ignore errors, it will most likely be a reflection problem
        }
    }

    /**
     * Pool key whose identity is only the pooling key; the factory and context travel with it for
     * the object factory and never split buckets.
     */
    final class PoolKey
    {
        private final IConnectionFactory factory_;
        private final SFCInitializationContext context_;
        private final Object key_;

        public PoolKey( final Object _key, final IConnectionFactory _factory, final SFCInitializationContext _context )
        {
            factory_ = _factory;
            context_ = _context;
            key_ = _key;
        }

        public IConnectionFactory getFactory()
        {
            return factory_;
        }

        public SFCInitializationContext getContext()
        {
            return context_;
        }

        @Override
        public boolean equals( Object _other )
        {
            if ( _other instanceof PoolKey )
            {
                PoolKey other = (PoolKey) _other;
                // Keys from different factories with equal pooling keys, both DEFAULT_KEY for
                // example, are equal, so those factories share idle connections.
                return key_.equals( other.key_ );
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            return key_.hashCode();
        }
    }
}
