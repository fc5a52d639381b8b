package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;

import java.util.Properties;

/**
 * Defines a set of methods required to construct diagnostic contexts.
 */
interface SFCDiagnosticContextFactory {

    /**
     * Create a properties object representing a diagnostic context from an SFC initialization context.
     *
     * @param context The SFC initialization context.
     * @return A properties representing an SFC service diagnostic context.
     */
    Properties extractProperties(SFCInitializationContext context);

    /**
     * Create a properties object representing a diagnostic context from an SFC service context.
     *
     * @param context The SFC service context.
     * @return A properties representing an SFC service diagnostic context.
     */
    Properties extractProperties(SFCServiceContext context);
}
