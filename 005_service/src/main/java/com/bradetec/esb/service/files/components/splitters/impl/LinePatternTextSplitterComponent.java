/*
 * Splits text from a reader into typed records (header, record, comment, trailer or ignored) using
 * the start and end patterns of a LinePatternSplitterComponentConfiguration, and delivers each
 * kept record as a callback token. Initialization checks the configuration type and joins the
 * start patterns into one multiline alternation, topPattern. Each run scans a windowed character
 * sequence with it, picks the candidate patterns for each hit, finds the earliest record end and
 * cuts out the record text in sendRecord. Records are held back one at a time in fields so the
 * final one can be flagged as the last segment. Run state lives in fields, so an instance handles
 * one run at a time.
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

/**
 * Splits files by analyzing the file contents in order to recognize different
 * types of 'records' possibly spanning multiple lines and defined by
 * multiple starting and ending patterns.  Possible record types and token
 * definitions are given by a LinePatternSplitterComponentConfiguration object
 * accessed by calling getConfiguration().
 */
public class LinePatternTextSplitterComponent extends BaseComponent implements ISplitterComponent {

    /**
     * Alternation of every configured start pattern, compiled in createTopPattern; the reader loop
     * uses it to find the next place where any record could begin.
     */
    protected Pattern topPattern;
    /**
     * Patterns that may begin at any character, in header, record, trailer order; rebuilt by
     * createTopPattern and consulted for text lying before the next topPattern hit.
     */
    protected List<RecordPattern> startOnAnyPatterns;
    /**
     * Holds the token only while doRunProcess runs; sendPendingContents copies its properties into
     * each outgoing token, so sending is only valid during a run.
     */
    protected IComponentToken currentRunToken;

    // this creates a new instance of LinePatternTextSplitterComponent
    public LinePatternTextSplitterComponent() {
        super();
        startOnAnyPatterns = new LinkedList<RecordPattern>();
        currentRunToken = null;
    }


    /**
     * Only the reader token is listed; doRunProcess also has a stream branch, but that branch ends
     * in UnsupportedOperationException.
     */
    private static final Class[] RUN_TOKENS_UNDERSTOOD = { ISplitterReaderRunToken.class };
    @Override
    @SuppressWarnings("unchecked")
    public Class<IComponentToken>[] getUnderstoodRunTokenClasses() {
        return RUN_TOKENS_UNDERSTOOD;
    }

    @Override
    protected void doInitProcess(IComponentConfiguration config) {
        // Every later getConfiguration() cast to LinePatternSplitterComponentConfiguration depends
        // on this check.
        if(!(config instanceof LinePatternSplitterComponentConfiguration)) {
            throw new IllegalArgumentException(
                "IFileProcessConfiguration received in LineCountTextSplitterProcess.doInitProcess(...)" +
                " MUST be an instanceof ILineCountSplitterProcessConfiguration");
        }
        setConfiguration(config);
        // Must come after setConfiguration because createTopPattern reads the patterns back
        // through getConfiguration().
        createTopPattern();
    }


