package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IComponentProviderBase;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IServiceContextProvider;
import com.bradetec.esb.service.files.components.ComponentEvent;
import com.bradetec.esb.service.files.components.ComponentNotificationEvent;
import com.bradetec.esb.service.files.components.IAdaptableClass;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallback;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentListener;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.IDispatchableToken;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQServiceContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is for handling the incoming messages.
 * It adds components based on the configuration which is set and runs them in sequence.
 * 	operations here:
 *  - initializeHandler()
 *  - configureHandler()
 *  - runHandler()
 *  - resetHandler()
 * 
 */
public class MessageRequestHandler implements IMessageRequestHandler, IServiceContextProvider
{
	
	/**
	 * This array has zero length, so it cannot be changed and can be returned from several methods
	 * at once.
	 */
	private static final IDestinationAddress [] EMPTY_DESTINATIONS_ARRAY = new IDestinationAddress[0];
	
	private XQEnvelope m_currentEnvelope;
	private SFCServiceContext m_serviceContext;
	private SFCInitializationContext m_initialContext;
	private IFileServiceConfiguration m_configuration;
	
	protected static final Logger m_logger = Logger.getLogger(MessageRequestHandler.class.getName());
	
	private IComponentListener m_processMonitor;
	private IComponentCallback m_callbackObject;
	
	private List<ComponentEntry> m_componentEntries;
	private List<IMessageRequestHandlerListener> m_listeners;
	private IComponent m_runningComponent;
	private XQQualityofService m_QoS;
	
	/*
	 * Flag telling whether the message is to be retained.
	 */
	private boolean m_isMsgToRetain=false;
	
	private String m_service_status_msg="Status";
	
	/*
	 * Index or content id used to extract part from XQMessage and add
	 * part to XQmessage.
	 * 
	 * If not set default is null and in this case first part will be used.
	 */
	private String m_msgPartIndex=null;
		
	public MessageRequestHandler()
	{
		super();
		constructHelper();
	}
	
	/**
	 * This is called from the constructor. A subclass override runs before the subclass's own
	 * field initializers.
	 */
	protected void construct() 
	{
		this.m_componentEntries = new LinkedList<ComponentEntry>();
		this.m_listeners = new LinkedList<IMessageRequestHandlerListener>();
		
		m_QoS=com.bradetec.xq.XQQualityofService.AT_LEAST_ONCE;
	}
	
    private void constructHelper() {

    	construct();
    	
	}
    
    /**
     * Runs the first component on the current envelope.
     * @return true if the first component was run
     */
	protected boolean processCurrentEnvelope()
	{
		// The result is true only if the first component was given a token it accepted and was
		// run.
		boolean retValue = false;
		if(null != this.m_componentEntries)
		{
			if(!m_componentEntries.isEmpty())
			{
				retValue = this.runComponent(0, null);
			}
		}
		
		return retValue;
		
	}
	
	public void addMessageRequestHandlerListener(IMessageRequestHandlerListener listener)
	{
		// Duplicates are rejected through equals, so a listener is notified at most once per
		// event.
		if(!this.m_listeners.contains(listener))
		{
			m_listeners.add(listener);
		}
	}
	
	public void removeMessageRequestHandlerListener(IMessageRequestHandlerListener listener)
	{
		m_listeners.remove(listener);
	}

	/**
	 * 
	 * @param event
	 */
	protected void fireHandlerEvent(MessageHandlerEvent event)
	{
		// Listeners must not add or remove listeners from inside the notification. The LinkedList
		// iterator is fail-fast and throws ConcurrentModificationException.
		Iterator<IMessageRequestHandlerListener> iter = this.m_listeners.iterator();
		while(iter.hasNext())
		{
			IMessageRequestHandlerListener tmpListener = iter.next();
			tmpListener.messageRequestHandlerEventOccurred(event);
		}
	}
	
	/**
	 * 
	 * this must be called to prepare for the next run
	 */
	public void initializeHandler(XQEnvelope initialEnvelope, SFCInitializationContext initialContext, SFCServiceContext serviceContext)
	{
		this.m_initialContext = initialContext;
		this.m_serviceContext = serviceContext;
		this.m_currentEnvelope = initialEnvelope;
		if(null != serviceContext) {		
			// QoS comes from the process context when one exists, parsed with valueOf. Otherwise
			// it comes from the service context. Without a service context the previous QoS is
			// kept.
			XQProcessContext processCtx = serviceContext.getXQServiceContext().getProcessContext();
			if(null==processCtx)
			{
				setQoS(serviceContext.getXQServiceContext().getQoS());
			}
			else
			{
				setQoS( com.bradetec.xq.XQQualityofService.valueOf(processCtx.getQoS()));
			}
		}
	}

