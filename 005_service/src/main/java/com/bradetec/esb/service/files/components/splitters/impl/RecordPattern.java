package com.bradetec.esb.service.files.components.splitters.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Record pattern used to recognize records in a text file
 */
public class RecordPattern {
	/**
	 * this record pattern is a header record 
	 */
	public static final int TYPE_HEADER = 0;
	/**
	 * this record pattern is a topic record
	 */
	public static final int TYPE_RECORD = 1;
	/**
	 * this record pattern is a comment record
	 */
	public static final int TYPE_COMMENT = 2;
	/**
	 * this record pattern is a trailer record
	 */
	public static final int TYPE_TRAILER = 3;
	/**
	 * this record pattern is one to send as a topic
	 */
	public static final int TYPE_OTHER_SEND = 4;
	/**
	 * this record pattern is one to ignore as a topic
	 */
	public static final int TYPE_OTHER_IGNORE = 5;
	/**
	 * this record pattern is undefined
	 */
	public static final int TYPE_UNDEFINED = 6;
	/**
	 * default is undefined
	 */
	public static final int TYPE_DEFAULT = TYPE_UNDEFINED;
	
	/**
	 * The regex strings are compiled on first use into startPattern and endPattern and cached
	 * there.
	 */
	protected String startPatternString = null;
	protected String endPatternString = null;
	protected int type = TYPE_DEFAULT;
	protected String recType = "";
	
	protected boolean includeStartingPattern = true;
	protected int contentStartIndex = 0;
	protected boolean includeEndingInPattern = true;
	protected int contentEndIndex = 0;
	
	/**
	 * equivalent to ^.{1}
	 */
	protected boolean startOnAnyCharacter = false;
	
	/**
	 * Take remaining and everything else till the next start pattern found
	 */
	protected boolean endOnNextPatternMatch = false;
	/**
	 * Take remaining and everything else
	 */
	protected boolean takeAllRemaining = false;
	
	/**
	 * Compiled pattern object
	 */
	protected Pattern startPattern = null;
	/**
	 * Compiled pattern object
	 */
	protected Pattern endPattern = null;
	
	/**
	 * Default constructor
	 */
	public RecordPattern(){
		
	}
	
	/**
	 * Initialize a topic record pattern
	 * 
	 * @param startPattern
	 * 	start substring pattern
	 * @param endPattern
	 * 	end substring pattern
	 * @param type
	 * 	type of pattern
	 */
	public RecordPattern(String startPattern, String endPattern, int type){
		startPatternString = startPattern;
		endPatternString = endPattern;
		// Types outside 0 to 6 fall back to TYPE_DEFAULT; setType applies no such check.
		if ((type >= TYPE_HEADER) && (type <= TYPE_UNDEFINED)){
			this.type = type;
		} else {
			this.type = TYPE_DEFAULT;
		}
	}

	/**
	 * @return true if the record ends where the next pattern matches
	 */
	public boolean endOnNextPatternMatch() {
		return endOnNextPatternMatch;
	}

	/**
	 * @param endOnNextPatternMatch true if the record ends where the next pattern matches
	 */
	public void setEndOnNextPatternMatch(boolean endOnNextPatternMatch) {
		this.endOnNextPatternMatch = endOnNextPatternMatch;
	}

	/**
	 * @return the endPattern
	 */
	public String getEndPatternString() {
		return endPatternString;
	}
	
	/**
	 * @param endPattern the endPattern to set
	 */
	public void setEndPatternString(String endPattern) {
		this.endPatternString = endPattern;
	}

	/**
	 * @return the includeEndingInPattern
	 */
	public boolean includeEndingInPattern() {
		return includeEndingInPattern;
	}

	/**
	 * @param includeEndingInPattern the includeEndingInPattern to set
	 */
	public void setIncludeEndingInPattern(boolean includeEndingInPattern) {
		this.includeEndingInPattern = includeEndingInPattern;
	}

	/**
	 * @return the startOnAnyCharacter
	 */
	public boolean startOnAnyCharacter() {
		return startOnAnyCharacter;
	}

	/**
	 * @param startOnAnyCharacter the startOnAnyCharacter to set
	 */
	public void setStartOnAnyCharacter(boolean startOnAnyCharacter) {
		this.startOnAnyCharacter = startOnAnyCharacter;
	}

	/**
	 * @return the startPattern
	 */
	public String getStartPatternString() {
		return startPatternString;
	}

	/**
	 * @param startPattern the startPattern to set
	 */
	public void setStartPatternString(String startPattern) {
		this.startPatternString = startPattern;
	}

	/**
	 * @return the takeAllRemaining
	 */
	public boolean takeAllRemaining() {
		return takeAllRemaining;
	}

	/**
	 * @param takeAllRemaining the takeAllRemaining to set
	 */
	public void setTakeAllRemaining(boolean takeAllRemaining) {
		this.takeAllRemaining = takeAllRemaining;
	}

	/**
	 * @return the type of pattern
	 */
	public int getType() {
		return type;
	}