    protected void createTopPattern() {
        StringBuffer pattern = new StringBuffer();
        LinePatternSplitterComponentConfiguration config =
            (LinePatternSplitterComponentConfiguration)getConfiguration();
        RecordPattern headerPattern = config.getHeaderPattern();
        RecordPattern trailerPattern = config.getTrailerPattern();
        List<RecordPattern> recordPatterns = config.getRecordPatterns();
        startOnAnyPatterns.clear();
        if(null != headerPattern) {
            // A start-on-any pattern is collected here, but it adds nothing to the alternation
            // unless it also has a start pattern.
            if(headerPattern.startOnAnyCharacter()) {
                startOnAnyPatterns.add(headerPattern);
            }
            if(headerPattern.hasStartPattern()) {
                pattern.append(headerPattern.getStartPatternString());
            }
        }
        for(RecordPattern tmpPattern : recordPatterns) {
            if(tmpPattern.startOnAnyCharacter()) {
                startOnAnyPatterns.add(tmpPattern);
            }
            if(tmpPattern.hasStartPattern()) {
                // The separator is added only once something is already in the buffer, so patterns
                // without a start pattern leave no empty alternatives.
                if(pattern.length() > 0) pattern.append("|");
                pattern.append(tmpPattern.getStartPatternString());
            }
        }
        if(null != trailerPattern) {
            if(trailerPattern.startOnAnyCharacter()) {
                startOnAnyPatterns.add(trailerPattern);
            }
            if(trailerPattern.hasStartPattern()) {
                if(pattern.length() > 0) pattern.append("|");
                pattern.append(trailerPattern.getStartPatternString());
            }
        }

        // With no start patterns this is the empty string, which matches a zero-length string at
        // every position; the scan loop then advances one character per empty hit.
        String strPattern = pattern.toString();
        // MULTILINE lets ^ and $ in the start patterns match at each line boundary rather than
        // only at the ends of the whole input.
        topPattern = Pattern.compile(strPattern,Pattern.MULTILINE);
    }

    @Override
    protected void doRunProcess(IComponentToken runToken) {
        // Published before splitting so that sendPendingContents can copy the run token's
        // properties; cleared afterwards only on normal return.
        currentRunToken = runToken;
        if(runToken instanceof ISplitterStreamRunToken) {
            doSplitFromStream((ISplitterStreamRunToken)runToken);
        } else if (runToken instanceof ISplitterReaderRunToken) {
            doSplitFromReader((ISplitterReaderRunToken)runToken);
        } else {
            throw new IllegalArgumentException(
                "IFileProcessRunToken used as input to LinePatternTextSplitterComponent.doRunProcess(...)" +
                " MUST be an instance either of ISplitterStreamRunToken OR ISplitterReaderRunToken");
        }
        currentRunToken = null;
    }


