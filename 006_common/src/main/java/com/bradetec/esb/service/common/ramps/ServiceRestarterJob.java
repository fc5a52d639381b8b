package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.StatefulJob;

/**
 * This class will mark a job stateful so no two jobs will run simultaneously and
 * it will call start on the service to trigger a possible retry.
 */
public final class ServiceRestarterJob implements StatefulJob
{
    private static final Logger LOGGER = LogManager.getLogger(ServiceRestarterJob.class);

    public static final String XQINITCONTEXT_KEY = "XQInitContext";

    public static final String CONNECTION_FACTORY_KEY = "IConnectionFactory";

    /**
     * Default constructor
     */
    public ServiceRestarterJob()
    {
    }

    /**
     * Execute the job.
     * @throws JobExecutionException In case of an error in the scheduler.
     */
    public void execute(JobExecutionContext _context) throws JobExecutionException
    {
        // Both entries are put into the map by ServiceRestarter.register.
        SFCInitializationContext context =
            (SFCInitializationContext) _context.getJobDetail()
                .getJobDataMap()
                .get(XQINITCONTEXT_KEY);
        IConnectionFactory connectionFactory =
            (IConnectionFactory) _context.getJobDetail()
                .getJobDataMap()
                .get(CONNECTION_FACTORY_KEY);

        // Stays false unless startService returns true. It drives deactivate, destroyConnection
        // and whether the job removes itself.
        boolean success = false;
        try
        {
            IConnectionContext connection = connectionFactory.createConnection(context);
            try
            {
                // The connection is activated before startService and is always deactivated and
                // then destroyed, in that order, even if the start fails or throws.
                connection.activate();
                try
                {
                    success = context.getLifeCycle().startService();
                }
                finally
                {
                    connection.deactivate(success);
                }
            }
            finally
            {
                connectionFactory.destroyConnection(connection, success);
            }
        }
        catch (XQMessageException _e)
        {
            // The job is not deleted here, so the trigger fires again at the next interval.
            LOGGER.error(_e.getMessage(), _e);
        }
        catch (XQServiceException _e)
        {
            LOGGER.warn("Could not reestablish connection due to " + _e.getMessage());
            LOGGER.debug(_e);
            // NO OP - The trigger will try to fire again
        }
        catch (InvalidConnectionException _e)
        {
            LOGGER.warn("Could not reestablish connection due to " + _e.getMessage());
            LOGGER.debug(_e);
            // NO OP - The trigger will try to fire again
        }

        // Only a successful start removes the job and its trigger. Otherwise the job stays
        // scheduled and retries at the next interval.
        if (success)
        {
            try
            {
                _context.getScheduler().deleteJob(_context.getJobDetail().getName(),
                                                  _context.getJobDetail().getGroup());
            }
            catch (SchedulerException _se)
            {
                throw new JobExecutionException(_se);
            }
        }
    }

}
