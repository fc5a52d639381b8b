/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQProcessContext
{
    String getTrackingID();

    String getName();

    String getStepName();

    java.util.Properties getInflightProperties();

    String getQoS();
}
