/*
 * Feeds an IDataSource into the bus, either on a Quartz schedule or through an event-driven
 * connection, and dispatches the mapped XQMessages with exactly-once quality of service. init
 * reads CronString, CheckInterval and RetryTimeout. It registers AsyncJob, carrying this ramp and
 * the context, in a job group unique to this instance, and adds cron or interval triggers. With
 * neither set the ramp is event-driven: start opens a connection and, on failure, schedules a
 * repeating ReconnectJob. Calls must run init, start, stop, destroy in order; start and stop throw
 * IllegalStateException when out of order.
 */
package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.ramps.impl.AsyncJob;
import com.bradetec.esb.service.common.ramps.impl.OnRampParameter;
import com.bradetec.esb.service.common.ramps.impl.QuartzUtils;
import com.bradetec.esb.service.common.ramps.impl.ReconnectJob;
import com.bradetec.esb.service.common.ramps.utils.Utils;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * The onramp processing class.
 * 
 */
public final class AsyncOnRamp implements IAsycnRamp {

    private static final Logger LOGGER = LogManager.getLogger(AsyncOnRamp.class);

    /**
     * Floor in milliseconds for RetryTimeout; smaller values are raised to this.
     */
    private static final long MIN_RETRY_INTERVAL = 1000;

    /**
     * Both job names are fixed; per-instance uniqueness comes from jobAndTriggerGroup_.
     */
    private static final String SCHEDULE_JOB_NAME = "AsyncOnRampJob";
    private static final String RECONNECT_JOB_NAME = "AsyncReconnectJob";

    /**
     * Set only as the last step of a successful init and cleared by destroy; start and stop refuse
     * to run while it is false.
     */
    private volatile boolean initialized_;
    /**
     * Guarded by startedLock_ in start, stop and isStarted.
     */
    private volatile boolean started_;
    private final Object startedLock_ = new Object();
    /**
     * Stays 0 unless CheckInterval is given; 0 means no interval trigger.
     */
    private long timerInterval_;
    private String cronString_;
    /**
     * Default of 60000 ms, used when RetryTimeout is absent or cannot be parsed.
     */
    private long retryInterval_ = 60000;

    // Timer-Related
    private Scheduler scheduler_;
    private SFCInitializationContext initContext_;
    private IDataSource dataSource_;
    private final OnRampParameter onRampParams_;
    /**
     * Built in init as the service name followed by hashCode(); for example "Orders" and 12345
     * give "Orders12345". It keeps this instance's jobs and triggers apart inside a shared
     * scheduler.
     */
    private String jobAndTriggerGroup_;

    // Used for event driven connections
    private IConnectionContext eventDrivenConnection_;

    public AsyncOnRamp() {
        this(null);
    }

    public AsyncOnRamp(IDataSource _dataSource) {
        dataSource_ = _dataSource;
        // Created with the unlimited (-1) message count and configured later, from the parameters,
        // at the end of init.
        onRampParams_ = new OnRampParameter(IDataSource.MAX_NUMBER_OF_MESSAGES_UNLIMITED);
    }

    public void setDataSource(IDataSource _dataSource) {
        dataSource_ = _dataSource;
    }

    public IDataSource getDataSource() {
        return dataSource_;
    }

    public SFCInitializationContext getInitialContext() {
        return initContext_;
    }

    public OnRampParameter getOnRampParams() {
        return onRampParams_;
    }

    public void setEventDrivenConnection(IConnectionContext _eventDrivenConnection) {
        eventDrivenConnection_ = _eventDrivenConnection;
    }

