package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.files.components.IComponent;

/**
 * Runs the processing runnable on a separate thread. The running flag and the cancel flag are each
 * read and written under their own lock.
 */
public class MessageRequestHandlerThreaded
    extends MessageRequestHandler
    implements IMessageRequestHandlerThreaded
{


    public MessageRequestHandlerThreaded()
    {
        super();
    }
    
    
    @Override
    protected void construct()
    {
        super.construct();
        
        // Both locks must exist before the setter below, which synchronizes on m_lockIsRunning and
        // would fail on a null lock.
        m_lockIsRunning = new Object();
        m_lockCancelRunRequested = new Object();

        m_cancelRunRequested = false;
        setRunningAndAvailableForEnvelopeProcessing(false);
        // The result may be null. getProcessingRunnable then tries createProcessingRunnable again
        // on each call while it stays null.
        m_processingRunnable = createProcessingRunnable();
    }


    /**
     * Returns null by default. runHandler then starts a Thread with a null target, whose run does
     * nothing.
     */
    protected Runnable createProcessingRunnable()
    {
        // Subclasses should override to supply the implementation.
        return null;
    }


    protected int getDefaultTimeoutSecondsWaitForEnvelopes()
    {
        return DEFAULT_WAIT_FOR_ENVELOPES_TIMEOUT_SECONDS;
    }


    protected void doCancelRun()
    {
    }


    /**
     * Sets the flag for this handler indicating the handler is running
     * or not.
     * @param isRunning true if this handler is running.
     */
    protected void setRunningAndAvailableForEnvelopeProcessing(boolean isRunning)
    {
        synchronized(m_lockIsRunning)
        {
            m_runningAndAvailableForEnvelopeProcessing = isRunning;
        }
    }


    /* (non-Javadoc)
     * @see com.bradetec.esb.service.files.impl.IMessageRequestHandlerThreaded#isRunningAndAvailableForEnvelopeProcessing()
     */
    @Override
    public boolean isRunningAndAvailableForEnvelopeProcessing()
    {
        boolean retVal;
        synchronized(m_lockIsRunning)
        {
            retVal =  m_runningAndAvailableForEnvelopeProcessing;
        }
        return retVal;
    }


    /**
     * Starts a thread that runs the processing runnable, unless the handler
     * is already running or its processing thread is still alive.
     */
    @Override
    public void runHandler(int timeoutSeconds)
    {
        // This class only ever clears the running flag. Setting it to true is left to the
        // processing code.
        if(isRunningAndAvailableForEnvelopeProcessing())
        {
            // Handler is already running
            return;
        }
        
        Runnable process = getProcessingRunnable();
        
        boolean isRunning;
        // A previous thread that is still alive also blocks a new start, even when the running
        // flag is false.
        if(   (null != m_processingThread)
           && (m_processingThread.isAlive()) )
        {
            isRunning = true;
        }
        else
        {
            isRunning = false;
        }

        if (false == isRunning)
        {
            m_processingThread = new Thread(process);
            m_processingThread.start();
        }

        return;
    }


    /**
     * Requests cancellation of the current run and aborts the running
     * component, if any.  When wait is true, this call spins until the
     * processing thread has finished.
     */
    @Override
    public void cancelCurrentRun(boolean wait)
    {

        // When no processing thread is alive, this does nothing, and the cancel flag keeps its
        // value.
        if( (null != m_processingThread)
            && (m_processingThread.isAlive()) )
        {
            // The flag is set before the component is aborted, so the cancel is already visible
            // when the abort takes effect.
            setCancelRunRequested(true);
            IComponent current = getRunningComponent();
            if(null != current)
            {
                current.abort();
            }
            if(wait)
            {
                // With wait set, this returns only after the processing thread has ended. There is
                // no timeout.
                while(m_processingThread.isAlive())
                {
                    // wait for the cancel to finish.
                }
            }
        }
        return;
    }


    /**
     * Forces the handler back to the state it was in immediately after configuration.
     */
    public void resetHandler()
    {
        // The run is stopped and awaited before any state is reset, so the processing thread never
        // sees a half-reset handler. Dropping the thread reference lets the next runHandler start
        // a fresh thread.
        cancelCurrentRun(true);
        setRunningAndAvailableForEnvelopeProcessing(false);
        super.resetHandler();
        m_cancelRunRequested = false;
        m_processingThread = null;
    }

    
    /**
     * Checks to see if there is currently a run request for this handler
     * to cancel.
     * @return true if there was a cancel run request for this handler.
     */
    protected boolean isCancelRunRequested()
    {
        boolean retVal;
        synchronized(m_lockCancelRunRequested)
        {
            retVal =  m_cancelRunRequested;
        }
        return retVal;
    }

    /**
     * Used to indicate that a cancel run request has been issued for
     * this handler.
     * @param cancelRunRequested set to true to indicate to the handler
     *        that a request has been made to cancel the current handler run.
     */
    protected void setCancelRunRequested(boolean cancelRunRequested)
    {
        synchronized(m_lockCancelRunRequested)
        {
            m_cancelRunRequested = cancelRunRequested;
        }
    }

    
    public Runnable getProcessingRunnable()
    {
        if(null == m_processingRunnable)
        {
            m_processingRunnable = createProcessingRunnable();
        }
        return m_processingRunnable;
    }

    
    public void runHandler()
    {
        runHandler(-1);
    }


    protected volatile boolean m_runningAndAvailableForEnvelopeProcessing;
    protected Object m_lockIsRunning;
    protected volatile boolean m_cancelRunRequested;
    protected Object m_lockCancelRunRequested;
    protected Thread m_processingThread;
    protected Runnable m_processingRunnable;

    protected static final int DEFAULT_WAIT_FOR_ENVELOPES_TIMEOUT_SECONDS = 0;

}
