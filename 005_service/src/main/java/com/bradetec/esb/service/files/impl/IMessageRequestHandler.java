package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.xq.XQEnvelope;

/**
 * Handles one request message envelope. resetHandler returns the handler to its state right after
 * configureHandler. Listeners added here receive MessageHandlerEvents, whose ids are the EVENT_
 * constants. A configured handler can be run again after a reset.
 */
public interface IMessageRequestHandler
{

    /**
     * Adds a MessageRequestHandlerListener to this handler.
     * @param listener the IMessageRequestHandlerListener to add.
     */
    public void addMessageRequestHandlerListener(IMessageRequestHandlerListener listener);

    /**
     * Removes a MessageRequestHandlerListener from this handler.
     * @param listener the IMessageRequestHandlerListener to remove.
     */
    public void removeMessageRequestHandlerListener(IMessageRequestHandlerListener listener);

    /**
     * Initializes the MessageRequestHandler.
     * @param envelope the request message envelope.
     * @param initContext the SFCInitializationContext.
     * @param context the SFCServiceContext.
     */
    public void initializeHandler(XQEnvelope envelope,
        SFCInitializationContext initContext,
        SFCServiceContext context);

    /**
     * Configures the MessageRequestHandler.
     * @param config the IFileServiceConfiguration implementation to use.
     * @return true if the handler configuration was successful.
     */
    public boolean configureHandler(IFileServiceConfiguration config);

    /**
     * Returns the IFileServiceConfiguration instance associated with this handler.  
     * @return the IFileServiceConfiguration instance associated with this handler.  
     */
    public IFileServiceConfiguration getConfiguration();

    /**
     * Runs the Handler to process the message associated with this handler.
     */
    public void runHandler();

    /**
     * Forces the handler back to the state it was in immediately after configuration. 
     */
    public void resetHandler();
    
    

    /**
     * Used to notify components within the handler that this is the last run with the
     * components.
     */
    public void cleanupLastRun();
    
    
    public void setMsgPartIndex(String msgPartIndex);
}
