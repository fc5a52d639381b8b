/*
 * Defines the callback that receives bus messages, each with an AddressType telling what delivered
 * it: a service or process that exited, rejected or faulted the message, or another address. The
 * seven shared AddressType constants are the only instances, because the constructor is private.
 * fromString and fromInt look them up by name or number, and isFaulted, isRejected and isExited
 * group them by number.
 */
package com.bradetec.esb.service.common.util.esbclient;

import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.xq.XQMessage;

import java.util.HashMap;
import java.util.Map;

public interface ESBMessageListener
{
/**
 * As a member of an interface this class is implicitly public and static, so callers refer to it
 * as ESBMessageListener.AddressType.
 */
class AddressType
{
    /**
     * Lookup tables built on the first call to fromString or fromInt. Both methods are
     * synchronized on the class, so each table is built only once.
     */
    private static Map mapString;
    private static HashMap mapInt;

    private String name;
    private int num;
    /**
     * Private, so the seven interface constants below are the only values and can be compared by
     * identity.
     */
    private AddressType(String name, int num)
    {
        this.name = name;
        this.num = num;
    }

    public String getName()
    {
        return name;
    }

    public int getNumericType()
    {
        return num;
    }

    public boolean isFaulted()
    {
        if ( num == SERVICE_FAULTED || num == PROCESS_FAULTED )
        {
            return true;
        }
        return false;
    }

    public boolean isRejected()
    {
        if ( num == SERVICE_REJECTED || num == PROCESS_REJECTED )
        {
            return true;
        }
        return false;
    }

    /**
     * OTHER_ADDRESS also counts as exited, so for a plain address isExited is true while isFaulted
     * and isRejected are false.
     */
    public boolean isExited()
    {
        if ( num == SERVICE_EXITED || num == PROCESS_EXITED || num == ADDRESS )
        {
            return true;
        }
        return false;
    }
    

    /**
     * Inside this class these private names hide the interface constants of the same name. The
     * maps below therefore reach the constants through the explicit ESBMessageListener qualifier.
     */
    private static final String SERVICE_EXIT_MESSAGE = "ServiceExited";
    private static final String SERVICE_REJECTED_MESSAGE = "ServiceRejected";
    private static final String SERVICE_FAULTED_MESSAGE = "ServiceFaulted";
    private static final String PROCESS_EXIT_MESSAGE = "ProcessExited";
    private static final String PROCESS_REJECTED_MESSAGE = "ProcessRejected";
    private static final String PROCESS_FAULTED_MESSAGE = "ProcessFaulted";
    private static final String OTHER_ADDRESS = "MessageExited";

    /**
     * Numbers 0 to 6, returned by getNumericType and accepted by fromInt.
     */
    private static final int SERVICE_EXITED = 0;
    private static final int SERVICE_REJECTED = 1;
    private static final int SERVICE_FAULTED = 2;
    private static final int PROCESS_EXITED = 3;
    private static final int PROCESS_REJECTED = 4;
    private static final int PROCESS_FAULTED = 5;
    private static final int ADDRESS = 6;

    static public synchronized AddressType fromString(String name)
    {
        if ( mapString == null )
        {
            mapString = new HashMap();

            mapString.put(SERVICE_EXIT_MESSAGE, ESBMessageListener.SERVICE_EXIT_MESSAGE);
            mapString.put(SERVICE_REJECTED_MESSAGE, ESBMessageListener.SERVICE_REJECTED_MESSAGE);
            mapString.put(SERVICE_FAULTED_MESSAGE, ESBMessageListener.SERVICE_FAULTED_MESSAGE);
            mapString.put(PROCESS_EXIT_MESSAGE, ESBMessageListener.PROCESS_EXIT_MESSAGE);
            mapString.put(PROCESS_REJECTED_MESSAGE, ESBMessageListener.PROCESS_REJECTED_MESSAGE);
            mapString.put(PROCESS_FAULTED_MESSAGE, ESBMessageListener.PROCESS_FAULTED_MESSAGE);
            mapString.put(OTHER_ADDRESS, ESBMessageListener.OTHER_ADDRESS);

        }
        // Returns null for any name outside the seven, including a difference in case. For
        // example, fromString of ProcessFaulted yields PROCESS_FAULTED_MESSAGE, whose number is 5.
        return (AddressType)mapString.get(name);

    }

    static public synchronized AddressType fromInt(int num)
    {
        if ( mapInt == null )
        {
            mapInt = new HashMap();
            mapInt.put(new Integer(SERVICE_EXITED), ESBMessageListener.SERVICE_EXIT_MESSAGE);
            mapInt.put(new Integer(SERVICE_REJECTED), ESBMessageListener.SERVICE_REJECTED_MESSAGE);
            mapInt.put(new Integer(SERVICE_FAULTED), ESBMessageListener.SERVICE_FAULTED_MESSAGE);
            mapInt.put(new Integer(PROCESS_EXITED), ESBMessageListener.PROCESS_EXIT_MESSAGE);
            mapInt.put(new Integer(PROCESS_REJECTED), ESBMessageListener.PROCESS_REJECTED_MESSAGE);
            mapInt.put(new Integer(PROCESS_FAULTED), ESBMessageListener.PROCESS_FAULTED_MESSAGE);
            mapInt.put(new Integer(ADDRESS), ESBMessageListener.OTHER_ADDRESS);
        } 
        // Keys are boxed Integers, so a number outside 0 to 6 gives null. For example, fromInt(6)
        // returns OTHER_ADDRESS.
        return (AddressType)mapInt.get(new Integer(num));
    }
}

    /**
     * Interface fields are implicitly public static final. Each pairs a display name with a number
     * from AddressType.
     */
    public static final AddressType SERVICE_EXIT_MESSAGE = new AddressType(AddressType.SERVICE_EXIT_MESSAGE, AddressType.SERVICE_EXITED);
    public static final AddressType SERVICE_REJECTED_MESSAGE = new AddressType(AddressType.SERVICE_REJECTED_MESSAGE, AddressType.SERVICE_REJECTED);
    public static final AddressType SERVICE_FAULTED_MESSAGE = new AddressType(AddressType.SERVICE_FAULTED_MESSAGE, AddressType.SERVICE_FAULTED);
    public static final AddressType PROCESS_EXIT_MESSAGE = new AddressType(AddressType.PROCESS_EXIT_MESSAGE, AddressType.PROCESS_EXITED);
    public static final AddressType PROCESS_REJECTED_MESSAGE = new AddressType(AddressType.PROCESS_REJECTED_MESSAGE, AddressType.PROCESS_REJECTED);
    public static final AddressType PROCESS_FAULTED_MESSAGE = new AddressType(AddressType.PROCESS_FAULTED_MESSAGE, AddressType.PROCESS_FAULTED);
    public static final AddressType OTHER_ADDRESS = new AddressType(AddressType.OTHER_ADDRESS, AddressType.ADDRESS);

    /**
     * Implementations receive the message together with an AddressType and an IAddress.
     */
    public void onMessage(XQMessage replyMessage, AddressType addressType, IAddress esbAddress);
}
