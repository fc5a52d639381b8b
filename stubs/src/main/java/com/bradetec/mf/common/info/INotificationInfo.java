/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.info;

public interface INotificationInfo
{
    /** The notification's name, category.event. */
    String getName();
}
