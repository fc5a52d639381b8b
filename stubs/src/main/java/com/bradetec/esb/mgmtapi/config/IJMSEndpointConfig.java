/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

import com.bradetec.xq.XQQualityofService;

public interface IJMSEndpointConfig
{
    String getDestinationName();

    IEndpointConfig.EndpointDestinationType getDestinationType();

    XQQualityofService getQOSLevel();

    int getPriority();

    long getTimeToLive();
}
