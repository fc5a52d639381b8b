package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.ramps.impl.ExitToServiceException;
import com.bradetec.esb.service.common.ramps.impl.OnRampParameter;
import com.bradetec.esb.service.common.ramps.utils.Utils;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

/**
 * This on ramp initiates the whole flow. There are no preconditions, e.g. the
 * incoming envelope is just swallowed and the data source only determines which
 * messages have to be forwarded in the flow from there on.
 */
public final class SyncOnRamp extends AbstractSyncRamp
{
	/**
	 * Set on the retained message when no data was produced, so that later steps can detect the
	 * timeout.
	 */
	public static final String HEADER_TIMEOUT = "SonicESB.SyncOnRamp.Timeout";
	public static final String HEADER_TIMEOUT_OCCURRED = "occurred";

    private IDataSource dataSource_;

    /**
     * Holds the maximum message count and the timeout read in init.
     */
    private final OnRampParameter onRampParams_ =
        new OnRampParameter(IDataSource.MAX_NUMBER_OF_MESSAGES_SINGLE);

    public SyncOnRamp(IDataSource _source, String _serviceGroupName)
    {
        this(_serviceGroupName);

        setDataSource(_source);
    }

    public SyncOnRamp(String _serviceGroupName)
    {
        super(_serviceGroupName);
    }

    /**
     * Set the data source this implementation will use. Also forward it to the
     * error handler as a fault info provider and connection factory.
     * @param _dataSource The data source
     */
    public void setDataSource(IDataSource _dataSource)
    {
        dataSource_ = _dataSource;
        getErrorHandler().setFaultInfoProvider(dataSource_);
        getErrorHandler().setConnectionFactory(dataSource_);
    }

    /**
     * Initialization will call the super class internal init and then initialize
     * the delegate data source. The parameter group for the on ramp is read
     * and validated.
     * @param _ctx The context of the service
     * @throws XQServiceException If anything fails.
     */
    public void init(SFCInitializationContext _ctx) throws XQServiceException
    {
    	internalInit(_ctx);

        // The on-ramp parameters are read and validated before the data source is initialized, so
        // a bad parameter stops init first.
        onRampParams_.init(_ctx.getParameters());

    	// delegate to the data source
        Utils.delegateCall(dataSource_,
                           "init",
                           new Class[] { SFCInitializationContext.class },
                           new Object[] { _ctx });
    }

    /**
     * The service method will let the data source produce messages, map them
     * and forward them to the next hop in the outgoing queue.
     * @param _ctx The context of a service
     * @param _envelope The incoming envelope
     * @throws XQMessageException if the mapper does not succeed
     * @throws XQServiceException If the retrying fails
     */
    public void service(SFCServiceContext _ctx, XQEnvelope _envelope)
    	throws XQMessageException, XQServiceException
	{
        // Unlike the off ramp, an envelope without a next address is rejected, because produced
        // messages would have nowhere to go.
        validateCurrentState(_envelope);

        XQMessage msg = _envelope.getMessage();
        boolean isRetry = getInitialRetryValue(msg);

        stopRequested_ = false;
        boolean success = false;
        boolean blockForCompletion = getErrorHandler().getBlockForCompletion();

        if (blockForCompletion)
        {
            addToBlocking();
        }

        try
        {
            IConnectionContext connection;
            while (true)
            {
                connection = getErrorHandler().createConnection(dataSource_, _ctx, msg);
                try
                {
                    while (true)
                    {
                        getErrorHandler().openConnection(connection, _ctx, msg);
                        try
                        {
                            // Derived once per opened connection, before the retry loop. Every
                            // produce attempt and the timeout path use this same message.
                            XQMessage retainedMessage = handleMessageRetaining(msg);

                            IConnectionContext underlying = connection;
                            if (connection instanceof ICompositeConnectionContext)
                            {
                                underlying =
                                    ((ICompositeConnectionContext) connection).getUnderlying();
                            }

                            do
                            {
                                try
                                {
                                    // Retry loop: each failure goes to handleException, which may
                                    // throw to end the call. Otherwise produce runs again with
                                    // isRetry set.
                                    produceOutboxCleanup(_ctx, isRetry, underlying, retainedMessage);
                                    success = true;
                                }
                                catch (XQServiceException _se)
                                {
                                    getErrorHandler().handleException(_ctx,
                                                                      msg,
                                                                      connection,
                                                                      _se);
                                }
                                finally
                                {
                                    isRetry = true;
                                }
                            } while (!success && !stopRequested_);
                        }
                        catch (InvalidConnectionException _ice)
                        {
                            // Caught inside the inner loop, so after handling, the same connection
                            // is opened again unless the call succeeded or a stop was requested.
                            getErrorHandler().handleInvalidConnectionException(_ice);
                        }
                        finally
                        {
                            connection.deactivate(success);
                        }

                        if (success || stopRequested_)
                        {
                            break;
                        }
                    }

                }
                catch (InvalidConnectionException _ice)
                {
                    // Failures while opening end up here, and the outer loop then creates a new
                    // connection.
                    getErrorHandler().handleInvalidConnectionException(_ice);
                }
                finally
                {
                    dataSource_.destroyConnection(connection, success);
                }

                if (success || stopRequested_)
                {
                    if (stopRequested_ && (!success))
                    {
                        // A stop without success runs abort-service handling. The loop is then
                        // left, and blocking is still removed in the finally.
                        getErrorHandler().failureModeAbort_Service(_ctx, msg, null, null);
                    }
                    break;
                }
            }
        }
        catch (ExitToServiceException _ee)
        {
            // Just exit the service
        }
        finally
        {
            if (blockForCompletion)
            {
                removeFromBlocking();
            }
        }
    }

