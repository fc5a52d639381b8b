/*
 * Holds a splitter service configuration: the records count plus flags for sending the header and
 * trailer, wrapping in XML and including the header in each message, on top of the general file
 * service settings. Copies are made through createInstance and copyValuesInto, which carries the
 * splitter fields into any target that implements ISplitterServiceConfigurationBase. Header,
 * trailer and XML wrapping are reset to false in construct, together with an empty request string.
 */
package com.bradetec.esb.service.files.splitters;

import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.impl.FileServiceConfiguration;

public class SplitterServiceConfiguration extends FileServiceConfiguration implements ISplitterServiceConfiguration, ISplitterServiceConfigurationBase
{
	protected int records;
	protected boolean sendHeader;
	protected boolean sendTrailer;
	protected boolean wrapInXML;
	protected boolean includeHeaderInRecords;
	
	
	public SplitterServiceConfiguration()
	{
		super();
	}
	/**
	 * The request string is set after super() returns, so it replaces any value set while the
	 * superclass was being built.
	 */
	public SplitterServiceConfiguration(String requestString)
	{
		super();
		setRequestString(requestString);
	}
	/**
	 * Records and includeHeaderInRecords are not touched here, so on a new object they keep the
	 * int and boolean defaults, 0 and false.
	 */
	protected void construct()
	{
		super.construct();
		setRequestString("");
		setHeaderSent(false);
		setTrailerSent(false);
		setWrapInXML(false);
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#getRecords()
 */
	public int getRecords()
	{
		return records;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#setRecords(int)
 */
	public void setRecords(int records)
	{
		this.records = records;
	}
/**
 * @see com.bradetec.esb.service.files.impl.FileServiceConfiguration#copyValuesInto(com.bradetec.esb.service.files.impl.FileServiceConfiguration)
 */
	protected void copyValuesInto(FileServiceConfiguration retValue)
	{
		// The general settings are copied first; the splitter fields are copied only into targets
		// that implement ISplitterServiceConfigurationBase, and other targets receive just the
		// general ones.
		super.copyValuesInto(retValue);
		if(retValue instanceof ISplitterServiceConfigurationBase)
		{
			ISplitterServiceConfigurationBase sConfig = (ISplitterServiceConfigurationBase)retValue;
			sConfig.setHeaderSent(sendHeader());
			sConfig.setRecords(getRecords());
			sConfig.setTrailerSent(sendTrailer());
			sConfig.setWrapInXML(wrapInXML());
			sConfig.setIncludeHeaderInMessages(getIncludeHeaderInMessages());
		}
	}
/**
 * @see com.bradetec.esb.service.files.IFileServiceConfiguration#createInstance()
 */
	public IFileServiceConfiguration createInstance()
	{
		// Reflection creates an instance of the runtime class, so a subclass is copied as that
		// subclass. If the class cannot be instantiated or its no-argument constructor is not
		// accessible, a plain SplitterServiceConfiguration is returned instead.
		IFileServiceConfiguration retValue = null;
		
		try
		{
			retValue = (IFileServiceConfiguration)getClass().newInstance();
		}
		catch(InstantiationException insXpt)
		{
			retValue = new SplitterServiceConfiguration();
		}
		catch(IllegalAccessException illXpt)
		{
			retValue = new SplitterServiceConfiguration();
		}
		
		return retValue;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#sendHeader()
	 */
	public boolean sendHeader()
	{
		return sendHeader;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#setHeaderSent(boolean)
	 */
	public void setHeaderSent(boolean sendHeader)
	{
		this.sendHeader = sendHeader;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#sendTrailer()
	 */
	public boolean sendTrailer()
	{
		return sendTrailer;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#setTrailerSent(boolean)
	 */
	public void setTrailerSent(boolean sendTrailer)
	{
		this.sendTrailer = sendTrailer;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#wrapInXML()
	 */
	public boolean wrapInXML()
	{
		return wrapInXML;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#setWrapInXML(boolean)
	 */
	public void setWrapInXML(boolean wrapInXML)
	{
		this.wrapInXML = wrapInXML;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#setIncludeHeaderInMessages(boolean)
	 */
	public void setIncludeHeaderInMessages(boolean includeHeaderInMessages)
	{
		includeHeaderInRecords = includeHeaderInMessages;
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.ISplitterServiceConfiguration#getIncludeHeaderInMessages()
	 */
	public boolean getIncludeHeaderInMessages()
	{
		return includeHeaderInRecords;
	}
}
