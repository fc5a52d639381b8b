/* Stand-in for the bus host: the bus JMS client, handing JMS on to ActiveMQ. */
package progress.message.jclient;

import org.apache.activemq.command.ActiveMQTopic;

public class Topic extends ActiveMQTopic
{
    public Topic(String name)
    {
        super(name);
    }
}
