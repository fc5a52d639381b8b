/* Stand-in for the bus host: the bus JMS client, handing JMS on to ActiveMQ. */
package progress.message.jclient;

/** The delivery modes; a discardable message is sent as a non-persistent one. */
public final class DeliveryMode
{
    public static final int NON_PERSISTENT = javax.jms.DeliveryMode.NON_PERSISTENT;
    public static final int PERSISTENT = javax.jms.DeliveryMode.PERSISTENT;
    public static final int DISCARDABLE = javax.jms.DeliveryMode.NON_PERSISTENT;

    private DeliveryMode()
    {
    }
}
