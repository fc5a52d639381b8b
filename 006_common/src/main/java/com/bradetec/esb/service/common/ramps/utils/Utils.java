package com.bradetec.esb.service.common.ramps.utils;

import com.bradetec.xq.XQServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers only. The private constructor keeps the class from being instantiated.
 */
public final class Utils 
{
    private static final int BUFFER_SIZE = 1024;

    private Utils()
    {
        /* DO NOT CALL */
    }

    /**
     * Calls the matching method via reflection, ignoring a missing or
     * inaccessible method.
     *
     * @param   target  - May be null, in which case nothing is called.
     * @param   methodName - Not Null.
     * @throws  XQServiceException  May be thrown by the method being called.
     */
    public static void delegateCall(Object target, String methodName)
        throws XQServiceException
    {
        delegateCall(target, methodName, new Class[0], new Object[0]);
    }

    /**
     * Calls the matching method via reflection, ignoring a missing or
     * inaccessible method.
     *
     * @param   target  - May be null, in which case nothing is called.
     * @param   methodName - Not Null.
     * @param   paramTypes - Not Null (can be empty).
     * @param   params - Not Null (can be empty).
     * @throws  XQServiceException  May be thrown by the method being called.
     */
    public static void delegateCall(Object target, String methodName,
                                 Class[] paramTypes, Object[] params)
        throws XQServiceException
    {
        if (target == null)
        {
            return;
        }

        // A missing or non-public method turns the call into a silent no-op. Only exceptions
        // thrown by the called method get through.
        try
        {
            // getMethod finds only public methods, inherited ones included. It needs the exact
            // declared parameter types, so an int parameter must be given as int.class, not
            // Integer.class.
            Method method = target.getClass().getMethod(methodName, paramTypes);
            method.invoke(target, params);
        }
        catch (NoSuchMethodException ignore) {}
        catch (IllegalAccessException ignore) {}
        catch (InvocationTargetException e)
        {
            // Unchecked exceptions and XQServiceException are rethrown unchanged. Anything else,
            // including checked exceptions and errors, is wrapped in a new XQServiceException.
            if (e.getTargetException() instanceof RuntimeException)
            {
                throw (RuntimeException) e.getTargetException();
            }
            else if (e.getTargetException() instanceof XQServiceException)
            {
                throw (XQServiceException) e.getTargetException();
            }
            else
            {
                throw new XQServiceException(e.getTargetException());
            }
        }
    }

    /**
     * Closes the given streams after transferring the input stream to the
     * output stream.
     * @param   in  - Not null.
     * @param   out - Not null, passed streams will effectively be closed.
     * @throws  IOException
     */
    public static void copyAndCloseStreams(InputStream in, OutputStream out)
        throws IOException
    {
        // Transfer bytes from in to out
        byte[] buf = new byte[BUFFER_SIZE];
        int len;

        try
        {
            // read returns -1 only at end of stream. A 2500-byte stream might copy as 1024 + 1024
            // + 452.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
        }
        finally
        {
            // Runs whether the copy finishes or a read or write throws. out is closed before in,
            // and in is closed even when closing out throws.
            try
            {
                out.close();
            }
            finally
            {
                in.close();
            }
        }
    }

}
