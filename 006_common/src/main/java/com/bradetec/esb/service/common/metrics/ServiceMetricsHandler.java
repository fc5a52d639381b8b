/*
 * Marker subtype of MetricsHandler that adds no methods of its own.
 */
package com.bradetec.esb.service.common.metrics;

public interface ServiceMetricsHandler extends MetricsHandler {

}
