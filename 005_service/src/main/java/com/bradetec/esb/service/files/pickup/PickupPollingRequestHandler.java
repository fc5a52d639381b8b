/*
 * Runs a pickup handler in polling mode: one worker runnable repeatedly runs the first configured
 * component, then sleeps for the polling interval until a cancel is requested. The runnable marks
 * the handler available, loops over processPolling and doWait, and checks the shared cancel flag
 * before each cycle and once per second while waiting. On cancel it marks the handler unavailable,
 * calls doCancelRun, clears the cancel flag and fires an exit event. Pickup component
 * configurations are also flagged as being used for polling while they are initialized.
 */
package com.bradetec.esb.service.files.pickup;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponentConfiguration;
import com.bradetec.esb.service.files.impl.MessageHandlerEvent;

/**
 * The PickupPollingRequestHandler is responsible for performing the routing
 * of a single incoming message envelope when the Pickup request handler is in
 * POLLING mode.
 * 
 * This handler maintains a single processing thread that repeatedly runs the
 * first component and then waits for the polling interval.
 */
public class PickupPollingRequestHandler extends PickupMessageRequestHandlerThreaded
{
	
	public class PollingProcessingRunnable implements Runnable
	{
		/**
		 * Sleeps in one-second steps rather than a single long sleep so that a cancel request is
		 * noticed within about a second; for example, an interval of 5 with a cancel after the
		 * first second returns after one sleep. An interval of zero or less does not sleep at all,
		 * and an interrupt is logged and the wait goes on with the next step.
		 */
		protected void doWait(int seconds)
		{
			logDebug("POLLING: About to wait "+seconds+" seconds");
			for(int i = 0; i < seconds; i++)
			{
				try
				{
					Thread.sleep(1000);
					if(isCancelRunRequested())
					{
						logDebug("POLLING: Cancel requested while waiting.");
						return;
					}
				}
				catch(InterruptedException intXpt)
				{
					m_logger.error(intXpt);
					
				}
			}
			logDebug("POLLING: done waiting "+seconds+" seconds");
		}
		/**
		 * The loop ends only through the cancel branch, so the exit event fired below is the
		 * cancelled one in that case; processPolling's result is not used, and the next cycle
		 * starts after the wait whether or not the component succeeded.
		 */
		public void run()
		{
			logDebug("POLLING: Started POLLING THREAD");
			
			logDebug("POLLING: About to call setRunningAndAvailableForEnvelopeProcessing(true);");
			setRunningAndAvailableForEnvelopeProcessing(true);
			logDebug("POLLING: Done with call setRunningAndAvailableForEnvelopeProcessing(true);");
			
			boolean doExit = false;
			boolean wasCancelled = false;
			boolean timedOut = false;
			
			logDebug("POLLING: About to start processing while loop");
			while(!doExit)
			{
				logDebug("P_THREAD: Starting while cycle");
				if(!isCancelRunRequested())
				{
					// Clears the envelope left from the previous cycle so each poll starts without
					// one.
					resetCurrentEnvelope();

					
					if(doExit)
					{
						logDebug("POLLING: Last or only envelope, will exit after processing envelope");

						logDebug("POLLING: About to call setRunningAndAvailableForEnvelopeProcessing(false);");
						setRunningAndAvailableForEnvelopeProcessing(false);
						logDebug("POLLING: Done call setRunningAndAvailableForEnvelopeProcessing(false);");
					}
					logDebug("POLLING: About to call processPolling()");
					processPolling();
					
					doWait(m_pollingInterval);
					
					logDebug("POLLING: Ended while cycle");
				}
				else
				{
					logDebug("POLLING: Cancel requested");
					
					logDebug("POLLING: About to call setRunningAndAvailableForEnvelopeProcessing(false);");
					// The handler is marked unavailable before doCancelRun so it is no longer
					// offered for envelope processing while the cancellation runs.
					setRunningAndAvailableForEnvelopeProcessing(false);
					logDebug("POLLING: Done with call setRunningAndAvailableForEnvelopeProcessing(false);");
					
					logDebug("POLLING: About to call doCancelRun();");
					doCancelRun();
					logDebug("POLLING: Done with call doCancelRun();");
					wasCancelled = true;
					
					logDebug("POLLING: About to exit while loop");
					break;
				}

			} // end while
			logDebug("POLLING: Exited processing while loop");
			
			logDebug("POLLING: About to call setCancelRunRequested(false);");
			// Clears the cancel flag so a later run of this handler is not stopped at its first
			// check.
			setCancelRunRequested(false);
			logDebug("POLLING: Done with call setCancelRunRequested(false);");

			
			if(wasCancelled)
			{
				fireHandlerEvent(new MessageHandlerEvent(MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_CANCELED_RUN, PickupPollingRequestHandler.this));
			}
			else if(timedOut)
			{
				fireHandlerEvent(new MessageHandlerEvent(MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_TIMED_OUT, PickupPollingRequestHandler.this));
			}
			else
			{   	
				fireHandlerEvent(new MessageHandlerEvent(MessageHandlerEvent.EVENT_EXIT_RUN_THREAD_POLLING_OTHER, PickupPollingRequestHandler.this));
			}
			
			logDebug("POLLING: Exiting run method in thread");
		}
	}


