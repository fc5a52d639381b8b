/* Stand-in for the bus host: the bus JMS client, handing JMS on to ActiveMQ. */
package progress.message.jclient;

import org.apache.activemq.command.ActiveMQQueue;

public class Queue extends ActiveMQQueue
{
    public Queue(String name)
    {
        super(name);
    }
}
