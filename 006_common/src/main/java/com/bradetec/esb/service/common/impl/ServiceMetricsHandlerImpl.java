package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.impl.core.MetricsRegistrar;
import com.bradetec.esb.service.common.metrics.MetricDescriptor;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.common.metrics.ServiceMetricsHandler;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.manager.IStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of <code>ServiceMetricsHandler</code>: each metric is registered as an
 * instance metric of the service, and the container's enable and disable requests for it reach
 * the <code>SFCMetric</code> through the registrar. An instance metric counts only while enabled,
 * from its initial value again after each enable.
 */
class ServiceMetricsHandlerImpl extends AbstractMetricsHandlerImpl
    implements ServiceMetricsHandler, MetricsRegistrar.InstanceMetricCapable
{
    private final String serviceName;
    private final Map metrics = new HashMap();

    /**
     * @param registrar the <code>MetricsRegistrar</code> to register the metrics with.
     * @param serviceName the service whose instance metrics these are.
     */
    public ServiceMetricsHandlerImpl(MetricsRegistrar registrar, String serviceName)
    {
        super(registrar);
        this.serviceName = serviceName;
    }

    @Override
    public SFCMetric registerMetric(final MetricDescriptor desc)
    {
        this.validate(desc);
        desc.setInstanceMetric(true);
        final SFCMetricImpl metric = this.createMetricImpl(desc);
        this.metrics.put(metric.getMetricInfo().getMetricIdentity(), metric);
        this.registrar.registerInstanceMetric(this.serviceName, metric.getMetricInfo(), this);
        this.registeredMetrics.add(desc.getName());
        return metric;
    }

    public IStatistic enableInstanceMetric(IMetricIdentity metricId)
    {
        final SFCMetricImpl metric = (SFCMetricImpl) this.metrics.get(metricId);
        metric.enable();
        return metric.getStatistic();
    }

    public void disableInstanceMetric(IMetricIdentity metricId)
    {
        ((SFCMetricImpl) this.metrics.get(metricId)).disable();
    }
}
