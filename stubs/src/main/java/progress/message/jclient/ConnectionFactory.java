/* Stand-in for the bus host: the bus JMS client, handing JMS on to ActiveMQ. */
package progress.message.jclient;

import org.apache.activemq.ActiveMQConnectionFactory;

/** A connection factory for the broker URL given; vm://name?broker.persistent=false runs a broker in this JVM. */
public class ConnectionFactory extends ActiveMQConnectionFactory
{
    private Boolean m_faultTolerant = Boolean.FALSE;

    public ConnectionFactory(String brokerURL, String user, String password)
    {
        super(user, password, brokerURL);
    }

    public Boolean getFaultTolerant()
    {
        return m_faultTolerant;
    }

    /** Kept as asked; a connection to one broker URL has nothing to fail over to. */
    public void setFaultTolerant(Boolean faultTolerant)
    {
        m_faultTolerant = faultTolerant;
    }
}
