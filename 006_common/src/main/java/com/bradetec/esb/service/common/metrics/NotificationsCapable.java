/*
 * Implementers register and send their notifications through the handler passed in.
 */
package com.bradetec.esb.service.common.metrics;

public interface NotificationsCapable {

	void initializeNotifications(NotificationsHandler notificationsHandler);

}
