/*
 * Pushes each incoming message into a single data sink and retries until the sink accepts it or a
 * stop is requested. The caller must run setDataSink (or use the two-argument constructor) and
 * then init before service, because service throws if the sink or its mapper is missing.
 * Connections come from the sink through the error handler, the mapper turns the message into sink
 * messages, and consume failures are handed back to the error handler. Each connection is then
 * deactivated and destroyed with the success flag. After a success, the message is forwarded only
 * when ContinueFlow is on and the envelope has a next address.
 */
package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.ramps.impl.ExitToServiceException;
import com.bradetec.esb.service.common.ramps.utils.Utils;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will process an off ramp that can either continue a flow (optional)
 * or swallow any outgoing messages. There is exactly one sink for this style.
 */
public final class SyncOffRamp extends AbstractSyncRamp
{
	private static final Logger LOGGER = LogManager.getLogger(SyncOffRamp.class);

    /**
     * This is the only sink. setDataSink also registers it with the error handler as fault info
     * provider and connection factory, so connections and fault details come from it.
     */
    private IDataSink dataSink_;

    /**
     * This stays true unless init reads a ContinueFlow parameter whose value is not "true"
     * (ignoring case).
     */
    private boolean continueFlow_ = true;

    /**
     * Default constructor.
     * @param _serviceGroupName The service group name
     */
    public SyncOffRamp(String _serviceGroupName)
    {
        super(_serviceGroupName);
    }

    /**
     * Gives the same result as the one-argument constructor followed by setDataSink.
     */
    public SyncOffRamp(IDataSink _sink, String _serviceGroupName)
    {
        this(_serviceGroupName);

        setDataSink(_sink);
    }

    /**
     * Set the data sink this implementation will use. Also forward it to the
     * error handler as a fault info provider and connection factory.
     * @param _sink The data sink
     */
    public void setDataSink(IDataSink _sink)
    {
        dataSink_ = _sink;
        getErrorHandler().setFaultInfoProvider(dataSink_);
        getErrorHandler().setConnectionFactory(dataSink_);
    }

    /**
     * Initialization will call the super class internal init and then initialize
     * the delegate data sink. If applicable, the parameter for continuing the
     * flow is read.
     * @param _ctx The context of the service
     * @throws XQServiceException If anything fails.
     */
    public void init(SFCInitializationContext _ctx) throws XQServiceException
    {
    	// The base class initialization runs before the parameter is read and before the sink's
    	// own init.
    	internalInit(_ctx);

        // The current value is passed as the default, so a missing parameter keeps true. "false"
        // gives false, and so does any other text such as "yes".
        continueFlow_ =
            Boolean.valueOf(
                _ctx.getParameters()
                    .getParameter(ParameterConstants.PARAM_CONTINUE_FLOW,
                                  String.valueOf(continueFlow_)))
                .booleanValue();

        // delegate to the data sink
        Utils.delegateCall(dataSink_,
                           "init",
                           new Class[] { SFCInitializationContext.class },
                           new Object[] { _ctx });
    }

