package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;

/**
 * This class is a simple option container for storing configuration information 
 * specific to the splitter functionality for the pickup service, so that
 * it doesn't have to pick up all the context specific methods and members of the
 * full-featured configuration, and still provide the basic capabilities
 *  required for the splitter component runner.
 * */
public final class SplitterServiceConfigForPickup implements ISplitterServiceConfigurationBase
{
	/**
	 * Set from "recordsPerMessage"; defaults to 1.
	 */
	protected int records;
	protected boolean sendHeader;
	protected boolean sendTrailer;
	protected boolean wrapInXML;
	protected boolean includeHeaderInRecords;
	
	
	public SplitterServiceConfigForPickup()
	{
		super();
		
		// Defaults: one record per message, and no header, trailer, XML wrapping or header inside
		// messages.
		construct();
		
	}

	protected void construct()
	{
		setRecords(1);
		setHeaderSent(false);
		setTrailerSent(false);
		setWrapInXML(false);
		setIncludeHeaderInMessages(false);
	}
	public void setHeaderSent(boolean sendHeader)
	{
		this.sendHeader = sendHeader;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#getRecords()
 */
	public int getRecords()
	{
		return records;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#setRecords(int)
 */
	public void setRecords(int records)
	{
		this.records = records;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#setTrailerSent(boolean)
 */
	public void setTrailerSent(boolean sendTrailer)
	{
		this.sendTrailer = sendTrailer;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#setWrapInXML(boolean)
 */
	public void setWrapInXML(boolean wrapInXML)
	{
		this.wrapInXML = wrapInXML;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#sendHeader()
 */
	public boolean sendHeader()
	{
		return sendHeader;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#sendTrailer()
 */
	public boolean sendTrailer()
	{
		return sendTrailer;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#wrapInXML()
 */
	public boolean wrapInXML()
	{
		return wrapInXML;
	}
	
	/**
	 * Copies all five settings into a new instance, so the copy can be changed without affecting
	 * this one.
	 */
	public  SplitterServiceConfigForPickup getCopy()
	{
		SplitterServiceConfigForPickup sConfig = createInstance();
		
		sConfig.setHeaderSent(sendHeader());
		sConfig.setRecords(getRecords());
		sConfig.setTrailerSent(sendTrailer());
		sConfig.setWrapInXML(wrapInXML());
		sConfig.setIncludeHeaderInMessages(getIncludeHeaderInMessages());
		
		return sConfig;
	}
	
	
	/**
	 * The class is final, so getClass() is always this class. Both the reflective path and the
	 * fallback return a SplitterServiceConfigForPickup.
	 */
	protected SplitterServiceConfigForPickup createInstance()
	{
		SplitterServiceConfigForPickup retValue = null;
		
		try
		{
			retValue = (SplitterServiceConfigForPickup)getClass().newInstance();
		}
		catch(InstantiationException insXpt)
		{
			retValue = new SplitterServiceConfigForPickup();
		}
		catch(IllegalAccessException illXpt)
		{
			retValue = new SplitterServiceConfigForPickup();
		}
		
		return retValue;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#setIncludeHeaderInMessages(boolean)
 */
	public void setIncludeHeaderInMessages(boolean includeHeaderInMessages)
	{
		// The field and accessor names differ, but both refer to the same flag.
		includeHeaderInRecords = includeHeaderInMessages;
	}
/* (non-Javadoc)
 * @see com.bradetec.esb.service.files.ISplitterServiceConfigurationBase#getIncludeHeaderInMessages()
 */
	public boolean getIncludeHeaderInMessages()
	{
		return includeHeaderInRecords;
	}
}
