package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.ramps.impl.QuartzUtils;
import com.bradetec.xq.XQMessageException;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

/**
 * The service restarter will restart a service using the start method. There
 * are generally a few cases where this is needed. The first one is if the
 * service already tried to start before and assuming it is running. The second
 * if the service is fully stopped. The start method is intented to be called
 * then to ensure automatic restart.
 */
public final class ServiceRestarter
{
    private static final Logger LOGGER = LogManager.getLogger(ServiceRestarter.class);

    private final SFCInitializationContext context_;
    private final Scheduler scheduler_;

    /**
     * All restart jobs share this group and each job is named after its service, so one service
     * has at most one restart job.
     */
    private static final String GROUP_NAME = "SonicESB Ramps ServiceRestarter";

    /**
     * Instantiates an instance of this class using the passed in context to
     * call the start method.
     * @param _context The context to use to start the service.
     */
    public ServiceRestarter(SFCInitializationContext _context)
    {
        context_ = _context;
        try
        {
            // The scheduler is started here so that jobs registered later fire without another
            // start call. Any scheduler failure leaves the restarter unusable, so it becomes an
            // unchecked exception that keeps the cause.
            scheduler_ = QuartzUtils.getScheduler(5);
            scheduler_.start();
        }
        catch (SchedulerException _se)
        {
            IllegalStateException ise =
                new IllegalStateException("Cannot create a scheduler for the ServiceRestarter");
            ise.initCause(_se);
            throw ise;
        }
    }

    /**
     * Register will create the quartz job and trigger based on the retry interval.
     * The trigger will be started using the time retry.
     * @param _connectionFactory The connection factory to establish the connection
     * @param _retryInterval The restry interval in milliseconds
     * @throws XQMessageException If there was a fatal error scheduling the
     * automatic service restart
     */
    public void register(IConnectionFactory _connectionFactory, long _retryInterval)
        throws XQMessageException
    {
        // The service name is the job name, which is also the name that start and destroy delete.
        String serviceName = context_.getServiceName();
        JobDetail jobDetail =
            new JobDetail(serviceName, GROUP_NAME, ServiceRestarterJob.class);
        JobDataMap map = new JobDataMap();
        map.put(ServiceRestarterJob.XQINITCONTEXT_KEY, context_);
        map.put(ServiceRestarterJob.CONNECTION_FACTORY_KEY, _connectionFactory);
        jobDetail.setJobDataMap(map);

        // The first fire is one interval from now. It then repeats every interval with no end time
        // and unlimited repeats (-1) until the job deletes itself after a successful start. For
        // example, an interval of 30000 registered at time t fires at t+30s, t+60s, and so on.
        Date startDate = new Date(new Date().getTime() + _retryInterval);
        SimpleTrigger trigger =
            new SimpleTrigger(serviceName,
                              GROUP_NAME,
                              startDate,
                              null,
                              -1,
                              _retryInterval);
        // An existing job or trigger with the same name means a restart is already pending, so
        // registering again is a no-op.
        try
        {
            scheduler_.scheduleJob(jobDetail, trigger);
        }
        catch (ObjectAlreadyExistsException _oae)
        {
            return;
        }
        catch (SchedulerException _se)
        {
            throw new XQMessageException("Fatal error scheduling an automatic service restart.", _se);
        }
    }

    /**
     * Start will remove any potentially existing jobs.
     */
    public void start()
    {

        // Clears any pending restart for this service. A job that does not exist is not an error.
        removeJob(context_.getServiceName());
    }

    /**
     * Destroy will remove any job scheduled.
     */
    public void destroy()
    {
        removeJob(context_.getServiceName());
    }

    /**
     * Remove any job that is still scheduled.
     * @param _jobName The job name
     */
    private void removeJob(String _jobName)
    {
        // Failures are only logged, so start and destroy never throw.
        try
        {
            scheduler_.deleteJob(_jobName, GROUP_NAME);
        }
        catch (SchedulerException _se)
        {
            LOGGER.warn("Cannot remove job with name " + _jobName, _se);
        }
    }
}
