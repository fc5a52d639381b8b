/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.metrics.manager;

/**
 * Update modes: 0 takes the value, 1 and 2 add it to the current value, 3 keeps the maximum and
 * 4 the minimum. A reset goes back to the initial value.
 */
public final class StatisticsFactory
{
    private StatisticsFactory()
    {
    }

    public static IStatistic createStatistic(final short updateMode, boolean intervalMode, IStatisticProvider[] providers,
            short historyMode)
    {
        return new IStatistic()
        {
            private long m_initial;
            private long m_value;

            public synchronized long getCurrentValue()
            {
                return m_value;
            }

            public synchronized void updateValue(long value)
            {
                switch (updateMode)
                {
                    case 0:
                        m_value = value;
                        break;
                    case 3:
                        m_value = Math.max(m_value, value);
                        break;
                    case 4:
                        m_value = Math.min(m_value, value);
                        break;
                    default:
                        m_value += value;
                }
            }

            public synchronized void reset()
            {
                m_value = m_initial;
            }

            public synchronized void setInitialValue(long value)
            {
                m_initial = value;
                m_value = value;
            }
        };
    }
}
