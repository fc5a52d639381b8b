package com.bradetec.esb.service.common.metrics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is just a stub that logs and does nothing else.
 * 
 *
 */
public class NoOpMetric  implements SFCMetric {

    /**
     * Every instance logs under the SFCMetric interface's name.
     */
    protected static final Logger logger = LogManager.getLogger(SFCMetric.class);

    private final MetricDescriptor descriptor;
    
    public NoOpMetric(MetricDescriptor descriptor) {
        this.descriptor = descriptor;
    }
    
    /**
     * Returns the MetricDescriptor given at construction
     * 
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#getMetricDescriptor()
     */
    public MetricDescriptor getMetricDescriptor() {
        return this.descriptor;
    }

    /**
     * Always returns zero
     * 
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#getRawValue()
     */
    public long getRawValue() {
        // Updates are never stored, so the value stays 0 after any increment or update.
        return 0L;
    }

    /**
     * This metric is never enabled.
     *
     * @return false.
     */
    public boolean isEnabled() {
        // Callers that check isEnabled before updating will skip this metric entirely.
        return false;
    }

    /**
     * Logs invocations of this method at debug level and does nothing else.
     * 
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#incrementValue()
     */
    public void incrementValue() {
        logger.debug("incrementValue");
    }

    /**
     * Logs invocations of this method at debug level and does nothing else.
     * 
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#resetValue()
     */
    public void resetValue() {
        logger.debug("resetValue");
    }

    /**
     * Logs invocations of this method at debug level and does nothing else.
     * 
     * @see com.bradetec.esb.service.common.metrics.SFCMetric#updateValue(long)
     */
    public void updateValue(long value) {
        logger.debug("updateValue: "+value);
    }

}
