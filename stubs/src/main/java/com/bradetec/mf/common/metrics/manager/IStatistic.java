/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.metrics.manager;

public interface IStatistic
{
    long getCurrentValue();

    void updateValue(long value);

    void reset();

    void setInitialValue(long value);
}
