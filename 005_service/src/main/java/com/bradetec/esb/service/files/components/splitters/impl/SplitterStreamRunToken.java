/*
 * Run token carrying byte input for a splitter run, either an InputStream used as given or a URL
 * opened on the first getInputStream call and then cached.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.impl.ComponentToken;
import com.bradetec.esb.service.files.components.splitters.ISplitterStreamRunToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SplitterStreamRunToken extends ComponentToken
    implements ISplitterStreamRunToken
{
    protected URL url = null;
    protected InputStream stream;
    
    public SplitterStreamRunToken(URL url)
    {
        this.url = url;
    }
    
    public SplitterStreamRunToken(InputStream stream)
    {
        this.stream = stream;
    }
    
    public InputStream getInputStream()
    {
        if (null == stream) stream = constructStream();
        return stream;
    }

    protected InputStream constructStream()
    {
        InputStream retValue = null;
        if (null != url)
        {
            try
            { retValue = url.openStream(); }
            catch (IOException ioEx)
            {
                // The IOException is printed and swallowed, so getInputStream returns null and the
                // next call tries to open the URL again.
                ioEx.printStackTrace();
            }
        }
        
        return retValue;
    }
}
