package com.bradetec.esb.service.common.util.message;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;

import org.w3c.dom.Element;

/**
 * Describes a message operation for EsbMsgUtilsException. Only the description is set at
 * construction; every other field stays null until its setter is called.
 */
public class EsbMsgUtilsContext {
    private String objectType;
    private String operation;
    private String descr;
    private XQMessage xqmessage;
    private XQPart xqpart;
    private String headerName;
    private Object headerValue;
    private Element element;
    private String namespace;
    
    /**
     * The argument becomes the description, not any message content.
     */
    public EsbMsgUtilsContext(String message) {
        this.descr = message;
    }
    
    public String getObjectType() {
        return objectType;
    }
    
    public String getOperation() {
        return operation;
    }
    
    public String getDescr() {
        return descr;
    }

    /**
     * @return headerName
     */
    public String getHeaderName() {
        return headerName;
    }
    
    /**
     * @return headerValue
     */
    public Object getHeaderValue() {
        return headerValue;
    }

    /**
     *  @return xqpart
     */
    public XQPart getXqpart() {
        return xqpart;
    }

    /**
     * @return xqmessage
     */
    public XQMessage getXqmessage() {
        return xqmessage;
    }

    /** 
     * @return element
     */
    public Element getElement() {
        return element;
    }

    /** 
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
    
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }
    
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * @param headerName - the headerName 
     *           to apply to this context 
     */
    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }
    
    /**
     * @param headerValue - the headerValue value 
     *           to apply to this context
     */
    public void setHeaderValue(Object headerValue) {
        this.headerValue = headerValue;
    }

    /**
     * @param xqpart - the xqpart to apply to this context
     */
    public void setXqpart(XQPart xqpart) {
        this.xqpart = xqpart;
    }

    /**
     * @param xqmessage -  the xqmessage to apply to this context
     */
    public void setXqmessage(XQMessage xqmessage) {
        this.xqmessage = xqmessage;
    }

    /**
     * @param element -  the element to apply to this context
     */
    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * @param namespace -  the namespace to apply to this context
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
    
    /**
     * Only type, operation and description are printed; message, part, header, element and
     * namespace never appear. With all three null the result is just "Context:".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Context:");
        if (objectType != null) {
            sb.append(" type:").append(objectType);
        }
        if (operation != null) {
            sb.append(" operation:").append(operation);
        }
        if (descr != null) {
            sb.append(" description:").append(descr);
        }
        return sb.toString();
    }
}
