package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IComponentCallbackHandler;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IFilePickupServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IDispatchableToken;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponent;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponentConfiguration;
import com.bradetec.esb.service.files.components.pickup.impl.FilePickupComponentConfiguration;
import com.bradetec.esb.service.files.components.pickup.impl.FilePickupDefaultComponent;
import com.bradetec.esb.service.files.impl.ComponentEntry;
import com.bradetec.esb.service.files.impl.MessageRequestHandlerThreaded;
import com.bradetec.esb.service.files.splitters.SplitterLastTokenCallbackHandler;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQPart;

/**
 * Threaded counterpart of PickupMessageRequestHandler with the same pickup and splitter behaviour.
 * Changes to one usually belong in the other.
 */
public class PickupMessageRequestHandlerThreaded extends MessageRequestHandlerThreaded {
	protected IComponentCallbackHandler m_splitterLastCallbackSender;

	protected String m_locationOverride;

    private SFCMetric m_filePickUpCount;
    private SFCMetric m_failedFilePickUpCount;

	protected void construct()
	{
		super.construct();
		
		// the splitterlastcallbackhandler takes care of dispatching the split message
		m_splitterLastCallbackSender = new SplitterLastTokenCallbackHandler(this);

		m_locationOverride = null;
	}

	// override from base class to add splitter\callback handler stuff
	public void resetHandler() {
		super.resetHandler();
		
		// Splitter state is cleared so a reused handler does not carry the previous run's info.
		m_splitterLastCallbackSender.clearProcessInfo();
    }

