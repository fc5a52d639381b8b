/*
 * Registers service metrics and closes registration once the service lifecycle reaches
 * initialisation. registerMetric first validates the descriptor, then builds the metric through
 * the overridable createMetricImpl, hands its info and statistic to the shared registrar, and
 * records the name locally. The handler also listens to every Spring application event. A
 * lifecycle event of type BEFORE_DO_INIT turns registration off, so every metric must be
 * registered before that event fires; later calls throw IllegalStateException.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.impl.core.MetricsRegistrar;
import com.bradetec.esb.service.common.impl.events.SFCServiceLifecycleEvent;
import com.bradetec.esb.service.common.metrics.MetricDescriptor;
import com.bradetec.esb.service.common.metrics.MetricsBuilder;
import com.bradetec.esb.service.common.metrics.MetricsHandler;
import com.bradetec.esb.service.common.metrics.SFCMetric;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

abstract class AbstractMetricsHandlerImpl implements MetricsHandler, ApplicationListener<ApplicationEvent> {

    protected static final Logger logger = LogManager.getLogger(MetricsHandler.class);

    protected final MetricsRegistrar registrar;

    /**
     * Names of metrics this handler has registered, used only to reject a second registration
     * under the same name.
     */
    protected final Set registeredMetrics = new HashSet();

    /**
     * Starts open; once false it stays false for the life of this instance.
     */
    private boolean canRegister = true;

    public AbstractMetricsHandlerImpl(final MetricsRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public SFCMetric registerMetric(final MetricDescriptor desc) {
        this.validate(desc);

        final SFCMetricImpl metric = this.createMetricImpl(desc);

        // The registrar is called before the name is recorded, so if it throws, the name is not
        // kept and the same descriptor can be tried again.
        this.registrar.registerMetric(metric.getMetricInfo(), metric.getStatistic());
        this.registeredMetrics.add(desc.getName());

        return metric;
    }

    public MetricsBuilder getMetricsBuilder() {
        return new MetricsBuilder();
    }

    public void disableMetricRegistration() {
        this.canRegister = false;
    }

    protected void validate(final MetricDescriptor desc) {
        if (!this.canRegister) {
            throw new IllegalStateException("Metrics can no longer be registered.");
        }

        if (this.registeredMetrics.contains(desc.getName())) {
            throw new IllegalArgumentException("Metric '" + desc.getName()
                    + "' has already been registered by this service.");
        }
    }

    /**
     * Subclasses can override this to supply a different metric implementation; registerMetric
     * uses whatever it returns.
     */
    protected SFCMetricImpl createMetricImpl(final MetricDescriptor desc) {
        return new SFCMetricImpl(desc);
    }

    public void onApplicationEvent(final ApplicationEvent event) {
        if (event instanceof SFCServiceLifecycleEvent) {
            switch (((SFCServiceLifecycleEvent) event).getEventType()) {
            // BEFORE_DO_INIT switches registration off, and nothing in this class switches it back on.
            case SFCServiceLifecycleEvent.BEFORE_DO_INIT:
                this.disableMetricRegistration();
                break;
            default:
                // NO-OP: We don't care at the moment.
                break;
            }
        }
    }
}
