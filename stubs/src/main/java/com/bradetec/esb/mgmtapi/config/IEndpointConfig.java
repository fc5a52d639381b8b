/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IEndpointConfig
{
    EndpointDestinationType JMS_QUEUE = new EndpointDestinationType("queue");
    EndpointDestinationType JMS_TOPIC = new EndpointDestinationType("topic");

    String getName();

    EndpointDestinationType getDestinationType();

    /** The name of the connection the endpoint is reached through. */
    String getConnection();

    /** The endpoint's JMS settings, an IJMSEndpointConfig. */
    Object getAdapter();

    IAddress getAsAddress();

    /** Queue or topic. */
    final class EndpointDestinationType
    {
        private final String m_name;

        EndpointDestinationType(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }

        public String toString()
        {
            return m_name;
        }
    }
}
