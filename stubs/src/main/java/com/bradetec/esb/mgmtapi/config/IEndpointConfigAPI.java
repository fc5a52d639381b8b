/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IEndpointConfigAPI
{
    /** The endpoint of that name, or null. */
    IEndpointConfig getEndpoint(String name);

    /** The connection of that name, or null. */
    IConnectionConfig getConnectionConfig(String name);
}
