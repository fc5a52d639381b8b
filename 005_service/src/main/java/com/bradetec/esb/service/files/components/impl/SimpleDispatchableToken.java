package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.IDispatchableToken;

/**
 * A first-run token that carries a message part's content and content type to the first
 * component of a sequence.
 * 
 *
 */
public class SimpleDispatchableToken extends ComponentToken implements IDispatchableToken {

    /**
     * These fields take their starting values from construct(), which runs inside the superclass
     * constructor. Adding field initializers here would overwrite those values afterward.
     */
    protected Object content;
    protected String contentType;

    /**
     * Makes all the content data ready to fill.
     */
    @Override
    protected void construct() {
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
