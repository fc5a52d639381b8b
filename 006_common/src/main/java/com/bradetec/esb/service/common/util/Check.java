package com.bradetec.esb.service.common.util;

import java.util.Collection;

/**
 * Provides utility methods for validating object state.
 */
public class Check
{
    private Check()
    {
        /* DO NOT CALL */
    }

    /**
     * Ensures the given object is set.
     * @param   obj  - May be null.
     * @param   name - Must not be null.
     */
    public static final void isSet(Object obj, String name)
    {
        if (obj == null)
        {
            // fail always throws, so the message reads e.g. "'queue' has not been set" and nothing
            // after this runs.
            fail(name, "has not been set");
        }
    }
                                                                                
    /**
     * Ensures the given object has not been set.
     * @param   obj  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notSet(Object obj, String name)
    {
        if (obj != null)
        {
            // The current value is appended to the message through its toString.
            fail(name, "has already been set: " + obj);
        }
    }

    /**
     * Ensures the given string is set and not empty.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notEmpty(String arg, String name)
    {
        // A null is reported as "has not been set" before length is read, so it never surfaces as
        // a NullPointerException.
        isSet(arg, name);

        if (arg.length() == 0)
        {
            fail(name, "must not be empty");
        }
    }

    /**
     * Ensures the given collection is set and not empty.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notEmpty(Collection arg, String name)
    {
        isSet(arg, name);

        if (arg.isEmpty())
        {
            fail(name, "must not be empty");
        }
    }

    /**
     * Ensures at least one element in object array.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notEmpty(Object[] arg, String name)
    {
        isSet(arg, name);

        if (arg.length == 0)
        {
            fail(name, "must not be empty");
        }
    }

    /**
     * Throws {@link IllegalStateException}.
     * @param   name - Must not be null.
     * @param   msg  - Must not be null.
     */
    private static final void fail(String name, String msg)
    {
        // IllegalStateException marks bad object state. CheckArg uses the same message format with
        // IllegalArgumentException for bad arguments.
        throw new IllegalStateException("'" + name + "' " + msg);
    }

}