    /**
     * Validate the current state of the class from its components.
     * @param _envelope This envelope matters because if there is no outgoing, the
     * the data sources makes no sense at all.
     */
    private void validateCurrentState(XQEnvelope _envelope)
    {
        if (null == dataSource_)
        {
            throw new IllegalStateException("No data source is set.");
        }
        else if (null == dataSource_.getMessageMapper())
        {
            throw new IllegalStateException("The data source has no mapper set.");
        }
        else if (!_envelope.getAddresses().hasNext())
        {
            throw new IllegalStateException("The there is no next step. Unable"
                                            + " to produce any messages.");
        }
    }

    /**
     * Produce raw messages from the data source, map them and add them to the
     * outbox. If nothing is produced, the timeout handling applies.
     */
    private void produceOutboxCleanup(SFCServiceContext _ctx,
                                      boolean _isRetry,
                                      IConnectionContext _connection,
                                      XQMessage _retainedMessage)
        throws XQServiceException, XQMessageException, InvalidConnectionException
    {
        try
        {
            // At most the configured number of messages, waiting up to the configured timeout.
            Object[] rawMessages = dataSource_.produce(_connection,
                                                       onRampParams_.getMaxMessages(),
                                                       onRampParams_.getTimeout(),
                                                       _isRetry);
            try
            {
                XQMessage[] messagesToSend =
                    dataSource_.getMessageMapper()
                        .mapForOnramp(rawMessages,
                                      _connection,
                                      _ctx,
                                      _retainedMessage,
                                      onRampParams_.getMaxMessages());

                // A null or empty mapping counts as a timeout and is handled the same way as when
                // produce times out.
                if ((null == messagesToSend) || (messagesToSend.length <= 0))
                {
                    throw new TimeoutException("Timeout occurred due to no messages being produced");
                }

                // Checked before any message is added to the outbox.
                onRampParams_.validateMessageCount(messagesToSend);

                addAllToOutbox(_ctx, messagesToSend);
            }
            catch (MappingException _me)
            {
                throw new XQMessageException(_me);
            }
            finally
            {
            	// Reached only when produce returned. It releases the raw messages even when
            	// mapping fails.
            	dataSource_.getMessageMapper().cleanup(_connection, rawMessages);
            }
        }
        catch (TimeoutException _te)
        {
        	// Timeout path: the retained message is marked with the timeout header. If
        	// handleTimeout returns normally, that message is sent on in place of produced data
        	// and the attempt counts as successful.
        	_retainedMessage.setHeaderValue(HEADER_TIMEOUT,HEADER_TIMEOUT_OCCURRED);
        	
            onRampParams_.handleTimeout(_te);
            noDataAvailable(_ctx, _retainedMessage);
        }
    }

    /**
     * Add the message to the outgoing messages.
     */
    private void noDataAvailable(SFCServiceContext _ctx, XQMessage _retainedMessage)
    {
        _ctx.addOutgoing(_retainedMessage);
    }

    /**
     * Add all mapped messages to the outgoing messages.
     */
    private void addAllToOutbox(SFCServiceContext _ctx, XQMessage[] _messagesToSend)
    		throws MappingException
    {
        // Send the message to the appropriate use case target queue
        for (int i = 0; i < _messagesToSend.length; i++)
        {
            XQMessage message = _messagesToSend[i];
            // A null entry aborts with MappingException. Messages added before it are not removed
            // here.
            if (null == message)
            {
                throw new MappingException("Encountered a null entry in the mapped messages");
            }

            _ctx.addOutgoing(message);
        }
    }

}
