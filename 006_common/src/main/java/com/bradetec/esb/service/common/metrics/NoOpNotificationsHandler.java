package com.bradetec.esb.service.common.metrics;

import com.bradetec.esb.service.common.util.LogUtils;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This metrics notifications handler does no work using the metrics
 * notifications system.  All notifications are just logged at different log
 * levels, depending on their severity.
 * <p/>
 * This notification handler can be used for testing in an environment were
 * other custom component of the programming model requires service codes to
 * expose a metrics notifications handler but mf subsystem does not exist.
 * 
 *
 */

public class NoOpNotificationsHandler implements NotificationsHandler {

    /**
     * Logs under the NotificationsHandler interface's name. Nothing is kept, so registration is
     * not required before sending, and unregistered names are logged like any other.
     */
    private static final Logger logger = LogManager.getLogger(NotificationsHandler.class);
    
    public NoOpNotificationsHandler(){
        
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#registerNotification(java.lang.String)
     */
    public void registerNotification(String name) {
        // Registrations are only logged at debug level. The two-argument form appends the
        // description after " - ".
        logger.debug("registerNotification: "+name);
        
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#registerNotification(java.lang.String, java.lang.String)
     */
    public void registerNotification(String name, String description) {
        logger.debug("registerNotification: "+name+" - "+description);
        
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendConfigNotification(java.lang.String)
     */
    public void sendConfigNotification(String name) {
        logger.debug("sendConfigNotification: "+name);
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendConfigNotification(java.lang.String, java.util.Map)
     */
    public void sendConfigNotification(String name, Map attributes) {
        // Attribute maps are rendered by LogUtils.mapToDelimitedString with the label
        // "attributes".
        logger.debug("sendConfigNotification: "+name+" "+LogUtils.mapToDelimitedString("attributes", attributes));
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendInfoNotification(java.lang.String)
     */
    public void sendInfoNotification(String name) {
        logger.debug("sendInfoNotification: "+name);
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendInfoNotification(java.lang.String, java.util.Map)
     */
    public void sendInfoNotification(String name, Map attributes) {
        logger.debug("sendInfoNotification: "+name+" "+LogUtils.mapToDelimitedString("attributes", attributes));
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendSevereNotification(java.lang.String)
     */
    public void sendSevereNotification(String name) {
        // Severe notifications are logged at warn, one level above warnings.
        logger.warn("sendSevereNotification: "+name);
        
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendSevereNotification(java.lang.String, java.util.Map)
     */
    public void sendSevereNotification(String name, Map attributes) {
        logger.warn("sendSevereNotification: "+name+" "+LogUtils.mapToDelimitedString("attributes", attributes));
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendWarningNotification(java.lang.String)
     */
    public void sendWarningNotification(String name) {
        // Warnings are the only notifications logged at info level, so they stay visible when
        // debug output is off.
        logger.info("sendWarningNotification: "+name);
    }

    /**
     * 
     * @see com.bradetec.esb.service.common.metrics.NotificationsHandler#sendWarningNotification(java.lang.String, java.util.Map)
     */
    public void sendWarningNotification(String name, Map attributes) {
        logger.info("sendWarningNotification: "+name+" "+LogUtils.mapToDelimitedString("attributes", attributes));
    }

}
