package com.bradetec.esb.service.common.ramps.impl;

import com.bradetec.esb.service.common.ramps.AsyncOnRamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.SchedulerException;

/**
 * Tries to reopen the input side of the service. When reopened the job will
 * be removed.
 */
public final class ReconnectJob
    extends AbstractJob
{
    private static final Logger LOGGER = LogManager.getLogger( ReconnectJob.class );

    /**
     * Try reopening the connection and (if successful) terminate the job.
     */
    @Override
    protected void trigger( final AsyncOnRamp _ramp, final JobExecutionContext _jec )
        throws SchedulerException
    {
        // On success the job deletes itself by its own name and group, so it stops firing. On
        // failure it stays scheduled and tries again on its next trigger.
        if ( _ramp.activateEventDrivenConnection())
        {
            LOGGER.info( "Reestablished connection." );
            _jec.getScheduler().deleteJob( _jec.getJobDetail().getName(), _jec.getJobDetail().getGroup());
        }
        else
        {
            LOGGER.warn( "Could not reestablish a connection." );
        }
    }
}
