package com.bradetec.esb.service.files;

import com.bradetec.esb.service.files.components.IComponentCallbackToken;

/*
 This interface MUST be implemented by all file services IComponent callbacks handlers
 */
public interface IComponentCallbackHandler {
    /*
     * Do any processing with data received in the component's callback
     * @return true for files services to process further,
     */
    public boolean processCallback(IComponentCallbackToken tokenData);

    /**
     * Clears the handler's process information. This interface does not fix what that information
     * holds.
     */
    public void clearProcessInfo();

    /*
     * Abort all Callback handler operations in progress
     */
    public void abort();
}
