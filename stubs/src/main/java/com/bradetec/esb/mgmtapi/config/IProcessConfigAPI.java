/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IProcessConfigAPI
{
    /** The process of that name, or null. */
    IProcessConfig getProcess(String name);
}
