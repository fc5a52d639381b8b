/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.info;

public final class InfoFactory
{
    private InfoFactory()
    {
    }

    public static INotificationInfo createNotificationInfo(short type, String category, String event, final String description)
    {
        final String name = category + "." + event;
        return new INotificationInfo()
        {
            public String getName()
            {
                return name;
            }

            public String toString()
            {
                return name + ": " + description;
            }
        };
    }
}