	/**
	 * This must be called after initializeHandler and before runHandler.
	 * Creates instance of component providers and adds them as
	 * components to the internal list dependant on the configuration.
	 * Default implementation gets the component providers, cast to providers
	 * of IComponent.
	 */
	public boolean configureHandler(IFileServiceConfiguration config)
	{
		logDebug("Entered MessageRequestHandler.assignComponents");
		
		this.m_configuration = config;
		
		// Entries from any earlier configuration are dropped before the new providers are read, so
		// reconfiguring never accumulates components.
		this.m_componentEntries.clear();

		int idIndex = 0;
		
		if(null == this.m_configuration)
		{
			// A null configuration is rejected after the old entries were already cleared, so the
			// handler is left with no components.
			throw new FileServicesException("Service configuration is null.");
		}

		logDebug("About to iterate through providers");
		Iterator<IServiceExtensionProvider> iter = this.m_configuration.getComponentProviders().iterator();
		
		while(iter.hasNext())
		{
			IServiceExtensionProvider tmpProvider = iter.next();
			if(null == tmpProvider)
			{
				logDebug("Found Null provider!");
			}
			else
			{
				logDebug("Found provider of class:"+tmpProvider.getClass().getName());
				Class<? extends IComponent> extensionClass = tmpProvider.getProvidedClass();
				if(null == extensionClass)
				{
					logDebug("Provided Class object is null");
				}
				else
				{
					logDebug("Provided Class object:"+extensionClass.getName());
					if(!IComponent.class.isAssignableFrom(extensionClass))
					{
						logDebug("Provided Class not assignable to IComponent, skip provider");
					}
					else
					{
						IServiceExtension tmpExtension = tmpProvider.createInstance();
						if(!(tmpExtension instanceof IComponent))
						{
							logDebug("Instance created not instanceof IComponent, skip provider");
						}
						else
						{
							logDebug("Created instance of extension class:"+tmpExtension.getClass().getName());
							IComponent tmpComponent = (IComponent)tmpExtension;
							// idIndex advances only for components that are added, so a component's
							// id is its position in m_componentEntries. With providers
							// [valid, null, valid], the two components get ids "0" and "1".
							tmpComponent.setComponentId(String.valueOf(idIndex));
							// The monitor and callback are read here, once per component, so
							// setProcessMonitor and setCallbackObject must be called before
							// configureHandler to reach these components.
							tmpComponent.addComponentListener(this.getProcessMonitor());
							tmpComponent.setCallbackObject(this.getCallbackObject());
							setMetricsInComponents(tmpComponent);
							ComponentEntry newEntry = new ComponentEntry();
							newEntry.setComponent(tmpComponent);
							if(tmpProvider instanceof IComponentProviderBase)
							{
								logDebug("Provider instanceof IComponentProvider, setting componentConfiguration into provider");
								newEntry.setComponentConfiguration(((IComponentProviderBase)tmpProvider).getComponentConfiguration());
							}
							else
							{
								logDebug("Provider NOT instanceof IComponentProvider, setting componentConfiguration to null in provider");
								newEntry.setComponentConfiguration(null);
							}
							
							logDebug("Adding entry");
							
							m_componentEntries.add(newEntry);
							
							performAdditionalComponentConfigInitialization(idIndex, newEntry.getComponentConfiguration());
							idIndex++;
						}
					}
				}
			}
		}

		logDebug("Number of component entries: " + this.m_componentEntries.size());

		logDebug("Exited MessageRequestHandler.assignComponents");
		
		return true;
	}
	
	/**
	 * Method meant to be overridden to set client-specific metrics values
	 * into components, if any.
	 * 
	 * @param tmpComponent
	 */
	protected void setMetricsInComponents(IComponent tmpComponent) {
	}
	
	/**
	 * 
	 * this must be called after initializeHandler. the handler starts processing
	 */
	public void runHandler()
	{
		logDebug("Entered MessageRequestHandler.runHandler");
		if(null == this.m_componentEntries)
		{
			logDebug("Exited MessageRequestHandler.runHandler, returning false, null componentEntries");
			return;
		}
		if(this.m_componentEntries.isEmpty())
		{
			logDebug("Exited MessageRequestHandler.runHandler, returning false, empty componentEntries");
			return;
		}
		
		logDebug("About to run component index: 0");
		this.runComponent(0, null);
	}	

