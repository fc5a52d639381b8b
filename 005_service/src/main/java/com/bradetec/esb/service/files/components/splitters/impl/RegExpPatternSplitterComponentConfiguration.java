package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container of record patterns that are valid
 * for a multi-record file
 */
public class RegExpPatternSplitterComponentConfiguration extends SplitterComponentConfiguration {
	
	/**
	 * These tag and attribute names are the element and attribute names that
	 * LinePatternTextSplitterProvider looks up when reading the configuration.
	 */
	public static final String TAG_PATTERN_SPLITTER = "regexpPatternSplitter";
	
	public static final String TAG_HEADER_PATTERN = "headerPattern";
	public static final String TAG_RECORD_PATTERN = "recordPattern";
	public static final String TAG_COMMENT_PATTERN = "commentPattern";
	public static final String TAG_TRAILER_PATTERN = "trailerPattern";

	public static final String TAG_START = "start";
	public static final String TAG_END = "end";
	
	public static final String ATT_REC_TYPE = "recType";
	public static final String ATT_END_ON_NEXT_PATTERN_MATCH = "endOnNextPatternMatch";
	
	public static final String ATT_TYPE_INCLUSIVE = "inclusive";
	public static final String ATT_TYPE_TAKE_ALL_REMAINING = "takeAllRemaining";
	public static final String ATT_TYPE_START_ON_ANY = "startOnAny";
	public static final String ATT_CONTENT_START_SHIFT = "contentIndexShift";
	public static final String ATT_CONTENT_END_SHIFT = "contentIndexShift";
	public static final String ATT_FULL_LINE_PATTERNS = "fullLinePatterns";
	public static final String ATT_IGNORE_COMMENTS = "ignoreComments";
	public static final String ATT_SEARCH_BUFFER_SIZE_IN_LINES = "searchBufferSizeInLines";

	public static final String UNDEFINED_REC_TYPE = "UNDEFINED_REC_TYPE";
	
	/**
	 * A configured buffer size below MINIMUM_SEARCH_BUFFER_LINES is not applied by the provider,
	 * which keeps this default instead.
	 */
	public static final int DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES = 500;
	public static final int MINIMUM_SEARCH_BUFFER_LINES = 200;
	public static final String PROPERTY_RECORD_TYPE = "recType";
	public static final boolean DEFAULT_IGNORE_COMMENTS = true;
	public static final boolean DEFAULT_FULL_LINE_PATTERNS = true;
	/**
	 * Matches one line break. CRLF is listed first so that it is taken as a single break rather
	 * than two.
	 */
	public static final String DEFAULT_END_PATTERN = "\\r\\n|\\n|\\r";

	protected RecordPattern headerPattern;
	protected List<RecordPattern> recordPatterns;
	protected RecordPattern trailerPattern;

	protected int searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
	protected boolean ignoreComments = DEFAULT_IGNORE_COMMENTS;

	protected boolean fullLinePatterns = DEFAULT_FULL_LINE_PATTERNS;

	/**
	 * Initialize the configuration state
	 */
	@Override
	protected void construct(){
		super.construct();
		headerPattern = null;
		trailerPattern = null;
		// LinkedList keeps record patterns in the order they were added, which is document order
		// when the provider loads them.
		recordPatterns = new LinkedList<RecordPattern>();
		searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
		ignoreComments = DEFAULT_IGNORE_COMMENTS;
		fullLinePatterns = DEFAULT_FULL_LINE_PATTERNS;
	}
	
	/**
	 * @return the recordPatterns
	 */
	public List<RecordPattern> getRecordPatterns() {
		return recordPatterns;
	}

	/**
	 * Allow override of new instance creation in this copy constructor
	 */
	@Override
	protected SplitterComponentConfiguration createInstance(){
		SplitterComponentConfiguration retValue = null;
		
		try {
			// Reflection makes copies come out as the runtime subclass. If that fails, for example
			// with no accessible no-argument constructor, a plain instance of this class is used
			// instead.
			retValue = (SplitterComponentConfiguration)getClass().newInstance();
		} catch (InstantiationException e) {
			retValue = new RegExpPatternSplitterComponentConfiguration();
		} catch (IllegalAccessException e) {
			retValue = new RegExpPatternSplitterComponentConfiguration();
		}
		return retValue;
	}
	
