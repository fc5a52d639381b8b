/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.service;

import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.manager.IStatistic;

/** A service whose instance metrics the container can enable and disable. */
public interface InstanceMetricCapable
{
    IStatistic enableInstanceMetric(IMetricIdentity id);

    void disableInstanceMetric(IMetricIdentity id);
}
