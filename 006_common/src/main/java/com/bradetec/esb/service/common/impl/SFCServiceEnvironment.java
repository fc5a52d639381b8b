/*
 * A plain holder for seven references that one service depends on. Each is filled in through its
 * setter and read back through its getter. Nothing is checked, so a getter returns null for any
 * property that was never set, and setting a property again replaces the earlier value. No method
 * reads another field, so the properties may be set in any order.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceDescriptor;
import com.bradetec.esb.service.common.impl.core.MetricsRegistrar;
import com.bradetec.esb.service.common.metrics.ContainerMetricsHandler;
import com.bradetec.esb.service.common.metrics.NotificationsHandler;
import com.bradetec.esb.service.common.metrics.ServiceMetricsHandler;

/**
 * The dependencies of one service, defined as bean <code>sfcServiceEnvironment</code> in the
 * service's application context. {@link SFCServiceBeanProcessor} copies each property that is set
 * onto the service's property of the same name.
 */
public class SFCServiceEnvironment {

    /**
     * Each field starts null and stays null until its setter runs. The getter hands back the same
     * reference the setter was given.
     */
    private SFCInitializationContext initializationContext;
    private SFCServiceContextFactory serviceContextFactory;
    private ContainerMetricsHandler containerMetricsHandler;
    private ServiceMetricsHandler serviceMetricsHandler;
    private NotificationsHandler notificationsHandler;
    private SFCServiceDescriptor serviceDescriptor;
    private MetricsRegistrar metricsRegistrar;

    public SFCInitializationContext getInitializationContext() {
        return initializationContext;
    }

    /**
     * Setters accept any value, null included, and do nothing else, so the object holds no rule
     * about which properties must be present.
     */
    public void setInitializationContext(SFCInitializationContext initializationContext) {
        this.initializationContext = initializationContext;
    }

    public SFCServiceContextFactory getServiceContextFactory() {
        return serviceContextFactory;
    }

    public void setServiceContextFactory(SFCServiceContextFactory serviceContextFactory) {
        this.serviceContextFactory = serviceContextFactory;
    }

    public ContainerMetricsHandler getContainerMetricsHandler() {
        return containerMetricsHandler;
    }

    public void setContainerMetricsHandler(ContainerMetricsHandler containerMetricsHandler) {
        this.containerMetricsHandler = containerMetricsHandler;
    }

    public ServiceMetricsHandler getServiceMetricsHandler() {
        return serviceMetricsHandler;
    }

    public void setServiceMetricsHandler(ServiceMetricsHandler serviceMetricsHandler) {
        this.serviceMetricsHandler = serviceMetricsHandler;
    }

    public NotificationsHandler getNotificationsHandler() {
        return notificationsHandler;
    }

    public void setNotificationsHandler(NotificationsHandler notificationsHandler) {
        this.notificationsHandler = notificationsHandler;
    }

    public SFCServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public void setServiceDescriptor(SFCServiceDescriptor serviceDescriptor) {
        this.serviceDescriptor = serviceDescriptor;
    }

    public MetricsRegistrar getMetricsRegistrar() {
        return metricsRegistrar;
    }

    public void setMetricsRegistrar(MetricsRegistrar metricsRegistrar) {
        this.metricsRegistrar = metricsRegistrar;
    }
}
