/*
 * Holds the three line counts for a line-count splitter on top of the base splitter settings,
 * defaulting to no header lines, one line per record and no trailer lines. construct and
 * resetToDefaults both apply those defaults after the base class's own setup. getCopy copies the
 * counts onto the object returned by the base copy, which must be this class or a subclass for its
 * cast to hold.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

public class LineCountSplitterComponentConfiguration extends SplitterComponentConfiguration
{
// STATIC VARIABLES -------------------------------------------------------------------------------
	public static final String TAG_LINE_COUNT_SPLITTER_COMPONENT = "lineCountSplitterComponent";

	/**
	 * Key strings naming the three count settings.
	 */
	public static final String TAG_HEADER_LINE_COUNT = "headerLineCount";
	public static final String TAG_RECORD_LINE_COUNT = "recordLineCount";
	public static final String TAG_TRAILER_LINE_COUNT = "trailerLineCount";
	
// INSTANCE MEMBERS -------------------------------------------------------------------------------
	protected int headerLineCount;
	protected int recordLineCount;
	protected int trailerLineCount;
	
// INITIALIZATION ---------------------------------------------------------------------------------
	@Override
	protected void construct() {
		super.construct();
		
		// Set after the base setup, so these defaults apply on top of it.
		this.setHeaderLineCount(0);
		this.setRecordLineCount(1);
		this.setTrailerLineCount(0);
	}

// PUBLIC METHODS ---------------------------------------------------------------------------------
	public int getHeaderLineCount() {
		return headerLineCount;
	}

	public void setHeaderLineCount(int headerLineCount) {
		this.headerLineCount = headerLineCount;
	}

	public int getRecordLineCount() {
		return recordLineCount;
	}

	public void setRecordLineCount(int recordLineCount) {
		this.recordLineCount = recordLineCount;
	}

	public int getTrailerLineCount() {
		return trailerLineCount;
	}

	public void setTrailerLineCount(int trailerLineCount) {
		this.trailerLineCount = trailerLineCount;
	}
	
// PROTECTED METHODS ------------------------------------------------------------------------------
	@Override
	protected SplitterComponentConfiguration createInstance()
	{
		SplitterComponentConfiguration retValue = null;
		try
		{
			// Instantiating the runtime class reflectively lets a subclass copy as its own type;
			// if that fails, a plain instance of this class is returned.
			retValue = (SplitterComponentConfiguration) this.getClass().newInstance();
		}
		catch (InstantiationException e)
		{
			retValue = new LineCountSplitterComponentConfiguration();
		}
		catch (IllegalAccessException e)
		{
			retValue = new LineCountSplitterComponentConfiguration();
		}
		return retValue;
	}
	
	@Override
	public IComponentConfiguration getCopy()
	{
		LineCountSplitterComponentConfiguration retValue = (LineCountSplitterComponentConfiguration) super.getCopy();
		
		// The counts go through the setters, so any subclass override of them also applies to the
		// copy.
		retValue.setHeaderLineCount(this.getHeaderLineCount());
		retValue.setRecordLineCount(this.getRecordLineCount());
		retValue.setTrailerLineCount(this.getTrailerLineCount());
		
		return retValue;
	}
	
	@Override
	public void resetToDefaults() {
		super.resetToDefaults();
		
		// Same values as construct, so a reset object matches a freshly built one.
		this.setHeaderLineCount(0);
		this.setRecordLineCount(1);
		this.setTrailerLineCount(0);
	}
}
