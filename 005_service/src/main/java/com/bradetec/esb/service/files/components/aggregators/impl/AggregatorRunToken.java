/*
 * Mutable carrier for one segment of an aggregated payload: setters fill in position, last flag
 * and encoding details, and addContentSegment appends parts to a list that getSegmentContentParts
 * exposes directly.
 */
package com.bradetec.esb.service.files.components.aggregators.impl;

import com.bradetec.esb.service.files.components.aggregators.IAggregatorRunToken;
import com.bradetec.esb.service.files.components.impl.ComponentToken;

import java.util.LinkedList;
import java.util.List;

public class AggregatorRunToken extends ComponentToken implements IAggregatorRunToken {

	protected boolean lastSegment;
	protected int segmentIndex;
	/**
	 * Each entry covers one segment index, so the aggregator treats a token starting at index 4
	 * with 3 parts as covering indexes 4 to 6.
	 */
	protected List<Object> segmentContentParts;
	protected String charset;
	protected String contentType;
	protected boolean binaryContent;

	@Override
	protected void construct() {
		super.construct();

		// The parts list is created here, after the parent's own setup, so addContentSegment works
		// once construct has run.
		segmentContentParts = new LinkedList<Object>();
	}

	@Override
	public boolean isBinaryContent() {
		return binaryContent;
	}

	public void setBinaryContent(boolean binaryContent) {
		this.binaryContent = binaryContent;
	}

	@Override
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public boolean isLastSegment() {
		return lastSegment;
	}

	public void setLastSegment(boolean lastSegment) {
		this.lastSegment = lastSegment;
	}

	@Override
	public int getSegmentIndex() {
		return segmentIndex;
	}

	public void setSegmentIndex(int segmentIndex) {
		this.segmentIndex = segmentIndex;
	}

	@Override
	public List<Object> getSegmentContentParts() {
		return segmentContentParts;
	}

	public void addContentSegment(Object content) {
		segmentContentParts.add(content);
	}

}
