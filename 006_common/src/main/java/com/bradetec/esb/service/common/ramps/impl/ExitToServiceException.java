package com.bradetec.esb.service.common.ramps.impl;

/**
 * dummy exception so that we use declared exceptions instead of going to RuntimeException
 */
public class ExitToServiceException extends Exception
{

    
    /** serialization id */
    private static final long   serialVersionUID = 1L;

}