    protected void doSplitFromReader(ISplitterReaderRunToken token) {
        // Resets the segment counter and the held record so each run numbers its segments from 0
        // and cannot send a record left over from an earlier run.
        clearSendPendingContents();
        Reader reader = token.getInputReader();
        BufferedReader bufReader = null;
        if(reader instanceof BufferedReader) {
            bufReader = (BufferedReader)reader;
        } else {
            bufReader = new BufferedReader(reader);
        }
        LinePatternSplitterComponentConfiguration config =
                (LinePatternSplitterComponentConfiguration)getConfiguration();
        RecordPattern headerPattern = config.getHeaderPattern();

        //prepare triaging for pattern matching
        try {
            // The windowed sequence wraps the original reader; bufReader is only closed in the
            // finally block.
            CharSequence fileCharSequence = getCharSequenceFromReader(reader);
            Matcher matcher = topPattern.matcher(fileCharSequence);

            int searchStartPosition = 0;
            List<RecordPattern> possiblePatterns = null;
            int searchForEndFrom = 0;
            int matcherStart = 0;
            int matcherEnd = 0;
            String patternFound = null;
            RecordPattern currentPattern = null;
            RecordPattern tmpPattern = null;
            RecordPattern endingPattern = null;
            RecordPattern tmpEndingPattern = null;
            MatchResult result = null;
            MatchResult firstResult = null;
            MatchResult firstResult2 = null;
            Iterator<RecordPattern> iter = null;
            int jumpSize = 0;

            // The header may only be recognized before the first record is sent; it is switched
            // off after the first record or when no header is configured.
            boolean considerHeader = true;
            if(null == headerPattern) {
                considerHeader = false;
            }

            // find(int) resets the matcher and throws if the index is past the end, so the length
            // check must come first; a position equal to the length is allowed.
            while(searchStartPosition <= fileCharSequence.length() && matcher.find(searchStartPosition)) {
                //use a matcher/pattern combination on each line evaluated
                matcherStart = matcher.start();
                matcherEnd = matcher.end();
                patternFound = matcher.group();

                //find patterns that may have started on this line
                possiblePatterns = getPossiblePatterns(patternFound, considerHeader);
                if(possiblePatterns.isEmpty()) {
                    // A zero-length hit would otherwise be found again at the same index forever,
                    // so the search moves one character past it.
                    searchStartPosition = (matcherEnd > matcherStart) ? matcherEnd : matcherEnd + 1; //matched a pattern, but it is not one we were interested in, keep going
                } else {
                    //patterns have been found that match the pattern we found at the beginning of this line
                    //try to find the end of any of the patterns we just found
                    //or the end of the 'any pattern'
                    searchForEndFrom = matcherEnd;
                    currentPattern = null;
                    firstResult = null;

                    //process 'any pattern' first, for the text lying between the last search position
                    //and the start of the match we just got
                    if(!startOnAnyPatterns.isEmpty() && matcherStart > searchStartPosition) {
                        searchForEndFrom = searchStartPosition;
                        iter = startOnAnyPatterns.iterator();
                        while(iter.hasNext()) {
                            tmpPattern = iter.next();
                            // Once a record has been sent, a start-on-any header is no longer a
                            // candidate.
                            if(tmpPattern == headerPattern && !considerHeader) continue;
                            if(tmpPattern.endOnNextPatternMatch()) {
                                //note: this code is duplicated later on
                                tmpEndingPattern = tmpPattern;
                                // Earliest start of any other record or trailer after this point;
                                // e.g. own end at 80 but another record starting at 60 makes the
                                // record end at 60 and records that other pattern as the ending
                                // one.
                                firstResult2 = processMatchOnNextRecord(fileCharSequence, searchForEndFrom, tmpPattern);
                                result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
                                if(null != firstResult2 && firstResult2.isValid() && firstResult2.getStart() >= searchForEndFrom) {
                                    if(!result.isValid()) {
                                        result = firstResult2;
                                        tmpEndingPattern = result.getPattern();
                                    } else if(firstResult2.getStart() <result.getStart()) {
                                        result = firstResult2;
                                        tmpEndingPattern = result.getPattern();
                                    }
                                }
                            } else {
                                tmpEndingPattern = tmpPattern;
                                result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
                            }
                            // Among all candidates the earliest valid end wins; on a tie the first
                            // in list order is kept because the comparison is strict.
                            if(result.isValid()
                                && result.getStart() >= searchForEndFrom) {
                                if(null == firstResult) {
                                    firstResult = result;
                                    currentPattern = tmpPattern;
                                    endingPattern = tmpEndingPattern;
                                } else if (result.getStart() < firstResult.getStart()) {
                                    firstResult = result;
                                    currentPattern = tmpPattern;
                                    endingPattern = tmpEndingPattern;
                                }
                            }
                        }//end for all 'any start' patterns
                        if(null != currentPattern) {
                            //we found an 'any start' pattern that takes all before the next pattern as its record
                            //so reset the current pattern found, and the matcherStart/matcherEnd
                            patternFound = ""; //we are saying we found a zero length pattern at the next index
                            matcherStart = searchStartPosition;
                            matcherEnd = searchStartPosition;
                        }
                    }

                    //find the place to end the record
                    if(null == currentPattern) {
                        // Ends are searched only after the text of the start match, so a start
                        // pattern cannot also serve as its own end.
                        searchForEndFrom = matcherEnd;
                        firstResult = null;
                        iter = possiblePatterns.iterator();
                        while(iter.hasNext()) {
                            tmpPattern = iter.next();
                            // Same earliest-end choice as for start-on-any patterns, applied to
                            // the candidates for this hit.
                            if(tmpPattern.endOnNextPatternMatch()) {
                                tmpEndingPattern = tmpPattern;
                                firstResult2 = processMatchOnNextRecord(fileCharSequence, searchForEndFrom, tmpPattern);
                                result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
                                if(null != firstResult2 && firstResult2.isValid() && firstResult2.getStart() >= searchForEndFrom) {
                                    if(!result.isValid()) {
                                        result = firstResult2;
                                        tmpEndingPattern = result.getPattern();
                                    } else if(firstResult2.getStart() <result.getStart()) {
                                        result = firstResult2;
                                        tmpEndingPattern = result.getPattern();
                                    }
                                }
                            } else {
                                tmpEndingPattern = tmpPattern;
                                result = tmpPattern.getEndIndexStartingFrom(searchForEndFrom, fileCharSequence);
                            }
                            if(result.isValid()
                                && result.getStart() >= searchForEndFrom) {

                                if(null == firstResult) {
                                    firstResult = result;
                                    currentPattern = tmpPattern;
                                    endingPattern = tmpEndingPattern;
                                } else if (result.getStart() < firstResult.getStart()) {
                                    firstResult = result;
                                    currentPattern = tmpPattern;
                                    endingPattern = tmpEndingPattern;
                                }
                            }
                        }
                    }

                    //if a record end was found, then use it, else we ignore this start pattern
                    if(null == currentPattern) {
                        // No end was found, so this start is dropped and the search resumes just
                        // after it. An empty start match moves on by one character.
                        searchStartPosition = (matcherEnd > matcherStart) ? matcherEnd : matcherEnd + 1;
                    } else {
                        //a header can only be the first record
                        considerHeader = false;
                        //send the record up; the next search starts where this record ended
                        searchStartPosition =
                            sendRecord(patternFound,currentPattern,endingPattern,matcherStart,firstResult,fileCharSequence);
                    }
                }

                // Moves the window's first character up to the new search position so text already
                // consumed can be dropped; both values count from the start of the input, and the
                // window never moves backwards.
                if(fileCharSequence instanceof CharSequenceReader) {
                    jumpSize = searchStartPosition - ((CharSequenceReader)fileCharSequence).getFirstCharIndexInWindow();
                    if(jumpSize > 0) {
                        ((CharSequenceReader)fileCharSequence).moveWindowForward(jumpSize);
                    }
                }
            }

            // The held record is sent only here, flagged as the last segment.
            if(hasSendPendingContents()) {
                //flush, the last record in the stream
                sendPendingContents(true);
            }

            if(fileCharSequence instanceof CharSequenceReader) {
                try {
                    ((CharSequenceReader)fileCharSequence).close();
                } catch(IOException e) {
                    //ignore exceptions on this cleanup
                }
            }
        } catch(IOException e) {
            // A read failure ends the split here, without flushing the held record, and is
            // reported to the caller.
            throw new FileServicesException(e);
        } finally {
            try {
                // If closing the buffered reader fails, the call to close the original reader is
                // skipped.
                bufReader.close();
                reader.close();
            } catch(IOException e) {
                //ignore exceptions on closing the reader
            }
        }
    }

