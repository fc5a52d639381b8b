package com.bradetec.esb.service.common.ramps.impl;

import com.bradetec.esb.service.common.ramps.AsyncOnRamp;
import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.StatefulJob;

/**
 * Base job implementation.
 */
public abstract class AbstractJob implements StatefulJob, InterruptableJob
{
    private static final Logger LOGGER  = LogManager.getLogger(AbstractJob.class);

    /** executing thread */
    private Thread executionThread_;
    /** flag that shutdown has been requested */
    protected volatile boolean stopRequested_;
    /** key for on ramp item in job data map */
    public static final String ACTION_OBJECT_KEY = "actionObject";
    /** key for action context item in job data map */
    public static final String ACTION_CONTEXT_KEY = "actionContext";
    
    /**
     * called by scheduler to execute this job
     * 
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    public final void execute(JobExecutionContext _jec) throws JobExecutionException
    {
        // The ramp must be stored under ACTION_OBJECT_KEY. No other job data entry is read here.
        JobDataMap jdm = _jec.getJobDetail().getJobDataMap();
        AsyncOnRamp ramp = (AsyncOnRamp) jdm.get(ACTION_OBJECT_KEY);
        
        // Cleared at the start of every run, so trigger sees only stop requests made after the run
        // starts.
        stopRequested_ = false;
        synchronized (this)
        {
            executionThread_ = Thread.currentThread();
        }
        
        try
        {
            trigger(ramp, _jec);
        }
        catch (Exception e)
        {
            LOGGER.error("Error triggering async job: ", e);
            // false tells Quartz not to refire the job immediately.
            throw new JobExecutionException(e, false);
        }
        finally
        {
            // Cleared so that a later interrupt does not hit the scheduler thread after it has
            // moved on to other work. The lock is the one interrupt holds.
            synchronized (this)
            {
                executionThread_ = null;
            }
        }
    }

    /**
     * @see org.quartz.InterruptableJob#interrupt()
     */
    public final void interrupt()
    {
        // Subclasses poll this flag between steps. The thread interrupt also wakes blocking calls
        // that respond to interruption.
        stopRequested_ = true;
        
        //interrupt the executing thread only while a job is running
        synchronized (this)
        {
            if (null != executionThread_)
            {
                executionThread_.interrupt();
            }
        }
    }

    /**
     * trigger the async on ramp
     * 
     * @param _ramp async on ramp to be triggered
     * @param _jec JobExecutionContext
     * @throws XQServiceException
     * @throws XQDispatchException 
     * @throws XQMessageException
     * @throws SchedulerException
     */
    protected abstract void trigger(AsyncOnRamp _ramp, JobExecutionContext _jec) throws XQMessageException,
                    XQServiceException, XQDispatchException, SchedulerException;
}
