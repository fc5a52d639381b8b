package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.IConnectionFactory;

/**
 * A null key puts the factory under the shared default key.
 */
public interface IPoolableConnectionFactory
    extends IConnectionFactory
{
    /**
     * Gets the key used for object pooling.
     *
     * @return Returns the keyForPooling.
     */
    Object getPoolingKey();
}
