package com.bradetec.esb.service.files.components.splitters.impl;

/**
 * Result of a pattern matching, indicating where the pattern has been matched
 *
 */

public class MatchResult{
	/**
	 * start and end are character indexes into the searched sequence, with end exclusive as with
	 * Matcher; -1 means no match.
	 */
	protected int start;
	protected int end;
	protected String found;
	protected RecordPattern pattern;
	
	public MatchResult(){
		start = -1;
		end = -1;
		found = null;
	}
	
	/**
	 * Allows immediate creation of a match result
	 * @param start
	 * 	content start index
	 * @param end
	 * 	content end index
	 * @param found
	 * 	matched text
	 */
	public MatchResult(int start, int end, String found){
		this.start = start;
		this.end = end;
		this.found = found;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getFound() {
		return found;
	}

	public void setFound(String found) {
		this.found = found;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}
	
	/**
	 * @return
	 * 	true if the match result is a valid results, false otherwise
	 */
	public boolean isValid(){
		// A result built with indexes but no matched text is never valid.
		return ((start >= 0) && (end >= start) && (null != found));
	}

	/**
	 * @return
	 * 	the size of the match
	 */
	public int getLength() {
		// The length of the matched text wins over the index span. With start 3, end 7 and no
		// text, the length is 4.
		if (null != found){
			return found.length();
		} else {
			if ((start >= 0) && (end >= 0)){
				return end - start;
			}
		}
		return 0;
	}

	/**
	 * @return the pattern
	 */
	public RecordPattern getPattern() {
		return pattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(RecordPattern pattern) {
		this.pattern = pattern;
	}
}