	/**
	 * 
	 * this must be called after runHandler before the next call of initialize
	 */
	public void resetHandler()
	{
		this.m_componentEntries.clear();
		this.m_configuration = null;
		this.m_currentEnvelope = null;
		this.m_initialContext = null;
		this.m_serviceContext = null;
		
		// The running component is aborted after the entries and contexts are cleared, and the
		// reference is dropped whether or not abort was called.
		if(null != this.m_runningComponent)
		{
			this.m_runningComponent.abort();
		}
		this.m_runningComponent = null;
	}
	
	
	
	
	protected void logDebug(String text)
	{
		m_logger.debug(text);
	}
	
	
	protected class DefaultProcessMonitor implements IComponentListener
	{
		public void fileProcessEventOccurred(ComponentEvent event)
		{
			if(event instanceof ComponentNotificationEvent)
			{
				ComponentNotificationEvent notificationEvent = (ComponentNotificationEvent)event;
				if(notificationEvent.isTryToDispatch())
				{
					dispatchStatusEvent(notificationEvent);
				}
			}
			
		}
	}
	
	protected class DefaultCallbackObject implements IComponentCallback
	{
		/**
		 * this is the default work callback object. It will handle the call back from the
		 * component and pass the token on to the next component or to the output.
		 */
		public boolean workCallback(IComponentCallbackToken dispatchToken)
		{
			return defaultWorkCallback(dispatchToken);
		}

		/**
		 * This method will be called once the component is completely finished with its processing.
		 * It cleans up the source component's run.
		 */
		public void finishCallback(IComponentCallbackToken finishToken)
		{
			defaultFinishCallback(finishToken);
		}
		
	}
	
	protected IComponentToken createRunTokenForIndex(int index, IComponentConfiguration componentConfiguration, IComponentCallbackToken previousComponentResult)
	{
		IComponentToken retValue = IComponentToken.NOT_UNDERSTANDABLE_TOKEN;
		if((index < 0) || (index >= this.m_componentEntries.size()))
		{
			return retValue;
		}
			
		ComponentEntry entry = this.m_componentEntries.get(index);
		if(null == entry)
		{
			return retValue;
		}
		
		IComponent component = entry.getComponent();
		if(null == component)
		{
			return retValue;
		}
		
		IComponentToken runToken;
		// Only the first component with no previous output gets the default first token, which is
		// null unless a subclass overrides it. Every later component gets the previous component's
		// output.
		if((0 == index) && (null == previousComponentResult))
		{
			runToken = this.createDefaultFirstRunToken();
		}
		else
		{
			runToken = previousComponentResult;
		}
		
		
		
		// The component decides whether it accepts the token. runComponent compares the result by
		// identity with NOT_UNDERSTANDABLE_TOKEN.
		retValue = component.getUnderstoodRunToken(runToken);
		
		return retValue;
	}
				
