/*
 * Reassembles a text payload from numbered segment tokens and hands it to the callback as one
 * string. doRunProcess records each token in a set ordered by segment index. While tokens keep
 * arriving at the next expected index, their parts are appended straight away. Once a gap appears,
 * the component waits until the last segment has come and the indexes after the last appended
 * token are contiguous, then appends the rest in order. Sending the result clears all state
 * through resetValues, so one instance can aggregate payload after payload.
 */
package com.bradetec.esb.service.files.components.aggregators.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.aggregators.IAggregatorComponent;
import com.bradetec.esb.service.files.components.aggregators.IAggregatorRunToken;
import com.bradetec.esb.service.files.components.impl.BaseComponent;
import com.bradetec.esb.service.files.components.impl.ComponentCallbackTokenDispatchable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;

public class TextAppenderAggregatorComponent extends BaseComponent implements IAggregatorComponent {

	/**
	 * Orders tokens by ascending segment index; the TreeSet also uses it as equality, so a second
	 * token with an index already held is not added.
	 */
	protected class SegmentComparator implements Comparator<IAggregatorRunToken> {

		public SegmentComparator() {
		}

		@Override
		public int compare(IAggregatorRunToken o1, IAggregatorRunToken o2) {

			return o1.getSegmentIndex() - o2.getSegmentIndex();
		}

	}

	private static final Class[] RUN_TOKENS_UNDERSTOOD = { IAggregatorRunToken.class };

	/**
	 * stillInOrder stays true until a token arrives at an index other than
	 * nextIndexExpectedInOrder, and then stays false until reset.
	 */
	protected boolean stillInOrder;
	protected int startIndexOfLastTokenContentsBuffered;
	protected int endIndexOfLastTokenContentsBuffered;
	protected int nextIndexExpectedInOrder;
	protected boolean receivedLastTokenYet;
	protected IAggregatorRunToken lastTokenBuffered;

	protected Comparator<IAggregatorRunToken> tokenComparator;
	protected NavigableSet<IAggregatorRunToken> tokensReceivedSet;
	protected StringBuffer buffer;

	public TextAppenderAggregatorComponent() {

		tokenComparator = new SegmentComparator();
		tokensReceivedSet = new TreeSet<IAggregatorRunToken>(tokenComparator);
		buffer = new StringBuffer();

		resetValues();
	}

	protected final void resetValues() {

		buffer.setLength(0);
		tokensReceivedSet.clear();

		stillInOrder = true;
		startIndexOfLastTokenContentsBuffered = -1;
		endIndexOfLastTokenContentsBuffered = -1;
		nextIndexExpectedInOrder = 0;
		receivedLastTokenYet = false;
		lastTokenBuffered = null;
	}

	@Override
	public Class<IComponentToken>[] getUnderstoodRunTokenClasses() {
		return RUN_TOKENS_UNDERSTOOD;
	}

	@Override
	protected void doInitProcess(IComponentConfiguration config) {

		if (!(config instanceof AggregatorComponentConfiguration)) {
			throw new IllegalArgumentException(
					"IFileProcessConfiguration received in TextAppenderAggregatorComponent.doInitProcess(...) MUST be an instanceof AggregatorComponentConfiguration");
		}

		setConfiguration(config);
	}

	@Override
	protected void doRunProcess(IComponentToken runToken) {

		IAggregatorRunToken token = (IAggregatorRunToken) runToken;
		
		tokensReceivedSet.add(token);
		
		if (token.isLastSegment()) {
			receivedLastTokenYet = true;
		}
		if (stillInOrder) {
			if (token.getSegmentIndex() == nextIndexExpectedInOrder) {
				processStillInSequence(token);
			} else {
				stillInOrder = false;
				processOutOfSequence(token);
			}
		} else {
			processOutOfSequence(token);
		}
	}

