/*
 * Reader run token that also records the component a run came from, so a callback receiver can
 * reach it; each constructor sets the source alongside one kind of input, and setSourceComponent
 * can replace it later.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

public class SplitterReaderRunTokenCallback extends SplitterReaderRunToken implements
        IComponentCallbackToken
{

    /**
     * Nothing here checks it for null.
     */
    protected IComponent source;
    
    public SplitterReaderRunTokenCallback(URL url, IComponent source)
    {
        super(url);
        this.source  = source;
    }
    
    public SplitterReaderRunTokenCallback(Reader reader, IComponent source)
    {
        super(reader);
        this.source  = source;
    }
    
    public SplitterReaderRunTokenCallback(InputStream stream, IComponent source)
    {
        super(stream);
        this.source  = source;
    }
    
    public IComponent getSourceComponent() {
        return source;
    }

    public void setSourceComponent(IComponent sourceComponent) {
        source = sourceComponent;
    }
}
