package com.bradetec.esb.service.files.components.splitters;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.io.Reader;

/**
 * Token that supplies a splitter with character input as a Reader.
 */
public interface ISplitterReaderRunToken extends IComponentToken {

	/**
	 * Gets the input
	 * 
	 * @return the Reader to read input from
	 */
	public Reader getInputReader();
	
	
}
