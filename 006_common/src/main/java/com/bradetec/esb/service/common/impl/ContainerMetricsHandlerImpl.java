package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.impl.core.MetricsRegistrar;
import com.bradetec.esb.service.common.metrics.ContainerMetricsHandler;

/**
 * The implementation of <code>ContainerMetricsHandler</code> that handles
 * the delegation of management callbacks to the appropriate <code>SFCMetric</code>
 * instances.
 */
class ContainerMetricsHandlerImpl extends AbstractMetricsHandlerImpl implements ContainerMetricsHandler
{
    /**
     * Creates a new instance which invokes callbacks for the specified registrar.
     * See {@link AbstractMetricsHandlerImpl#AbstractMetricsHandlerImpl(MetricsRegistrar)}.
     *
     * @param registrar the <code>MetricsRegistrar</code> to invoke callbacks for.
     */
    public ContainerMetricsHandlerImpl(MetricsRegistrar registrar)
    {
        // All delegation logic lives in AbstractMetricsHandlerImpl; this type only adds the
        // ContainerMetricsHandler interface.
        super(registrar);
    }
}
