/*
 * Builds a file pickup service configuration from an XML element whose root tag is
 * filePickupRequest. It accepts a filePickup component at index 0 and an optional splitter
 * component at index 1. Any recordSplitting child element is parsed into a splitter configuration
 * attached to the pickup configuration, using the same static parser as the splitter service.
 */
package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IFilePickupServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.impl.SimplifiedFileServiceConfigurationCreator;
import com.bradetec.esb.service.files.splitters.SimplifiedSplitterConfigurationCreator;

import org.w3c.dom.Element;

public class SimplifiedFilePickupConfigurationCreator extends SimplifiedFileServiceConfigurationCreator
{
	public static final String TAG_FILE_PICKUP_REQUEST  = "filePickupRequest";
	public static final String TAG_SPLITTER_CONFIGURATION  = "recordSplitting";

	/**
	 * Index 0 must be a filePickup element and index 1 a splitter element, while any higher index
	 * is reported as unsupported; a negative index throws FileServicesException instead of
	 * returning false.
	 */
	protected boolean supportsComponent(Element componentElement, int index)
	{
		if(index < 0)
			throw new FileServicesException("Invalid component index received (negative) in SimplifiedFilePickupConfigurationCreator.supportsComponent(Element componentElement, int index) ");
			
		
		String name = componentElement.getNodeName();
		boolean retValue = false;
		
		switch(index)
		{
		case 0: retValue =  "filePickup".equals(name); break;
		case 1: retValue =  "splitter".equals(name); break;
		}
		
		return retValue;
			
	}
	protected String getRootConfigurationTagName()
	{
		return TAG_FILE_PICKUP_REQUEST;
	}
	protected IFileServiceConfiguration createConfigurationInstance()
	{
		return new FilePickupServiceConfiguration();
	}
	protected void processTypeConfigurationElements(Element parentElement)
	{
		ChildrenElementsProcessor processor = new ChildrenElementsProcessor(parentElement)
		{
			protected void processChildElement(Element element, String elementName)
			{
				if(TAG_SPLITTER_CONFIGURATION.equals(elementName))
				{
					// The cast requires the working configuration to implement
					// IFilePickupServiceConfiguration; any other type throws ClassCastException.
					IFilePickupServiceConfiguration pConfig = (IFilePickupServiceConfiguration)workingConfig;
					ISplitterServiceConfigurationBase sConfig  = pConfig.getSplitterServiceConfiguration();
					
					// The splitter configuration is created only on first use, so several
					// recordSplitting elements fill the same object and a later value overwrites
					// an earlier one.
					if(null == sConfig)
					{
						sConfig = new SplitterServiceConfigForPickup();
						pConfig.setSplitterServiceConfiguration(sConfig);
					}
					SimplifiedSplitterConfigurationCreator.processSplitterServiceConfiguration(element, sConfig);
					
				}
			}
		};
		
		processor.processChildren();
	}
	protected String getDefaultComponentId()
	{
		return "DEFAULT_PICKUP";
	}

	protected String getParserType()
	{
		return "pickup";
	}
}
