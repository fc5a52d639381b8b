/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.runtime;

public interface INotification
{
    void setAttribute(String name, Object value);
}
