package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.VersionNumber;
import com.bradetec.esb.service.common.impl.AbstractSFCServiceImpl;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IFileService;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfigurationCreator;
import com.bradetec.esb.service.files.Version;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQServiceException;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract class which does low level XQService shell implementation, delegates higher level functionality
 * to the specialized implementation in the subclasses. 
 */
public abstract class AbstractFileService extends AbstractSFCServiceImpl 
	implements IMessageRequestHandlerListener, IFileService
{	
	/**
	 * Kept from doInit and handed to every handler in doService, so doInit must run before any
	 * request is served.
	 */
	private SFCInitializationContext m_initialContext;
	
	private boolean m_retainMessage = false;
	private String m_msgPartIndex = null;	
	
	protected static final Logger logger = Logger.getLogger(AbstractFileService.class);
	
	private IFileServiceConfiguration m_initConfiguration;

		/**
	 * Create a default configuration Creator which can be used to create a configuration 
	 * from an xml configuration request document 
	 * @return a config creator
	 */	
	protected abstract IFileServiceConfigurationCreator createDefaultServiceConfigurationCreator();

	/**
	 * Checks if the configuration from loaded from the CRD or the XQ Service parameters
	 * is valid for the specific file service.
	 * @param config configuration to be checked
	 * @return true if the configuration is valid false otherwise.
	 */	
	protected abstract boolean isValidConfiguration(IFileServiceConfiguration config);
	/**
	 * Create a Message Handler
	 * @return an IMessageRequestHandler to handle the message
	 */
	protected abstract IMessageRequestHandler createMessageHandler();
	
	
	public VersionNumber getVersion()
	{
		return new VersionNumber(Version.getMajorVersionInt(), Version.getMinorVersionInt(),
								Version.getPointVersionInt(), Version.getBuildNumberInt());
	}

	public String getCopyright()
	{
		return Version.getCopyrightInfo();
	}
	
	
	/**
	 * Loads an optional init configuration from the ConfigurationRequestDocument parameter; it is
	 * the last fallback in readConfiguration. Any failure here, including a rejected document,
	 * surfaces as XQServiceException.
	 */
	public void doInit(SFCInitializationContext initialContext)
		throws XQServiceException
	{
		m_initialContext = initialContext;
		
		//Init parameters common to all file services
		initCommonParameters(initialContext);		
		
		//Try to load the service configuration from the service parameters
		// It will be used as a default configuration
		boolean CRDValidation = false;
		try
		{
			try
			{
				// If this read fails, the trace is printed, validation stays off and loading
				// continues.
				CRDValidation = initialContext.getParameters().getBooleanParameter("CRDValidation");
			} 
			catch (XQServiceException e1)
			{
				e1.printStackTrace();
			}
			m_initConfiguration = null;
			String initXML = initialContext.getParameters().getParameter("ConfigurationRequestDocument");
			if (null != initXML)
			{
				logger.debug("Will load from initXML:\n" + initXML);
				logger.debug("About to call getConfiguration(initXML);");
				IFileServiceConfiguration config = getConfiguration(initXML, CRDValidation);
				logger.debug("Done call getConfiguration(initXML);");
				if (null == config)
				{
					logger.debug("NULL config returned!!!");
				}
				// config may be null here; isValidConfiguration decides, and a rejected one stops
				// initialization.
				if (!isValidConfiguration(config))
				{
					throw new XQServiceException("Invalid configuration obtained from init CRD.");
				}			
				m_initConfiguration = config;
			} else
			{
				logger.debug("Can't load init config, initXML == NULL");
			}
			
			
		}catch (Exception e)
		{
			throw new XQServiceException(e);
		}
	}


	/**
	 * Reads the parameters shared by all file services.
	 * @param initialContext
	 * @throws XQServiceException
	 */
	private void initCommonParameters(SFCInitializationContext initialContext)
		throws XQServiceException
	{
		SFCParameters param = initialContext.getParameters();
		
		// Absent parameters keep the defaults, false and null.
		if(param.contains("RetainMessage"))
		{
			m_retainMessage	= param.getBooleanParameter("RetainMessage");
		}
		
		if(param.contains("MsgPartIndex"))
		{
			m_msgPartIndex = param.getParameter("MsgPartIndex");
		}
		
	}


	/**
	 * A fresh handler is created for every request, so no handler state carries over between
	 * messages.
	 */
	public void doService(SFCServiceContext ctx, XQEnvelope envelope)
		throws XQServiceException
	{
		if (ctx == null)
		{
			throw new XQServiceException("Service Context cannot be null.");
		}
		logger.debug("Entered FileServiceShellBase.handleRequestMessage");
				
        XQMessage msg = envelope.getMessage();
        IFileServiceConfiguration config = readConfiguration(msg, ctx);
        //echo request config.
        echoConfig(config);
		
		// A null or rejected configuration ends the request with FileServicesException.
		if (isValidConfiguration(config))
		{
			logger.debug("About to create new handler");
			IMessageRequestHandler handler = createMessageHandler();
			
			//intercept some service context parameters and assign the value to the handler
			if (ctx.getParameters().contains("MsgPartIndex"))
			{
				handler.setMsgPartIndex(ctx.getParameters().getParameter("MsgPartIndex"));
			}
		
			logger.debug("About to add ourselves as listener to the handler");        	
			// Registered before runHandler so the run thread exit events reach
			// messageRequestHandlerEventOccurred and trigger cleanup.
			handler.addMessageRequestHandlerListener (this); 
			logger.debug("Done Adding ourselves as listener to the handler");
			logger.debug("About to initialize handler");
			handler.initializeHandler(envelope, m_initialContext, ctx);
			logger.debug("Done initialize handler");
			logger.debug("About to assign config handler");
			handler.configureHandler(config);
			logger.debug("Finished config handler");
			logger.debug("About to run handler");
			handler.runHandler();
			logger.debug("Returned from run handler");
        	
			logger.debug("Exited FileServiceShellBase.handleRequestMessage");
		}
		else
		{
			throw new FileServicesException("Null or invalid configuration loaded");
		}
	}
	
	private void echoConfig(IFileServiceConfiguration config)
	{
		// Guarded so the destination list is walked only when debug output is on.
		if (logger.isDebugEnabled())
		{
			if (null == config)
			{
				logger.debug("Service Request config: NULL");
				return;
			}
			logger.debug("Service Request config:");
			List<IDestinationAddress> fixedDestinations = config.getContentDestinations();
			logger.debug("Fixed destinations: " + fixedDestinations.size() + " :");
			IDestinationAddress tmpAddress = null;
			Iterator<IDestinationAddress> iter = fixedDestinations.iterator();
			while(iter.hasNext())
			{
				tmpAddress = iter.next();
				logger.debug(tmpAddress.getType() + ":" + tmpAddress.getName());
			}
		}
	}
	
	/**
	 * Sources are tried in order: ConfigurationRequestDocument, then
	 * ConfigurationRequestDocumentRuntime, then the message part named by CRDContentId, then the
	 * init configuration. Returns null when none yields one.
	 */
	private IFileServiceConfiguration readConfiguration(XQMessage msg, SFCServiceContext ctx)
	{
		logger.debug("Entered FileServiceShellBase.readConfiguration");
		IFileServiceConfiguration config = null;
		//get service configuration from Request Document part in the incoming message
		boolean CRDValidation = false;
		String iniRequestDocContents = null;
		try
		{
			// A failure reading CRDValidation leaves validation off and still reads both
			// document parameters.
			CRDValidation = ctx.getParameters().getBooleanParameter("CRDValidation");
		} catch (XQServiceException e1)
		{
			logger.info(e1);
		}
		try
		{
			iniRequestDocContents = ctx.getParameters().getParameter("ConfigurationRequestDocument");
			if (null == iniRequestDocContents)
			{
				iniRequestDocContents = ctx.getParameters().getParameter("ConfigurationRequestDocumentRuntime");
				
			}
		} catch (XQServiceException e1)
		{
			logger.info(e1);
		}
		if(null != iniRequestDocContents)
		{
			// A whitespace-only document counts as absent and falls through to the message part.
			if (!"".equals(iniRequestDocContents.trim()))
			{
				logger.debug("Read crd contents from runtime parameter");
				logger.debug("Will try to create configuration from the following content:\n" + iniRequestDocContents);
				config = getConfiguration(iniRequestDocContents, CRDValidation);		
			}else
			{
				logger.debug("Configuration Request Document is empty String");
			}
		}
		
		//if no configuration so far then try to read it from the xqmsg part
		if (null == config)
		{
			String contentId = null;
			try
			{
				contentId = 
					ctx.getParameters().getParameter("CRDContentId");
			} catch (XQServiceException e)
			{
				logger.info(e);
			}
			XQPart tmpPart = null;
			Object o = null;
			if (null != contentId)
			{
				logger.debug("Will attempt to read configuration from part with content Id:" + contentId);
				try
				{
					try
					{
						// A numeric id selects the part by index, so "2" gives part 2; anything
						// else is looked up as a content id.
						tmpPart = msg.getPart(Integer.parseInt(contentId));
					}catch(NumberFormatException e){
						tmpPart = msg.getPart(contentId);
					}
					o = tmpPart.getContent();
					// Content that is not a String is not parsed, and the init configuration is
					// tried next.
					if ((o != null) && (o instanceof String))
					{
						iniRequestDocContents = (String)o;
						logger.debug("Will try to create configuration from the following content:\n" + iniRequestDocContents);
						config = getConfiguration(iniRequestDocContents, CRDValidation);
					}else
					{
						logger.debug("Failed to to read configuration from part with content Id:" + contentId + ", part contents not a String");
					}
				} catch (XQMessageException e)
				{
					logger.debug("Failed to to read configuration from part with content Id:" + contentId + ", XQMessageException:" + e.getMessage());
				}
			}
			// if still no configuration then attempt to use the init configuration
			if (null == config)
			{
				logger.debug("Attempting to use init configuration");
				config = getInitConfiguration();
				if (null == config)
				{
					logger.debug("Init configuration is not set, Unable to load any configuration");
				}
			}	
		}
		logger.debug("Exited FileServiceShellBase.readConfiguration");
		return config;
	}
	
	/**
	 * Use the contained configuration creator to create a configuration from the supplied request XML
	 * @param xmlRequest
	 * @param crdValidation
	 * @return the created configuration
	 */
	private IFileServiceConfiguration getConfiguration(String xmlRequest, boolean crdValidation)
	{
		// A new creator per call keeps one request's validation flag from carrying into another.
		IFileServiceConfigurationCreator creator = createDefaultServiceConfigurationCreator();
		creator.setCRDValidation(crdValidation);
		return creator.createConfiguration(xmlRequest);
	}		
	
	public final SFCInitializationContext getInitialContext() 
	{
		return m_initialContext;
	}

	public final IFileServiceConfiguration getInitConfiguration() 
	{
		return m_initConfiguration;
	}


	public final String getMsgPartIndex() {
		return m_msgPartIndex;
	}

	public final boolean getRetainMessage() {
		return m_retainMessage;
	}

	@Override
	public void messageRequestHandlerEventOccurred(MessageHandlerEvent event)
	{
		IMessageRequestHandler source = event.getCastedSource();
	 	switch (event.getId())
		{  
			// run thread exit events
			case MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_PROCESSED_LAST_MESSAGE_EXPECTED:
			case MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_CANCELED_RUN:
			case MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_TIMED_OUT:
				logger.debug("Got handler's exiting run thread event, about to call cleanupLastRun()");
				source.cleanupLastRun();
				break;
			default:
				break;
		}
	}

}
