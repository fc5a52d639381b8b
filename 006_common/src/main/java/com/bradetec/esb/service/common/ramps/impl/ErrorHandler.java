/*
 * Applies the configured failure mode when a ramp operation fails. Each mode name maps, through a
 * table built once by reflection, to a handler method. The handler rethrows the error, records the
 * message as a fault, sleeps and returns so the caller can retry, or aborts the service or
 * container and throws ExitToServiceException. createConnection and openConnection wrap connection
 * setup in this handling. They keep retrying only in Retry mode, until a call succeeds or stop is
 * requested.
 */
package com.bradetec.esb.service.common.ramps.impl;

import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.IConnectionFactory;
import com.bradetec.esb.service.common.ramps.IFaultInfoProvider;
import com.bradetec.esb.service.common.ramps.InvalidConnectionException;
import com.bradetec.esb.service.common.ramps.ServiceRestarter;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which provides the various failure modes for ramps.
 */
public final class ErrorHandler
{
    private static final Logger LOGGER  = LogManager.getLogger(ErrorHandler.class);
    
    
    
    /**
     * Must match one of FAILURE_MODES exactly, including case; any other value makes
     * handleException throw IllegalStateException.
     */
    private String failureMode_ = "RME";

    //default retry interval in ms
    private long retryInterval_ = 60000L;

    /**
     * Each entry is appended to "failureMode" to find its handler, which must take a service
     * context, message, connection and exception in that order.
     */
    private static final String[] FAILURE_MODES = {
            "RME",
            "Fault",
            "Retry",
            "Abort_Service",
            "Abort_ServiceWithRestart",
            "Abort_Container"
    };
    
    private static final Map FAILURE_METHODS = new HashMap(FAILURE_MODES.length );
    
    static
    {
        try
        {
                for (int i = 0; i < FAILURE_MODES.length; i++)
                {
                    addFailureMode(FAILURE_MODES[i]);
                }
        }
        catch( NoSuchMethodException e)
        {
            // this can never happen in a correctly written system
            e.printStackTrace();
            // If a handler is missing for any listed mode, the whole JVM ends with status -1 while
            // the class loads.
            System.exit(-1);
        }
    }
    
    /**
     * Volatile so that a stop call made on another thread is seen by the retry loops that read it.
     */
    private volatile boolean stopRequested_;

    /**
     * When null, Fault mode records the message unchanged, without the error headers.
     */
    private IFaultInfoProvider faultInfoProvider_;

    /**
     * Used only by the restart mode, which hands it to ServiceRestarter.
     */
    private IConnectionFactory connectionFactory_;
    
    
    
    
        
    private static void addFailureMode(String _mode) throws NoSuchMethodException
    {
        // getDeclaredMethod also finds the private handlers. They can be invoked later because
        // invoke is called from inside this class.
        FAILURE_METHODS.put(_mode, ErrorHandler.class.getDeclaredMethod("failureMode" + _mode,  
                new Class[]{
                        SFCServiceContext.class,
                        XQMessage.class,
                        IConnectionContext.class,
                        XQServiceException.class}));
    }
    

    /**
     * Initialize the error handler from the service parameters.
     * 
     * @param _params The service parameters.
     */
    public void init(SFCParameters _params)
    {
        // Get the failure mode
        failureMode_ = _params.getParameter("FailureMode", "RME");

        // reads retryinterval in retry failure mode
        retryInterval_ = Long.parseLong(_params.getParameter("RetryTimeout", String
                        .valueOf(retryInterval_)));
    }
    
    
    public void stop()
    {
        stopRequested_ = true;
    }
    
    /** 
     * Flag for determining if control should be returned to the container.
     * 
     * @return True if blocking should continue, otherwise false.
     */
    public boolean getBlockForCompletion()
    {
        // Only Retry returns from its handler instead of throwing, so only that mode lets the
        // connection loops try again.
        return "Retry".equals(failureMode_);
    }

    public void setFaultInfoProvider(IFaultInfoProvider _faultInfoProvider)
    {
        this.faultInfoProvider_ =_faultInfoProvider;
    }