    /**
     * Returns the earliest start match, at or after the given position, of any record pattern
     * other than the one being ended, or of the trailer; the header is never consulted. Returns
     * null when nothing starts there.
     */
    protected MatchResult processMatchOnNextRecord(CharSequence fileCharSequence, int searchForEndFrom,
        RecordPattern tmpPattern) {
        MatchResult result2;
        MatchResult firstResult2;
        RecordPattern tmpPattern2;
        LinePatternSplitterComponentConfiguration config = (LinePatternSplitterComponentConfiguration)getConfiguration();
        RecordPattern trailerPattern = config.getTrailerPattern();
        List<RecordPattern> recordPatterns = config.getRecordPatterns();

        firstResult2 = null;
        Iterator<RecordPattern> iter2 = recordPatterns.iterator();
        while(iter2.hasNext()) {
            tmpPattern2 = iter2.next();
            // Identity comparison excludes the pattern being ended from this search.
            if(tmpPattern == tmpPattern2) continue;
            if(tmpPattern2.hasStartPattern()) {
                result2 = tmpPattern2.getStartIndexStartingFrom(searchForEndFrom, fileCharSequence);
                if(result2.isValid() && result2.getStart() >= searchForEndFrom) {
                    if(null== firstResult2) {
                        firstResult2 = result2;
                    } else {
                        if(result2.getStart() < firstResult2.getStart()) {
                            firstResult2 = result2;
                        }
                    }
                }
            }
        }

        // The trailer is also skipped when it is the pattern being ended.
        if(null != trailerPattern && trailerPattern != tmpPattern) {
            //include the trailer pattern in the patterns to use
            tmpPattern2 = trailerPattern;
             result2 = tmpPattern2.getStartIndexStartingFrom(searchForEndFrom, fileCharSequence);
            if(result2.isValid() && result2.getStart() >= searchForEndFrom) {
                if(null== firstResult2) {
                    firstResult2 = result2;
                } else if(result2.getStart() < firstResult2.getStart()) {
                    firstResult2 = result2;
                }
            }
        }
        return firstResult2;
    }