	public void initializeHandler(
			XQEnvelope initialEnvelope, SFCInitializationContext initialContext, SFCServiceContext serviceContext) {
		super.initializeHandler(initialEnvelope, initialContext, serviceContext);
		
		// Header content is cleared, and QoS is read after the base initialization so the callback
		// handler gets this handler's current QoS.
		if (m_splitterLastCallbackSender instanceof SplitterLastTokenCallbackHandler) {
			((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setCurrentHeaderContent(null);
			// pass along the handlers QOS
			((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setQoS(getQoS());			
		}
	}



	public boolean configureHandler(IFileServiceConfiguration config) {
		boolean retValue = super.configureHandler(config);
		
		// Runs after the base configuration. config must be an IFilePickupServiceConfiguration or
		// the cast below throws.
		setSplitterConfigFrom(config);
		
		return retValue;
	}

	/**
	 * set up the splitter config 
	 * @param config
	 */
	protected void setSplitterConfigFrom(IFileServiceConfiguration config) {
		// A null splitter config is passed through unchanged.
		IFilePickupServiceConfiguration pickupConfig = (IFilePickupServiceConfiguration)config;
		ISplitterServiceConfigurationBase splitterConfig = pickupConfig.getSplitterServiceConfiguration();
		//pass the config to the callback handler
		((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setSplitterConfig(splitterConfig);
	}


	protected boolean processCallbackFromLastComponentInSequence(IComponentCallbackToken dispatchToken) {
		logDebug("Entered processCallbackFromLastComponentInSequence");
		boolean retvalue;
		// The count is read on every callback. More than one component means a splitter chain
		// follows the pickup component.
		if (getComponentCount() > 1)//figure this every time, what if the config changes on the fly
			retvalue = m_splitterLastCallbackSender.processCallback(dispatchToken);
		else
			retvalue = processCallbackFromLastComponentInSequencePICKUP(dispatchToken);
		return retvalue;
	}	
	
	protected boolean processCallbackFromLastComponentInSequencePICKUP(IComponentCallbackToken callbackToken) {
		//pickup component specific
		if (null == callbackToken) {
			logDebug("Exited processCallbackFromLastComponentInSequencePICKUP, NULL callbackToken");
			return false;
		}
		XQMessage message = createMessageFromCallbackToken(callbackToken);
		if (null == message) {
			logDebug("Exited processCallbackFromLastComponentInSequencePICKUP, NULL message");
			return false;
		}
		//choose the destination addresses for this callback
		IDestinationAddress[] destinations = getDestinationAddressesFor(callbackToken);
		//send a clone of the newly created message
		return dispatchMessages((XQMessage)message.clone(), message, destinations, false);
	
	}

	protected XQMessage createMessageFromCallbackToken(IComponentCallbackToken callbackToken) {

		if (callbackToken == null) {
			m_logger.error("CallbackToken is null. Message can not be created");
			return null;
		}
	
		IDispatchableToken dispatchToken = getDispatchableToken(callbackToken);
	
		//check for null payload
		if ((null == dispatchToken) || (null == dispatchToken.getContent())) {
			logDebug("Exited createDispatchEnvelope, NULL dispatchToken");
			return null;
		}
		
		Object content = dispatchToken.getContent();
		logDebug("Content: \n" + content);
	
		XQMessage message;
		// When the message is retained, the current envelope's message is cloned with its existing
		// parts and properties. Otherwise a new empty message comes from the context's factory.
		if ( isMsgToRetain() ) 
			message = (XQMessage)getCurrentEnvelope().getMessage().clone();
		else {
			XQMessageFactory messageFactory = getContext().getMessageFactory();
			message = messageFactory.createMessage();
		}
	
		//content type in the token
		String contentType = dispatchToken.getContentType();
		if (null == contentType) {
			contentType = getDefaultContentType();
			logDebug("Null contentType, using default: " + contentType);		
		}
	
		try {
			XQPart part = message.createPart(content, contentType);
			setPartInMessage(message, part);
		} 
		catch (XQMessageException e) {
			// Part creation failure is rethrown unchecked rather than returning null.
			throw new FileServicesException(e);
		}
	
		//set the headers	
		setHeaderPropertiesFromToken(dispatchToken, message);
		
		return message;

	}

	protected void performAdditionalComponentConfigInitialization(
			int componentIndex, IComponentConfiguration componentConfiguration) {
		//Since this is a PickUp Handler we know that the first component will be the pickup component
		//so we can figure that the first conponent has index of 0
		if ( 0 == componentIndex ) {
			//Set the location on the fly
			String tmpLocation = this.getLocationOverride();
			// A null, empty or whitespace-only override is ignored and the configured pickup
			// directory is kept.
			if ((null != tmpLocation) && (!"".equals(tmpLocation.trim())) ) {
				//override was set, use it for directory location
				IFilePickupComponentConfiguration config = (IFilePickupComponentConfiguration) componentConfiguration;
				config.setPickupDirectoryString(tmpLocation);
			}
		}
		else if ( 1 == componentIndex ) {
			//we are about to configure the second component,
			//so the first (pickup) component has to use the splitter.
			//get the first component from the list
			ComponentEntry entry = getFirstComponent();
			//get the configuration of the component
			FilePickupComponentConfiguration config = 
				(FilePickupComponentConfiguration) entry.getComponentConfiguration();
			// Having any second component switches the first (pickup) component to splitter use.
			// This assumes its configuration is a FilePickupComponentConfiguration.
			config.setUseSplitter(true);
		}
	}

	public String getLocationOverride() {
		return m_locationOverride;
	}

	public void setLocationOverride(String locationOverride) {
		m_locationOverride = locationOverride;
	}

    public void setMetrics(SFCMetric filePickUpCount, SFCMetric failedFilePickUpCount)
    {
        m_filePickUpCount = filePickUpCount;
        m_failedFilePickUpCount = failedFilePickUpCount;
    }
    
    protected void setMetricsInComponents(IComponent component)
    {
        if( component instanceof IFilePickupComponent)
        {
            // Assumes every IFilePickupComponent here is a FilePickupDefaultComponent. Metrics may
            // be null if setMetrics was not called first.
            FilePickupDefaultComponent pickupComponent = (FilePickupDefaultComponent) component;
            pickupComponent.setMetrics(m_filePickUpCount, m_failedFilePickUpCount);
        }
    }

}
