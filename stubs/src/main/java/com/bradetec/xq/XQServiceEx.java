/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQServiceEx extends XQService
{
    void start();

    void stop();
}