    /**
     * Cuts the record text and holds it for sending, returning where the next search starts. E.g.
     * start 10, start text "HDR", own end match 40 to 45, zero offsets: the inclusive range is 10
     * to 45 and the exclusive range is 13 to 40, and 45 is returned.
     */
    protected int sendRecord(String startPatternFound,
        RecordPattern matchedPattern, RecordPattern endPattern, int start,
        MatchResult endMatchResult, CharSequence sequence) {
        int nextPosition = endMatchResult.getEnd();
        // When another pattern's start ended the record, the next search resumes at that start so
        // the following record keeps its own start text.
        if(matchedPattern != endPattern) {
            nextPosition = endMatchResult.getStart();
        }
        int startInclusive = start;
        int endInclusive = nextPosition;
        int startExclusive = startInclusive;
        int endExclusive = endInclusive;
        // With takeAllRemaining, the end text is kept even in the exclusive range; a record ended
        // by another pattern already stops before it.
        if(!matchedPattern.takeAllRemaining() && matchedPattern == endPattern) {
            // Only an end found by the record's own end pattern is trimmed from the exclusive
            // range.
            endExclusive -= endMatchResult.getLength();
        }
        if(matchedPattern.hasStartPattern()) {
            startExclusive += startPatternFound.length();
        }
        int max = sequence.length();
        // Content offsets shift both ranges, and each range is then clamped to the bounds of the
        // sequence. Only the lower bound of the start and the upper bound of the end are checked.
        startInclusive += matchedPattern.getContentStartIndex();
        endInclusive += matchedPattern.getContentEndIndex();
        if(startInclusive < 0) {
            startInclusive = 0;
        }
        if(endInclusive >= max) {
            endInclusive = max;
        }
        startExclusive += matchedPattern.getContentStartIndex();
        endExclusive += matchedPattern.getContentEndIndex();
        if(startExclusive < 0) {
            startExclusive = 0;
        }
        if(endExclusive >= max) {
            endExclusive = max;
        }
        int startToUse = startInclusive;
        int endToUse = endInclusive;
        // includeStartingPattern and includeEndingInPattern choose independently between the
        // inclusive and exclusive bound at each end.
        if(!matchedPattern.includeStartingPattern()) {
            startToUse = startExclusive;
        }
        if(!matchedPattern.includeEndingInPattern()) {
            endToUse = endExclusive;
        }
        String stringToUse =
            sequence.subSequence(startToUse,endToUse).toString();
        sendWorkCallback(stringToUse, matchedPattern);
        return nextPosition;
    }

    /**
     * The held record and its pattern are kept until the next record arrives or the scan flushes.
     */
    protected String pendingToSendContents = null;
    protected RecordPattern pendingToSendRecognizedPattern = null;
    /**
     * Counts only segments actually handed to the callback.
     */
    protected int nextSegmentIndex = 0;