	protected void processOutOfSequence(IAggregatorRunToken token) {

		if (receivedAllPieces()) {

			// segments arrived out of order; join the not yet buffered segments
			// in index order and send the result out.
			SortedSet<IAggregatorRunToken> unbufferedElements = null;
			if (null == lastTokenBuffered) {
				unbufferedElements = tokensReceivedSet;
			} else {
				// tailSet includes lastTokenBuffered itself, which the loop below skips because
				// its parts are already in the buffer.
				unbufferedElements = tokensReceivedSet.tailSet(lastTokenBuffered);
			}
			String tmpStr;
			for (IAggregatorRunToken tmpToken : unbufferedElements) {
				if (tmpToken == lastTokenBuffered) {
					// DON'T BOTHER PROCESSING THIS TOKEN.
					// WE DID THIS ALREADY
					continue;
				} else {
					List<Object> contents = tmpToken.getSegmentContentParts();
					for (Object object : contents) {
						tmpStr = object.toString();
						buffer.append(tmpStr);
					}
				}
			}

			// send it off and reset pool.
			sendFinishedAppendingWorkCallback();
		}
	}

	/**
	 * True only when the last segment has arrived and the unappended tokens continue the indexes
	 * without gaps. Example: token 0 with 2 parts is appended, then index 3 (last, 1 part)
	 * arrives; expected starts at 2 and 3 differs, so false. Once index 2 with 1 part arrives, 2
	 * then 3 match and the final token is last, so true.
	 */
	protected boolean receivedAllPieces() {

		if (!receivedLastTokenYet) {
			return false;
		} else {
			// NOW CHECK DATA RECEIVED IS CONTIGUOUS
			int nextExpected = 0;
			SortedSet<IAggregatorRunToken> unbufferedElements;
			if (null == lastTokenBuffered) {
				unbufferedElements = tokensReceivedSet;
			} else {
				// Appended indexes end just before the start plus the part count of the last
				// appended token.
				nextExpected = lastTokenBuffered.getSegmentIndex() + lastTokenBuffered.getSegmentContentParts().size();
				unbufferedElements = tokensReceivedSet.tailSet(lastTokenBuffered);
			}

			IAggregatorRunToken tmpToken = null;
			Iterator<IAggregatorRunToken> iter = unbufferedElements.iterator();
			while (iter.hasNext()) {
				tmpToken = iter.next();
				if (tmpToken == lastTokenBuffered) {
					// DON'T BOTHER PROCESSING THIS TOKEN.
					// WE DID THIS ALREADY
					continue;
				}

				if (nextExpected != tmpToken.getSegmentIndex()) {
					return false;
				} else {
					nextExpected += tmpToken.getSegmentContentParts().size();
				}
			}

			// ASSERT: this means we finished OK since we did NOT find a gap between tokens
			return tmpToken.isLastSegment();
		}
	}

	/**
	 * Appends a token that arrived at the expected index and advances the expected index by its
	 * part count; for example, index 0 with 2 parts makes the next expected index 2.
	 */
	protected void processStillInSequence(IAggregatorRunToken token) {

		List<Object> contents = token.getSegmentContentParts();
		String tmpStr;
		startIndexOfLastTokenContentsBuffered = token.getSegmentIndex();
		nextIndexExpectedInOrder = startIndexOfLastTokenContentsBuffered + contents.size();
		endIndexOfLastTokenContentsBuffered = nextIndexExpectedInOrder - 1;
		for (Object object : contents) {
			tmpStr = object.toString();
			buffer.append(tmpStr);
		}

		lastTokenBuffered = token;

		if (token.isLastSegment()) {
			sendFinishedAppendingWorkCallback();
		}
	}

	/**
	 * Sends the joined text as the callback content, then clears the buffer, token set and
	 * counters so the next payload starts from index 0.
	 */
	protected void sendFinishedAppendingWorkCallback() {

		ComponentCallbackTokenDispatchable callbackToken = new ComponentCallbackTokenDispatchable();
		callbackToken.setSourceComponent(this);
		callbackToken.setContent(buffer.toString());

		getCallbackObject().workCallback(callbackToken);

		// this way, we'll have our buffers clear and ready for a new
		// aggregation adventure.
		resetValues();
	}

	@Override
	protected void doCleanupProcess() {

		// this way, we'll have our buffers clear and ready for a new
		// aggregation adventure.
		resetValues();
	}

}
