/*
 * Registers notification names of the form category.name and sends notifications for them through
 * a component context. Registering splits the name at its first dot, builds an info record, stores
 * it in a static map shared by every instance and passes it to the registrar; a repeated name is
 * only logged. Each send method checks the name is in that map, creates a notification whose
 * severity is fixed by the method (config 4, info 3, warning 2, severe 1), copies the caller's
 * attributes and then the diagnostic context, and sends it. Registration works until
 * disableRegistration runs, which onApplicationEvent triggers on BEFORE_DO_INIT.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCDiagnosticContext;
import com.bradetec.esb.service.common.impl.core.MetricsRegistrar;
import com.bradetec.esb.service.common.impl.events.SFCServiceLifecycleEvent;
import com.bradetec.esb.service.common.metrics.NotificationsHandler;
import com.bradetec.mf.common.IComponentContext;
import com.bradetec.mf.common.info.INotificationInfo;
import com.bradetec.mf.common.info.InfoFactory;
import com.bradetec.mf.common.runtime.INotification;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * The implementation of the NotificationsHandler utility class.
 */
class NotificationsHandlerImpl implements NotificationsHandler, ApplicationListener {

    /**
     * Logger.
     */
    private final static Logger logger = LogManager.getLogger(NotificationsHandler.class);

    /**
     * The registry of registered notifications.
     */
    private static final Map notifications = new HashMap();

    /**
     * Only receives the info of each newly registered notification; sending never uses it.
     */
    private final MetricsRegistrar registrar;

    /**
     * Creates and sends every notification.
     */
    private final IComponentContext componentContext;

    /**
     * Kept per instance while the registry is static, so closing registration on one handler does
     * not stop another; nothing shown sets it back to true.
     */
    private boolean canRegister = true;


    /**
     * The constructor.
     *
     * @param registrar        A registrar used to register metrics.
     * @param componentContext A default notification context.
     */
    public NotificationsHandlerImpl(MetricsRegistrar registrar, final IComponentContext componentContext) {
        this.registrar = registrar;
        this.componentContext = componentContext;
    }

    /**
     * {@inheritDoc}
     */
    public void registerNotification(final String name) {
        // Registers with an empty description.
        registerNotification(name, "");
    }

    /**
     * {@inheritDoc}
     */
    public void registerNotification(final String name, final String description) {
        if (!canRegister) {
            throw new IllegalStateException("Notifications can no longer be registered.");
        }

        // A null name passes this check and then fails at indexOf with a NullPointerException.
        if (!notifications.containsKey(name)) {
            final int ix = name.indexOf('.');
            // Names without a dot are rejected here, so every name stored in the registry contains
            // one.
            if (ix < 0) {
                throw new IllegalArgumentException("Notification name must be of the form 'category.name'. Unable to " +
                    "determine category for: " + name);
            }
            // Only the first dot splits: "metrics.queue.full" gives category "metrics" and event
            // "queue.full"; a name starting with "." gives an empty category.
            final String category = name.substring(0, ix);
            final String event    = name.substring(ix + 1);

            final INotificationInfo info = InfoFactory.createNotificationInfo(
                (short) 2, category, event, description);
            // Stored before the registrar call, so if addNotification throws, the name stays
            // registered and a later call with it takes the duplicate branch.
            notifications.put(name, info);

            registrar.addNotification(info);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("Ignoring notification '" + name +
                    "' - a notification has already been registered with that name.");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void sendConfigNotification(final String name) {
        // With the empty map, only diagnostic context entries become attributes.
        sendConfigNotification(name, Collections.EMPTY_MAP);
    }

    /**
     * {@inheritDoc}
     */
    public void sendConfigNotification(final String name, final Map attributes) {
        sendNotification(name, attributes, 4);
    }

    /**
     * {@inheritDoc}
     */
    public void sendInfoNotification(final String name) {
        sendInfoNotification(name, Collections.EMPTY_MAP);
    }

    /**
     * {@inheritDoc}
     */
    public void sendInfoNotification(final String name, final Map attributes) {
        sendNotification(name, attributes, 3);
    }

    /**
     * {@inheritDoc}
     */
    public void sendWarningNotification(final String name) {
        sendWarningNotification(name, Collections.EMPTY_MAP);
    }

    /**
     * {@inheritDoc}
     */
    public void sendWarningNotification(final String name, final Map attributes) {
        sendNotification(name, attributes, 2);
    }

    /**
     * {@inheritDoc}
     */
    public void sendSevereNotification(final String name) {
        sendSevereNotification(name, Collections.EMPTY_MAP);
    }

    /**
     * {@inheritDoc}
     */
    public void sendSevereNotification(final String name, final Map attributes) {
        sendNotification(name, attributes, 1);
    }

    private void sendNotification(final String name, final Map attributes, final int severity) {
        // Since only registerNotification adds names and it requires a dot, indexOf below never
        // returns -1.
        if (!notifications.containsKey(name)) {
            throw new IllegalArgumentException("Notification '" + name + "' has not been registered.");
        }

        final int ix = name.indexOf('.');
        final String category = name.substring(0, ix);
        final String event    = name.substring(ix + 1);

        final INotification notification = componentContext.createNotification(
            (short) 2, category, event, severity);

        addAttributes(notification, attributes);
        // Set after the caller's attributes, so for a shared key the diagnostic value is the one
        // set last.
        addAttributes(notification, SFCDiagnosticContext.asMap());

        logger.debug("Sending notification: " + name);
        componentContext.sendNotification(notification);
    }

    private INotification addAttributes(final INotification notification, final Map attribs) {
        // Every key is cast to String, so a non-String key throws ClassCastException; a null map
        // throws NullPointerException.
        final Iterator iter = attribs.keySet().iterator();
        while (iter.hasNext()) {
            final String key = (String)iter.next();
            notification.setAttribute(key, attribs.get(key));
        }

        return notification;
    }

    // Stops further notification registration once a lifecycle event of type 0 arrives.
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof SFCServiceLifecycleEvent) {
            // Only BEFORE_DO_INIT closes registration. Other lifecycle events and other event
            // classes are ignored.
            if (SFCServiceLifecycleEvent.BEFORE_DO_INIT == ((SFCServiceLifecycleEvent)event).getEventType()) {
                disableRegistration();
            }
        }
    }

    public void disableRegistration() {
        canRegister = false;
    }

    /**
     * Empties the registry for all instances; their canRegister flags are left unchanged.
     */
    static void clearRegisteredNotifications() {
        notifications.clear();
    }

}
