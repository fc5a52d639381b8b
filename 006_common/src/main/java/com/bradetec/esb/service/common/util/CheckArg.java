package com.bradetec.esb.service.common.util;

import java.util.Collection;

/**
 * Provides utility methods for validating args.
 */
public class CheckArg
{
    private CheckArg()
    {
        /* DO NOT CALL */
    }

    /**
     * Ensures the given object is not null.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notNull(Object arg, String name)
    {
        // Reported as IllegalArgumentException, unlike Check, which throws IllegalStateException
        // for the same conditions.
        if (arg == null)
        {
            fail(name, "must not be null");
        }
    }

    /**
     * Ensures the given string is not null and not empty.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notEmpty(String arg, String name)
    {
        // The null check comes first, so a null arg fails with "must not be null" instead of a
        // NullPointerException on length().
        notNull(arg, name);

        if (arg.length() == 0)
        {
            fail(name, "must not be empty");
        }
    }

    /**
     * Ensures the given collection is not null and not empty.
     * @param   arg  - May be null.
     * @param   name - Must not be null.
     */
    public static final void notEmpty(Collection arg, String name)
    {
        notNull(arg, name);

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
        notNull(arg, name);

        if (arg.length == 0)
        {
            fail(name, "must not be empty");
        }
    }

    /**
     * Throws {@link IllegalArgumentException}.
     * @param   name - Must not be null.
     * @param   msg  - Must not be null.
     */
    private static final void fail(String name, String msg)
    {
        // The message format is "'name' msg", e.g. "'serviceName' must not be empty".
        throw new IllegalArgumentException("'" + name + "' " + msg);
    }

}
