package com.bradetec.esb.service.files.components.pickup;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

/**
 * Configuration for file pickup components.
 */
public interface IFilePickupComponentConfiguration extends IComponentConfiguration {
    /**
     * Evaluates to 10485.76, in whatever unit getMaxFilesize uses. 0.0 is reserved as
     * NO_MAX_FILESIZE.
     */
    public static final double DEFAULT_MAX_FILESIZE = 10.24 * 1024.0;
    public static final double NO_MAX_FILESIZE = 0.0;
    
    /**
     * The default is one file per run. -1 is the PICKUP_ALL marker and lies outside the range of
     * real counts.
     */
    public static final int PICKUP_DEFAULT = 1;
    public static final int PICKUP_ALL = -1;
    
    public static final String DEFAULT_PATTERN = "*";
    
    public static final String CLEANUP_ACTION_STRING_DELETE = "DELETE";
    public static final String CLEANUP_ACTION_STRING_RENAME = "RENAME";
    public static final String CLEANUP_ACTION_STRING_MOVE = "MOVE";
    public static final String CLEANUP_ACTION_STRING_NONE = "NONE";
    public static final String CLEANUP_ACTION_ATTRIBUTE = "action";
    
    /**
     * These numeric codes match the CLEANUP_ACTION_STRING names in order 0 to 3. Keep both lists
     * in step when adding an action.
     */
    public static final int CLEANUP_ACTION_DELETE = 0;
    public static final int CLEANUP_ACTION_RENAME = 1;
    public static final int CLEANUP_ACTION_MOVE = 2;
    public static final int CLEANUP_ACTION_NONE = 3;
    
    /**
     * The default action is delete, code 0.
     */
    public static final int CLEANUP_ACTION_DEFAULT = CLEANUP_ACTION_DELETE;
    
    /**
     * NO_TIMEOUT (0) is distinct from the default of 60, both in getIntervalTimeout's unit.
     */
    public static final int DEFAULT_TIMEOUT = 60;
    public static final int NO_TIMEOUT = 0;
    
    /**
     * A marker string, not one of the three real content types.
     */
    public static final String CONTENT_TYPE_UNDEFINED = "CONTENT_TYPE_UNDEFINED";
    public static final String CONTENT_TYPE_TEXT = "text";
    public static final String CONTENT_TYPE_XML = "xml";
    public static final String CONTENT_TYPE_BINARY = "binary";

    /**
     * The default type text pairs with CONTENT_MIME_TYPE_DEFAULT, text/plain, which is also the
     * value a dispatchable callback token starts with.
     */
    public static final String CONTENT_TYPE_DEFAULT = CONTENT_TYPE_TEXT;
    
    public static final String CONTENT_MIME_TYPE_TEXT = "text/plain";
    public static final String CONTENT_MIME_TYPE_XML = "text/xml";
    public static final String CONTENT_MIME_TYPE_BINARY = "application/octet-stream";
    
    public static final String CONTENT_MIME_TYPE_DEFAULT = CONTENT_MIME_TYPE_TEXT;
    
    /**
     * Returns the maximum number of file tokens to pick up for a given run.
     * @return the filesToPickup
     * 
     */
    public int getFilesToPickup();

    /**
     * Returns the directory from which we should pick up files from
     * 
     * @return the pickupDirectory
     */
    public String getPickupDirectoryString();

    /**
     * Sets the directory from which we should pick up files from
     * 
     * @param value the pickupDirectory
     */
    public void setPickupDirectoryString(final String value);

    /**
     * Returns the maximum allowable size of a token.
     * 
     * @return the maxFilesize
     */
    public double getMaxFilesize();

    /**
     * Returns the cleanupAction
     * 
     * @return the cleanupAction
     */
    public int getCleanupAction();

    /**
     * Returns the filenamePattern
     * 
     * @return the filenamePattern
     */
    public String getFilenamePattern();
    
    /**
     * Returns the string that lets us know what kind of content
     * we are supposed to be dealing with.
     * 
     * @return the contentType
     */
    public String getContentType();

    /**
     * @return the intervalTimeout
     */
    public int getIntervalTimeout();

    /**
     * Returns a string that can be used to get a charset
     * 
     * @return the charset
     */
    public String getCharset();

    
    /**
     * @return the useSplitter
     */
    public boolean getUseSplitter();

    /**
     * @param useSplitter the useSplitter to set
     */
    public void setUseSplitter(boolean useSplitter);

    /**
     * @return the isBeingUsedForPolling
     */
    public boolean isBeingUsedForPolling();

    /**
     * @param isBeingUsedForPolling the isBeingUsedForPolling to set
     */
    public void setBeingUsedForPolling(boolean isBeingUsedForPolling);
    
    /**
     * Returns the String that identifies the suffix to append to file
     * tokens being renamed.
     * 
     * @return the renameSuffix
     */
    public String getRenameSuffix();
    
    /**
     * Returns the directory that file tokens are moved to.
     * 
     * @return the moveToDirectorty
     */
    public String getMoveToDirectorty();
    
}