	/**
	 * @return a copy of this configuration, possibly to be used to build a patter splitter
	 */
	@Override
	public IComponentConfiguration getCopy() {
		// Patterns are copied one by one so the copy shares no RecordPattern objects with this
		// configuration.
		RegExpPatternSplitterComponentConfiguration retValue = (RegExpPatternSplitterComponentConfiguration) super.getCopy();
		
		if (null != getHeaderPattern()){
			retValue.setHeaderPattern(getHeaderPattern().getCopy());
		}
		if (null != getTrailerPattern()){
			retValue.setTrailerPattern(getTrailerPattern().getCopy());
		}
		retValue.setSearchBufferSizeInLines(getSearchBufferSizeInLines());
		retValue.setIgnoreComments(ignoreComments());
		retValue.setFullLinePatterns(fullLinePatterns());
		
		RecordPattern tmpEntry = null;
		Iterator<RecordPattern> iter = getRecordPatterns().iterator();
		while (iter.hasNext()){
			tmpEntry = iter.next();
			retValue.addRecordPattern(tmpEntry.getCopy());
		}
		
		return retValue;
	}
	

	/**
	 * Reset the whole configuration for a complete new
	 * set of re-configuration
	 */
	@Override
	public void resetToDefaults() {
		super.resetToDefaults();
		headerPattern = null;
		trailerPattern = null;
		searchBufferSizeInLines = DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES;
		ignoreComments = RegExpPatternSplitterComponentConfiguration.DEFAULT_IGNORE_COMMENTS;
		fullLinePatterns = RegExpPatternSplitterComponentConfiguration.DEFAULT_FULL_LINE_PATTERNS;
		// The list is cleared in place rather than reallocated, so this relies on construct()
		// having created it.
		recordPatterns.clear();
	}

	/**
	 * Add a record pattern entry to recognize the kind of
	 * lines that we are dealing with...
	 * 
	 * @param pattern
	 *  pattern for this line record
	 */
	public void addRecordPattern(RecordPattern pattern){
		// Null entries are skipped without error.
		if (null != pattern){
			recordPatterns.add(pattern);
		}
	}

	/**
	 * @return the headerPattern
	 */
	public RecordPattern getHeaderPattern() {
		return headerPattern;
	}

	/**
	 * @param headerPattern the headerPattern to set
	 */
	public void setHeaderPattern(RecordPattern headerPattern) {
		this.headerPattern = headerPattern;
	}

	/**
	 * @return the trailerPattern
	 */
	public RecordPattern getTrailerPattern() {
		return trailerPattern;
	}

	/**
	 * @param trailerPattern the trailerPattern to set
	 */
	public void setTrailerPattern(RecordPattern trailerPattern) {
		this.trailerPattern = trailerPattern;
	}

	/**
	 * @return the searchBufferLines
	 */
	public int getSearchBufferSizeInLines() {
		return searchBufferSizeInLines;
	}

	/**
	 * @param searchBufferLines the searchBufferLines to set
	 */
	public void setSearchBufferSizeInLines(int searchBufferLines) {
		this.searchBufferSizeInLines = searchBufferLines;
	}

	/**
	 * Skip/ignore pre-defined comment lines
	 * @return the ignoreComments
	 */
	public boolean ignoreComments() {
		return ignoreComments;
	}

	/**
	 * Set this if the patterns must start at the beginning of the line
	 * and finish at the end of the line. 
	 * 
	 * @param fullLinePatterns the fullLinePatterns to set
	 */
	public void setFullLinePatterns(boolean fullLinePatterns) {
		this.fullLinePatterns = fullLinePatterns;
	}
	
	/**
	 * Set this if you want to ignore comment lines. Comment patterns
	 * may not be defined
	 * 
	 * @param ignoreComments the ignoreComments to set
	 */
	public void setIgnoreComments(boolean ignoreComments) {
		this.ignoreComments = ignoreComments;
	}


	/**
	 * @return
	 * 	true if the patterns provided here must start at the beginning
	 * of the line
	 */
	public boolean fullLinePatterns() {
		return fullLinePatterns;
	}


}
