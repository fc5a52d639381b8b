package com.bradetec.esb.service.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Helpers shared by the file services and their components: time stamps, paths, files, line
 * reading and class loading.
 */
public class ServicesUtil
{
    private static final ServicesUtil s_default = new ServicesUtil();

    public static ServicesUtil getDefault()
    {
        return s_default;
    }

    /**
     * The current time as yyyyMMddHHmmssSSS, fit to stand in a file name.
     */
    public String getNowStringTimestamp()
    {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * The absolute path of the folder holding the file.
     */
    public String getPathOnly(File file)
    {
        return file.getAbsoluteFile().getParent();
    }

    /**
     * Writes the data to the file at the path, after what it holds when append is true.
     */
    public void dumpToFile(String fullPath, byte[] data, boolean append) throws IOException
    {
        OutputStream out = new FileOutputStream(fullPath, append);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Compares two strings that may be null, ignoring case when asked. Two nulls are equal when
     * nullsEqual is true; a null and a non-null string never are.
     */
    public boolean compareNullSafeString(String first, String second, boolean ignoreCase, boolean nullsEqual)
    {
        if (first == null || second == null)
        {
            return first == second && nullsEqual;
        }
        return ignoreCase ? first.equalsIgnoreCase(second) : first.equals(second);
    }

    /**
     * Reads the next line, with its terminator (\n, \r\n or a lone \r), or null at the end of the
     * input. The character read after the line is kept in carriedChar and taken as the first
     * character of the next call, so prevLine must be the line this method returned before (null
     * or a line with carriedChar -1 to start). eofAfterContent tells that nothing follows the line.
     */
    public LineRead readLineFrom(Reader reader, LineRead prevLine) throws IOException
    {
        if (prevLine != null && prevLine.eofAfterContent)
        {
            return null;
        }
        int c = (prevLine == null || prevLine.carriedChar < 0) ? reader.read() : prevLine.carriedChar;
        if (c < 0)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        while (c >= 0)
        {
            buf.append((char) c);
            if (c == '\n')
            {
                c = reader.read();
                break;
            }
            if (c == '\r')
            {
                c = reader.read();
                if (c == '\n')
                {
                    buf.append('\n');
                    c = reader.read();
                }
                break;
            }
            c = reader.read();
        }
        LineRead line = new LineRead(buf.toString(), c);
        line.eofAfterContent = c < 0;
        return line;
    }

    /**
     * Loads the class by name. With an empty classpath it comes from the class loader of
     * calledFromClass; otherwise from the entries of the classpath (URLs, or file paths of jars
     * and folders, separated by the platform's path separator) before that loader.
     */
    public Class loadClassFromUrlsClasspath(String className, String classpath, Class calledFromClass)
        throws MalformedURLException, ClassNotFoundException
    {
        ClassLoader parent = calledFromClass.getClassLoader();
        if (classpath == null || classpath.trim().length() == 0)
        {
            return Class.forName(className, true, parent);
        }
        StringTokenizer entries = new StringTokenizer(classpath, File.pathSeparator);
        URL[] urls = new URL[entries.countTokens()];
        for (int i = 0; i < urls.length; i++)
        {
            String entry = entries.nextToken().trim();
            urls[i] = entry.indexOf(":/") > 1 ? new URL(entry) : new File(entry).toURI().toURL();
        }
        return Class.forName(className, true, new URLClassLoader(urls, parent));
    }
}
