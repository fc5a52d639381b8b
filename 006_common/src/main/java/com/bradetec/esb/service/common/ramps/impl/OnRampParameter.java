/*
 * Reads an on-ramp's wait timeout, message limit and timeout mode from service parameters and
 * applies them while messages are produced. The constructor seeds defaults and init overwrites
 * them from the parameters. The getters, validateMessageCount and handleTimeout only read the
 * resulting fields, so init should run before they are relied on.
 */
package com.bradetec.esb.service.common.ramps.impl;

import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.ramps.IDataSource;
import com.bradetec.esb.service.common.ramps.TimeoutException;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQServiceException;

public final class OnRampParameter
{
    private static final int MILLIS_PER_SEC = 1000;

    /**
     * Holds milliseconds after init, or one of the IDataSource wait constants.
     */
    private int timeout_;
    private int maxMessages_;
    private boolean timeoutIsError_;

    public OnRampParameter( final int _defaultMaxMessages )
    {
        maxMessages_ = _defaultMaxMessages;
        timeout_ = IDataSource.WAIT_TIMEOUT_CHECK_AND_RETURN;
    }

    /**
     * The mode is checked first, so a bad TimeoutMode fails before any number is parsed; a
     * non-numeric number throws NumberFormatException from parseInt.
     */
    public void init( SFCParameters _params )
    {
        initTimeoutMode( _params );
        initTimeout( _params );
        initMaxMessages( _params );
    }

    private void initMaxMessages( SFCParameters _params )
    {
        final String maxMessageValue = _params.getParameter( "MaxNumberOfMessages", Integer.toString( maxMessages_ ));
        final int maxMessages = Integer.parseInt( maxMessageValue );

        // Any negative value means no limit, zero is rejected, and a positive value is kept, e.g.
        // 50 stays 50.
        if ( maxMessages < 0 )
        {
            maxMessages_ = IDataSource.MAX_NUMBER_OF_MESSAGES_UNLIMITED;
        }
        else if ( maxMessages == 0 )
        {
            throw new IllegalArgumentException( "You cannot specify an maximum number of messages of zero (0)." );
        }
        else
        {
            maxMessages_ = maxMessages;
        }
    }

    private void initTimeout( SFCParameters _params )
    {
        final String timeoutValue = _params.getParameter( "WaitTimeout", Integer.toString( timeout_ ));
        final int timeout = Integer.parseInt( timeoutValue );

        // Seconds become milliseconds, so 5 becomes 5000; a negative value means wait forever and
        // 0 means check once and return.
        if ( timeout < 0 )
        {
            timeout_ = IDataSource.WAIT_TIMEOUT_WAIT_FOREVER;
        }
        else if ( timeout == 0 )
        {
            timeout_ = IDataSource.WAIT_TIMEOUT_CHECK_AND_RETURN;
        }
        else
        {
            timeout_ = timeout * MILLIS_PER_SEC;
        }
    }

    private void initTimeoutMode( SFCParameters _params )
    {
        final String timeoutModeValue = _params.getParameter( "TimeoutMode", "Error" );

        if ( !"Continue".equals( timeoutModeValue ) && !"Error".equals( timeoutModeValue ) )
        {
            throw new IllegalArgumentException( "The value of TimeoutMode must be one of 'Continue' or 'Error' but is " + timeoutModeValue );
        }

        // Only the two accepted values get here, so false means Continue.
        timeoutIsError_ = "Error".equals( timeoutModeValue );
    }

    public int getTimeout()
    {
        return timeout_;
    }

    public int getMaxMessages()
    {
        return maxMessages_;
    }

    public void validateMessageCount( final XQMessage[] _messagesToSend )
    {
        // A batch is rejected only when a limit is set and exceeded; with a limit of 10, 10
        // messages pass and 11 throw.
        if ( IDataSource.MAX_NUMBER_OF_MESSAGES_UNLIMITED != maxMessages_ && _messagesToSend.length > maxMessages_ )
        {
            throw new IllegalStateException( "SyncOnRamp did produce more " +
                "messages than allowed." );
        }
    }

    public void handleTimeout( final TimeoutException _e )
        throws XQServiceException
    {
        // In Continue mode the timeout is swallowed and the method returns normally.
        if ( timeoutIsError_ )
        {
            throw new XQServiceException( "Timeout occured.", _e );
        }
    }
}
