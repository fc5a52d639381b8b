/* Stand-in for the bus host: part of the bus runtime API that the container provides. */
package com.bradetec.esb.interceptor;

import com.bradetec.xq.XQServiceContext;

import java.util.Iterator;

/** A service context whose outbox and fault box can be read back. */
public interface XQInterceptorServiceContext extends XQServiceContext
{
    Iterator outboxIterator();

    Iterator faultboxIterator();
}