    public void init(SFCInitializationContext _context) throws XQServiceException {

        if (null == _context) {
            throw new IllegalArgumentException("The context must not be null.");
        }

        initContext_ = _context;

        SFCParameters params = initContext_.getParameters();

        // The empty default means no cron schedule, which is one of the two conditions for
        // event-driven mode.
        cronString_ = params.getParameter("CronString", "").trim();
        try {
            // The default is the current value, 0, so leaving out CheckInterval disables the
            // interval trigger.
            timerInterval_ = Long.parseLong(params.getParameter("CheckInterval", Long
                    .toString(timerInterval_)));
        } catch (NumberFormatException e) {
            // A bad CheckInterval fails init, unlike RetryTimeout below, which only logs a
            // warning.
            throw new XQServiceException(
                    "Cannot parse the parameter CheckInterval since it is not a long number.");
        }

        if (timerInterval_ < 0) {
            throw new XQServiceException(
                    "Parameter value of CheckInterval needs to be greater or equal to zero. Value specified is "
                            + timerInterval_ + ".");
        }

        try {
            retryInterval_ = Long.parseLong(params.getParameter("RetryTimeout", Long
                    .toString(retryInterval_)));
        } catch (NumberFormatException e) {
            // The value is left at its previous setting, normally 60000.
            LOGGER
                    .warn("Cannot parse the parameter RetryTimeout since it is not a long number.");
        }

        // For example, RetryTimeout 500 is raised to 1000 with a warning.
        if (retryInterval_ < MIN_RETRY_INTERVAL) {
            LOGGER.warn("Parameter value of RetryTimeout needs to be greater or equal to "
                    + MIN_RETRY_INTERVAL + "ms. Value specified is " + retryInterval_
                    + ". Enforcing the minimum");
            retryInterval_ = MIN_RETRY_INTERVAL;
        }

        jobAndTriggerGroup_ = initContext_.getServiceName() + hashCode();

        try {
            // For example, "0 0 * * * ?; 0 30 * * * ?" yields two trimmed expressions.
            ArrayList cronStrings = parseCronStrings();

            // Start the executor with at most 5 threads for scheduling
            int threadPoolSize = Math.min(5, cronStrings.size());
            // The pool is sized to the number of cron expressions, capped at five: two expressions
            // give 2 threads, seven give 5.
            scheduler_ = QuartzUtils.getScheduler(threadPoolSize);

            // Schedule the main on-ramp job
            JobDetail jobDetail = new JobDetail(SCHEDULE_JOB_NAME, jobAndTriggerGroup_,
                    AsyncJob.class);
            // The job must exist before the triggers below, because they refer to it by name and
            // group instead of carrying it.
            addJob(jobDetail);

            // Schedule triggers
            if (!cronStrings.isEmpty()) {

                LOGGER.info("Cron-Timing found. Cron String = " + cronString_);
                for (int i = 0; i < cronStrings.size(); ++i) {

                    // The index makes trigger names unique within the group: AsyncOnRampCron0,
                    // AsyncOnRampCron1, and so on.
                    String triggerName = "AsyncOnRampCron" + i;
                    Trigger trigger = new CronTrigger(triggerName, jobAndTriggerGroup_,
                            (String) cronStrings.get(i));
                    scheduleJob(SCHEDULE_JOB_NAME, trigger);
                    LOGGER.info("Scheduling AsyncOnRamp trigger for " + cronStrings.get(i));
                }
            } else if (timerInterval_ > 0) {

                // Using a trigger that has a start time that is now, an end time that is never, and
                // an interval that is passed in
                SimpleTrigger trigger = new SimpleTrigger("AsyncOnRampTimer", jobAndTriggerGroup_,
                        new Date(), null, -1, timerInterval_);
                scheduleJob(SCHEDULE_JOB_NAME, trigger);
                LOGGER.info("Scheduling AsyncOnRamp trigger for timer interval (in ms) "
                        + timerInterval_);
            }
        } catch (SchedulerException e) {
            // Scheduler errors and invalid cron expressions both abort init, and initialized_
            // stays false.
            throw new XQServiceException(e);
        } catch (ParseException e) {
            throw new XQServiceException(e);
        }

        // Initialize the data source
        Utils.delegateCall(dataSource_, "init", new Class[] { SFCInitializationContext.class },
                new Object[] { _context });
        // The data source is first initialised with the same context, then handed this ramp as
        // IAsycnRamp so it can call mapAndDispatch and reconnectRequest. Both calls go through
        // Utils.delegateCall by method name.
        Utils.delegateCall(dataSource_, "setAsyncRamp", new Class[] { IAsycnRamp.class },
                new Object[] { this });

        // init the onramp parameters
        onRampParams_.init(params);

        // Set last, so any exception above leaves the ramp uninitialised.
        initialized_ = true;
    }

    private void scheduleJob(String _jobName, Trigger _trigger) throws SchedulerException {

        // The trigger is bound to an already added job by name and this instance's group before it
        // is scheduled.
        _trigger.setJobName(_jobName);
        _trigger.setJobGroup(jobAndTriggerGroup_);
        scheduler_.scheduleJob(_trigger);
    }

    private ArrayList parseCronStrings() {
        ArrayList cronStrings = new ArrayList();
        if (!"".equals(cronString_)) {

            // StringTokenizer drops empty tokens, so "a;;b" yields two entries, each trimmed.
            StringTokenizer st = new StringTokenizer(cronString_, ";");

            while (st.hasMoreTokens()) {

                String s = st.nextToken();
                cronStrings.add(s.trim());
            }
        }
        return cronStrings;
    }

    private void addJob(JobDetail _jobDetail) throws SchedulerException {

        // The ramp and its context go into the job data map under these keys for the job instance
        // to use. The job is then added with replace set to true, so re-adding the reconnect job
        // overwrites the earlier definition.
        JobDataMap jdm = _jobDetail.getJobDataMap();
        // Set the object and context in the job map
        jdm.put("actionObject", this);
        jdm.put("actionContext", initContext_);

        // Set up the actual job
        scheduler_.addJob(_jobDetail, true);
    }

