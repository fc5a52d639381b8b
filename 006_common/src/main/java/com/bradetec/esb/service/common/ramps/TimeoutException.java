package com.bradetec.esb.service.common.ramps;

/**
 * Exception thrown to indicate that there wasn't enough data for processing, or
 * it cannot be processed.
 */
public class TimeoutException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * SyncOnRamp throws this when mapping yields no messages and catches it itself, so it does not
     * leave produceOutboxCleanup.
     */
    public TimeoutException(String _msg)
    {
        super(_msg);
    }

    /**
     * Create a new exception with the passed in message and exception cause.
     */
    public TimeoutException(String _msg, Throwable _cause)
    {
        super(_msg, _cause);
    }

    /**
     * Create a new exception with the passed in exception cause and no message.
     */
    public TimeoutException(Throwable _cause)
    {
        super(_cause);
    }

}
