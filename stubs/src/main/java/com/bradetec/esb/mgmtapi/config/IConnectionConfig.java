/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IConnectionConfig
{
    ConnectionType JMS = new ConnectionType("JMS");

    ConnectionType getConnectionType();

    /** The settings of the connection for that type: an IJMSConnectionConfig for JMS. */
    Object getAdapter(ConnectionType type);

    /** The kind of a connection. */
    final class ConnectionType
    {
        private final String m_name;

        ConnectionType(String name)
        {
            m_name = name;
        }

        public String toString()
        {
            return m_name;
        }
    }
}
