/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IServiceConfigAPI
{
    /** The service of that name, or null. */
    IServiceConfig getServiceConfig(String name);
}
