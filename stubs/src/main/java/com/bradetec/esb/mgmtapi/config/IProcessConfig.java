/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IProcessConfig
{
    IEndpointConfig getEntryEndpointConfig();

    IAddress getFaultAddress();

    IAddress getRejectedMessageAddress();

    IAddress[] getExitAddresses();
}
