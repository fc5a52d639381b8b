/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.metrics;

public interface IMetricInfo
{
    IMetricIdentity getMetricIdentity();
}
