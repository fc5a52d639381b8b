/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common;

import com.bradetec.mf.common.config.IAttributeSet;
import com.bradetec.mf.common.runtime.INotification;

public interface IComponentContext
{
    IAttributeSet getDeploymentParameters();

    INotification createNotification(short type, String category, String event, int severity);

    void sendNotification(INotification notification);
}
