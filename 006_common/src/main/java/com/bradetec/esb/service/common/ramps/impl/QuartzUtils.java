package com.bradetec.esb.service.common.ramps.impl;

import java.util.Iterator;
import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerListener;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Helper for obtaining the Quartz scheduler used by the ramps.
 */
public final class QuartzUtils
{
    /**
     * Gets a scheduler from the standard factory and registers a fresh logging listener.
     * @param _threadPoolSize requested number of threads
     * @return the scheduler
     * @throws SchedulerException if the scheduler cannot be obtained or configured
     */
    public static Scheduler getScheduler(final int _threadPoolSize)
        throws SchedulerException
    {
        final Properties props = new Properties();
        props.setProperty( StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "SonicESB Ramps" );
        props.setProperty( "org.quartz.threadPool.threadCount",
            String.valueOf( _threadPoolSize ));

        final StdSchedulerFactory schedFact = new StdSchedulerFactory();
        final Scheduler scheduler = schedFact.getScheduler();
        addLoggerIfNeeded( scheduler );

        return scheduler;
    }

    private QuartzUtils()
    {
        // no op
    }

    /**
     * StdSchedulerFactory returns the existing scheduler of the same name on later calls. Removing
     * the earlier Listener before adding a new one means repeated calls leave one Listener, not a
     * growing stack.
     */
    private static void addLoggerIfNeeded( final Scheduler _scheduler )
        throws SchedulerException
    {
        Listener old = null;
        final Iterator it = _scheduler.getSchedulerListeners().iterator();

        while ( it.hasNext() )
        {
            SchedulerListener listener = (SchedulerListener) it.next();

            if ( listener instanceof Listener )
            {
                old = (Listener) listener;
            }
        }

        if ( null != old )
        {
            _scheduler.removeSchedulerListener( old );
        }

        _scheduler.addSchedulerListener( new Listener() );
    }
}