    protected void clearSendPendingContents() {
        nextSegmentIndex = 0;
        pendingToSendContents = null;
        pendingToSendRecognizedPattern = null;
    }

    protected boolean hasSendPendingContents() {
        // Both fields must be set; after a send they stay set until overwritten by
        // sendWorkCallback or reset by clearSendPendingContents.
        return ((null != pendingToSendContents && null != pendingToSendRecognizedPattern));
    }

    /**
     * Holding one record back is what lets the flush at the end of the scan mark the final segment
     * as last; earlier segments go out flagged false.
     */
    protected void sendWorkCallback(String stringToUse, RecordPattern matchedPattern) {
        if(hasSendPendingContents()) {
            //send the previously held record before holding this one
            sendPendingContents(false);
        }
        pendingToSendContents = stringToUse;
        pendingToSendRecognizedPattern = matchedPattern;
    }

    protected void sendPendingContents(boolean isLastSegment) {
        // Remains "OTHER" for comments that are kept and for any type not named in the switch.
        String messageType = "OTHER";
        boolean shouldSend = true;
        if(!hasSendPendingContents()) return;

        LinePatternSplitterComponentConfiguration config =
            (LinePatternSplitterComponentConfiguration)getConfiguration();

        int patternType = pendingToSendRecognizedPattern.getType();
        switch(patternType) {
            case RecordPattern.TYPE_RECORD: {
                messageType = "RECORD";
                break;
            }
            case RecordPattern.TYPE_COMMENT: {
                // Comments are dropped only when the configuration says to ignore them.
                if(config.ignoreComments()) {
                    shouldSend = false;
                }
                break;
            }
            case RecordPattern.TYPE_OTHER_IGNORE: {
                shouldSend = false;
                break;
            }
            case RecordPattern.TYPE_HEADER: {
                messageType = "HEADER";
                break;
            }
            case RecordPattern.TYPE_TRAILER: {
                messageType = "TRAILER";
                break;
            }
        }

        // A dropped record clears the held fields and does not consume a segment index.
        if(!shouldSend) {
            pendingToSendContents = null;
            pendingToSendRecognizedPattern = null;
            return;
        }
        //get the callback object from the BaseComponent
        IComponentCallback callbackObject = getCallbackObject();
        // Without a callback, nothing is sent and the segment index stays the same.
        if(null == callbackObject) return;

        ComponentCallbackTokenDispatchable token =
            new ComponentCallbackTokenDispatchable();
        // Every property of the run token is copied first, so the fixed properties set below
        // override any run token property with the same name.
        Set<String> receivedProperties = currentRunToken.getExistingPropertyKeys();
        String tmpKey = null;
        String tmpProperty = null;
        Iterator<String> iter = receivedProperties.iterator();
        while(iter.hasNext()) {
            tmpKey = iter.next();
            tmpProperty = (String)currentRunToken.getTokenProperty(tmpKey);
            token.setProperty(tmpKey,tmpProperty);
        }
        token.setProperty("SonicESB_MessageType",messageType);
        token.setSourceComponent(this);
        if(isLastSegment) {
            token.setProperty(
                "SonicESB_IsLastOrOnlySegment","true");
        } else {
            token.setProperty(
                "SonicESB_IsLastOrOnlySegment","false");
        }
        String recType = pendingToSendRecognizedPattern.getRecType();
        // A null or blank rec type is reported as UNDEFINED_REC_TYPE.
        if(null == recType) recType = "UNDEFINED_REC_TYPE";
        else if("".equals(recType.trim())) recType = "UNDEFINED_REC_TYPE";
        token.setProperty("SonicESB_SegmentIndex",String.valueOf(nextSegmentIndex));
        token.setProperty("SonicESB_ReadMode","text");
        token.setProperty("recType",recType);
        // Incremented before delivery, so the next segment gets the following index even if the
        // callback throws.
        nextSegmentIndex++;
        token.setContent(pendingToSendContents);
        callbackObject.workCallback(token);
    }