	/**
	 * This is a utility method to dispatch numerous destinations.
	 * 
	 * If destinations array is null or empty and isStatusMsg is true, then nothing is done.
	 * If destinations array is null or empty and isStatusMsg is false, then outbox msg 
	 * is used to respond to original caller.
	 * 
	 * @param outboxMsg XQMessage that is put in the outbox envelope, added as outgoing to the
	 * service context, or dispatched when there is no service context.
	 * 
	 * @param dispatchMsg passed XQMessage that will be dispatched.
	 * 
	 * @param destinations the passed XQMessage can be dispatched to zero or more destinations.
	 * 
	 * @param isStatusMsg specifies whether status.
	 * 
	 * @return success indicator.
	 */
	public boolean dispatchMessages(XQMessage outboxMsg, XQMessage dispatchMsg, IDestinationAddress [] destinations, boolean isStatusMsg)
	{
		XQEnvelopeFactory envFactory = this.getContext().getEnvelopeFactory();
	
		XQEnvelope outboxEnvelope = null;
		XQEnvelope dispatchEnvelope = null;
		int destinationCount = 0;
		int badAddressCount = 0;
		
		boolean defaultToOutbox =
			(isStatusMsg ? false : true);
		
		if(null != destinations)
		{
			for (IDestinationAddress destination : destinations)
			{
				// All exit destinations share one outbox envelope, created on first use. All other
				// destinations add their addresses to one targeted envelope, so each envelope is
				// dispatched at most once.
				if(destination.isExit())
				{
					//add to outbox
					if (null == outboxEnvelope)
					{
						outboxEnvelope = envFactory.createDefaultEnvelope();
					}
					destinationCount++;
				}
				else
				{
					// get address and add
					
					XQAddress address = null;
					
					try {
						address = DestinationAddress.createAddressFor(destination, this.getContext(), this.getCurrentEnvelope());
					} catch (XQAddressNotFoundException e1) {
						// An unresolvable destination is logged and counted, not thrown, so the
						// remaining destinations are still tried.
						m_logger.error("could not generate address for destination: "+destination.toString(), e1);
					}
					
					if (null != address)
					{
						if (null == dispatchEnvelope)
						{
							dispatchEnvelope = envFactory.createTargetedEnvelope(address);
						}
						else
						{
							dispatchEnvelope.addAddress(address);
						}
						
						destinationCount++;
					}
					else
					{
						badAddressCount++;
					}
				}
			}
		}
		
		// The default applies only when there are no destinations at all. If every destination
		// failed to resolve, nothing is sent, even for a non-status message.
		if ((null==outboxEnvelope) && (null==dispatchEnvelope))
		{
			// make sure we default if no destinations or no valid destinations
			
			if (0 == badAddressCount)
			{
				// Non-status messages fall back to replying through the outbox. Status messages
				// with no destinations are dropped.
				if (defaultToOutbox)
				{
					outboxEnvelope = envFactory.createDefaultEnvelope();
				}
				else
				{
					logDebug("cannot send status messages: no destinations specified");
				}
			}
			else
			{
				logDebug("cannot send status messages: no valid destinations specified");
			}
		}
		
		// we have our envelope(s)
		// set message(s)		
		if (null != outboxEnvelope)
		{
			outboxEnvelope.setMessage(outboxMsg);
		}
		if (null != dispatchEnvelope)
		{
			dispatchEnvelope.setMessage(dispatchMsg);
		}
		
		XQDispatch dispatcher = this.getContext().getDispatcher();
		
		try
		{
			// With a service context the outbox envelope becomes outgoing on that context and is
			// not dispatched. Clearing it here stops the next block from sending it a second time.
			if((this.m_serviceContext != null) && (null != outboxEnvelope)){
				this.m_serviceContext.getXQServiceContext().addOutgoing(outboxEnvelope);
				outboxEnvelope = null;
			}
			
			
			// Without a service context the outbox envelope is dispatched directly with the
			// current QoS.
			if (null != outboxEnvelope)
			{
				logDebug("no service context for outbox envelope - dispatching instead");
				dispatcher.dispatch(outboxEnvelope, this.getQoS());
			}

			if((null != dispatchEnvelope)){
				dispatcher.dispatch(dispatchEnvelope, this.getQoS());
			}
		} catch (XQDispatchException e)
		{
			m_logger.error("FAILED to dispatch",e);
			return false;
		}
		
		// The result is true unless a dispatch failed. Address failures are only logged.
		return true;
		
	}

	public boolean dispatchStatusEvent(ComponentNotificationEvent notificationEvent)
	{
		XQMessageFactory messageFactory = this.getContext().getMessageFactory();
		XQMessage message = messageFactory.createMessage();
		
		
		String content = notificationEvent.getXmlNotification();
		try
		{
			logDebug("About to create and add part to message");
			XQPart part = message.createPart(content, "text/xml");
			message.addPart(part);
			logDebug("Added part to message, about to set message to envelope");
		} catch (XQMessageException e)
		{
			m_logger.error(e);
			return false;
		}
		logDebug("Finished setting message to envelope");
		
		// The outbox gets a clone so the outbox and targeted envelopes do not hold the same
		// message object.
		return this.dispatchMessages(
			(XQMessage)message.clone() // outboxMsg
			, message // dispatchMsg
			, this.getStatusDestinations()
			, true // statusMsg
			);
		
	}

	/**
	 * Return the array of destinations for sending status updates.
	 * 
	 * @return an array of destinations for sending status updates. If the configuration
	 * specifies no status destinations, an empty array will be returned.
	 */
	protected IDestinationAddress [] getStatusDestinations()
	{
		IDestinationAddress [] retValue;
		IFileServiceConfiguration config = this.getConfiguration();
		
		List<IDestinationAddress> destinations = config.getStatusDestinations();
		
		// Null and empty lists both map to the shared zero-length array. It cannot be changed, so
		// sharing it is harmless.
		if(null == destinations)
		{
			retValue = EMPTY_DESTINATIONS_ARRAY;
		}
		else
		{
			if(destinations.size() <= 0)
			{
				retValue = EMPTY_DESTINATIONS_ARRAY;
			}
			else
			{
				retValue = new IDestinationAddress[destinations.size()];
				destinations.toArray(retValue);
			}
		}
		
		return retValue;
		
	}
	
