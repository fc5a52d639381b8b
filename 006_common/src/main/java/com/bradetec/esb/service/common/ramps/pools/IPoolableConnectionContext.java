package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.IConnectionContext;

/**
 * Connection context that can be validated by the pool.
 */
public interface IPoolableConnectionContext
    extends IConnectionContext
{
    /**
     * Validate that the connection is all right.
     *
     * @return True, iff the connection is deemed okay.
     */
    boolean validate();

}
