/*
 * Holds a pickup-service configuration: the base file-service settings plus an optional splitter
 * configuration. copyValuesInto copies the base values and then gives the target its own splitter
 * object. A null splitter stays null, a SplitterServiceConfigForPickup is copied with getCopy, and
 * any other implementation is rebuilt field by field as a SplitterServiceConfigForPickup.
 * createInstance builds a new object of the runtime class by reflection, so the copy target has
 * the caller's concrete type.
 */
package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.files.IFilePickupServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.impl.FileServiceConfiguration;

public class FilePickupServiceConfiguration extends FileServiceConfiguration implements IFilePickupServiceConfiguration {

	/**
	 * Null means no splitter is configured, which is also the value construct sets.
	 */
	protected ISplitterServiceConfigurationBase m_splitterServiceConfig;

	public FilePickupServiceConfiguration()
	{
		super();
	}
	
	protected void construct()
	{
		super.construct();
		setSplitterServiceConfiguration(null);		
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.impl.FileServiceConfiguration#copyValuesInto(com.bradetec.esb.service.files.impl.FileServiceConfiguration)
	 */
	protected void copyValuesInto(FileServiceConfiguration retValue) {
		super.copyValuesInto(retValue);

		// A target that is not a pickup configuration receives only the base values.
		if ( retValue instanceof IFilePickupServiceConfiguration )
		{
			IFilePickupServiceConfiguration pConfig = (IFilePickupServiceConfiguration)retValue;
			
			ISplitterServiceConfigurationBase sConfig = this.getSplitterServiceConfiguration();
			
			if (null == sConfig )
			{
				pConfig.setSplitterServiceConfiguration(null);			
			}
			else if ( sConfig instanceof SplitterServiceConfigForPickup )
			{
				pConfig.setSplitterServiceConfiguration( ((SplitterServiceConfigForPickup)sConfig).getCopy());
			}
			else
			{
				// A splitter of another type is rebuilt from five settings: the header flag,
				// records, the trailer flag, XML wrapping and header inclusion.
				SplitterServiceConfigForPickup newConfig = new SplitterServiceConfigForPickup();
				
				newConfig.setHeaderSent(sConfig.sendHeader());
				newConfig.setRecords(sConfig.getRecords());
				newConfig.setTrailerSent(sConfig.sendTrailer());
				newConfig.setWrapInXML(sConfig.wrapInXML());
				newConfig.setIncludeHeaderInMessages(sConfig.getIncludeHeaderInMessages());
			
				pConfig.setSplitterServiceConfiguration( newConfig );
			}
			
						
		}		
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.files.impl.FileServiceConfiguration#createInstance()
	 */
	public IFileServiceConfiguration createInstance() {
		IFileServiceConfiguration retValue;
		// need to create an instance of the same type as this one...
		try {
			// This needs an accessible no-argument constructor on the runtime class; if reflection
			// fails, the error is logged and a plain FilePickupServiceConfiguration is returned,
			// so the subclass type is lost.
			retValue = (IFileServiceConfiguration)getClass().newInstance();
		} 
		catch (InstantiationException e) {
			m_logger.error(e);
			retValue = new FilePickupServiceConfiguration();
		}
		catch (IllegalAccessException e) {
			m_logger.error(e);
			retValue = new FilePickupServiceConfiguration();
		}
		
		return retValue;
	}
	
	public ISplitterServiceConfigurationBase getSplitterServiceConfiguration() {
		return m_splitterServiceConfig;
	}

	public void setSplitterServiceConfiguration(
			ISplitterServiceConfigurationBase splitterServiceConfig) {
		m_splitterServiceConfig = splitterServiceConfig;
	}
}
