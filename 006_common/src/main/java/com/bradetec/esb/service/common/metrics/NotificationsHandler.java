/*
 * Registers notifications by name, optionally with a description, and sends them at one of four
 * severities (severe, warning, info or config), each with or without a map of attributes.
 */
package com.bradetec.esb.service.common.metrics;

import java.util.Map;

public interface NotificationsHandler {

	void registerNotification(String name);

	void registerNotification(String name, String description);

	void sendSevereNotification(String name);

	void sendWarningNotification(String name);

	void sendInfoNotification(String name);

	void sendConfigNotification(String name);

	void sendSevereNotification(String name, Map attributes);

	void sendWarningNotification(String name, Map attributes);

	void sendInfoNotification(String name, Map attributes);

	void sendConfigNotification(String name, Map attributes);
}
