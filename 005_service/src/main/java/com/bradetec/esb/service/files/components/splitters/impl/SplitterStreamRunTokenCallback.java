/*
 * Stream run token that also holds the component the run came from, set by either constructor and
 * replaceable through setSourceComponent, so a callback receiver can identify its source.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;

import java.io.InputStream;
import java.net.URL;

public class SplitterStreamRunTokenCallback extends SplitterStreamRunToken implements
        IComponentCallbackToken
{

    protected IComponent source;
    
    public SplitterStreamRunTokenCallback(InputStream stream, IComponent source)
    {
        super(stream);
        this.source  = source;
    }
    
    public SplitterStreamRunTokenCallback(URL url, IComponent source)
    {
        super(url);
        this.source  = source;
    }
    
    public IComponent getSourceComponent() {
        return source;
    }

    public void setSourceComponent(IComponent sourceComponent) {
        source = sourceComponent;
    }
}
