/*
 * Splitter file service that builds its request handler, default configuration creator and
 * configuration check. Each new handler gets the service's retain-message setting and a status
 * message made of the display name plus " Response". A configuration is accepted only when it is
 * non-null and implements ISplitterServiceConfiguration, and each rejection is logged with its
 * reason.
 */
package com.bradetec.esb.service.files.splitters;

import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfigurationCreator;
import com.bradetec.esb.service.files.ISplitterServiceConfiguration;
import com.bradetec.esb.service.files.impl.AbstractFileService;
import com.bradetec.esb.service.files.impl.IMessageRequestHandler;

public final class FileSplitterService extends AbstractFileService
{
	/**
	 * Element names used when split output is wrapped in XML.
	 */
	public static final String WRAP_XML_ROOT = "splitSegment";
	public static final String WRAP_XML_HEADER = "header";
	public static final String WRAP_XML_TRAILER = "trailer";
	public static final String WRAP_XML_RECORD = "record";

	
	protected IMessageRequestHandler createMessageHandler()
	{
		SplitterServiceMessageRequestHandler retValue = new SplitterServiceMessageRequestHandler();
		retValue.setIsMsgToRetain(getRetainMessage());
		retValue.setStatusMessage(getDisplayName() + " Response");
		return retValue;
	}	
	protected IFileServiceConfigurationCreator createDefaultServiceConfigurationCreator()
	{
		return new SimplifiedSplitterConfigurationCreator();
	}
	/**
	 * Returns true only for a non-null ISplitterServiceConfiguration; null and wrong types both
	 * return false, and only the wrong-type message includes the class name.
	 */
	protected boolean isValidConfiguration(IFileServiceConfiguration config)
	{
		boolean retValue = false;
		
		if(config == null)
			logger.error("Configuration not specified.  Please ensure you've pointed to a valid configuration source");
		else if(!(config instanceof ISplitterServiceConfiguration))
			logger.error("SplitterServiceShell.isValidConfiguration(...) : Invalid initialization configuration type: "+config.getClass().getName());
		else
			retValue = true;
			
		return retValue;
	}
	
}
