package com.bradetec.esb.service.common.ramps.impl;

import com.bradetec.esb.service.common.ramps.AsyncOnRamp;
import com.bradetec.esb.service.common.ramps.ICompositeConnectionContext;
import com.bradetec.esb.service.common.ramps.IConnectionContext;
import com.bradetec.esb.service.common.ramps.InvalidConnectionException;
import com.bradetec.esb.service.common.ramps.TimeoutException;
import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.quartz.JobExecutionContext;

/**
 * Job concrete implementation which simply executes the ramp.
 */
public final class AsyncJob extends AbstractJob 
{

    /**
     * trigger the async on ramp
     * 
     * @param _ramp async on ramp to be triggered
     * @param _jec JobExecutionContext
     * @throws XQDispatchException 
     * @throws XQServiceException
     * @throws XQMessageException
     */
    protected void trigger(AsyncOnRamp _ramp, JobExecutionContext _jec)
                    throws XQMessageException, XQServiceException, XQDispatchException 
    {
        // A run that fires before the ramp is started produces nothing, so no batch is taken from
        // the source that could not be dispatched.
        if (!_ramp.isStarted())
        {
            return;
        }
        // Created outside the try, so a failure here leaves nothing to destroy. Once created, the
        // connection is always destroyed in the outer finally.
        IConnectionContext initialHandle = _ramp.getDataSource().createConnection(_ramp.getInitialContext());
        
        boolean success = false;
        try
        {
            // The stop flag is checked before activating, producing and dispatching. Each check
            // skips the remaining work but not the cleanup.
            if (!stopRequested_)
            {
                initialHandle.activate();
                
                try
                {
                    if (!stopRequested_)
                    {        
                        IConnectionContext dispatchHandle = initialHandle;
                        // For a composite context, produce, dispatch and mapper cleanup use the
                        // underlying connection. Activate, deactivate and destroy use the outer
                        // one.
                        if (initialHandle instanceof ICompositeConnectionContext)
                        {
                            dispatchHandle = ((ICompositeConnectionContext)initialHandle).getUnderlying();
                        }
                        Object[] objects = _ramp.getDataSource().produce(dispatchHandle, 
                                _ramp.getOnRampParams().getMaxMessages(), _ramp.getOnRampParams().getTimeout(), false);
                        try
                        {
                            if (!stopRequested_)
                            {
                                if (null != objects && objects.length > 0)
                                {
                                    _ramp.mapAndDispatch(dispatchHandle,objects);
                                }
                                
                                // An empty or null batch still counts as success. Only a stop
                                // request or an exception leaves success false.
                                success = true;
                            }
                        }
                        finally
                        {
                            // Runs for every batch that was produced, even a null or empty one,
                            // and even when dispatch throws.
                            _ramp.getDataSource().getMessageMapper().cleanup(dispatchHandle, objects);
                        }
                    }
                }
                catch (TimeoutException e)
                {
                    //a timeout is not an error; the handle is still deactivated below
                }
                finally
                {
                    //ramp data source must be deactivated even if exception occurs
                    initialHandle.deactivate(success);
                }
            }
        }
        catch (InvalidConnectionException e)
        {
            //connection is broken; it is destroyed below
        }
        finally
        {
            _ramp.getDataSource().destroyConnection(initialHandle, success);
        }
    }
}
