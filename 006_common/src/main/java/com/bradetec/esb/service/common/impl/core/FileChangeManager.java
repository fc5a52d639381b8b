package com.bradetec.esb.service.common.impl.core;

/**
 * FileChangeManager is used by watching registration.
 *
 */
public interface FileChangeManager
{    
    /**
     * Callback for a watched file. Registering the same handler for several urls is allowed.
     * FileChangeManagerImpl passes it the change's logical path and counts each registration until
     * a matching unregister call.
     */
    public interface FileChangeHandler
    {
        /**
         * Handle a file change.
         *
         * @param  fileUrl  Url of the changed file.
         */
        public void handleFileChange(String fileUrl);
    }
    
    /**
     * Returns if registering for change notifications is
     * supported for the specified url
     *
     * @param  fileUrl Url of the file notifications are being registered for.
     * @return boolean true if change notifications are supported for the url
     */
    public boolean supportsChangeNotifications(String fileUrl);

    /**
     * Registers interest in url.
     *
     * @param  fileUrl  Url of the file notifications are being registered for.
     * @param  handler Handler that shall process notifications.
     */
    public void registerFileChangeInterest(String fileUrl, FileChangeHandler handler);

    /**
     * Unregisters interest in url.
     *
     * @param  fileUrl  Url of the file notifications are being registered for.
     * @param  handler  Handler whose registration will be removed.
     */
    public void unregisterFileChangeInterest(String fileUrl, FileChangeHandler handler);
}
