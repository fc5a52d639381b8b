/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQPart
{
    Object getContent();

    String getContentType();

    String getContentId();

    void setContentId(String contentId);

    XQHeader getHeader();

    Object clone();
}
