/*
 * Run-token contract for one segment of a split payload: its index, its content parts, whether it
 * is last, and its content encoding.
 */
package com.bradetec.esb.service.files.components.aggregators;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.List;

public interface IAggregatorRunToken extends IComponentToken {
	
	public boolean isLastSegment();
	
	public int getSegmentIndex();
	
	public List<Object> getSegmentContentParts();
	
	public String getCharset();
	
	public String getContentType();
	
	public boolean isBinaryContent();

}
