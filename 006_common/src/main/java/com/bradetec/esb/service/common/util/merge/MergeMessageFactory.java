package com.bradetec.esb.service.common.util.merge;

public class MergeMessageFactory {
	public MergeMessageFactory() {
		
	}
	/**
	 * Returns an instance of the MergeMessageAPI
	 *
	 * @return the created <code>MergeMessageAPI</code> instance
	 */	
	public MergeMessageAPI getMergeMessage() {
		// Each call returns a new MergeMessageImpl; no instance is shared.
		return new MergeMessageImpl();
	}

}
