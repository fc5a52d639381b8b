/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQMessage
{
    int getPartCount() throws XQMessageException;

    XQPart getPart(int index) throws XQMessageException;

    XQPart getPart(String contentId) throws XQMessageException;

    boolean doesPartExist(String contentId) throws XQMessageException;

    XQPart createPart(Object content, String contentType) throws XQMessageException;

    void addPart(XQPart part) throws XQMessageException;

    void addPartAt(XQPart part, int index) throws XQMessageException;

    void replacePart(XQPart part, String contentId) throws XQMessageException;

    void removeAllParts() throws XQMessageException;

    java.util.Iterator getHeaderNames() throws XQMessageException;

    boolean containsHeader(String name) throws XQMessageException;

    Object getHeaderValue(String name) throws XQMessageException;

    void setHeaderValue(String name, Object value) throws XQMessageException;

    String getStringHeader(String name) throws XQMessageException;

    void setStringHeader(String name, String value) throws XQMessageException;

    boolean getBooleanHeader(String name) throws XQMessageException;

    Object clone();
}
