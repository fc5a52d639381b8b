/*
 * Sets up the file drop service and hands its settings to a fresh DropServiceMessageRequestHandler
 * for each createMessageHandler call. doInit reads the LocationOverride parameter after superclass
 * initialization, and initializeServiceMetrics registers the drop and failed-drop counters.
 * createMessageHandler copies these fields into the new handler at creation time, so if it runs
 * before doInit or initializeServiceMetrics, the handler receives null for the override or the
 * metrics. The configuration creator it supplies only yields drop configurations, which
 * isValidConfiguration also checks.
 */
package com.bradetec.esb.service.files.drop;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.metrics.MetricsBuilder;
import com.bradetec.esb.service.common.metrics.MetricsCapable;
import com.bradetec.esb.service.common.metrics.MetricsHandler;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.IFileDropServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfigurationCreator;
import com.bradetec.esb.service.files.impl.AbstractFileService;
import com.bradetec.esb.service.files.impl.IMessageRequestHandler;
import com.bradetec.xq.XQServiceException;

/**
 * Service which drops message content as files into file 
 * system locations, optionally after passing it through an aggregator.
 *
 */

public final class FileDropService extends AbstractFileService implements MetricsCapable {
    
    /**
     * Copied into each new handler, which ignores it when null or blank and otherwise uses it in
     * place of the configured drop directory.
     */
    private String m_locationOverride;
    
    private SFCMetric m_fileDropCount;
	private SFCMetric m_failedFileDropCount;
    
    /**
     * Initializes the fileDrop service.
     * 
     * Calls superclass initialization and then
     * uses the initialization context to get the 
     * location override parameter.
     * 
     * @see IService#doInit(SFCInitializationContext)
     */
    public void doInit(SFCInitializationContext initialContext)
		throws XQServiceException {
		
    	super.doInit(initialContext);
		
    	try {
			//Now initialize the location override
			SFCParameters param = initialContext.getParameters();
			// Read only after super.doInit, so superclass initialization has completed before the
			// override is read.
			m_locationOverride = param.getParameter("LocationOverride");
		}
		catch (Exception e) {
			// Any failure while reading parameters is rethrown as XQServiceException, so
			// initialization fails with the service's own exception type.
			throw new XQServiceException(e);
		}
	}
    
    
    
    /**
     * Reports a bad configuration by logging and returning false rather than throwing; a null or
     * non-drop configuration is rejected.
     */
    protected boolean isValidConfiguration(IFileServiceConfiguration config) {
		if(config == null) {
			logger.error("Configuration not specified.  Please ensure you've pointed to a valid configuration source");
			return false;
		}
    	
    	if(!(config instanceof IFileDropServiceConfiguration)) {
    		logger.error("FileDropServiceShell.isValidConfiguration(...) : Invalid initialization configuration type: " + 
    				config.getClass().getName());
    		return false;
    	}
    	return true;
    }
    

	
    protected IMessageRequestHandler createMessageHandler() {
		// A new handler per call, so changing m_locationOverride later does not affect handlers
		// already created.
		DropServiceMessageRequestHandler retValue = new DropServiceMessageRequestHandler();
        retValue.setLocationOverride(m_locationOverride);
        retValue.setIsMsgToRetain(getRetainMessage());
        // For a display name of "Drop1" the status name becomes "Drop1 Response"; the handler sets
        // it as the content id of the status part it sends.
        retValue.setStatusMessage(getDisplayName() + " Response");
        retValue.setMsgPartIndex(getMsgPartIndex());
        retValue.setMetrics(m_fileDropCount, m_failedFileDropCount);
		return retValue;
	}
    
    protected IFileServiceConfigurationCreator createDefaultServiceConfigurationCreator() {
    	return new SimplifiedFileDropConfigurationCreator();
    }

	public void initializeContainerMetrics(MetricsBuilder builder, MetricsHandler metricsHandler)
	{
	}


	/**
	 * Each metric is built as a running total and registered with the handler; the returned
	 * instances are the ones passed on to handlers.
	 */
	public void initializeServiceMetrics(MetricsBuilder builder, MetricsHandler metricsHandler)
	{
		m_fileDropCount = metricsHandler.registerMetric(builder.buildTotalValueMetric("FileDrop.FileDropCount"));
		m_failedFileDropCount = metricsHandler.registerMetric(builder.buildTotalValueMetric("FileDrop.FailedFileDropCount"));
	}
}
