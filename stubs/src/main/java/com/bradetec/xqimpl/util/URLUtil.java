/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class URLUtil
{
    private URLUtil()
    {
    }

    /** The stream of the resource at the URL, or null when it cannot be read. */
    public static InputStream getInputStream(URL url)
    {
        try
        {
            return url.openStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