    private void dispatch(XQEnvelope _envelope) throws XQDispatchException {
        XQDispatch dispatcher = initContext_.getDispatcher();
        try {
            // Failures are logged and rethrown to the caller.
            dispatcher.dispatch(_envelope, XQQualityofService.EXACTLY_ONCE);
        } catch (XQDispatchException xde) {
            LOGGER.error("Message could not be dispatched", xde);
            throw xde;
        }
    }

    public void mapAndDispatch(IConnectionContext _connectionContext, Object[] _rawMessages)
            throws XQDispatchException, InvalidConnectionException {

        // Only a started ramp may dispatch; the data source must also be set.
        if (!isStarted()) {
            throw new IllegalStateException("OnRamp is not yet started and cannot dispatch.");
        }
        checkDataSource();

        XQMessage[] messages = null;
        try {
            // No retained message and an unlimited count are passed, so the mapper alone decides
            // how many messages to produce; DefaultMessageMapper turns 3 raw objects into 3 new
            // messages.
            messages = dataSource_.getMessageMapper().mapForOnramp(_rawMessages, _connectionContext, initContext_,
                            null, IDataSource.MAX_NUMBER_OF_MESSAGES_UNLIMITED);

            // An empty mapping is reported as IllegalStateException, not as a dispatch error.
            if (null == messages || 0 == messages.length) {
                throw new IllegalStateException("No output messages result from the input messages [" + _rawMessages + "].");
            }

        } catch (MappingException me) {

            LOGGER.error("Error mapping incoming object to XQMessage.", me);
            // Mapping failures reach the caller as XQDispatchException.
            throw new XQDispatchException(me, null);
        }

        // Each message gets its own default envelope. If one dispatch fails the loop stops, and
        // the messages before it have already been sent.
        for (int i = 0; i < messages.length; i++) {
            XQMessage message = messages[i];

            XQEnvelope envelope = initContext_.getEnvelopeFactory().createDefaultEnvelope();
            envelope.setMessage(message);

            LOGGER.debug("Dispatching message...");
            dispatch(envelope);
        }
    }

    private void checkDataSource() {
        if (null == dataSource_) {
            throw new IllegalStateException("OnRamp is not configured with a data source yet.");
        }
    }

    public void reconnectRequest() throws XQServiceException {

        // Clean up the stale connection
        cleanupEventDrivenConnection(false);
        // The old connection is cleaned up with success=false before the reconnect job is
        // scheduled.
        scheduleReconnect();
    }

    private void scheduleReconnect() throws XQServiceException {

        // Create a job configured for reconnect
        Date firstTime = new Date(new Date().getTime() + retryInterval_);
        // The first attempt comes one retry interval from now and then repeats indefinitely (-1)
        // at that interval; with 60000 ms that is a minute from now, then every minute.
        SimpleTrigger trigger = new SimpleTrigger("AsyncOnRampReconnect", jobAndTriggerGroup_,
                firstTime, null, -1, retryInterval_);

        JobDetail jobDetail = new JobDetail(RECONNECT_JOB_NAME, jobAndTriggerGroup_,
                ReconnectJob.class);

        try {
            addJob(jobDetail);
            scheduleJob(RECONNECT_JOB_NAME, trigger);
        } catch (SchedulerException e) {
            // By this point the stale connection is already gone, so without the scheduled job
            // nothing will reconnect.
            throw new XQServiceException(
                    "Error scheduling the reconnect request. The stale connection was cleaned up but you need to manually reconnect now.",
                    e);
        }
    }

    private void cleanupEventDrivenConnection(boolean _success) {

        if (null != eventDrivenConnection_) {
            // Deactivate runs before the factory destroys the connection; nulling the field
            // afterwards makes a second cleanup a no-op.
            eventDrivenConnection_.deactivate(_success);
            dataSource_.destroyConnection(eventDrivenConnection_, _success);

            eventDrivenConnection_ = null;
        }
    }

