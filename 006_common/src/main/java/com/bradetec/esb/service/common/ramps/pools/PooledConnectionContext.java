package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.ICompositeConnectionContext;
import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.InvalidConnectionException;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * Wraps a connection borrowed from a pool; activation and deactivation are left to the pool.
 */
public final class PooledConnectionContext
    implements IPoolableConnectionContext, ICompositeConnectionContext
{
    private final IConnectionContext underlying_;

    /**
     * Package-private, so only code in this package can create wrappers.
     */
    PooledConnectionContext( final IConnectionContext _underlying )
    {
        underlying_ = _underlying;
    }

    @Override
    public IConnectionContext getUnderlying()
    {
        return underlying_;
    }

    /**
     * Nothing to do here, because the pool activated the connection when it created it.
     */
    @Override
    public void activate()
        throws XQMessageException, XQServiceException, InvalidConnectionException
    {
        // connect on create
    }

    /**
     * The underlying connection is returned to or invalidated in the pool by destroyConnection.
     */
    @Override
    public void deactivate( final boolean _success )
    {
        // don't close, since we are pooling object here
    }

    @Override
    public boolean validate()
    {
        // Underlying connections that are not poolable count as valid.
        if ( underlying_ instanceof IPoolableConnectionContext )
        {
            final IPoolableConnectionContext poolable = (IPoolableConnectionContext) underlying_;
            return poolable.validate();
        }

        return true;
    }
}
