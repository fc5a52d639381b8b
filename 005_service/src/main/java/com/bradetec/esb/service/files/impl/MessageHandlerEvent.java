package com.bradetec.esb.service.files.impl;

import java.util.Arrays;
import java.util.EventObject;

/**
 * Event carrying an int id and an array of extra data. Both constructors take an
 * IMessageRequestHandler source, so getCastedSource always succeeds.
 */
public class MessageHandlerEvent
    extends EventObject
{

    /**
     * Default Event id.
     */
    public static final int EVENT_UNDEFINED = 0;

    /**
     * Event Id for starting assigning components to the handler.
     */
    public static final int EVENT_STARTED_ASSIGN_COMPONENTS = 1;

    /**
     * Event Id for completing assigning components to the handler.
     */
    public static final int EVENT_COMPLETED_ASSIGN_COMPONENTS = 2;

    /**
     * Event Id for completing the runHandler() call.
     */
    public static final int EVENT_COMPLETED_RUN_HANDLER_CALL = 3;

    /**
     * Event Id for starting the runHandler() call.
     */
    public static final int EVENT_STARTED_RUN_HANDLER_CALL = 4;

    /**
     * Event Id for starting to process a message.
     */
    public static final int EVENT_STARTED_PROCESSING_MESSAGE = 5;

    /**
     * Event Id for completing processing a message.
     */
    public static final int EVENT_COMPLETED_PROCESSING_MESSAGE = 6;

    /**
     * Event Id for ending the run thread because the last expected message was processed.
     */
    public static final int EVENT_EXIT_RUN_THREAD_PROCESSED_LAST_MESSAGE_EXPECTED = 7;

    /**
     * Event Id for ending the run thread because the run was canceled.
     */
    public static final int EVENT_EXIT_RUN_THREAD_CANCELED_RUN = 8;

    /**
     * Event Id for ending the run thread because it timed out.
     */
    public static final int EVENT_EXIT_RUN_THREAD_TIMED_OUT = 9;

    /**
     * Event Id for ending the run thread because of polling termination while waiting.
     */
    public static final int EVENT_EXIT_RUN_THREAD_POLLING_OTHER = 10;
    
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The empty Object array, used for default data.
     */
    private static final Object[] EMPTY_DATA_ARRAY = new Object[0];


    /**
     * The id starts as EVENT_UNDEFINED, and the data starts as the shared empty array.
     */
    public MessageHandlerEvent(IMessageRequestHandler source)
    {
        super(source);
        id = EVENT_UNDEFINED;
        dataArray = EMPTY_DATA_ARRAY;
    }


    public MessageHandlerEvent(int id, IMessageRequestHandler source)
    {
        super(source);
        this.id = id;
        dataArray = EMPTY_DATA_ARRAY;
    }


    public IMessageRequestHandler getCastedSource()
    {
        return (IMessageRequestHandler) getSource();
    }


    public int getId()
    {
        return id;
    }


    public void setId(int id)
    {
        this.id = id;
    }


    /**
     * Returns the stored array itself, so changes made through it show in this event.
     */
    public Object[] getDataArray()
    {
        return dataArray;
    }


    /**
     * Stores a shallow copy, so later changes to the caller's array do not reach the event. Null
     * becomes an empty array, so getDataArray never returns null.
     */
    public void setDataArray(Object[] dataArray)
    {
        if (dataArray != null)
        {
            this.dataArray = Arrays.copyOf(dataArray, dataArray.length);
        }
        else
        {
            this.dataArray = new Object[0];
        }
    }


    protected int id;
    protected Object[] dataArray;
}
