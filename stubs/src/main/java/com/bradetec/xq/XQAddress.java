/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQAddress
{
    /** One of ENDPOINT, SERVICE, PROCESS or REPLY_TO. */
    String getType();

    String getName();
}
