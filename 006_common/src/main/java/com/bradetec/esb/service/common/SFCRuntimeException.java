package com.bradetec.esb.service.common;

/**
 * Runtime exception for propagation of an SFCServiceException through Java native interfaces.
 * 
 */

public class SFCRuntimeException extends RuntimeException {

	public SFCRuntimeException(SFCServiceException sce)	{
		super(sce);
	}

	/**
	 * e is wrapped first, so getCause() is an SFCServiceException for both constructors.
	 */
	public SFCRuntimeException(Exception e)	{
		super( new SFCServiceException(e) );
	}
}