    /**
     * Builds the candidate list for a topPattern hit in header, record, trailer order, then adds
     * start-on-any patterns not already present. The list is empty only when no start pattern
     * matches the found text and no start-on-any pattern applies; e.g. a header start found after
     * the first record yields nothing.
     */
    protected List<RecordPattern> getPossiblePatterns(String startPattern, boolean considerHeader) {
        LinePatternSplitterComponentConfiguration config =
            (LinePatternSplitterComponentConfiguration)getConfiguration();
        RecordPattern headerPattern = config.getHeaderPattern();
        RecordPattern trailerPattern = config.getTrailerPattern();
        List<RecordPattern> recordPatterns = config.getRecordPatterns();

        List<RecordPattern> possiblePatterns = new LinkedList<RecordPattern>();

        if(considerHeader) {
            if(isPossiblePattern(startPattern,headerPattern)) {
                possiblePatterns.add(headerPattern);
            }
        }

        RecordPattern tmpRecordPattern = null;
        Iterator<RecordPattern>iter = recordPatterns.iterator();
        while(iter.hasNext()) {
            tmpRecordPattern = iter.next();
            if(isPossiblePattern(startPattern,tmpRecordPattern)) {
                possiblePatterns.add(tmpRecordPattern);
            }
        }

        if(isPossiblePattern(startPattern,trailerPattern)) {
            possiblePatterns.add(trailerPattern);
        }

        if(!startOnAnyPatterns.isEmpty()) {
            //process 'start on any' patterns
            Iterator<RecordPattern> iter1 = startOnAnyPatterns.iterator();
            while(iter1.hasNext()) {
                tmpRecordPattern = iter1.next();
                if(headerPattern == tmpRecordPattern && !considerHeader) continue;
                if(possiblePatterns.contains(tmpRecordPattern)) continue;
                possiblePatterns.add(tmpRecordPattern);
            }//end for all 'any start' patterns
        }
        return possiblePatterns;
    }


    /**
     * A pattern with a start pattern is judged only by that pattern; a start-on-any flag counts
     * only for patterns without one. A null pattern is never possible.
     */
    protected boolean isPossiblePattern(String startPattern, RecordPattern tmpRecordPattern) {
        if(null == tmpRecordPattern) return false;
        if(tmpRecordPattern.hasStartPattern()) {
            Pattern tmpPattern = tmpRecordPattern.getStartPattern();
            Matcher tmpMatcher = tmpPattern.matcher(startPattern);
            // Requires a match beginning at index 0 of the found text, not a full match; e.g.
            // start pattern "AB" accepts found text "ABC".
            if(tmpMatcher.find() && 0 == tmpMatcher.start()) {
                return true;
            }
        } else if(tmpRecordPattern.startOnAnyCharacter()) {
            return true;
        }
        return false;
    }


    protected CharSequence getCharSequenceFromReader(Reader reader)
        throws IOException {
        LinePatternSplitterComponentConfiguration config =
            (LinePatternSplitterComponentConfiguration)getConfiguration();
        int searchBufferLines =
            config.getSearchBufferSizeInLines();
        // A configured size below the minimum is raised to MINIMUM_SEARCH_BUFFER_LINES before the
        // windowed sequence is built.
        if(searchBufferLines < LinePatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES) searchBufferLines = LinePatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES;
        return new CharSequenceReader(searchBufferLines,reader);
    }

    protected void doSplitFromStream(ISplitterStreamRunToken token) {
        // Always throws, so a stream run token is rejected at run time.
        throw new UnsupportedOperationException("LineCountTextSplitterProcess.doSplitFromStream is not yet supported");
    }

    @Override
    protected void doCleanupProcess() {
    }
}
