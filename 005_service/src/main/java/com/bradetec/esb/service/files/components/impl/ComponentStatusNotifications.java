package com.bradetec.esb.service.files.components.impl;

/**
 * Used to package up strings used when we report state of components.
 * 
 *
 */
public interface ComponentStatusNotifications {

    // Status and event ids.
    
    public static final int ID_BASE = 1100;
    
    /**
     * Ids are offsets from ID_BASE: picked up is 1101 and dropped is 1102, both statuses, while
     * 1103 to 1105 are events. A new id must not reuse an existing offset.
     */
    public static final int ID_FILE_PICKED_UP = ID_BASE + 1;                 // status
    public static final int ID_FILE_DROPPED = ID_BASE + 2;                 // status
    
    public static final int ID_FILE_PICKUP_TIMED_OUT = ID_BASE + 3;         // event
    public static final int ID_FILE_PICKUP_SKIPPED_FILE = ID_BASE + 4;      // event
    public static final int ID_FILE_PICKUP_FILE_FAILED = ID_BASE + 5;       // event
    
    // Default messages
    
    public static final String DEFAULT_MESSAGE_FILE_PICKED_UP = "A file was picked up";
    public static final String DEFAULT_MESSAGE_FILE_DROPPED = "A file was dropped";
    
    // Event types
    
    public static final String EVENT_TYPE_PICKUP_TIMED_OUT = "FilePickupTimedOut";
    public static final String EVENT_TYPE_PICKUP_SKIPPED_FILE = "SkippedFile";
    public static final String EVENT_TYPE_PICKUP_FILE_FAILED = "FileFailedToPickup";

}
