/*
 * Run token carrying the input for a character-based splitter run, given as a URL, a Reader or an
 * InputStream. getInputReader returns a supplied Reader as it is; otherwise it builds one on the
 * first call, reading the stream if set, else opening the URL, and wraps the result in a
 * BufferedReader.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.components.impl.ComponentToken;
import com.bradetec.esb.service.files.components.splitters.ISplitterReaderRunToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

public class SplitterReaderRunToken extends ComponentToken
    implements ISplitterReaderRunToken
{
    protected Reader      reader = null;
    
    protected URL         url    = null;
    protected InputStream stream = null;
    
    public SplitterReaderRunToken(URL url)
    {
        this.url = url;
    }
    
    public SplitterReaderRunToken(Reader reader)
    {
        this.reader = reader;
    }

    public SplitterReaderRunToken(InputStream stream)
    {
        this.stream = stream;
    }    
    
    public Reader getInputReader()
    {
        // A constructed reader is cached. A failed open throws and caches nothing, so it is tried
        // again on the next call.
        if (null == reader)    reader = constructReader();
        
        return reader;
    }
    
    /**
     * With neither a stream nor a URL the result is null; bytes are decoded with the platform
     * default charset because no charset is given.
     */
    protected Reader constructReader()
    {
        Reader retValue = null;
        
        if ( null != stream )
        {   retValue = new InputStreamReader(stream); }
        else
            if (null != url)
            {
                try
                {   retValue = new InputStreamReader(url.openStream());    }
                catch (IOException ioEx)
                {
                    // An open failure is rethrown unchecked as a FileServicesException wrapping
                    // the IOException.
                    throw new FileServicesException(ioEx);
                }
            }
        
        if ( (null != retValue) && (!(retValue instanceof BufferedReader)) )
        {   retValue = new BufferedReader(retValue);   }
        
        return retValue;
    }


}
