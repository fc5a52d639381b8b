/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQService
{
    void init(XQInitContext initContext) throws XQServiceException;

    void service(XQServiceContext ctx) throws XQServiceException;

    void destroy();
}
