/*
 * Builds a java.util.Properties map of diagnostic names from a context. For any
 * SFCInitializationContext it adds the domain, both container names, the service and the service
 * type. For an SFCServiceContext it also adds the current listener and, when running inside a
 * process, the process ID, name and step. Every value passes through addProperty, which drops
 * entries whose value is null or empty, so a key is present only when it has content.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;

import java.util.Properties;

import org.springframework.util.StringUtils;

/**
 * extracts the set of *Name parameters from an SFCInitializationContext instance.
 * 
 */
class SFCDiagnosticContextFactoryImpl implements SFCDiagnosticContextFactory {

    private final static String DOMAIN = "Domain";
    private final static String MF_CONTAINER = "MFContainer";
    private final static String ESB_CONTAINER = "ESBContainer";
    private final static String SERVICE = "Service";
    private final static String SERVICE_TYPE = "ServiceType";
    private final static String CURRENT_LISTENER = "CurrentListener";
    private final static String PROCESS = "Process";
    private final static String PROCESS_STEP = "ProcessStep";
    private final static String PROCESS_ID = "ProcessID";

    public Properties extractProperties(SFCInitializationContext context) {
        Properties props = new Properties();
        addInitContext(props, context);
        return props;
    }

    public Properties extractProperties(SFCServiceContext context) {
        // The cast makes the compiler pick the initialization overload, so the five init names go
        // in first. Without it the call would resolve to this same method and recurse without end.
        Properties props = extractProperties((SFCInitializationContext) context);
        // The listener index is always added, because Integer.toString never yields an empty
        // string; listener 0, for example, becomes "0".
        addProperty(props, CURRENT_LISTENER, Integer.toString(context.getCurrentListener()));
        if (context.isInProcess()) {
            addProperty(props, PROCESS_ID, context.getProcessID());
            addProperty(props, PROCESS, context.getProcessName());
            addProperty(props, PROCESS_STEP, context.getProcessStepName());
        }
        return props;
    }

    private void addInitContext(Properties props, SFCInitializationContext context) {
        addProperty(props, DOMAIN, context.getDomainName());
        addProperty(props, MF_CONTAINER, context.getMFContainerName());
        addProperty(props, ESB_CONTAINER, context.getESBContainerName());
        addProperty(props, SERVICE, context.getServiceName());
        addProperty(props, SERVICE_TYPE, context.getServiceTypeName());
    }

    private void addProperty(Properties props, String key, String value) {
        // StringUtils.hasLength is false for both null and "", so missing names are skipped rather
        // than stored. Skipping also keeps Properties.setProperty from receiving a null value,
        // which it rejects with NullPointerException.
        if (StringUtils.hasLength(key) && StringUtils.hasLength(value)) {
            props.setProperty(key, value);
        }
    }
}