    public void setConnectionFactory(IConnectionFactory _connectionFactory)
    {
        connectionFactory_ = _connectionFactory;
    }
    

    
    /**
     * Handle errors when they occur.
     * 
     * @param _ctx SFCServiceContext (required)
     * @param _msg XQMessage in which the exception occured.
     * @throws XQServiceException
     */
    public void handleException(SFCServiceContext _ctx, XQMessage _msg, IConnectionContext _connection, XQServiceException _e)
        throws XQServiceException, XQMessageException, ExitToServiceException
    {
        if (null == _ctx)
        {
            throw new IllegalArgumentException("SFCServiceContext cannot be null.");
        }
        
        if (null ==_msg)
        {
            throw new IllegalArgumentException("incoming XQMessage cannot be null.");
        }
        
        Method method = (Method) FAILURE_METHODS.get(failureMode_);
        
        if (null == method)
        {
            throw new IllegalStateException("Failure handling method must not be null");
        }
        
        try
        {
            // The handler runs reflectively. A handler that returns normally, as Retry does after
            // its sleep, makes this method return normally too.
            method.invoke(this, new Object[]{_ctx,_msg,_connection,_e});
        }
        catch (InvocationTargetException e)
        {
            // Reflection wraps whatever the handler throws. Unwrapping restores the original type,
            // so in RME mode the caller receives the same XQServiceException it passed in.
            if (e.getCause() instanceof XQServiceException)
            {
                throw (XQServiceException) e.getCause();
            }
            else if (e.getCause() instanceof XQMessageException)
            {
                throw (XQMessageException) e.getCause();
            }
            else if (e.getCause() instanceof ExitToServiceException)
            {
                throw (ExitToServiceException) e.getCause();
            }
            else if (e.getCause() instanceof RuntimeException)
            {
                throw (RuntimeException) e.getCause();
            }
            else
            {
                //should never happen
                throw new XQServiceException(e.getCause());
            }

        }
        catch (IllegalAccessException e)
        {
            //could happen if wrong method is dynamically fetched
            throw new XQMessageException(e);
        }

    }

    //below methods are fetched dynamically by name for invocation

    private void failureModeRME(SFCServiceContext _ctx, XQMessage _msg, IConnectionContext _handle, XQServiceException _e)
        throws XQServiceException
    {
        // RME passes the failure straight back to the caller unchanged.
        throw _e;
    }
    
    private void failureModeFault(SFCServiceContext _ctx,
                                  XQMessage _msg, 
                                  IConnectionContext _handle,
                                  XQServiceException _e)
        throws XQMessageException, ExitToServiceException
    {
        if (null != faultInfoProvider_)
        {
            // The service type and name headers are set before the provider adds its own fault
            // data to the same message.
            _msg.setStringHeader("Error.ServiceType", _ctx.getServiceTypeName());
            _msg.setStringHeader("Error.ServiceName", _ctx.getServiceName());
            faultInfoProvider_.addFaultInfo(_msg, _handle,_e);
        }
        else
        {
            //leave message with source data
        }
        // The message is handed to the context as a fault, and control then leaves the ramp
        // through ExitToServiceException.
        _ctx.addFault(_msg);
        throw new ExitToServiceException();
    }

    private void failureModeRetry(SFCServiceContext _ctx, XQMessage _msg, IConnectionContext _connection, XQServiceException _e)
    {
        // The exception may be null, in which case the log shows "unknown".
        String cause = _e == null ? "unknown" : _e.getMessage();
        LOGGER.warn("Sync ramp failure for service " + _ctx.getServiceName() + " due to '" + cause + "' . " +
                "Will wait for " + retryInterval_ + " ms before retrying." 
                );
        if (null != _e && LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Retry cause.", _e);
        }
        try
        {
            // Retry returns after this wait without an exception, so the calling loop makes its
            // next attempt; an interrupt only shortens the wait.
            Thread.sleep(retryInterval_);
        }
        catch (InterruptedException e)
        {
            //interruption ends the wait early
        }
    }
    

