/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.metrics;

public final class MetricsFactory
{
    private MetricsFactory()
    {
    }

    public static IMetricIdentity createMetricIdentity(final String name)
    {
        return new IMetricIdentity()
        {
            public String getName()
            {
                return name;
            }

            public boolean equals(Object other)
            {
                return other instanceof IMetricIdentity && name.equals(((IMetricIdentity) other).getName());
            }

            public int hashCode()
            {
                return name.hashCode();
            }

            public String toString()
            {
                return name;
            }
        };
    }

    public static IMetricInfo createMetricInfo(final IMetricIdentity id, short type, final String description, Object valueType,
            final boolean instanceMetric, boolean dynamic, boolean highAlerts, boolean lowAlerts, String units)
    {
        return new IMetricInfo()
        {
            public IMetricIdentity getMetricIdentity()
            {
                return id;
            }

            public String toString()
            {
                return id + (instanceMetric ? " (instance metric): " : ": ") + description;
            }
        };
    }
}
