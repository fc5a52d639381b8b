package com.bradetec.esb.service.files.drop;

import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IFileDropServiceConfiguration;
import com.bradetec.esb.service.files.components.ComponentNotificationEvent;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.drop.IDropComponent;
import com.bradetec.esb.service.files.components.drop.IFileDropComponentConfiguration;
import com.bradetec.esb.service.files.components.drop.impl.DefaultFileDropComponent;
import com.bradetec.esb.service.files.components.impl.SimpleDispatchableToken;
import com.bradetec.esb.service.files.impl.MessageRequestHandler;
import com.bradetec.esb.service.util.ServicesUtil;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQPart;

import java.io.File;
import java.io.IOException;

/**
 * This is the core single threaded processor of the file drop service.
 *
 */

public class DropServiceMessageRequestHandler extends MessageRequestHandler  {
	
	private static final String DEFAULT_GENERATED_FILENAME = "droppedFile.dropped"; 
    private String m_locationOverride;
    
    private SFCMetric m_fileDropCount;
	private SFCMetric m_failedFileDropCount;
    
	protected void construct() {
	    super.construct(); 
	    m_locationOverride = null;
	} 
	
    
	/**
	 * Creates the default token to send to the first component in the 
	 * chain of event invocation for the first pass invocation, ie
	 * processCurrentMessage() invocation.
	 * @see MessageRequestHandler#createDefaultFirstRunToken()
	 */
	protected IComponentToken createDefaultFirstRunToken() {
		SimpleDispatchableToken retValue = null;
		XQMessage msg = getCurrentMessage();
		
		//Potentially retrieve and set the read mode for the message
		String readMode = getContext().getParameters().getParameter("SonicESB_ReadMode", 1);
		
		XQPart prt = getPartFromMsg(msg);
		String contentType = prt.getContentType();
		Object contents = prt.getContent();

		retValue = new SimpleDispatchableToken();
		if(null != readMode) {
			retValue.setProperty("SonicESB_ReadMode", readMode);
		}
		retValue.setContent(contents);
		retValue.setContentType(contentType);

		return retValue;
	}
	
	
	
	/**
	 * When the drop service is executing the final component in the sequence of invocation will be the 
	 * fileDrop component, and this will always produce the status notification event for asynchronous
	 * return of data to the requestor.
	 * 
	 * <p>For sequential chaining which includes a non drop component, the invocations will be synchronous
	 * as the notification event is being used to trigger the next component which needs the response
	 * data returned from the previous component.</p>
	 * @see MessageRequestHandler#processCallbackFromLastComponentInSequence(IComponentCallbackToken)
	 */
	protected boolean processCallbackFromLastComponentInSequence(IComponentCallbackToken dispatchToken) {
		return true;
	}

	/**
	 * Makes any necessary adjustments for the drop configuration, inspects the header tokens
	 * for supplied values to use (such as filename and drop directory location) and applies them. 
	 * 
	 * @see MessageRequestHandler#performAdditionalComponentConfigInitialization(int, IComponentConfiguration)
	 */
	protected void performAdditionalComponentConfigInitialization(int componentIndex, IComponentConfiguration componentConfiguration) { 
		if (!(componentConfiguration instanceof IFileDropComponentConfiguration) ) {
			this.logDebug("Unexpected component configuration instance");
			this.logDebug("Exiting DropServiceMessageRequestHandler.performAdditionalComponentConfigInitialization(int componentIndex, IComponentConfiguration componentConfiguration)");
			return;
		}
		
		IFileDropServiceConfiguration serviceConfig = (IFileDropServiceConfiguration) getConfiguration();
		
		String filename = getFilenameFromConfig(serviceConfig);
		String dir = getDirectoryNameFromConfig(serviceConfig);
		
		//source could be from header
		IFileDropComponentConfiguration config = (IFileDropComponentConfiguration) componentConfiguration;
		config.setFilename(filename);
		config.setDropDirectory(dir);
		
		config.setDropMode(serviceConfig.getDropMode());
		config.setCharset(serviceConfig.getCharset());
		
        String tmpLocation = getLocationOverride();
        if(null != tmpLocation && !"".equals(tmpLocation.trim())) {
        	config.setDropDirectory(tmpLocation);
        	dir = tmpLocation;
        }
        
        if(serviceConfig.getFilenameMode() == IFileDropServiceConfiguration.FILENAME_MODE_FROM_HEADER) {
        	ensureFileWithinDirectory(filename, dir);
        }
          
	}

