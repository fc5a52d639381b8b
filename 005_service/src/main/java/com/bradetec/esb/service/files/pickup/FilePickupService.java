/*
 * Runs a file pickup service that reads two init parameters (an optional pickup directory override
 * and a polling interval in seconds) and registers two total-value metrics. For each request,
 * createMessageHandler builds a new PickupMessageRequestHandler carrying the override, the retain
 * flag, the status text, the part index and the metrics. When the interval is above zero, doStart
 * builds or resets a single PickupPollingRequestHandler, configures it from the init configuration
 * and runs it with no run limit. doStop and doDestroy cancel that handler's current run. Handlers
 * receive whatever metric references exist when they are built, so these are null until
 * initializeServiceMetrics has run.
 */
package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.metrics.MetricsBuilder;
import com.bradetec.esb.service.common.metrics.MetricsCapable;
import com.bradetec.esb.service.common.metrics.MetricsHandler;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.IFilePickupServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfigurationCreator;
import com.bradetec.esb.service.files.impl.AbstractFileService;
import com.bradetec.esb.service.files.impl.IMessageRequestHandler;
import com.bradetec.xq.XQServiceException;

/**
 *
 * XQ Pickup service.
 *
 * Parameters:
 * LocationOverride - pickup directory that replaces the configured one
 * PollingInterval (in seconds) - if <=0 polling is off
 *
 */
public final class FilePickupService extends AbstractFileService implements MetricsCapable {

    /**
     * Stays null while polling is off, which doStop and doDestroy check; it is created on the
     * first polling doStart and reset and reused on later starts.
     */
    private PickupPollingRequestHandler m_pollingHandler;
    /**
     * A value of zero or below leaves doStart doing nothing.
     */
    private int m_pollingInterval = 0;//zero turns polling off
	private String m_locationOverride;

    /**
     * Both metrics are null until initializeServiceMetrics registers them, and handlers built
     * before then get null references.
     */
    private SFCMetric m_filePickUpCount;
    private SFCMetric m_failedFilePickUpCount;

    
	/**
	 * Checks that the configuration is present and is an IFilePickupServiceConfiguration.
	 * @param config
	 * @return true if the configuration is valid, false otherwise.
	 */
	protected boolean isValidConfiguration(IFileServiceConfiguration config) {
		// Rejects a null config or any type other than IFilePickupServiceConfiguration, because
		// the pickup handlers cast the configuration to that interface to read its splitter
		// settings.
		boolean isValid = true;
        if (config == null)
        {
			logger.error("Configuration not specified.  Please ensure you've pointed to a valid configuration source");
            isValid = false;
        }
		else if ( !(config instanceof IFilePickupServiceConfiguration) )
		{
			logger.error("FilePickupDefaultService.isValidConfiguration(...) : "
					+"Invalid initialization configuration type: " +config.getClass().getName());
			isValid = false;
		}
		return isValid;
	}

	
	/**
	 * Implementation to create/init/config the message handler for this service.
	 */
	protected IMessageRequestHandler createMessageHandler() {
		// A fresh handler is built on every call, so it always takes the current override and
		// metric values.
		PickupMessageRequestHandler retValue = new PickupMessageRequestHandler();
		retValue.setLocationOverride(m_locationOverride);
		retValue.setIsMsgToRetain( this.getRetainMessage() );
        retValue.setStatusMessage( this.getDisplayName() + " Status" );
        retValue.setMsgPartIndex( this.getMsgPartIndex() );
        retValue.setMetrics(m_filePickUpCount, m_failedFilePickUpCount);
		
		return retValue;
	}
	
	public void doInit(SFCInitializationContext initialContext) throws XQServiceException {
		super.doInit(initialContext);
		
		try {
			SFCParameters param = initialContext.getParameters();
			// May be null or blank, and the handlers apply it to the first component only when it
			// is non-blank after trimming.
			m_locationOverride = param.getParameter("LocationOverride");

			try {
				// If getIntParameter throws XQServiceException, polling is turned off instead of
				// init failing.
				m_pollingInterval = param.getIntParameter("PollingInterval");
			}
			catch (XQServiceException e) {
				m_pollingInterval = 0;//polling is off
			}

		} catch (Exception e) {
			// Any other exception is logged and wrapped, so doInit only ever throws
			// XQServiceException.
			logger.error(e);
			throw new XQServiceException(e);
		}
		
	}

	public void doStart() throws XQServiceException {

		if ( m_pollingInterval > 0 ) {//we have polling
			logger.debug("About to start polling with interval of " + m_pollingInterval +" seconds");
			// The polling handler is configured from the init configuration, so none is allowed
			// when polling is on.
			IFileServiceConfiguration config = getInitConfiguration();
			if (config == null) {
				throw new XQServiceException("Service Configuration document(Init) cannot be null when Polling Interval>0.");
			}
			if (null == m_pollingHandler) {//not initialized yet
				m_pollingHandler = new PickupPollingRequestHandler();
			}
			else {
				m_pollingHandler.resetHandler();
			}
			m_pollingHandler.setPollingInterval(m_pollingInterval);
			m_pollingHandler.setLocationOverride(m_locationOverride);
	        m_pollingHandler.setMetrics(m_filePickUpCount, m_failedFilePickUpCount);

			//initialize the polling handler
	        m_pollingHandler.setStatusMessage(this.getDisplayName() + " Status");
	        m_pollingHandler.setMsgPartIndex(this.getMsgPartIndex());
			// Only the init context is supplied, and the envelope and service context are passed
			// as null.
			m_pollingHandler.initializeHandler(null, getInitialContext(), null);
			//listen to the handler
			m_pollingHandler.addMessageRequestHandlerListener(this);
			//config must be completed before runHandler() is called
			m_pollingHandler.configureHandler(config);			
			//-1: no limit on the number of runs
			m_pollingHandler.runHandler(-1);
		}
		
	}
	
	public void doStop() throws XQServiceException {
		if (null != m_pollingHandler) {
			// Cancels the active poll but keeps the handler, so a later doStart resets and reruns
			// the same instance.
			m_pollingHandler.cancelCurrentRun(true);
		}
	}
	
	public void doDestroy() throws XQServiceException {
		if (null != m_pollingHandler) {
			m_pollingHandler.cancelCurrentRun(true);
		}
		
		// The polling run is cancelled before the base class tears down its own state.
		super.doDestroy();
	}

	protected IFileServiceConfigurationCreator createDefaultServiceConfigurationCreator() {
		return new SimplifiedFilePickupConfigurationCreator();
	}

    /**
     * No container-level metrics are registered.
     */
    public void initializeContainerMetrics(MetricsBuilder metricsBuilder,
			MetricsHandler metricsHandler) 
    {
    	
    }
    
    public void initializeServiceMetrics(MetricsBuilder metricsBuilder,
    								MetricsHandler metricsHandler) 
    {
        // The registered metrics returned here are the instances that handlers and pickup
        // components receive through setMetrics.
        m_filePickUpCount = metricsHandler.registerMetric(metricsBuilder.buildTotalValueMetric( "FilePickup.FilePickUpCount"));
        m_failedFilePickUpCount = metricsHandler.registerMetric(metricsBuilder.buildTotalValueMetric( "FilePickup.FailedFilePickUpCount"));
    }

}
