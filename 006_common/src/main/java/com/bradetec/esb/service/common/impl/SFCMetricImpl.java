/*
 * Wraps one metric described by a MetricDescriptor, pairing a fixed info record with an IStatistic
 * that holds the running value. For non-instance metrics the statistic is created in the
 * constructor and kept for the object's life. For instance metrics it exists only between enable()
 * and disable(), and each enable creates a fresh one. Updates and resets are silently ignored
 * while no statistic exists, but getRawValue throws IllegalStateException unless the metric is
 * enabled.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.metrics.MetricDescriptor;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.common.metrics.MetricsFactory;
import com.bradetec.mf.common.metrics.manager.IStatistic;
import com.bradetec.mf.common.metrics.manager.IStatisticProvider;
import com.bradetec.mf.common.metrics.manager.StatisticsFactory;

class SFCMetricImpl
    implements SFCMetric
{
    private final MetricDescriptor desc;
    private final IMetricInfo info;
    private IStatistic statistic;
    /**
     * Starts false even for non-instance metrics, whose statistic already exists and accepts
     * updates before enable is called.
     */
    private boolean enabled = false;

    public SFCMetricImpl(MetricDescriptor desc) {
        IMetricInfo newInfo = createMetricInfo(desc);
        IStatistic statistic = null;
        if (!desc.isInstanceMetric()) {
            statistic = createStatistic(desc);
        }
        this.desc = desc;
        this.info = newInfo;
        this.statistic = statistic;
    }

    public void enable() {

        if (desc.isInstanceMetric()) {
            // Because each enable creates a new statistic, an instance metric restarts from the
            // descriptor's initial value after a disable and enable cycle.
            statistic = createStatistic(desc);
        }
        enabled = true;

    }

    public void disable() {

        if (desc.isInstanceMetric()) {
            // Dropping the statistic turns later updateValue and resetValue calls into no-ops.
            // Non-instance metrics keep their statistic and its value while disabled.
            statistic = null;
        }
        enabled = false;

    }

    /**
     *
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#getRawValue()
     */
    public long getRawValue() {
        if (!enabled) {
            throw new IllegalStateException("Metric not enabled.");
        }
        // While enabled, the statistic is non-null for both kinds of metric: it was created either
        // in the constructor or by enable.
        return statistic.getCurrentValue();
    }

    /**
     *
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     *
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#resetValue()
     */
    public void resetValue() {
        if (statistic != null) {
            statistic.reset();
        }
    }

    public void incrementValue() {
        // Delegates with a delta of 1, so it shares updateValue's silent skip when no statistic
        // exists.
        updateValue(1);
    }

    /**
     *
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#updateValue(long)
     */
    public void updateValue(long value) {
        if (statistic != null) {
            statistic.updateValue(value);
        }

    }

    /**
     *
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#getMetricDescriptor()
     */
    public MetricDescriptor getMetricDescriptor() {
        return desc;
    }

    /**
     * @return info
     */
    public IMetricInfo getMetricInfo() {
        return info;
    }

    /**
     * @return statistic
     */
    public IStatistic getStatistic() {
        return statistic;
    }

    private IStatistic createStatistic(MetricDescriptor desc) {
        // note: if we need to implement source update mode, we'll need the array of providers
        IStatisticProvider[] providers = null;
        IStatistic statistic =
            StatisticsFactory.createStatistic(desc.getUpdateMode().getValue(), desc
                .intervalMode(), providers, desc.getHistoryMode().getValue());
        // Applying the initial value right after creation makes every new statistic start there,
        // including those recreated by enable.
        statistic.setInitialValue(desc.getInitialValue());
        return statistic;
    }

    private IMetricIdentity createMetricIdentity(MetricDescriptor desc) {
        return MetricsFactory.createMetricIdentity(desc.getName());
    }

    private IMetricInfo createMetricInfo(MetricDescriptor desc) {
        final IMetricIdentity id = createMetricIdentity(desc);
        // Apart from the null and true literals, every field of the info record comes from the
        // descriptor. The info is built once in the constructor and never replaced.
        return MetricsFactory.createMetricInfo(id,
            desc.getType().getValue(),
            desc.getDescription(),
            null, desc.isInstanceMetric(), true, desc.supportsHighThresholdAlerts(), desc
                .supportsLowThresholdAlerts(), desc.getUnits() );
    }
}