    public void start() {

        synchronized (startedLock_) {

            if (!initialized_) {
                throw new IllegalStateException("AsyncOnRamp components is not initialized.");
            }

            if (started_) {
                throw new IllegalStateException("AsyncOnRamp components is already started.");
            }

            // Scheduler errors are only logged, and the ramp is still marked started.
            if (null != scheduler_) {

                LOGGER.info("starting the scheduler");
                try {
                    // Start the scheduler
                    scheduler_.start();

                    // start the triggerGroup
                    scheduler_.resumeTriggerGroup(jobAndTriggerGroup_);

                    // start the jobGroup
                    scheduler_.resumeJobGroup(jobAndTriggerGroup_);
                } catch (SchedulerException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            try {
                // Data source start errors are logged only and do not stop startup.
                Utils.delegateCall(dataSource_, "start");
            } catch (XQServiceException e) {
                LOGGER.error(e.getMessage(), e);
            }

            started_ = true;
        }

        // If it is not scheduled, check for event driven case
        if (isEventDrivenOnRamp() && !activateEventDrivenConnection()) {
            try {
                reconnectRequest();
            } catch (XQServiceException e) {
                LOGGER.error(e);
            }
        }
    }

    /**
     * Returns true only when a connection was created and activated. A null connection, a failure
     * to create one or a failed activate() returns false; in the last case the connection is also
     * destroyed with success=false.
     */
    public boolean activateEventDrivenConnection() {

        checkDataSource();

        try {

            IConnectionContext connection = dataSource_.createConnection(initContext_);

            if (null == connection) {
                return false;
            }

            // Activate the connection
            try {
                connection.activate();
                // The field is set only after activate() succeeds, so a failed connection is never
                // kept.
                eventDrivenConnection_ = connection;
                return true;
            } catch (Exception e) {
                LOGGER.error(e);
                dataSource_.destroyConnection(connection, false);
                return false;
            }
        } catch (XQServiceException e) {
            LOGGER.error(e);
            return false;
        } catch (XQMessageException e) {
            LOGGER.error(e);
            return false;
        }
    }

    private boolean isEventDrivenOnRamp() {

        // Event-driven means no cron expressions and CheckInterval of 0 or less.
        return "".equals(cronString_) && timerInterval_ <= 0;
    }

    public void stop() {

        // Take care of the event driven now
        if (isEventDrivenOnRamp() && null != eventDrivenConnection_) {
            cleanupEventDrivenConnection(true);
        }

        synchronized (startedLock_) {

            if (!initialized_) {
                throw new IllegalStateException("AsyncOnRamp components is not initialized.");
            }

            if (!started_) {
                throw new IllegalStateException("AsyncOnRamp components is not started.");
            }

            if (null != scheduler_) {

                LOGGER.info("stopping the scheduler");
                try {
                    // pause the triggerGroup
                    scheduler_.pauseTriggerGroup(jobAndTriggerGroup_);

                    // pause the jobGroup
                    scheduler_.pauseJobGroup(jobAndTriggerGroup_);

                    // interrupt a possible executing job
                    scheduler_.interrupt(SCHEDULE_JOB_NAME, jobAndTriggerGroup_);
                    // Both jobs are interrupted: the polling job and any pending reconnect
                    // attempt.
                    scheduler_.interrupt(RECONNECT_JOB_NAME, jobAndTriggerGroup_);

                    // Jobs still running after the interrupt are only counted and reported as a
                    // warning.
                    int size = scheduler_.getCurrentlyExecutingJobs().size();
                    if (size > 0) {
                        LOGGER.warn("******************************** Currently executing jobs is at "
                                + size);
                    }
                } catch (SchedulerException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
            try {
                // Data source stop errors are logged and do not prevent marking the ramp stopped.
                Utils.delegateCall(dataSource_, "stop");
            } catch (XQServiceException e) {
                LOGGER.error(e.getMessage(), e);
            }

            started_ = false;
        }
    }

    /**
     * Does not check started_; it deletes both jobs of this group and destroys the data source.
     */
    public void destroy() {

        if (null != scheduler_) {
            try {
                scheduler_.deleteJob(SCHEDULE_JOB_NAME, jobAndTriggerGroup_);
                scheduler_.deleteJob(RECONNECT_JOB_NAME, jobAndTriggerGroup_);

                // shutdown(true) waits for executing jobs and is called only when no job groups
                // remain, so a scheduler still holding other groups' jobs keeps running.
                if ((scheduler_.getJobGroupNames()).length == 0) {
                    // shutdown the scheduler if there is no job to wait for
                    scheduler_.shutdown(true);
                }

                scheduler_ = null;
            } catch (SchedulerException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }

        try {
            Utils.delegateCall(dataSource_, "destroy");
        } catch (XQServiceException e) {
            LOGGER.error(e.getMessage(), e);
        }

        // Cleared even when the scheduler cleanup failed, so start will refuse until init runs
        // again.
        initialized_ = false;
    }

    protected void finalize() throws Throwable {

        // As a last resort, stops and then destroys a ramp left started or initialised.
        if (started_) {
            stop();
        }
        if (initialized_) {
            destroy();
        }

        super.finalize();
    }

    public String toString() {

        return "AsyncOnRamp [initialized=" + initialized_ + "; timerInterval=" + timerInterval_
                + "; cronString=" + cronString_ + "]";
    }

    public boolean isInitialized() {
        return initialized_;
    }

    public boolean isStarted() {
        // Reads under the same lock that start and stop use.
        synchronized (startedLock_) {
            return started_;
        }
    }
}