    /**
     * The service method will translate the message and feed it into the data
     * sink. If the continue flow flag is set, forward the message to the next hop
     * in the outgoing queue.
     * @param _ctx The context of a service
     * @param _envelope The incoming envelope
     * @throws XQMessageException if the mapper does not succeed
     * @throws XQServiceException If the retrying fails
     */
    public void service(SFCServiceContext _ctx, XQEnvelope _envelope)
        throws XQMessageException, XQServiceException
    {
        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - ENTER");

        // A misconfigured ramp fails with IllegalStateException before any connection is created.
        validateCurrentState();

        XQMessage msg = _envelope.getMessage();
        // The first attempt uses the flag taken from the message; every later attempt passes true.
        boolean isRetry = getInitialRetryValue(msg);

        // The flag is cleared for each call so that a stop seen earlier does not end this message.
        // The loops check it after each attempt.
        stopRequested_ = false;
        boolean success = false;
        // The setting is read once, so addToBlocking and removeFromBlocking stay paired for this
        // call.
        boolean blockForCompletion = getErrorHandler().getBlockForCompletion();

        if (blockForCompletion)
        {
            addToBlocking();

        }

        try
        {
            // Each pass of this loop uses a fresh connection. A pass repeats only when an
            // InvalidConnectionException ended the previous one without success or stop.
            while (true)
            {
                LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 1: Creating connection via ErrorHandler");
                IConnectionContext connection = getErrorHandler().createConnection(dataSink_, _ctx, msg);
                LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 1 complete. Connection: {}", connection != null ? connection.getClass().getName() : "null");
                try
                {
                    // The consume loop below ends only when success or stopRequested_ is true, so
                    // this loop exits after one pass unless an exception leaves it.
                    while (true)
                    {
                        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 2: Opening connection");
                        getErrorHandler().openConnection(connection, _ctx, msg);
                        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 2 complete. Connection opened");
                        try
                        {
                            IConnectionContext underlying = connection;
                            // The mapper and sink receive the underlying connection. The error
                            // handler, deactivate and destroy keep the wrapper.
                            if (connection instanceof ICompositeConnectionContext)
                            {
                                underlying =
                                    ((ICompositeConnectionContext) connection).getUnderlying();
                            }
                            LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 3: Mapping message for offramp. Underlying: {}", underlying != null ? underlying.getClass().getName() : "null");
                            Object[] messages;
                            try
                            {
                                // Mapping runs once per opened connection, so every consume retry
                                // resends the same array.
                                messages = dataSink_.getMessageMapper()
                                                     .mapForOfframp(msg, underlying, _ctx);
                                LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 3 complete. Mapped messages count: {}", messages != null ? messages.length : "null");
                                if (messages != null && messages.length > 0)
                                {
                                    LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - First mapped message type: {}, isNull: {}", 
                                        messages[0] != null ? messages[0].getClass().getName() : "N/A", 
                                        (messages[0] == null));
                                }
                                // A null or empty array becomes an XQMessageException. The mapper
                                // cleanup is skipped here because its try has not started, but the
                                // connection is still deactivated and destroyed with success
                                // false.
                                if (null == messages || messages.length == 0)
                                {
                                    LOGGER.error("DIAGNOSTIC: SyncOffRamp.service() - Step 3 FAILED: No messages produced from mapping!");
                                    throw new XQMessageException("The incoming message did not produce any messages for the data sink.");
                                }
                            }
                            catch (MappingException _me)
                            {
                                LOGGER.error("DIAGNOSTIC: SyncOffRamp.service() - Step 3 FAILED with MappingException: {}", _me.getMessage(), _me);
                                // A mapping failure leaves service the same way as an empty
                                // result.
                                throw new XQMessageException(_me);
                            }
                            try
                            {
                                // Each XQServiceException from consume goes to the error handler.
                                // The loop repeats until consume succeeds or stopRequested_
                                // becomes true, unless the handler throws.
                                do
                                {
                                    try
                                    {
                                        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 4: Consuming messages. isRetry: {}", isRetry);
                                        dataSink_.consume(underlying, messages, isRetry);
                                        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Step 4 complete. Consume successful!");
                                        success = true;
                                    }
                                    catch (XQServiceException _se)
                                    {
                                        LOGGER.error("DIAGNOSTIC: SyncOffRamp.service() - Step 4 FAILED with XQServiceException: {}", _se.getMessage(), _se);
                                        getErrorHandler().handleException(_ctx,
                                                                          msg,
                                                                          connection,
                                                                          _se);
                                    }
                                    finally
                                    {
                                        // This runs after every attempt, so a first call made with
                                        // false is followed by retries made with true.
                                        isRetry = true;
                                    }
                                } while (!success && !stopRequested_);
                            }
                            finally
                            {
                                LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Cleaning up message mapper");
                                // Cleanup runs once after the retry loop, and also when an
                                // exception leaves it.
                                dataSink_.getMessageMapper()
                                         .cleanup(underlying, messages);
                            }
                        }
                        finally
                        {
                            LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Deactivating connection. Success: {}", success);
                            // The connection is deactivated with the outcome before the outer
                            // finally destroys it.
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
                    LOGGER.error("DIAGNOSTIC: SyncOffRamp.service() - InvalidConnectionException: {}", _ice.getMessage(), _ice);
                    // The error handler deals with the exception. If it returns, the connection is
                    // destroyed and the outer loop creates a new one.
                    getErrorHandler().handleInvalidConnectionException(_ice);
                }
                finally
                {
                    LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Destroying connection. Success: {}", success);
                    // The connection is destroyed on every pass, including a successful one.
                    dataSink_.destroyConnection(connection, success);
                }

                if (success || stopRequested_)
                {
                    // A stop without success runs the abort service failure mode and returns
                    // without forwarding. The finally block still removes the blocking entry.
                    if (stopRequested_ && (!success))
                    {
                        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - Stop requested and not successful. Aborting.");
                        // Execute abort service in this case.
                        getErrorHandler().failureModeAbort_Service(_ctx, msg, null, null);
                        return;
                    }
                    break;
                }
            }
        }
        catch (ExitToServiceException _ee)
        {
            // This exception ends processing quietly. When success is still false, nothing is
            // forwarded below.
            LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - ExitToServiceException caught (normal flow)");
        }
        finally
        {
            if (blockForCompletion)
            {
                removeFromBlocking();
            }
        }

        LOGGER.trace("DIAGNOSTIC: SyncOffRamp.service() - EXIT. Success: {}, ContinueFlow: {}", success, continueFlow_);
        // All three conditions must hold. For example, a successful consume with ContinueFlow on
        // but no next address adds nothing to the outbox.
        if (continueFlow_ && success && _envelope.getAddresses().hasNext())
        {
            // The base class decides which message goes on to the next hop.
            XQMessage message = handleMessageRetaining(msg);

            // keep or scrap the original message
            _ctx.addOutgoing(message);
        }
    }

    /**
     * Validate that the components are set.
     */
    private void validateCurrentState()
    {
        // validate parts
        if (null == dataSink_)
        {
            // Thrown when setDataSink was never called or was given null.
            throw new IllegalStateException("No data sink is set.");
        }
        else if (null == dataSink_.getMessageMapper())
        {
            throw new IllegalStateException("The data sink has no mapper set.");
        }
    }

}
