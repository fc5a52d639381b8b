package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IDispatchableToken;

/**
 * Tokens sent back to container to provide info.
 * 
 *
 */
public class ComponentCallbackTokenDispatchable extends ComponentCallbackToken implements IDispatchableToken {
    
    /**
     * These fields take their starting values from construct(), which runs inside the superclass
     * constructor. Adding field initializers here would overwrite those values afterward.
     */
    protected Object content;
    protected String contentType;
    
    public ComponentCallbackTokenDispatchable() {
    }
    
    public ComponentCallbackTokenDispatchable(final IComponent sourceComponent) {
        super(sourceComponent);
    }
    
    /**
     * Makes all the content data ready to fill.
     */
    @Override
    protected void construct() {
        // Must run first so that the property map exists before subclass state is set.
        super.construct();
        
        this.content = "";
        this.contentType = "text/plain";
    }

    /**
     * @return the content
     */
    @Override
    public Object getContent() {
        return content;
    }

    /**
     * @return the contentType
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * @param content the content to set
     */
    public void setContent(final Object content) {
        this.content = content;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

}