	protected boolean isStatusDestinationsEmpty() {
		IFileServiceConfiguration config = getConfiguration();
		List<IDestinationAddress> destinations = config.getStatusDestinations();
		// Returns true only when the configuration holds at least one status destination. A null
		// list gives false.
		return null==destinations
		? false : destinations.size()>0;
		
	}
	
	protected IComponentToken createDefaultFirstRunToken() {
		return null;
	}

	protected int getNextComponentIndex(IComponentCallbackToken lastComponentOutputToken)
	{
		
		// The next index comes from parsing the source component's id and adding one, and the
		// result is used as a position in m_componentEntries. A source id of "1" gives 2.
		IComponent sourceComponent = lastComponentOutputToken.getSourceComponent();

		int sourceIndex = this.getComponentIndex(sourceComponent);
		logDebug("Source Index: "+sourceIndex);
		
		int retValue;
		
		// An id that cannot be parsed arrives here as -1 and is rejected, as is any id at or past
		// the list size.
		if((sourceIndex < 0) || (sourceIndex >= this.m_componentEntries.size()))
		{
			logDebug("Invalid index, Exiting getNextComponentIndex, returning -1");
			retValue = -1;
		}
		else
		{
			retValue = sourceIndex + 1;
		}
		
		return retValue;
		
	}

	/**
	 * Callback implementation. This method is responsible for determining the current component
	 * in the sequence and initiating the next one, if any, or processing the resulting token
	 * of the last component.
	 * 
	 * This is the method meant to be called by default from a subclass implementation of
	 * IComponentCallback in a manner similar to:
	 * 
	 *     public boolean workCallback(IComponentCallbackToken dispatchToken)
	 *     {
	 *         return defaultWorkCallback(dispatchToken);
	 *     }
	 * 
	 * See the default implementation found in this class (this.DefaultCallbackObject)
	 * 
	 * @param dispatchToken the output from the last component that was run.
	 * @return true if successful.
	 * 
	 * @see IComponentCallback
	 */
	public boolean defaultWorkCallback(IComponentCallbackToken dispatchToken)
	{
		boolean retValue;
		
		logDebug("Entered defaultWorkCallback");
		
		int nextIndex = this.getNextComponentIndex(dispatchToken);
		if(nextIndex < 0)
		{
			m_logger.error("Invalid index, Exiting defaultWorkCallback, returning false");
			retValue = false;
		}
		else if(nextIndex >= this.m_componentEntries.size())
		{
			logDebug("Last component, send token to output");
			retValue = processCallbackFromLastComponentInSequence(dispatchToken);
			if(retValue)
			{
				logDebug("true returned from sendToOutput :. Success");
			}
			else
			{
				logDebug("false returned from sendToOutput :. failure");
			}
		}
		else
		{
			logDebug("Not last component, pass token to next component");
			retValue =  this.runComponent(nextIndex, dispatchToken);
			if(retValue)
			{
				logDebug("true returned from runComponent :. Success");
			}
			else
			{
				logDebug("false returned from runComponent :. failure");
			}
		}
		
		return retValue;
	}

    protected boolean processCallbackFromLastComponentInSequence(IComponentCallbackToken dispatchToken) {
		
		logDebug("Entered processCallbackFromLastComponentInSequence");
		
		
		boolean success = true;
		logDebug("Exited processCallbackFromLastComponentInSequence");
		return success;
	}

    
	/**
	 * This will run the component at the specified index. 
	 * 
	 * @param index
	 * @param previousComponentOutput
	 * @return true if successful.
	 */
	protected boolean runComponent(int index, IComponentCallbackToken previousComponentOutput)
	{
		logDebug("Entering MessageRequestHandler.runComponent");
		logDebug("Index: "+index+", componentEntries: " + this.m_componentEntries.size());
		boolean retValue;
		
		if((index < 0) || (index >= this.m_componentEntries.size()))
		{
			logDebug("Exited MessageRequestHandler.runComponent, returnung false, index out of bounds");
			retValue = false;
		}
		else
		{
			ComponentEntry nextEntry = this.m_componentEntries.get(index);
			if(null == nextEntry)
			{
				logDebug("Exited MessageRequestHandler.runComponent, returnung false, nextEntry NULL");
				retValue = false;
			}
			else
			{
				IComponent nextComponent = nextEntry.getComponent();
				if(null == nextComponent)
				{
					logDebug("Exited MessageRequestHandler.runComponent, returnung false, nextComponent NULL");
					retValue = false;
				}
				else
				{
					IComponentConfiguration config = nextEntry.getComponentConfiguration();
					
					IComponentToken runToken = createRunTokenForIndex(index, config, previousComponentOutput);
					if(runToken == IComponentToken.NOT_UNDERSTANDABLE_TOKEN)
					{
						logDebug("Exited MessageRequestHandler.runComponent, returnung false, runToken == NOT_UNDERSTANDABLE_TOKEN");
						retValue = false;
					}
					else
					{
						logDebug("About to initialize component index:" + index);
						
						// The component is recorded before initComponent so that resetHandler can
						// abort it while it initializes or runs. The field is cleared once
						// runComponent returns.
						this.m_runningComponent = nextComponent;
						nextComponent.initComponent(config);
						logDebug("Finished initialize component index:" + index);
						logDebug("About to run component index:" + index);
						nextComponent.runComponent(runToken);
						retValue = true;
						this.m_runningComponent = null;
						logDebug("Finished run component index:" + index);
						logDebug("Exited MessageRequestHandler.runComponent, returnung true");
						
					}					
				}				
			}			
		}
		
		return retValue;
	}
			
