/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQLifeCycleManager
{
    boolean startService() throws XQServiceException;

    void abortService() throws XQMessageException;

    void abortContainer();
}