    /**
     * @param _ctx
     * @param _msg
     * @param _connection
     * @param _e
     */
    public void failureModeAbort_Service(SFCServiceContext _ctx, XQMessage _msg, IConnectionContext _connection, XQServiceException _e) throws ExitToServiceException, XQMessageException
    {
        _ctx.getLifeCycle().abortService();
        throw new ExitToServiceException();
    }

    /**
     * @param _ctx
     * @param _msg
     * @param _e
     */
    private void failureModeAbort_ServiceWithRestart(SFCServiceContext _ctx,
                                       XQMessage _msg, 
                                       IConnectionContext _connection,
                                       XQServiceException _e)
        throws ExitToServiceException, XQMessageException
    {
        LOGGER.warn("Sync ramp failure for service " + _ctx.getServiceName() + ". The service is being restarted. Failure cause:\n", _e);
        _ctx.getLifeCycle().abortService();
        ServiceRestarter restarter = new ServiceRestarter(_ctx);
        // The restart reuses retryInterval_, read from RetryTimeout in init, as the interval given
        // to ServiceRestarter.
        restarter.register(connectionFactory_, retryInterval_);
        throw new ExitToServiceException();
    }

    /**
     * @param _ctx
     * @param _msg
     * @param _e
     */
    private void failureModeAbort_Container(SFCServiceContext _ctx, XQMessage _msg, IConnectionContext _connection, XQServiceException _e) throws ExitToServiceException
    {
        // Aborts the container through the service life cycle, then leaves through
        // ExitToServiceException like the other abort modes.
        _ctx.getLifeCycle().abortContainer();
        throw new ExitToServiceException();
    }

    /**
     * Loops until the factory returns a connection. A factory failure goes through
     * handleException, which throws in every mode except Retry. In Retry the loop tries again
     * after the wait, unless stop was requested, in which case the service is aborted.
     */
    public IConnectionContext createConnection(final IConnectionFactory _factory, final SFCServiceContext _ctx, final XQMessage _msg)
        throws XQMessageException, XQServiceException, ExitToServiceException
    {
        while (true)
        {
            try
            {
                IConnectionContext result = _factory.createConnection(_ctx);
                if (null == result)
                {
                    // The IllegalStateException is not caught by the XQServiceException handler
                    // below, so a null connection leaves the loop at once.
                    throw new IllegalStateException("Connection factory returned successfully but did not return a connection.");
                }
                return result;
            }
            catch (XQServiceException e)
            {
                handleException(_ctx,_msg,null,e);
                if (stopRequested_)
                {
                    failureModeAbort_Service(_ctx, _msg, null, null);
                    throw new ExitToServiceException();
                }
            }
        }
    }

    public void openConnection(IConnectionContext _connection, SFCServiceContext _ctx, XQMessage _msg)
        throws XQMessageException, XQServiceException, ExitToServiceException, InvalidConnectionException
    {
        if (null == _connection)
        {
            throw new IllegalArgumentException("Connection must not be null.");
        }
        // Retry is the only mode that repeats activation; in every other mode a single attempt is
        // made.
        boolean blockForCompletion = getBlockForCompletion();
        boolean success = false;
        do
        {
            try
            {
                // An InvalidConnectionException from activate is not caught here and passes
                // straight to the caller.
                _connection.activate();
                success = true;
            }
            catch (XQServiceException e)
            {
                handleException(_ctx, _msg, _connection, e);
            }
        }
        while (!success && blockForCompletion && !stopRequested_);
        
        // Every mode other than Retry throws out of the loop, so an unsuccessful exit here means
        // Retry ended because stop was requested; the service is then aborted.
        if (!success)
        {
            //should only occur in an abort type failure mode, in which case exit to service as fast as possible
            failureModeAbort_Service(_ctx, _msg, null, null);
            throw new ExitToServiceException();
        }
    }

    /**
     * In Retry mode a broken connection is ignored here and the caller continues; every other mode
     * turns it into an XQServiceException.
     */
    public void handleInvalidConnectionException(InvalidConnectionException _e) throws XQServiceException
    {
        if (!"Retry".equals(failureMode_))
        {
            //only the retry failure mode lets the attempt go through
            throw new XQServiceException(_e);
        }
    }
}