	protected int getComponentIndex(IComponent sourceComponent) {
		int retValue;
		
		// A null id also ends in NumberFormatException from Integer.parseInt, so it gives -1 as
		// well.
		String compId = sourceComponent.getComponentId();
		try
		{
			retValue = Integer.parseInt(compId);
		} catch (NumberFormatException e)
		{
			retValue = -1;
		}
		
		return retValue;
	}
	
	/**
	 * Finish callback implementation. Cleans up the run of the source component of the token.
	 *  
	 * This is the method meant to be called by default from a subclass implementation of
	 * IComponentCallback in a manner similar to:
	 * 
	 *     public void finishCallback(IComponentCallbackToken finishToken)
	 *     {
	 *         defaultFinishCallback(finishToken);
	 *     }
	 * 
	 * See the default implementation found in this class (this.DefaultCallbackObject)
	 * 
	 * @param finishToken the output from the last component that was run.
	 * 
	 * @see IComponentCallback
	 */
	public void defaultFinishCallback(IComponentCallbackToken finishToken)
	{
		//cleanup everything from the component
		IComponent component = finishToken.getSourceComponent();
		logDebug("About to cleanup component class:" + (null == component ? null : component.getClass().getName()));
		
		// A null source component is only logged, so no cleanup runs for that token.
		if(null == component)
		{
			logDebug("Unable to call cleanupComponentRun() on source component, source component is null");
		}
		else
		{
			component.cleanupComponentRun();
			logDebug("About to cleanup component class:" + component.getClass().getName());
		}
	
	}
	
	
	/**
	 * Returns the destinations the configuration holds for the callback token, or the
	 * default exit endpoint destinations if there are none.
	 * @param callbackToken
	 * @return the destination addresses
	 */
	protected IDestinationAddress [] getDestinationAddressesFor(IComponentCallbackToken callbackToken)
	{
		IDestinationAddress [] destinations;
		
		IFileServiceConfiguration config = this.getConfiguration();
		
		destinations = config.getDestinationsForToken(callbackToken);
		
		// Null and empty results both fall back to the default exit destinations, which are empty
		// unless a subclass overrides them.
		if(null == destinations)
		{
			destinations =
				getDefaultExitEndpointDestinations();
		}
		else
		{
			if(destinations.length <= 0)
			{
				destinations =
					getDefaultExitEndpointDestinations();
			}
		}
		
		return destinations;
		
	}
		
	/**
	 * Default implementation returns empty array, meaning that no destinations should
	 * be assumed if needed.
	 * 
	 * @return an empty array
	 */
	protected IDestinationAddress[] getDefaultExitEndpointDestinations() {
		return EMPTY_DESTINATIONS_ARRAY;
	}

	protected String getDefaultContentType() {
		return "text/plain";
	}
	
	protected void addComponent(IComponent component, IComponentConfiguration config)
	{
		this.m_componentEntries.add(new ComponentEntry(component, config));
	}
	
	public IFileServiceConfiguration getConfiguration()
	{
		return this.m_configuration;
	}
	
	public void setConfiguration(IFileServiceConfiguration configuration)
	{
		this.m_configuration = configuration;
	}
	
	public XQInitContext getContext()
	{		
		Object initialContext;
		
		// The service context takes precedence. The initial context is used only when there is
		// none, such as outside message processing.
		if(null == this.m_serviceContext) {
			initialContext = this.getInitialContext();
		}
		else
		{
			initialContext = m_serviceContext.getXQServiceContext();
		}
		
		return (XQInitContext)initialContext;
	}	
	
