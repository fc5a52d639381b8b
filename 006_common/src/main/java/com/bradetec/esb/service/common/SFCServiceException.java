package com.bradetec.esb.service.common;

import com.bradetec.xq.XQServiceException;

/** 
 * Represents the execution errors of the service, this exception should be used with care. It is most 
 * appropriate for abnormal cases, such as failure where an envelope fault would not be appropriate.
 *
 */
public class SFCServiceException extends XQServiceException {
    
	/**
     * Constructs an exception with the given reason string and a backing throwable for more 
     * information.
     *
     * @param reason description of the failure
     * @param chainedThrowable original failure
     */

    public SFCServiceException( String reason, Throwable chainedThrowable ) {
        // This extends XQServiceException, so it can be thrown from the SFCService life-cycle
        // methods, which declare only that type. The chained throwable is kept as the cause.
        super( reason, chainedThrowable );
    }
    
    /**
     * @see #SFCServiceException(String, Throwable)
     * 
     * @param reason description of the failure
     */
    public SFCServiceException( String reason ) {
        super( reason );
    }
    
    /**
     * @see #SFCServiceException(String, Throwable)
     * 
     * @param chainedThrowable original failure
     */    
    public SFCServiceException( Throwable chainedThrowable ) {
        // No reason string is given here, so the message depends on the superclass.
        super( chainedThrowable );
    }
    
}