	private void ensureFileWithinDirectory(String filename, String directory) {
		if(null == filename) {
			return;
		}
		try {
			File base = new File(null == directory ? "" : directory).getCanonicalFile();
			String basePath = base.getPath();
			if(!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(base, filename).getCanonicalPath();
			if(new File(filename).isAbsolute() || !targetPath.startsWith(basePath)) {
				throw new FileServicesException("Filename \"" + filename + 
					"\" from header resolves outside of the drop directory");
			}
		} catch (IOException e) {
			throw new FileServicesException("Unable to resolve filename \"" + filename + "\" in the drop directory");
		}
	}


	private String getDirectoryNameFromConfig(IFileDropServiceConfiguration serviceConfig) {
		int type = serviceConfig.getDirectoryNameMode();
		
		String retValue = serviceConfig.getDirectoryName();
		switch (type) {
			case IFileDropServiceConfiguration.DIR_MODE_FIXED : 
				retValue = serviceConfig.getDirectoryName();
				break;
			case IFileDropServiceConfiguration.DIR_MODE_FROM_HEADER : 
				retValue = getHeaderProperty(serviceConfig.getDirectoryName());
				if(null == retValue) {
					FileServicesException e = new FileServicesException("Header property \"" + 
						serviceConfig.getDirectoryName() + "\" to use as dropped directory was not found");
					throw e;
				}
				break;
			default: 
				retValue = serviceConfig.getDirectoryName();
		}
		
		return retValue;
	}


	private String getFilenameFromConfig(IFileDropServiceConfiguration serviceConfig) {
		String retValue = serviceConfig.getFilename();
		
		int type = serviceConfig.getFilenameMode();
		
		switch (type) {
			case IFileDropServiceConfiguration.FILENAME_MODE_FIXED : 
				retValue = serviceConfig.getFilename();
				break;
			case IFileDropServiceConfiguration.FILENAME_MODE_FROM_HEADER : 
				retValue = getHeaderProperty(serviceConfig.getFilename());
				if(null == retValue) {
					retValue = "propNotFound_" + serviceConfig.getFilename() + "_" +
						ServicesUtil.getDefault().getNowStringTimestamp() + ".dropped";
				}
				break;					      
			case IFileDropServiceConfiguration.FILENAME_MODE_GENERATE : 
				retValue = generateNameFromPatternWithTimestamp(serviceConfig.getFilename());
				break;
			default: 
				retValue = serviceConfig.getFilename();
		}
		return retValue;
	}


	private String getHeaderProperty(String filename) {
		String retValue = null;
		try {
			retValue = getCurrentMessage().getStringHeader(filename);
		} catch (XQMessageException e) {
			m_logger.error(e);
		}
        
		return retValue;
	}
	
	

	private String generateNameFromPatternWithTimestamp(String filename) {
		String pattern = filename;
		if(null == pattern) {
			pattern = DEFAULT_GENERATED_FILENAME;
		} else if("".equals(pattern.trim())) {
			pattern = DEFAULT_GENERATED_FILENAME;
		}
		
		String retValue = null;
		int lastDot = pattern.lastIndexOf(".");
		//get the timestamp and insert before last extension
		if(lastDot >= 0) {
			retValue = pattern.substring(0, lastDot) + "_" + getCurrentTimestamp() + pattern.substring(lastDot, pattern.length());
		} else {
			retValue = pattern + "_" + getCurrentTimestamp();
		}
	
		return retValue;
	}

	private String getCurrentTimestamp() {
		return ServicesUtil.getDefault().getNowStringTimestamp();
	}

 
	/**
     * Gets the locationOverride.
     * @return Returns a String
     */
    public final String getLocationOverride()
    {
        return m_locationOverride;
    }
    /**
     * Sets the locationOverride.
     * @param locationOverride The locationOverride to set
     */
    public final void setLocationOverride(String locationOverride)
    {
        m_locationOverride = locationOverride;
    }
    
    /**
	 * @see IMessageRequestHandler#dispatchStatusEvent(ComponentNotificationEvent)
	 */
	public boolean dispatchStatusEvent(ComponentNotificationEvent notificationEvent)
	{
		XQMessageFactory messageFactory = getContext().getMessageFactory();
		XQMessage dispatchMsg = messageFactory.createMessage();
		
		//We need to look at whether we should actually retain the envelope
		//or whether the message status be on a new message in which the contents of the new
		//message need to go into the outbox.
		//If we're not retaining the message we'll send the dispatch message to the outbox also.
		XQMessage outboxMsg = (XQMessage)getCurrentEnvelope().getMessage().clone();
		
		String content = notificationEvent.getXmlNotification();
		
		try
		{
			logDebug("About to create and add part to message");
			XQPart part = dispatchMsg.createPart(content, "text/xml"); 
			part.setContentId(getStatusMessage());
			dispatchMsg.addPart(part);
			if(isMsgToRetain()) {
				outboxMsg.addPart((XQPart)part.clone());
			}
			logDebug("Added part to message, about to set message to envelope");
			logDebug("Finished setting message to envelope");
		}
		catch (XQMessageException e)
		{
			logDebug("Exception XQMessageException occurred: " + e.getMessage());
			m_logger.error(e);
			return false;
		}
		

    	if(!isMsgToRetain()) {
			outboxMsg = (XQMessage)dispatchMsg.clone();
		}
		
    	getStatusDestinations();
    	
		boolean isStatusDestinationsEmpty = isStatusDestinationsEmpty();
		
		return dispatchMessages(outboxMsg, dispatchMsg, getStatusDestinations(), isStatusDestinationsEmpty);
	
	}
    

	public void setMetrics(SFCMetric fileDropCount, SFCMetric failedFileDropCount)
	{
		m_fileDropCount = fileDropCount;
		m_failedFileDropCount = failedFileDropCount;
	}

	protected void setMetricsInComponents(IComponent component)
	{
		if(component instanceof IDropComponent) {
			DefaultFileDropComponent dropComponent = (DefaultFileDropComponent)component;
			dropComponent.setMetrics(m_fileDropCount, m_failedFileDropCount);
		}		
	}
}
