/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

/** The delivery guarantees a message may travel with. */
public final class XQQualityofService
{
    public static final XQQualityofService BEST_EFFORT = new XQQualityofService("BEST_EFFORT");
    public static final XQQualityofService BEST_EFFORT_DISCARDABLE = new XQQualityofService("BEST_EFFORT_DISCARDABLE");
    public static final XQQualityofService AT_LEAST_ONCE = new XQQualityofService("AT_LEAST_ONCE");
    public static final XQQualityofService EXACTLY_ONCE = new XQQualityofService("EXACTLY_ONCE");

    private static final XQQualityofService[] ALL = { BEST_EFFORT, BEST_EFFORT_DISCARDABLE, AT_LEAST_ONCE, EXACTLY_ONCE };

    private final String m_name;

    private XQQualityofService(String name)
    {
        m_name = name;
    }

    /** The quality of service of that name, or null when no such name is known. */
    public static XQQualityofService valueOf(String name)
    {
        for (int i = 0; i < ALL.length; i++)
        {
            if (ALL[i].m_name.equalsIgnoreCase(name))
            {
                return ALL[i];
            }
        }
        return null;
    }

    public String toString()
    {
        return m_name;
    }
}