	public XQServiceContext getCurrentServiceContext()
	{
		return null==m_serviceContext ? null
				: m_serviceContext.getXQServiceContext();
	}
	
	public XQMessage getCurrentMessage()
	{
		XQEnvelope env = this.getCurrentEnvelope();
		
		return null == env ? null
				: env.getMessage();
	}
	
	protected IComponentListener getProcessMonitor()
	{
		if(null == this.m_processMonitor)
		{
			this.m_processMonitor = this.createDefaultProcessMonitor();
		}
		
		return this.m_processMonitor;
	}
	
	protected IComponentListener createDefaultProcessMonitor()
	{
		return new DefaultProcessMonitor(); 
	}
	
	public IComponentCallback getCallbackObject()
	{
		if(null == this.m_callbackObject)
		{
			this.m_callbackObject = this.createDefaultCallbackObject();
		}
		
		return this.m_callbackObject;
	}
	
	protected IComponentCallback createDefaultCallbackObject()
	{
		return new DefaultCallbackObject();
	}
	
	public void setCallbackObject(IComponentCallback callbackObject)
	{
		this.m_callbackObject = callbackObject;
	}
	
	public void setProcessMonitor(IComponentListener processMonitor)
	{
		this.m_processMonitor = processMonitor;
	}

	public XQInitContext getInitialContext()
	{
		return this.m_initialContext.getXQInitContext();
	}

	public void setInitialContext(SFCInitializationContext initialContext)
	{
		this.m_initialContext = initialContext;
	}

	public XQEnvelope getCurrentEnvelope()
	{
		return this.m_currentEnvelope;
	}

	protected void resetCurrentEnvelope()
	{
		m_currentEnvelope = null;
	}

	protected int getComponentCount() {
		int retValue;

		if(null == this.m_componentEntries)
		{
			retValue = 0;
		}
		else
		{
			retValue = m_componentEntries.size();
		}
		
		return retValue;
	}

	protected ComponentEntry getFirstComponent() {
		// This throws IndexOutOfBoundsException when no components are configured.
		return m_componentEntries.get(0);
	}

	/**
	 * Set header properties from the outgoing token into the message.
	 * @param dispatchToken
	 * @param message
	 */
	protected void setHeaderPropertiesFromToken(IDispatchableToken dispatchToken, XQMessage message)
	{
		Set<String> keySet = dispatchToken.getExistingPropertyKeys();
		logDebug("About to set header properties on message");
		if(null != keySet)
		{
			Iterator<String> keys = keySet.iterator();
			while(keys.hasNext())
			{
				String tmpKey = keys.next();
				Object tmpValue = dispatchToken.getTokenProperty(tmpKey);
				// Null property values are skipped. A header that cannot be set is logged and the
				// remaining keys are still applied.
				if(tmpValue != null)
				{
					logDebug("Property " + tmpKey + ", value: "+tmpValue.toString());
					try
					{
						message.setHeaderValue(tmpKey, tmpValue);
					} catch (XQMessageException e)
					{
						
						m_logger.error(e);
						
						logDebug("UNABLE TO SET HEADER: "+e.getMessage());
						
					}		
				}
				else
				{
					logDebug("Property " + tmpKey + ", value: NULL");
				}
			}
		}
		
		logDebug("Done to set header properties on message");
	}

	/**
	 * Default implementation does nothing.
	 */
	public void cleanupLastRun() {
	}	
	
	/**
	 * returns the component that is currently running, or null if none
	 * @return the running component
	 */
	public IComponent getRunningComponent() {
		return this.m_runningComponent;
	}
	
	public XQQualityofService getQoS()
	{
		// A null QoS, for example after setQoS(null), is replaced with AT_LEAST_ONCE when read.
		if(null == this.m_QoS)
		{
			this.m_QoS = com.bradetec.xq.XQQualityofService.AT_LEAST_ONCE;
		}
		
		return m_QoS;
	}

	public void setQoS(XQQualityofService qoS)
	{
		m_QoS = qoS;
	}

	protected boolean isMsgToRetain() {
		return m_isMsgToRetain;
	}
	
	
	public void setIsMsgToRetain( boolean isMsgToRetain ) {
		this.m_isMsgToRetain = isMsgToRetain;
	}
	
    public String getStatusMessage()
    {
        return m_service_status_msg;
    }

