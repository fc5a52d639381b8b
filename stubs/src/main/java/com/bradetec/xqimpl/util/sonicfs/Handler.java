/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.util.sonicfs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

/**
 * The URL handler of the bus file store scheme, sonicfs:///path. The store is a local folder, named
 * by the system property sonicfs.root (the working folder when it is not set); sonicfs:///a/b.txt
 * is the file a/b.txt below it. The JDK finds this handler with
 * -Djava.protocol.handler.pkgs=com.bradetec.xqimpl.util.
 */
public class Handler extends URLStreamHandler
{
    public static final String ROOT_PROPERTY = "sonicfs.root";

    public Handler()
    {
    }

    /**
     * Takes the connection settings (domain, user, password, management URL) that the bus's store
     * is reached with; the local folder needs none, so there is nothing to do.
     */
    public static void setOverrideProperties(Map properties)
    {
    }

    /** The local file that a store path names. */
    public static File toFile(String path)
    {
        return new File(System.getProperty(ROOT_PROPERTY, "."), path);
    }

    protected URLConnection openConnection(URL url) throws IOException
    {
        return toFile(url.getPath()).toURI().toURL().openConnection();
    }
}
