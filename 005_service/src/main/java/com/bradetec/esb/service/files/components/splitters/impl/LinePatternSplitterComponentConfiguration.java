/*
 * Holds the settings of a pattern-driven line splitter: an optional header pattern, an ordered
 * list of record patterns, an optional trailer pattern, a search buffer size in lines and a flag
 * for ignoring comments. It also defines the XML tag and attribute names those settings are read
 * from. construct and resetToDefaults return these fields to their defaults. getCopy takes the
 * base class copy, then copies each pattern with its own getCopy. createInstance instantiates the
 * object's runtime class, so a subclass gets an instance of its own type.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LinePatternSplitterComponentConfiguration extends SplitterComponentConfiguration
{
    //tag names
    public final static String TAG_PATTERN_SPLITTER 					= "patternSplitter";
    public final static String TAG_HEADER_PATTERN						= "headerPattern";    
    public final static String TAG_RECORD_PATTERN						= "recordPattern";
	public final static String TAG_COMMENT_PATTERN						= "commentPattern";
    public final static String TAG_TRAILER_PATTERN						= "trailerPattern";
    public final static String TAG_START								= "start";
    public final static String TAG_END								= "end";

    //attribute names  
    public final static String ATT_REC_TYPE                         = "recType";
    public final static String ATT_END_ON_NEXT_PATTERN_MATCH		= "endOnNextPatternMatch";
    public final static String ATT_TYPE_INCLUSIVE					= "inclusive";
    public final static String ATT_TYPE_TAKE_ALL_REMAINING			= "takeAllRemaining";
    public final static String ATT_TYPE_START_ON_ANY				= "startOnAny";
    public final static String ATT_CONTENT_START_SHIFT				= "contentIndexShift";
    public final static String ATT_CONTENT_END_SHIFT				= "contentIndexShift";
    public final static String ATT_IGNORE_COMMENTS					= "ignoreComments";
    public final static String ATT_SEARCH_BUFFER_SIZE_IN_LINES		= "searchBufferSizeInLines";
    
    //values
	public final static String UNDEFINED_REC_TYPE					= "UNDEFINED_REC_TYPE";
	
    /**
     * Default number of lines for the search buffer; the setter stores any value as given and does
     * not apply MINIMUM_SEARCH_BUFFER_LINES.
     */
    public final static int DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES 	= 500;
    public final static int MINIMUM_SEARCH_BUFFER_LINES 			= 200;

	//the property name used to mark the type of a record on the callback
	public final static String PROPERTY_RECORD_TYPE = ATT_REC_TYPE; 
	
	//default for attribute ignore comments
	public final static boolean DEFAULT_IGNORE_COMMENTS = true;
    
    protected RecordPattern headerPattern;
    /**
     * Order is kept: addRecordPattern appends, and getCopy copies in list order.
     */
    protected List<RecordPattern> recordPatterns;
    protected RecordPattern trailerPattern;
    protected int searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
    protected boolean ignoreComments = DEFAULT_IGNORE_COMMENTS;

    /**
     * Calls the base construct first, then sets this class's defaults; it is the only code shown
     * that creates the record pattern list, which resetToDefaults and addRecordPattern rely on
     * being non-null.
     */
    protected void construct()
    {
        super.construct();
        this.headerPattern = null;
        this.trailerPattern = null;
        this.recordPatterns = new LinkedList<RecordPattern>();
        this.searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
        this.ignoreComments = DEFAULT_IGNORE_COMMENTS;
    }
    

    /**
     * Returns the recordPatterns.
     * @return List
     */
    public List<RecordPattern> getRecordPatterns()
    {
        // Returns the live list, so changes made through it change this configuration.
        return recordPatterns;
    }


    /**
     * Method createInstance.
     * @return SplitterComponentConfiguration
     */
    protected SplitterComponentConfiguration createInstance()
    {
        SplitterComponentConfiguration retValue = null;
        
        try
        {
            // newInstance needs an accessible no-argument constructor; if the runtime class is
            // abstract or lacks one, the fallback returns a plain
            // LinePatternSplitterComponentConfiguration instead.
            retValue = (SplitterComponentConfiguration) this.getClass().newInstance();
        }
        catch (InstantiationException ie)
        {
            // return an instance of our own class, then...
            retValue = new LinePatternSplitterComponentConfiguration();
        }
        catch (IllegalAccessException ie)
        {
            // return an instance of our own class, then...
            retValue = new LinePatternSplitterComponentConfiguration();
        }
        
        return retValue;
    }
    
    public IComponentConfiguration getCopy()
    {
        // The cast assumes the base class copy is an instance of this class.
        LinePatternSplitterComponentConfiguration retValue = (LinePatternSplitterComponentConfiguration) super.getCopy();
        
        // Copy all local member objects...
        retValue.setHeaderPattern(null == this.getHeaderPattern() ? null : this.getHeaderPattern().getCopy());
        // As with the header pattern above, a null trailer stays null and a present one is copied
        // with its own getCopy.
        retValue.setTrailerPattern(null == this.getTrailerPattern() ? null : this.getTrailerPattern().getCopy());
        retValue.setSearchBufferSizeInLines(this.getSearchBufferSizeInLines());
        retValue.setIgnoreComments(this.ignoreComments());
        
        RecordPattern tmpEntry = null;
        // Each record pattern is copied with getCopy and appended through addRecordPattern in list
        // order.
        for (Iterator iter = this.getRecordPatterns().iterator(); iter.hasNext();)
        {
            tmpEntry = (RecordPattern) iter.next();
            retValue.addRecordPattern(tmpEntry.getCopy());
        }
        
        return retValue;
    }

    /**
     * Method resetToDefaults.
     */
    public void resetToDefaults()
    {
        super.resetToDefaults();
        this.headerPattern = null;
        this.trailerPattern = null;
        this.searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
        this.ignoreComments = DEFAULT_IGNORE_COMMENTS;
        
        // The list is cleared in place rather than replaced, so a list obtained earlier from
        // getRecordPatterns is emptied too.
        this.recordPatterns.clear();
    }
    
    public void addRecordPattern(RecordPattern pattern)
    {
        // Null patterns are skipped rather than added.
        if (null != pattern)
        {
            this.recordPatterns.add(pattern);
        }
    }

    /**
     * Returns the headerPattern.
     * @return RecordPattern
     */
    public RecordPattern getHeaderPattern()
    {
        return headerPattern;
    }

    /**
     * Returns the trailerPattern.
     * @return RecordPattern
     */
    public RecordPattern getTrailerPattern()
    {
        return trailerPattern;
    }
    
    public void setHeaderPattern(RecordPattern headerPattern)
    {
        this.headerPattern = headerPattern;
    }
    
    public void setTrailerPattern(RecordPattern trailerPattern)
    {
        this.trailerPattern = trailerPattern;
    }
    
    /**
     * Returns the searchBufferSizeInLines.
     * @return int
     */
    public int getSearchBufferSizeInLines()
    {
        return searchBufferSizeInLines;
    }

    /**
     * Sets the searchBufferSizeInLines.
     * @param searchBufferLines The searchBufferSizeInLines to set
     */
    public void setSearchBufferSizeInLines(int searchBufferLines)
    {
        this.searchBufferSizeInLines = searchBufferLines;
    }

	/**
	 * @return whether comments are ignored
	 */
	public boolean ignoreComments()
	{
		return ignoreComments;
	}

	/**
	 * @param ignoreComments whether comments are ignored
	 */
	public void setIgnoreComments(boolean ignoreComments)
	{
		this.ignoreComments = ignoreComments;
	}

}