	/**
	 * Seconds that doWait sleeps between polls; as an int field it starts at 0, which means no
	 * pause between cycles until it is set.
	 */
	protected int m_pollingInterval;

	public int getPollingInterval()
	{
		return m_pollingInterval;
	}
	public void setPollingInterval(int pollingInterval)
	{
		m_pollingInterval = pollingInterval;
	}

/**
 * creates the instance of the poller using the Runnable interface inner class
 */
	protected Runnable createProcessingRunnable()
	{
		return new PollingProcessingRunnable();
	}

	/**
	 * Runs component 0 with a null token, since in polling mode no incoming envelope starts the
	 * chain. It returns false without running anything when there are no components, and also when
	 * the component throws FileServicesException, which is logged rather than allowed to end the
	 * polling thread.
	 */
	protected boolean processPolling()
	{
		logDebug("Entered PickupPollingRequestHandler.processPolling(XQEnvelope envelope)");
		boolean retValue = false;
		
		// must have at least one component to run
		if(getComponentCount() == 0)
		{
			logDebug("Exited PickupPollingRequestHandler.processPolling(XQEnvelope envelope),returning false, null or empty componentEntries");
			retValue = false;
		}
		else
		{
			logDebug("About to run component index: 0");
			try
			{
				retValue = runComponent(0 /* component index*/, null);
			}
			catch(FileServicesException fxpt)
			{
				m_logger.error(fxpt);
				retValue = false;
			}
			logDebug("Exited PickupPollingRequestHandler.processPolling(XQEnvelope envelope), returning:"+retValue);
		}
		return retValue;
		
	}
/**
 * @see com.bradetec.esb.service.files.impl.MessageRequestHandler#getDefaultExitEndpointDestinations()
 */
	protected IDestinationAddress[] getDefaultExitEndpointDestinations()

	{
		return super.getDefaultExitEndpointDestinations();
	}

	/**
	 * Only configurations that implement IFilePickupComponentConfiguration are flagged for
	 * polling; other types get only the superclass initialization.
	 */
	protected void performAdditionalComponentConfigInitialization(int componentIndex, IComponentConfiguration componentConfiguration)
	{
		super.performAdditionalComponentConfigInitialization(componentIndex, componentConfiguration);
		if(componentConfiguration instanceof IFilePickupComponentConfiguration)
		{
			IFilePickupComponentConfiguration config = (IFilePickupComponentConfiguration)componentConfiguration;
			config.setBeingUsedForPolling(true);
		}
		
	}

}
