package com.bradetec.esb.run;

/**
 * A failure of the run framework: creating a handler or a run, or processing a request.
 */
public class RunException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RunException(String message)
    {
        super(message);
    }

    public RunException(Throwable cause)
    {
        super(cause);
    }

    public RunException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
