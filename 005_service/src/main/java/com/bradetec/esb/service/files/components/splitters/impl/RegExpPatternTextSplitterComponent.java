/*
 * Splits text from a reader into records using regular expressions from a
 * RegExpPatternSplitterComponentConfiguration, which holds an optional header, a list of record
 * patterns and an optional trailer. doInitProcess must run first: it stores the configuration, and
 * createTopPattern joins every start pattern into one multiline alternation and collects the
 * patterns that may start on any character. doSplitFromReader then walks the text with that top
 * pattern. For each start match it picks the candidate whose end comes earliest and hands the cut
 * text to sendRecordNEW. Records are held one behind in the pending fields, so that when input
 * runs out the last one can be sent flagged as the last segment. Each sent segment carries the
 * properties of the run token, which currentRunToken holds only while doRunProcess runs.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.components.IComponentCallback;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.impl.BaseComponent;
import com.bradetec.esb.service.files.components.impl.ComponentCallbackTokenDispatchable;
import com.bradetec.esb.service.files.components.splitters.ISplitterComponent;
import com.bradetec.esb.service.files.components.splitters.ISplitterReaderRunToken;
import com.bradetec.esb.service.files.components.splitters.ISplitterStreamRunToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpPatternTextSplitterComponent extends BaseComponent implements ISplitterComponent {
	
	/**
	 * Alternation of every configured start pattern in header, record, trailer order, compiled
	 * with MULTILINE so that ^ and $ anchor at each line; it is rebuilt on each init.
	 */
	protected Pattern topPattern;
	/**
	 * Patterns flagged to start on any character, in the same header, record, trailer order; they
	 * can claim text lying between the last stop and the next top-level match.
	 */
	protected List<RecordPattern> startOnAnyPatterns;
	/**
	 * Cut record held back until the next one is cut or input ends; both pending fields must be
	 * non-null for it to count as pending.
	 */
	protected String pendingToSendContents = null;
	protected RecordPattern pendingToSendRecognizedPattern = null;
	/**
	 * Index given to the next dispatched segment; it is reset at the start of each run.
	 */
	protected int nextSegmentIndex = 0;
	
	/**
	 * Token of the run in progress; its properties are copied onto every outgoing token, so
	 * sending only works while doRunProcess is active.
	 */
	protected IComponentToken currentRunToken;
	private static final Class[] RUN_TOKENS_UNDERSTOOD;
	
	static {
		RUN_TOKENS_UNDERSTOOD = new Class[] { ISplitterReaderRunToken.class };
	}

	@Override
	@SuppressWarnings("unchecked")
	public Class<IComponentToken>[] getUnderstoodRunTokenClasses() {
		return RUN_TOKENS_UNDERSTOOD;
	}

	public RegExpPatternTextSplitterComponent() {
		super();
		this.startOnAnyPatterns = new LinkedList<RecordPattern>();
		this.currentRunToken = null;
	}

	@Override
	protected void doCleanupProcess() {
	}

	@Override
	protected void doInitProcess(IComponentConfiguration config) {
		// Any other configuration type is refused before it is stored, so every later cast of
		// getConfiguration to this type relies on this check.
		if ( !(config instanceof RegExpPatternSplitterComponentConfiguration) )
			throw new IllegalArgumentException("IFileProcessConfiguration received in RegExpPatternTextSplitterComponent.doInitProcess(...) MUST be an instanceof RegExpPatternSplitterComponentConfiguration");
		
		this.setConfiguration(config);
		
		// The top pattern is read from the stored configuration, so it can only be built after
		// setConfiguration.
		createTopPattern();
		
	}
	
	/**
	 * Joins start patterns with a bar only between non-empty parts, e.g. header H, records R1 and
	 * R2 and trailer T give H|R1|R2|T. A pattern without a start pattern adds nothing.
	 * startOnAnyPatterns is cleared first, so a second init does not keep patterns from the
	 * earlier configuration.
	 */
	protected void createTopPattern() {
		StringBuffer pattern = new StringBuffer();
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());
		RecordPattern headerPattern = config.getHeaderPattern();
		RecordPattern trailerPattern = config.getTrailerPattern();
		List<RecordPattern> recordPatterns = config.getRecordPatterns();
		
		this.startOnAnyPatterns.clear();
		
		if ( null != headerPattern ) {
			if ( headerPattern.startOnAnyCharacter() )
				this.startOnAnyPatterns.add(headerPattern);
			if ( headerPattern.hasStartPattern() )
				pattern.append(headerPattern.getStartPatternString());
		}
		
		RecordPattern tmpPattern = null;
		Iterator<RecordPattern> iter = recordPatterns.iterator();
		while(iter.hasNext()) {
			tmpPattern = iter.next();
			if ( tmpPattern.startOnAnyCharacter() )
				this.startOnAnyPatterns.add(tmpPattern);
			if ( tmpPattern.hasStartPattern() ) {
				if ( pattern.length() > 0 )
					pattern.append("|");
				pattern.append(tmpPattern.getStartPatternString());
			}
		}
		
		if ( null != trailerPattern ) {
			if ( trailerPattern.startOnAnyCharacter() )
				this.startOnAnyPatterns.add(trailerPattern);
			if ( trailerPattern.hasStartPattern() ) {
				if ( pattern.length() > 0 )
					pattern.append("|");
				pattern.append(trailerPattern.getStartPatternString());
			}
		}
		
		String strPattern = pattern.toString();
		this.topPattern = Pattern.compile(strPattern, Pattern.MULTILINE);
	}

	@Override
	protected void doRunProcess(IComponentToken runToken) {
		// Stored for sendPendingContents, which copies its properties, and cleared afterward once
		// the split returns normally.
		this.currentRunToken = runToken;
		
		// A stream token is tested first, and doSplitFromStream refuses it by throwing; in
		// practice only reader tokens are split.
		if ( runToken instanceof ISplitterStreamRunToken ) {
			this.doSplitFromStream((ISplitterStreamRunToken)runToken);
		} else if ( runToken instanceof ISplitterReaderRunToken ) {
			this.doSplitFromReader((ISplitterReaderRunToken)runToken);
		} else {
			throw new IllegalArgumentException("IFileProcessRunToken used as input to RegExpPatternTextSplitterComponent.doRunProcess(...) MUST be an instance of ISplitterReaderRunToken");
		}
		
		this.currentRunToken = null;
	}
	
	protected void doSplitFromReader(ISplitterReaderRunToken token) {
		
		// Resets the pending record and the segment numbering, so each run starts at segment 0.
		this.clearSendPendingContents();
		
		Reader reader = token.getInputReader();
		BufferedReader bufReader = null;
		if ( reader instanceof BufferedReader ) {
			bufReader = (BufferedReader)reader;
		} else {
			bufReader = new BufferedReader(reader);
		}
		
		
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());
		RecordPattern headerPattern = config.getHeaderPattern();
		
		// An abort seen before reading closes both readers and returns with nothing sent.
		if (isAbortRequested()) {
			try {
				if ( null != bufReader ) bufReader.close();
				if ( null != reader ) reader.close();
			} catch (IOException e) {
			}
			return;
		}
		
		
		try {
			// The matcher runs over a CharSequenceReader sized in lines, whose window is moved
			// forward at the end of each loop pass.
			CharSequence fileCharSequence = this.getCharSequenceFromReader(reader);
		 
			Matcher matcher = this.topPattern.matcher(fileCharSequence);
			
			int matcherStart = 0;
			int matcherEnd = 0;
			// searchStartPosition is where the next top-level search begins and only moves
			// forward; searchForEndFrom is where the end and next-start searches for the current
			// candidates begin.
			int searchStartPosition = 0;
			int searchForEndFrom = 0;
	
			int jumpSize = 0;
			
			MatchResult result = null;
			String patternFound = null;
			RecordPattern currentPattern = null;
			RecordPattern tmpPattern = null;
			RecordPattern endingPattern = null;
			RecordPattern tmpEndingPattern = null;
			List<RecordPattern> possiblePatterns = null;
			Iterator<RecordPattern> iter = null;
			MatchResult firstResult = null;
			
			MatchResult firstResult2 = null;
			
			// The header can be matched only until the first record of any type is taken, after
			// which considerHeader stays false.
			boolean considerHeader = true;
			if ( null == headerPattern ) considerHeader = false;
			
			// Each pass finds the next top-level start from searchStartPosition. The position is
			// checked against the length first because Matcher.find(int) throws
			// IndexOutOfBoundsException past the end, and the one-character skip after an empty
			// match can reach that point.
			while( true ) {
				// check whether there are more Top-Level Pattern Matches available
				if ( searchStartPosition > fileCharSequence.length() || !matcher.find( searchStartPosition ) ) {
					// no more matches, so move on....
					break;
				}
				
				// Each abort check closes both readers and returns at once, so a record still
				// pending is not sent.
				if (isAbortRequested()) {
					try {
						if ( null != bufReader ) bufReader.close();
						if ( null != reader ) reader.close();
					} catch (IOException e) {
					}
					return;
				}

				// LET'S PROCESS SOME SOME POTENTIAL RECORDS!
				
				matcherStart = matcher.start();
				// Start, end and text of the top-level match; the text decides which patterns can
				// apply.
				matcherEnd = matcher.end();
				patternFound = matcher.group();
				// Candidates come in header, record, trailer, then start-on-any order, which
				// matters because ties on end position keep the earlier candidate.
				possiblePatterns = this.getPossiblePatterns(patternFound, considerHeader);
				
				if (isAbortRequested()) {
					try {
						if ( null != bufReader ) bufReader.close();
						if ( null != reader ) reader.close();
					} catch (IOException e) {
					}
					return;
				}
				
				if ( possiblePatterns.isEmpty() ) {
					// fail to find possible one - just skip this match, and an empty one by one
					// character
					searchStartPosition = ( matcherEnd > matcherStart ) ? matcherEnd : matcherEnd + 1;
				} else {
					// found at least one possible one
					
					searchForEndFrom = matcherEnd;
					
					currentPattern = null;
					firstResult = null;
					
					// Start-on-any patterns get priority only when text lies unclaimed between the
					// last stop and this top match, e.g. a last stop at 10 and a match at 18 lets
					// them try to claim from 10.
					if ( !this.startOnAnyPatterns.isEmpty() &&  matcherStart > searchStartPosition ) {
						// Force a scan of all Start-on-Any patterns
						
						// scan from searchStartPosition (instead of matcherEnd) since we are forcing to use a pattern that start on anything
						searchForEndFrom = searchStartPosition;

						iter = this.startOnAnyPatterns.iterator();
						while( iter.hasNext() ) {
							if (isAbortRequested()) {
								try {
									if ( null != bufReader ) bufReader.close();
									if ( null != reader ) reader.close();
								} catch (IOException e) {
								}
								return;
							}

							tmpPattern = iter.next();
							
							if ( tmpPattern == headerPattern && !considerHeader ) continue; // skip "Header" pattern if we've seen one before
							
							tmpEndingPattern = tmpPattern;  // default ending pattern unless another pattern's start ends the record first
							
							// With end on next pattern match, the record ends at whichever comes
							// first: its own end, or the start of another record or trailer
							// pattern found by processMatchOnNextRecord. On equal starts its own
							// end is kept, because the test is strictly less.
							if ( tmpPattern.endOnNextPatternMatch() ) {
								firstResult2 = this.processMatchOnNextRecord(fileCharSequence, searchForEndFrom, tmpPattern);
								
								if (isAbortRequested()) {
									try {
										if ( null != bufReader ) bufReader.close();
										if ( null != reader ) reader.close();
									} catch (IOException e) {
									}
									return;
								}

								result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
								
								if (isAbortRequested()) {
									try {
										if ( null != bufReader ) bufReader.close();
										if ( null != reader ) reader.close();
									} catch (IOException e) {
									}
									return;
								}
								
								
								// find which is the earlier of the two by start and if they are the same pick the first
								if ( null != firstResult2 && firstResult2.isValid() && firstResult2.getStart() >= searchForEndFrom ) {
									if ( !result.isValid() ) {
										result = firstResult2;
										// Ending at another pattern's start makes that pattern the
										// ending one, so sendRecordNEW cuts before its start and
										// the next search finds it there.
										tmpEndingPattern = result.getPattern();
									} else {
										if ( firstResult2.getStart() < result.getStart() ) {
											result = firstResult2;
											tmpEndingPattern = result.getPattern();
										}
									}
								}
							} else {
								result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
							}
							
							// The candidate whose end starts earliest wins, and ties keep the one
							// met first, e.g. ends starting at 40, 35 and 35 pick the second
							// candidate.
							if ( result.isValid() && result.getStart() >= searchForEndFrom ) {
								if ( null == firstResult ) {
									firstResult = result;
									currentPattern = tmpPattern;
									endingPattern = tmpEndingPattern;
								} else if ( result.getStart() < firstResult.getStart() ) {
									firstResult = result;
									currentPattern = tmpPattern;
									endingPattern = tmpEndingPattern;
								}
							}
						}
						if ( null != currentPattern && firstResult.getStart() == searchStartPosition && !currentPattern.includeEndingInPattern()
								&& !currentPattern.takeAllRemaining() ) {
							// An empty record before its own excluded end would leave that end to
							// be found again at once, so it is not taken.
							currentPattern = null;
						} else if ( null != currentPattern ) {
							// The start-on-any record begins where the last search stopped, so it
							// is taken as a zero length start found there.
							patternFound = "";
							matcherStart = searchStartPosition;
							matcherEnd = searchStartPosition;
						}
					}
					
					if (isAbortRequested()) {
						try {
							if ( null != bufReader ) bufReader.close();
							if ( null != reader ) reader.close();
						} catch (IOException e) {
						}
						return;
					}
					
					// Reached when no start-on-any pattern applied or the one found was refused;
					// candidates are then tried from the end of the top match.
					if ( null == currentPattern ) {
						// Didn't find a match on a "start on anything" pattern
						
						// Scan through the possible patterns as long as nothing is found
						searchForEndFrom = matcherEnd;
						
						firstResult = null;
						iter = possiblePatterns.iterator();
						while( iter.hasNext() ) {
							if (isAbortRequested()) {
								try {
									if ( null != bufReader ) bufReader.close();
									if ( null != reader ) reader.close();
								} catch (IOException e) {
								}
								return;
							}

							tmpPattern = iter.next();
							
							tmpEndingPattern = tmpPattern;  // default ending pattern unless another pattern's start ends the record first
							
							// Same earliest-end choice as in the start-on-any scan, but measured
							// from the end of the top match.
							if ( tmpPattern.endOnNextPatternMatch() ) {
								firstResult2 = this.processMatchOnNextRecord(fileCharSequence, searchForEndFrom, tmpPattern);
								
								if (isAbortRequested()) {
									try {
										if ( null != bufReader ) bufReader.close();
										if ( null != reader ) reader.close();
									} catch (IOException e) {
									}
									return;
								}

								result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
								
								if (isAbortRequested()) {
									try {
										if ( null != bufReader ) bufReader.close();
										if ( null != reader ) reader.close();
									} catch (IOException e) {
									}
									return;
								}
								
								// find which is the earlier of the two by start and if they are the same pick the first
								if ( null != firstResult2 && firstResult2.isValid() && firstResult2.getStart() >= searchForEndFrom ) {
									if ( !result.isValid() ) {
										result = firstResult2;
										tmpEndingPattern = result.getPattern();
									} else {
										if ( firstResult2.getStart() < result.getStart() ) {
											result = firstResult2;
											tmpEndingPattern = result.getPattern();
										}
									}
								}
							} else {
								if (isAbortRequested()) {
									try {
										if ( null != bufReader ) bufReader.close();
										if ( null != reader ) reader.close();
									} catch (IOException e) {
									}
									return;
								}

								result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
							}
							
							if ( result.isValid() && result.getStart() >= searchForEndFrom ) {
								if ( null == firstResult ) {
									firstResult = result;
									currentPattern = tmpPattern;
									endingPattern = tmpEndingPattern;
								} else if ( result.getStart() < firstResult.getStart() ) {
									firstResult = result;
									currentPattern = tmpPattern;
									endingPattern = tmpEndingPattern;
								}
							}
						}
					}

					if ( null == currentPattern ) {
						// Found no matches so we skip this start. An empty start match moves on by
						// one character, or the same match would be found again.
						searchStartPosition = ( matcherEnd > matcherStart ) ? matcherEnd : matcherEnd + 1;
					} else {
						// Found a match so we stop using the header pattern if it existed
						considerHeader = false;
						
						String lineContentBeforeStartButAfterLastMatch = "";
						String lineContentAfterEnd = "";
						// Full-line mode collects the text on the start's line that precedes it
						// and the rest of the ending line, so sendRecordNEW can widen the record
						// to whole lines.
						if ( config.fullLinePatterns() ) {
							lineContentBeforeStartButAfterLastMatch = this.getLineContentBeforeStart(searchStartPosition, matcherStart, fileCharSequence);
							lineContentAfterEnd = this.getLineContentAfterEnd( currentPattern,  endingPattern,  firstResult, fileCharSequence);
						}
						
						if (isAbortRequested()) {
							try {
								if ( null != bufReader ) bufReader.close();
								if ( null != reader ) reader.close();
							} catch (IOException e) {
							}
							return;
						}
						
						// The returned position becomes the next search start, so the loop moves
						// past the record or stops at the start of the pattern that ended it.
						searchStartPosition = this.sendRecordNEW(patternFound, currentPattern, endingPattern, matcherStart, firstResult, fileCharSequence, lineContentBeforeStartButAfterLastMatch, lineContentAfterEnd);
					}
				}
				
				// Moves the window start up to the new search position; nothing moves when the
				// position has not advanced past the window's first character.
				if ( fileCharSequence instanceof CharSequenceReader ) {
					CharSequenceReader reader2 = (CharSequenceReader)fileCharSequence;
					jumpSize = searchStartPosition - reader2.getFirstCharIndexInWindow();
					if ( jumpSize > 0 ) {
						if (isAbortRequested()) {
							try {
								if ( null != bufReader ) bufReader.close();
								if ( null != reader ) reader.close();
							} catch (IOException e) {
							}
							return;
						}
						reader2.moveWindowForward(jumpSize);
					}
				}
			}
			
			if (isAbortRequested()) {
				try {
					if ( null != bufReader ) bufReader.close();
					if ( null != reader ) reader.close();
				} catch (IOException e) {
				}
				return;
			}
			
			// The record still held is the last one found, so it goes out with the last-segment
			// flag set.
			if ( this.hasSendPendingContents() )
				this.sendPendingContents(true);
			
			if ( fileCharSequence instanceof CharSequenceReader ) {
				try {
					((CharSequenceReader)fileCharSequence).close();
				} catch ( IOException e ) {
				}
			}
			
		} catch (IOException e) {
			// Read failures surface as FileServicesException; the finally block closes both
			// readers on every path.
			throw new FileServicesException(e);
		} finally {
			try {
				if ( null != bufReader ) bufReader.close();
				if ( null != reader ) reader.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	/**
	 * Returns the text from the record's end to the end of its line, including the line break.
	 * When another pattern ended the record, it starts at that pattern's start. When the record's
	 * own end match is itself a line break it returns nothing, or only the line feed that
	 * completes a carriage return and line feed pair.
	 */
	protected String getLineContentAfterEnd( RecordPattern currentPattern,  RecordPattern endingPattern,  MatchResult firstResult, CharSequence fileCharSequence ) {
		int startIndex = firstResult.getEnd();
		int maxLength = fileCharSequence.length();
		if ( currentPattern != endingPattern ) {
			startIndex = firstResult.getStart();
			if ( startIndex >= maxLength ) return "";
		} else {
			if ( startIndex >= maxLength ) {
				return "";
			} else if ( endingPattern.hasEndPattern() ) {
				String ending = firstResult.getFound();
				if ( "\n".equals(ending) || "\r\n".equals(ending) ) {
					return "";
				}
				if ( "\r".equals(ending) ) {
					if ( '\n' == fileCharSequence.charAt(startIndex) )
						return "\n";
					else
						return "";
				}
			}
		}
		
		StringBuffer buf = new StringBuffer(maxLength - startIndex);
		char currentChar = ' ';
		char previousChar = ' ';
		// Copies up to and including a line feed, or stops just after a lone carriage return, e.g.
		// a, b, CR, LF, c gives a, b, CR, LF, while a, b, CR, c gives a, b, CR.
		for ( int i = startIndex; i < maxLength; i++) {
			currentChar = fileCharSequence.charAt(i);
			if ( currentChar == '\n' ) {
				buf.append(currentChar);
				break;
			}
			if ( previousChar == '\r' ) {
				break;
			}
			buf.append(currentChar);
			previousChar = currentChar;
		}
		
		return buf.toString();
	}
	
	/**
	 * Returns the text between the last line break before startExclusive and startExclusive
	 * itself, never reaching back past searchStartPosition. E.g. with search start 10, positions
	 * 10 to 14 holding x, LF, a, b, c and start 15, it gives abc. It returns empty when the start
	 * is at 0 or not after the search start.
	 */
	protected String getLineContentBeforeStart(int searchStartPosition, int startExclusive,	CharSequence fileCharSequence) { 
		if ( startExclusive <= 0 ) return "";
		
		// Check if the end is the beginning
		if ( startExclusive <= searchStartPosition ) return "";
		
		// Check if we have a line break in between the start and the beginning
		StringBuffer buf = new StringBuffer(startExclusive - searchStartPosition);
		char previous = ' ';
		// Walks backward and inserts at the front, so the collected text keeps its original order.
		for (int i=startExclusive - 1; i >= searchStartPosition; i--) {
			previous = fileCharSequence.charAt(i);
			if ( previous == '\n' || previous == '\r' ) {
				break;
			} else {
				buf.insert(0, previous);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Finds the earliest start, at or after searchForEndFrom, of any record pattern other than
	 * tmpPattern that has a start pattern, then checks the trailer unless it is tmpPattern; the
	 * header is never checked. Returns null when none is found. On equal starts the first one
	 * found is kept, with record patterns coming before the trailer.
	 */
	protected MatchResult processMatchOnNextRecord( CharSequence fileCharSequence, int searchForEndFrom, RecordPattern tmpPattern) {
		
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());
		RecordPattern trailerPattern = config.getTrailerPattern();
		List<RecordPattern> recordPatterns = config.getRecordPatterns();
		
		// Need to scan through the possible start-matching patterns (except the current one)
		MatchResult firstResult2 = null;
		RecordPattern tmpPattern2 = null;
		MatchResult result2 = null;

		Iterator<RecordPattern> iter2 = recordPatterns.iterator();
		while(iter2.hasNext()) {
			tmpPattern2 = iter2.next();
			if ( tmpPattern == tmpPattern2 ) continue; // skip the current matched pattern
			if ( !tmpPattern2.hasStartPattern() ) continue; // skip patterns that don't have a start pattern
			
			result2 = tmpPattern2.getStartIndexStartingFrom(searchForEndFrom, fileCharSequence);
			
			if ( result2.isValid() && result2.getStart() >= searchForEndFrom ) {
				if ( null == firstResult2 ) {
					firstResult2 = result2;
				} else if ( result2.getStart() < firstResult2.getStart() ) {
					firstResult2 = result2;
				}
			}
		}
		
		if ( null != trailerPattern && trailerPattern != tmpPattern ) {
			tmpPattern2 = trailerPattern;
			
			result2 = tmpPattern2.getStartIndexStartingFrom(searchForEndFrom, fileCharSequence);
			
			if ( result2.isValid() && result2.getStart() >= searchForEndFrom ) {
				if ( null == firstResult2 ) {
					firstResult2 = result2;
				} else if ( result2.getStart() < firstResult2.getStart() ) {
					firstResult2 = result2;
				}
			}
		}
		
		return firstResult2;
	}
	
	/**
	 * Cuts the record from start to the end match, applies the pattern's include flags and content
	 * offsets, queues the text through sendWorkCallback and returns where the next search begins.
	 * E.g. start 20 with excluded start text of length 3 and an excluded own end match spanning 40
	 * to 42 gives bounds 23 and 40 and returns 40; content offsets 1 and -1 then cut from 24 to
	 * 39.
	 */
	protected int sendRecordNEW(String startPatternFound, RecordPattern matchedPattern, RecordPattern endPattern, int start, MatchResult endMatchResult, CharSequence sequence, String lineContentBeforeStartButAfterLastMatch, String lineContentAfterEnd) {
		
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());
		int recordStart = start;
		int recordEnd = endMatchResult.getEnd();
		int nextPosition = recordEnd;
		
		// Including the start keeps the top match, and full-line mode also reaches back to the
		// start of its line. A start-on-any record has no start text to drop, so it can only be
		// widened.
		if ( matchedPattern.includeStartingPattern() ) {
			if ( config.fullLinePatterns() ) recordStart = recordStart - lineContentBeforeStartButAfterLastMatch.length();
		} else {
			if ( matchedPattern.hasStartPattern() ) {
				recordStart = recordStart + startPatternFound.length();
			} else {
				if ( config.fullLinePatterns() ) recordStart = recordStart - lineContentBeforeStartButAfterLastMatch.length();
			}
		}
		
		// An own end match is kept and extended to line end in full-line mode, or removed, though
		// take-all-remaining keeps it. A record ended by another pattern stops at that pattern's
		// start, which is also where the next search resumes.
		if ( matchedPattern == endPattern ) {
			if ( matchedPattern.includeEndingInPattern() ) {
				if ( config.fullLinePatterns() ) {
					recordEnd = recordEnd + lineContentAfterEnd.length();
					nextPosition = recordEnd;
				}
			} else {
				if ( !matchedPattern.takeAllRemaining() ) {
					recordEnd = recordEnd - endMatchResult.getLength();
					nextPosition = recordEnd;
				}
			}
		} else {
			recordEnd = endMatchResult.getStart();
			nextPosition = recordEnd;
		}
		
		int max = sequence.length();
		
		// Content offsets are added after the include rules and before clamping, so they shift the
		// cut but not nextPosition; clamping keeps both bounds between 0 and the length.
		recordStart = recordStart + matchedPattern.getContentStartIndex();
		recordEnd = recordEnd + matchedPattern.getContentEndIndex();
		
		if ( recordStart < 0 ) recordStart = 0;
		if ( recordEnd >= max ) recordEnd = max;
		
		String stringToUse = sequence.subSequence(recordStart, recordEnd).toString();
		
		sendWorkCallback(stringToUse, matchedPattern);
		
		return nextPosition;
	}
	
	// Not used by this class; sendRecordNEW is used instead
	protected int sendRecord(String startPatternFound, RecordPattern matchedPattern, RecordPattern endPattern, int start, MatchResult endMatchResult, CharSequence sequence, String lineContentBeforeStartButAfterLastMatch, String lineContentAfterEnd) {
		
		int nextPosition = endMatchResult.getEnd();
		
		if ( matchedPattern != endPattern ) {
			nextPosition = endMatchResult.getStart();
		}
		
		// Keeps an inclusive and an exclusive pair of bounds and picks one per include flag; it
		// subtracts the end match length from whichever end position was chosen and has no
		// full-line widening.
		int startInclusive = start;
		int endInclusive = nextPosition;
		
		int startExclusive = startInclusive;
		int endExclusive = endInclusive;
		
		if ( !matchedPattern.takeAllRemaining() ) {
			endExclusive = endExclusive - endMatchResult.getLength();
		}
		
		if ( matchedPattern.hasStartPattern() ) {
			startExclusive = startExclusive + startPatternFound.length();
		}
		
		int max = sequence.length();
		
		startInclusive = startInclusive + matchedPattern.getContentStartIndex();
		endInclusive = endInclusive + matchedPattern.getContentEndIndex();
		
		if ( startInclusive < 0 ) startInclusive = 0;
		if ( endInclusive >= max ) endInclusive = max;
		
		startExclusive = startExclusive + matchedPattern.getContentStartIndex();
		endExclusive = endExclusive + matchedPattern.getContentEndIndex();
		
		if ( startExclusive < 0 ) startExclusive = 0;
		if ( endExclusive >= max ) endExclusive = max;
		
		int startToUse = startInclusive;
		int endToUse = endInclusive;
		
		if ( !matchedPattern.includeStartingPattern() ) {
			startToUse = startExclusive;
		}
		
		if ( !matchedPattern.includeEndingInPattern() ) {
			endToUse = endExclusive;
		}
		
		String stringToUse = sequence.subSequence(startToUse, endToUse).toString();
		
		sendWorkCallback(stringToUse, matchedPattern);
		
		return nextPosition;
	}
	
	protected void clearSendPendingContents() {
		this.nextSegmentIndex = 0;
		this.pendingToSendContents = null;
		this.pendingToSendRecognizedPattern = null;
	}
	
	protected boolean hasSendPendingContents() {
		return ( null != this.pendingToSendContents && null != this.pendingToSendRecognizedPattern );
	}
	
	/**
	 * Sends the previously held record as a non-final segment, then holds the new one; this delay
	 * is what lets only the final record carry the last-segment flag.
	 */
	protected void sendWorkCallback(String stringToUse, RecordPattern matchedPattern) {

		if ( this.hasSendPendingContents() )
			this.sendPendingContents(false);
		
		pendingToSendContents = stringToUse;
		pendingToSendRecognizedPattern = matchedPattern;
	}
	
	protected void sendPendingContents(boolean isLastSegment) {
		if ( !hasSendPendingContents() ) {
			// Do NOT send anything
			return;
		}
		
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());

		boolean shouldSend = true;
		int patternType = pendingToSendRecognizedPattern.getType();
		String messageType = "OTHER";
		// A comment is sent as OTHER unless comments are ignored. An ignored pattern is never
		// sent. Any other type is sent as OTHER.
		switch(patternType) {
			case RecordPattern.TYPE_HEADER:
				messageType = "HEADER";
				break;
			
			case RecordPattern.TYPE_RECORD:
				messageType = "RECORD";
				break;
				
			case RecordPattern.TYPE_COMMENT:
				shouldSend = ( !config.ignoreComments() );
				break;

			case RecordPattern.TYPE_TRAILER:
				messageType = "TRAILER";
				break;
				
			case RecordPattern.TYPE_OTHER_IGNORE:
				shouldSend = false;
				break;
		}
		
		if ( !shouldSend ) {
			// Pattern of type "Ignore", so clear it out
			pendingToSendContents = null;
			pendingToSendRecognizedPattern = null;
			return;
		}
		
		// Without a callback nothing is dispatched and the segment index does not advance.
		IComponentCallback callbackObject = this.getCallbackObject();
		if ( null == callbackObject ) return;
		
		ComponentCallbackTokenDispatchable token = new ComponentCallbackTokenDispatchable();
		
		// Every run-token property is copied first, so the fixed properties set afterward override
		// any with the same key; each value is cast to String.
		Set<String> receivedProperties = currentRunToken.getExistingPropertyKeys();
		String tmpKey = null;
		String tmpProperty = null;
		Iterator<String> iter = receivedProperties.iterator();
		while ( iter.hasNext() ) {
			tmpKey = iter.next();
			tmpProperty = (String)(currentRunToken.getTokenProperty(tmpKey));
			token.setProperty(tmpKey, tmpProperty);
		}
		
		token.setProperty("SonicESB_MessageType", messageType);
		token.setSourceComponent(this);
		if ( isLastSegment )
			token.setProperty("SonicESB_IsLastOrOnlySegment", "true");
		else
			token.setProperty("SonicESB_IsLastOrOnlySegment", "false");
		
		String recType = this.pendingToSendRecognizedPattern.getRecType();
		
		// A null or blank record type is sent as UNDEFINED_REC_TYPE.
		if ( null == recType ) {
			recType = "UNDEFINED_REC_TYPE";
		}else if ( "".equals(recType.trim()) ) {
			recType = "UNDEFINED_REC_TYPE";
		}
		
		token.setProperty("SonicESB_SegmentIndex", String.valueOf(nextSegmentIndex));
		token.setProperty("SonicESB_ReadMode", "text");
		token.setProperty("recType", recType);
		
		// Advanced only for dispatched segments, so ignored records and skipped comments leave no
		// gaps in the numbering.
		nextSegmentIndex++;

		token.setContent(pendingToSendContents);
		
		callbackObject.workCallback(token);
	}
	
	/**
	 * Lists the patterns whose start pattern matches at position 0 of the found start text, in
	 * header, record, trailer order, then appends start-on-any patterns not already listed. The
	 * header is left out of both parts once considerHeader is false.
	 */
	protected List<RecordPattern> getPossiblePatterns(String startPattern, boolean considerHeader) {
		RegExpPatternSplitterComponentConfiguration config = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration());
		RecordPattern headerPattern = config.getHeaderPattern();
		RecordPattern trailerPattern = config.getTrailerPattern();
		List<RecordPattern> recordPatterns = config.getRecordPatterns();
		
		List<RecordPattern> possiblePatterns = new LinkedList<RecordPattern>();
		
		if ( considerHeader ) {
			// check Header pattern
			if ( isPossiblePattern(startPattern, headerPattern) ) {
				possiblePatterns.add(headerPattern);
			}
		}
		
		RecordPattern tmpRecordPattern = null;
		
		// check record patterns
		Iterator<RecordPattern> iter = recordPatterns.iterator();
		while( iter.hasNext() ) {
			tmpRecordPattern = iter.next();
			if ( isPossiblePattern(startPattern, tmpRecordPattern) ) {
				possiblePatterns.add(tmpRecordPattern);
			}
		}
		
		// check trailer pattern
		if ( isPossiblePattern(startPattern, trailerPattern) ) {
			possiblePatterns.add(trailerPattern);
		}
		
		// add start on any character matches
		if ( !this.startOnAnyPatterns.isEmpty() ) {
			iter = this.startOnAnyPatterns.iterator();
			while(iter.hasNext()) {
				tmpRecordPattern = iter.next();
				
				if ( headerPattern == tmpRecordPattern && !considerHeader ) continue; // skip "Header" pattern if we've seen one before
				
				// The contains check stops a pattern that both has a start pattern and starts on
				// any character from being listed twice.
				if ( possiblePatterns.contains(tmpRecordPattern) ) {
					continue;
				} else {
					possiblePatterns.add(tmpRecordPattern);
				}
			}
		}
		
		return possiblePatterns;
	}
	
	/**
	 * Tests only the first match of the start pattern within the found text and accepts it only at
	 * index 0, so the match need not cover the whole text, e.g. found text HDR1 accepts start
	 * pattern HDR but not 1. A start-on-any pattern without a start pattern is always possible,
	 * and a null pattern never is.
	 */
	protected boolean isPossiblePattern(String startPattern, RecordPattern tmpRecordPattern) {
		Pattern tmpPattern = null;
		Matcher tmpMatcher = null;
		
		if ( null == tmpRecordPattern ) return false;
		
		if ( tmpRecordPattern.hasStartPattern() ) {
			tmpPattern = tmpRecordPattern.getStartPattern();
			tmpMatcher = tmpPattern.matcher(startPattern);
						
			// check if the start pattern matches at the beginning of the found text
			if ( tmpMatcher.find() ) {
				if ( 0 == tmpMatcher.start() ) {
					return true;
				} 
			}
		} else if ( tmpRecordPattern.startOnAnyCharacter() ) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Raises the configured buffer size in lines to the configured minimum before wrapping the
	 * reader.
	 */
	protected CharSequence getCharSequenceFromReader(Reader reader) throws IOException {
		int searchBufferLines = ((RegExpPatternSplitterComponentConfiguration)this.getConfiguration()).getSearchBufferSizeInLines();
		if ( searchBufferLines < RegExpPatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES ) searchBufferLines = RegExpPatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES;
		return new CharSequenceReader(searchBufferLines, reader);
	}
	
	protected void doSplitFromStream(ISplitterStreamRunToken token) {
		throw new UnsupportedOperationException("RegExpPatternTextSplitterComponent.doSplitFromStream is not yet supported");
	}

}
