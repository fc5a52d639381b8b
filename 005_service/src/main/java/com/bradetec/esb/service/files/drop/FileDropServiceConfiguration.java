/*
 * Holds the settings one drop service instance works with: filename, drop directory, how each is
 * obtained, drop mode and charset. The mode setters accept only the constants they list and throw
 * FileServicesException otherwise, so a stored mode is always one of those values. construct
 * resets every field to its default, while copyValuesInto and createInstance together let a
 * configuration be duplicated as its own runtime class.
 */
package com.bradetec.esb.service.files.drop;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IFileDropServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.impl.FileServiceConfiguration;

/**
 * Configuration data structure holding configuration fileDrop service needs to have
 * attached to a specific instance.
 * 
 * 
 */
public class FileDropServiceConfiguration extends FileServiceConfiguration 
	implements IFileDropServiceConfiguration  {
	
	protected String m_filename;
	protected String m_directoryName;
	protected int m_filenameMode;
	protected int m_directoryNameMode;
	protected int m_dropMode;
	protected String m_charset;
	
	
	public FileDropServiceConfiguration() {}
	
	public FileDropServiceConfiguration(String requestString) {}

	/**
	 * @see FileServiceConfiguration#construct()
	 */
	protected void construct() {
		super.construct();
		
		// Defaults give a fixed filename, a fixed directory and overwrite mode; filename,
		// directory and charset start as null until set.
		m_filename = null;
		m_directoryName = null;
		m_charset = null;
		m_filenameMode = FILENAME_MODE_FIXED;
		m_directoryNameMode = DIR_MODE_FIXED;
		m_dropMode = DROP_MODE_OVERWRITE;
	}
	
	/**
	 * @see FileServiceConfiguration#copyValuesInto(FileServiceConfiguration)
	 */
	protected void copyValuesInto(FileServiceConfiguration retValue) {
		super.copyValuesInto(retValue);
		
		// The target must be a FileDropServiceConfiguration; any other type makes this cast throw
		// ClassCastException.
		FileDropServiceConfiguration config = (FileDropServiceConfiguration)retValue;

		// Copying goes through the validating setters; the mode values read from this instance
		// already passed the same checks, so none of these throws.
		config.setDirectoryName(this.getDirectoryName());
		config.setFilename(this.getFilename());
		config.setCharset(this.getCharset());
		config.setFilenameMode(this.getFilenameMode());
		config.setDirectoryNameMode(this.getDirectoryNameMode());
		config.setDropMode(this.getDropMode());
		
	}

	/**
	 * @see IFileServiceConfiguration#createInstance()
	 */
	public IFileServiceConfiguration createInstance() {
		IFileServiceConfiguration retValue = null;
		
		try {
			// Instantiating the runtime class lets a subclass duplicate as its own type; if
			// reflection fails, for example because the class is abstract or its no-arg
			// constructor is not accessible, a plain FileDropServiceConfiguration is returned
			// instead.
			retValue = (IFileServiceConfiguration)this.getClass().newInstance();
		} catch (InstantiationException e) {
			retValue = new FileDropServiceConfiguration();
		} catch (IllegalAccessException e) {
			retValue = new FileDropServiceConfiguration();
		}
		return retValue;
	}

	/**
	 * @return Returns the charset.
	 */
	public String getCharset() {
		return m_charset;
	}
	
	/**
	 * @param charset The charset value to set.
	 */
	public void setCharset(String charset) {
		this.m_charset = charset;
	}
	
	/**
	 * @see IFileDropServiceConfiguration#getDirectoryName()
	 */
	public String getDirectoryName() {
		return m_directoryName;
	}
	/**
	 * Sets the directoryName.
	 * @param directoryName The directoryName to set
	 */
	public void setDirectoryName(String directoryName)
	{
		this.m_directoryName = directoryName;
	}

	/**
	 * @see IFileDropServiceConfiguration#getFilename()
	 */
	public String getFilename() {
		return m_filename;
	}
	/**
	 * Sets the filename.
	 * @param filename The filename to set
	 */
	public void setFilename(String filename)
	{
		this.m_filename = filename;
	}

	/**
	 * @see IFileDropServiceConfiguration#setFilenameMode(int)
	 */
	public void setFilenameMode(int mode) {
		// Only FIXED, GENERATE and FROM_HEADER are accepted; any other int leaves the current mode
		// unchanged and throws.
		if( !(mode == FILENAME_MODE_FIXED || 
			   mode == FILENAME_MODE_GENERATE ||
			   mode == FILENAME_MODE_FROM_HEADER)) {
		
		   throw new FileServicesException("Attempted to set invalid filename mode in drop service configuration");
		}
		
		m_filenameMode = mode;
	}
	
	/**
	 * @see IFileDropServiceConfiguration#setDirectoryNameMode(int)
	 */
	public void setDirectoryNameMode(int mode) {
		// A directory can only be fixed or taken from a header; there is no generated directory
		// mode.
		if( !(mode == DIR_MODE_FIXED || mode == DIR_MODE_FROM_HEADER) ) {
		   throw new FileServicesException("Attempted to set invalid drop directory name mode in drop service configuration");
		}
		
		m_directoryNameMode = mode;
	}
	
	/**
	 * @see IFileDropServiceConfiguration#getDirectoryNameMode()
	 */
	public int getDirectoryNameMode() {
		return m_directoryNameMode;
	}
	
	/**
	 * @see IFileDropServiceConfiguration#getFilenameMode()
	 */
	public int getFilenameMode() {
		return m_filenameMode;
	}
	

	/**
	 * @see IFileDropServiceConfiguration#getDropMode()
	 */
	public int getDropMode() {
		return m_dropMode;
	}

	public void setDropMode(int dropMode) {
		// Accepts APPEND, DISCARD or OVERWRITE; any other value throws and keeps the previous drop
		// mode.
		if(!(dropMode == DROP_MODE_APPEND || dropMode == DROP_MODE_DISCARD || dropMode == DROP_MODE_OVERWRITE)) {
			   throw new FileServicesException("Attempted to set invalid drop mode in drop service configuration");
			}
		
		m_dropMode = dropMode;
	}

	/**
	 * For simplified configuration parsing setting drop mode as 
	 * a string representation of the drop mode type.
	 */
	public void setDropMode(String dropModeString) {
	
		// Names match case-insensitively, so "append" sets DROP_MODE_APPEND; a null argument
		// matches none of the branches and throws.
		if(DROP_MODE_OVERWRITE_NAME.equalsIgnoreCase(dropModeString)) 
		{
			m_dropMode = DROP_MODE_OVERWRITE;
		}else if(DROP_MODE_APPEND_NAME.equalsIgnoreCase(dropModeString)) 
		{
			m_dropMode = DROP_MODE_APPEND;
		}else if(DROP_MODE_DISCARD_NAME.equalsIgnoreCase(dropModeString)) 
		{
			m_dropMode = DROP_MODE_DISCARD;
		}else {
			throw new FileServicesException("Attempted to set invalid drop mode in drop service configuration");
		}
	}
}
