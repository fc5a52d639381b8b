package com.bradetec.esb.service.common.ramps;

/**
 * Attempt to hide a composite context as if regular.
 */
public interface ICompositeConnectionContext {

    /**
     * Returns the underlying connection context that this composite wraps.
     */
    IConnectionContext getUnderlying();
}