    public void setStatusMessage( String statusMsg )
    {
    	// A null status message is ignored and the previous text is kept.
    	if(statusMsg != null){
    		m_service_status_msg = statusMsg;
    	}
    }

    /**
     * Provide an index string for requested
     * message part to retrieve from the XQMessage object
     * @param msgPartIndex
     */
	public void setMsgPartIndex(String msgPartIndex) {
		// Null or blank values are ignored and keep the previous index, so once set the index
		// cannot be cleared back to "use the first part".
		if((null != msgPartIndex) && (!"".equals(msgPartIndex.trim()))){
			this.m_msgPartIndex=msgPartIndex;
		}
		
	}
	

	/**
	 * This method will set part to message based on the content id or index
	 * set through {@link #setMsgPartIndex(String)}
	 * 
	 * If the index is not set then part is simply added to XQMessage.
	 * 
	 * @param msg XQMessage the part is added to.
	 * @param part XQPart to add.
	 * @throws FileServicesException if not able to add part to XQMessage.
	 * @see XQMessage#addPartAt(XQPart, int)
	 * @see XQMessage#addPart(XQPart)
	 * @see XQMessage
	 */
	public void setPartInMessage(XQMessage msg, XQPart part) throws FileServicesException {
		
		try {
			if((null == m_msgPartIndex) || ("".equals(m_msgPartIndex.trim()))){
				
				msg.addPart(part);
				
			}else{
				
				// A numeric index inserts at that position, so "2" calls addPartAt(part, 2). Any
				// other value becomes the part's content id and the part is appended, so "body"
				// sets content id "body".
				try{
					msg.addPartAt(part,Integer.parseInt(m_msgPartIndex));
				} catch(NumberFormatException nfe){
					part.setContentId(m_msgPartIndex);
					msg.addPart(part);
				}
				
			}
			
		} catch (XQMessageException e) {
			throw new FileServicesException("Cannot set or add a part to message. Requested message part content id or index is '"+m_msgPartIndex+"'."
					+" Cause "+e.getMessage(),e);
		}
			
	}



	/**
	 * This method will extract part from message based on the content id or index
	 * set through {@link #setMsgPartIndex(String)}. If the index is not set
	 * then first part is extracted.
	 * 
	 * @param msg XQMessage to retrieve the part from.
	 * @throws FileServicesException if not able to get the part or extract part from XQMessage.
	 * @see XQMessage#getPart(int)
	 * @see XQMessage#getPart(String)
	 * @see XQMessage
	 */
	public XQPart getPartFromMsg(XQMessage msg) throws FileServicesException {
		XQPart part= null;
		try {
			if((null == m_msgPartIndex) || ("".equals(m_msgPartIndex.trim()))){
				// With no index set, the first part is used.
				part=msg.getPart(0);
			}else{
				// A numeric index reads by position, so "0" reads the first part. Any other value
				// reads by content id.
				try{
					part=msg.getPart(Integer.parseInt(m_msgPartIndex));
				} catch(NumberFormatException nfe){
					part=msg.getPart(m_msgPartIndex);
				}
			}
		} catch (XQMessageException e) {
			throw new FileServicesException("Unable to retrieve message part. . Requested message part content id or index is '"+m_msgPartIndex+"'."
					+" Cause "+e.getMessage(),e);
		}
		return part;
		
	}

	/**
	 * Default implementation, does nothing.
	 * 
	 * @param componentIndex
	 * @param componentConfiguration
	 */
	protected void performAdditionalComponentConfigInitialization(int componentIndex, IComponentConfiguration componentConfiguration) {
		
	}

	/**
	 * Convenience method to handle the common scenario whereby the callbackToken
	 * also implements IDispatchableToken or can be adapted to it.
	 * 
	 * @param callbackToken
	 * @return a dispatchable token when it could be determined
	 */
	protected IDispatchableToken getDispatchableToken(IComponentCallbackToken callbackToken) {
		IDispatchableToken dispatchToken = null;
		// A token that implements IDispatchableToken is used directly. Otherwise an adaptable
		// token is asked for an adapter. The result is null if neither yields one.
		if(callbackToken instanceof IDispatchableToken)
		{
			dispatchToken = (IDispatchableToken)callbackToken;
		}
		else if(callbackToken instanceof IAdaptableClass)
		{
			Object obj = ((IAdaptableClass)callbackToken).getAdapter(IDispatchableToken.class);
			if(obj instanceof IDispatchableToken)
			{
				dispatchToken = (IDispatchableToken)obj;
			}
		}
		return dispatchToken;
	}
	
}
