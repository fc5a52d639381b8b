package com.bradetec.esb.service.files.components.splitters;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.io.InputStream;

/**
 * The {@link IComponentToken} used by a {@link ISplitterComponent}
 */

public interface ISplitterStreamRunToken extends IComponentToken {

	/**
	 * Returns the InputStream of the file which is to be splitted
	 * @return the InputStream of the file which is to be splitted
	 */
	public InputStream getInputStream();
	
	
}
