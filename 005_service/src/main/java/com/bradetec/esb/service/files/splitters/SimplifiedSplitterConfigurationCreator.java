/*
 * Parses a splitterRequest XML configuration into a SplitterServiceConfiguration. The splitter
 * settings are read straight from the child elements of the parent element, through a public
 * static method that the pickup configuration creator also calls for its recordSplitting element.
 * Only a single splitter component, at index 0, is supported.
 */
package com.bradetec.esb.service.files.splitters;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.impl.SimplifiedFileServiceConfigurationCreator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimplifiedSplitterConfigurationCreator extends SimplifiedFileServiceConfigurationCreator
{
	public static final String TAG_SPLITTER_REQUEST  = "splitterRequest";
	public static final String TAG_SPLITTER_CONFIGURATION  = "recordSplitting";
	public static final String TAG_RECORDS_PER_MESSAGE  = "recordsPerMessage";
	public static final String TAG_SEND_HEADER = "sendHeader";
	public static final String TAG_SEND_TRAILER  = "sendTrailer";
	public static final String TAG_WRAP_IN_XML  = "wrapInXML";
	public static final String TAG_INCLUDE_IN_MESSAGES  = "includeInMessages";
	
	/**
	 * Only index 0 can be supported, and only when the element is named splitter; a negative index
	 * throws FileServicesException.
	 */
	protected boolean supportsComponent(Element componentElement, int index)
	{
		if(index < 0)
			throw new FileServicesException("Invalid component index received (negative) in SimplifiedSplitterConfigurationCreator.supportsComponent(Element componentElement, int index) ");
			
		if(index != 0)
			return false;
		
		String name = componentElement.getNodeName();
		return "splitter".equals(name);
			
	}
	protected String getRootConfigurationTagName()
	{
		return TAG_SPLITTER_REQUEST;
	}
	protected IFileServiceConfiguration createConfigurationInstance()
	{
		return new SplitterServiceConfiguration();
	}
	protected void processTypeConfigurationElements(Element parentElement)
	{
		// The cast requires the working configuration to implement
		// ISplitterServiceConfigurationBase, which holds for the instance built by
		// createConfigurationInstance.
		ISplitterServiceConfigurationBase sConfig = (ISplitterServiceConfigurationBase)workingConfig;
		processSplitterServiceConfiguration(parentElement, sConfig);
	}
	/**
	 * Scans only the direct children of parentElement, not deeper descendants, and changes only
	 * the settings whose tags appear, so missing tags keep their current values. When a tag occurs
	 * more than once the last one wins, and elements with other names are skipped. Each value is
	 * the node value of the element's first child, so an empty element gives null.
	 */
	public static void processSplitterServiceConfiguration(Element parentElement, ISplitterServiceConfigurationBase sConfig)
	{
		Node currentNode = parentElement.getFirstChild();
		String stringValue = null;
		int intValue = 0;
		while(null != currentNode)
		{
			if(currentNode instanceof Element && currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if(TAG_RECORDS_PER_MESSAGE.equals(currentNode.getNodeName()))
				{
					stringValue = (null == currentNode.getFirstChild()) ? null : currentNode.getFirstChild().getNodeValue();
					try
					{
						// parseInt does not trim, so a value such as " 5 " fails just like "ten"
						// or an empty element; "10" sets 10 records.
						intValue = Integer.parseInt(stringValue);
						sConfig.setRecords(intValue);
					}
					catch(NumberFormatException nfX)
					{
						// invalid values are ignored; the current record count is kept
					}
				}
				else if(TAG_SEND_HEADER.equals(currentNode.getNodeName()))
				{
					stringValue = (null == currentNode.getFirstChild()) ? null : currentNode.getFirstChild().getNodeValue();
					// Anything except a case-insensitive "true", including null from an empty
					// element, sets the flag to false.
					if("true".equalsIgnoreCase(stringValue))
						sConfig.setHeaderSent(true);
					else
						sConfig.setHeaderSent(false);
									//handle optional 'includeInMessages' attribute, if exists value
					if(((Element)currentNode).hasAttribute(TAG_INCLUDE_IN_MESSAGES))
					{
						// The attribute is trimmed and changes the setting only when it is "true"
						// or "false" in any case; any other value leaves the current setting.
						String tmpStr = ((Element)currentNode).getAttribute(TAG_INCLUDE_IN_MESSAGES).trim();
						if("true".equalsIgnoreCase(tmpStr))
							sConfig.setIncludeHeaderInMessages(true);
						else if("false".equalsIgnoreCase(tmpStr))
							sConfig.setIncludeHeaderInMessages(false);
					}
				}
				else if(TAG_SEND_TRAILER.equals(currentNode.getNodeName()))
				{
					stringValue = (null == currentNode.getFirstChild()) ? null : currentNode.getFirstChild().getNodeValue();
					if("true".equalsIgnoreCase(stringValue))
						sConfig.setTrailerSent(true);
					else
						sConfig.setTrailerSent(false);
				}
				else if(TAG_WRAP_IN_XML.equals(currentNode.getNodeName()))
				{
					stringValue = (null == currentNode.getFirstChild()) ? null : currentNode.getFirstChild().getNodeValue();
					if("true".equalsIgnoreCase(stringValue))
						sConfig.setWrapInXML(true);
					else
						sConfig.setWrapInXML(false);
				}
			}
			currentNode = currentNode.getNextSibling();
		}
	}
	protected String getParserType()
	{
		return "splitter";
	}

}
