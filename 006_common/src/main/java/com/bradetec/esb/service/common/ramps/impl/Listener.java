/*
 * Receives scheduler events and writes them to the log; it keeps no state and changes nothing in
 * the scheduler. Routine events are logged at debug level, each behind an isDebugEnabled check so
 * that the message string is built only when it will be written. Scheduler errors are always
 * logged at error level.
 */
package com.bradetec.esb.service.common.ramps.impl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.Trigger;

/**
 * Listener implementation for scheduler which simply dumps diagnostic info
 * into the log.
 */
class Listener implements SchedulerListener
{
    private static final Logger LOGGER  = LogManager.getLogger(Listener.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#jobScheduled(org.quartz.Trigger)
     */
    public void jobScheduled(Trigger _trigger)
    {
        if (LOGGER.isDebugEnabled())
        {
            // The trigger's full job name identifies the job it fires rather than the trigger
            // itself.
            LOGGER.debug("Scheduled job for trigger " + _trigger.getFullJobName());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#jobsPaused(java.lang.String, java.lang.String)
     */
    public void jobsPaused(String _jobName, String _jobGroup)
    {
        if (LOGGER.isDebugEnabled())
        {
            // Prints the name before the group, joined by a dot; a null name or group appears as
            // the text null.
            LOGGER.debug("Paused job "+_jobName+"."+_jobGroup);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#jobsResumed(java.lang.String, java.lang.String)
     */
    public void jobsResumed(String _jobName, String _jobGroup)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Resumed job "+_jobName+"."+_jobGroup);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#jobUnscheduled(java.lang.String, java.lang.String)
     */
    public void jobUnscheduled(String _triggerName, String _triggerGroup)
    {
        if (LOGGER.isDebugEnabled())
        {
            // Although the method name refers to jobs, the arguments are the trigger's name and
            // group, and the message says so.
            LOGGER.debug("Unscheduled trigger "+_triggerName+"."+_triggerGroup);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#schedulerError(java.lang.String, org.quartz.SchedulerException)
     */
    public void schedulerError(String _msg, SchedulerException _cause)
    {
        // Errors bypass the level check and include the cause's stack trace.
        LOGGER.error(_msg, _cause);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#schedulerShutdown()
     */
    public void schedulerShutdown()
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Scheduler shutting down.");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#triggerFinalized(org.quartz.Trigger)
     */
    public void triggerFinalized(Trigger _trigger)
    {
        if (LOGGER.isDebugEnabled())
        {
            // Logs the name of the job the finalized trigger fired, not the trigger's own name.
            LOGGER.debug("Finalized trigger "+_trigger.getFullJobName());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#triggersPaused(java.lang.String, java.lang.String)
     */
    public void triggersPaused(String _triggerName, String _triggerGroup)
    {
        if (LOGGER.isDebugEnabled())
        {
            // Uses the same name-then-group format as the job messages above.
            LOGGER.debug("Paused trigger "+_triggerName+"."+_triggerGroup);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.SchedulerListener#triggersResumed(java.lang.String, java.lang.String)
     */
    public void triggersResumed(String _triggerName, String _triggerGroup)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Resumed trigger "+_triggerName+"."+_triggerGroup);
        }
    }
}
