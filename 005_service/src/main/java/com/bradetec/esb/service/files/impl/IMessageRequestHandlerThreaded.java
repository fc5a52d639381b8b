/*
 * Adds timed runs, cancellation and a running-state check to the request handler contract.
 */
package com.bradetec.esb.service.files.impl;

public interface IMessageRequestHandlerThreaded
    extends IMessageRequestHandler
{


    public boolean isRunningAndAvailableForEnvelopeProcessing();

    public void runHandler(int timeoutSeconds);

    /**
     * With wait true, MessageRequestHandlerThreaded spins until its processing thread ends.
     */
    public void cancelCurrentRun(boolean wait);

    
}