	/**
	 * Set the type of pattern
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return a copy of this pattern
	 */
	public RecordPattern getCopy() {
		// The compiled patterns are not copied, so the copy compiles its own on first use.
		RecordPattern retValue = new RecordPattern();
		
		retValue.setEndOnNextPatternMatch(endOnNextPatternMatch());
		retValue.setEndPatternString(getEndPatternString());
		retValue.setIncludeEndingInPattern(includeEndingInPattern());
		retValue.setStartOnAnyCharacter(startOnAnyCharacter());
		retValue.setStartPatternString(getStartPatternString());
		retValue.setTakeAllRemaining(takeAllRemaining());
		retValue.setType(getType());
		retValue.setIncludeStartingPattern(includeStartingPattern());
		retValue.setRecType(getRecType());
		retValue.setContentStartIndex(getContentStartIndex());
		retValue.setContentEndIndex(getContentEndIndex());
		
		return retValue;
	}

	/**
	 * @return the includeStartingPattern
	 */
	public boolean includeStartingPattern() {
		return includeStartingPattern;
	}

	/**
	 * @param includeStartingPattern the includeStartingPattern to set
	 */
	public void setIncludeStartingPattern(boolean includeStartingPattern) {
		this.includeStartingPattern = includeStartingPattern;
	}

	/**
	 * @return the contentEndIndex
	 */
	public int getContentEndIndex() {
		return contentEndIndex;
	}

	/**
	 * @param contentEndIndex the contentEndIndex to set
	 */
	public void setContentEndIndex(int contentEndIndex) {
		this.contentEndIndex = contentEndIndex;
	}

	/**
	 * @return the contentStartIndex
	 */
	public int getContentStartIndex() {
		return contentStartIndex;
	}

	/**
	 * @param contentStartIndex the contentStartIndex to set
	 */
	public void setContentStartIndex(int contentStartIndex) {
		this.contentStartIndex = contentStartIndex;
	}

	/**
	 * Find the end of the content for this segment of
	 * the sequence being processed.
	 * 
	 * @param searchForEndFrom
	 * 	index to start searching from
	 * @param fileCharSequence
	 * 	sequence being processed
	 * @return
	 * 	the match of the ending pattern, or an invalid result
	 * 	(start and end -1) if no ending pattern matched
	 */
	public MatchResult getEndIndexStartingFrom(
			int searchForEndFrom, CharSequence fileCharSequence){
		MatchResult retValue = new MatchResult();
		// the retValue is initialized to the following values
		// start: -1, end: -1, found: null
		
		if (takeAllRemaining()){
			// take all remaining, no need to actually search the end pattern
			int end = fileCharSequence.length();
			// start is searchForEndFrom and end is the sequence length, and no regex is compiled
			// on this path.
			retValue.setStart(searchForEndFrom);
			retValue.setEnd(end);
			retValue.setFound(fileCharSequence.subSequence(searchForEndFrom, end).toString());
		} else {
			if (hasEndPattern()){
				Pattern p = getEndPattern();
				Matcher m = p.matcher(fileCharSequence);
				// find(int) resets the matcher and searches from that index. An index below 0 or
				// past the length throws IndexOutOfBoundsException.
				if (m.find(searchForEndFrom)){
					retValue.setStart(m.start());
					retValue.setEnd(m.end());
					retValue.setFound(m.group());
					retValue.setPattern(this);
				}
			} // if there is no endPattern we leave the result set with 
			// the retValue initialized to default -1
		}
		
		return retValue;
	}

	/**
	 * Get compiled pattern that will be used by this instance
	 */
	public Pattern getEndPattern() {
		if ((null == endPattern) && (null != endPatternString)){
			// MULTILINE makes ^ and $ match at each line break, so a pattern can anchor to a
			// single line inside a larger buffer.
			endPattern = Pattern.compile(endPatternString, Pattern.MULTILINE);
		}
		return endPattern;
	}

	/**
	 * Get compiled pattern that will be used by this instance
	 */
	public Pattern getStartPattern() {
		if ((null == startPattern) && (null != startPatternString)){
			startPattern = Pattern.compile(startPatternString, Pattern.MULTILINE);
		}
		return startPattern;
	}

	/**
	 * @return
	 * 	true if the start pattern string is available, false otherwise
	 */
	public boolean hasStartPattern() {
		if (null == startPatternString){
			return false;
		} else {
			// A whitespace-only string counts as no pattern, so the searches return an invalid
			// result instead of compiling it.
			return (false == "".equals(startPatternString.trim()));
		}
	}
	
	/**
	 * @return
	 * 	true if the end pattern string is available, false otherwise
	 */
	public boolean hasEndPattern() {
		if (null == endPatternString){
			return false;
		} else {
			return (false == "".equals(endPatternString.trim()));
		}
	}

	/**
	 * Find the index of start pattern starting from...
	 * 
	 * @param searchForEndFrom
	 * @param fileCharSequence
	 * @return
	 */
	public MatchResult getStartIndexStartingFrom(int searchForEndFrom,
			CharSequence fileCharSequence) {
		// The result is invalid when there is no start pattern or nothing matches from the given
		// index.
		MatchResult retValue = new MatchResult();
		
		if (hasStartPattern()){
			Pattern p = getStartPattern();
			Matcher m = p.matcher(fileCharSequence);
			if (m.find(searchForEndFrom)){
				retValue.setStart(m.start());
				retValue.setEnd(m.end());
				retValue.setFound(m.group());
				retValue.setPattern(this);
			}
		} // if there is no startPattern we leave the result set with 
		// the retValue initialized to default -1
		
		return retValue;
	}

	/**
	 * @return the recType
	 */
	public String getRecType() {
		return recType;
	}

	/**
	 * @param recType the recType to set
	 */
	public void setRecType(String recType) {
		this.recType = recType;
	}
}
