/*
 * Drives the bus client utility against a domain described by a properties resource and an
 * embedded, in-memory ActiveMQ broker. Plain JMS consumers check what lands on each queue. Send
 * tests call the client and then receive from the queue expected for the target, such as
 * q.Echo.Entry for service Echo, translating the JMS message back to check content, headers,
 * reply-to, priority and expiry. Listener tests register a listener that queues each delivery with
 * its address type and address, then poll that queue. tearDown cleans the client up unless the
 * test has already disposed it.
 */
package com.bradetec.esb.service.common.util.esbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.ESBAPIFactory;
import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xq.connector.jms.XQJMSMessageMapper;
import com.bradetec.xqimpl.service.RMEMessage;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The bus client over JMS, with an embedded broker.
 */
public class ESBClientTest {

    /**
     * The resource's URL serves as the domain location for both the client and the management API.
     */
    private static final String URL = ESBClientTest.class.getResource("/esbclient/domain.properties").toString();
    /**
     * The vm URL starts a broker inside this JVM, without a persistent store or JMX, so runs leave
     * nothing behind.
     */
    private static final String BROKER = "vm://esbtest?broker.persistent=false&broker.useJmx=false";

    private ESBClientMsgUtil client;
    /**
     * Set once a test has called cleanUp itself, so tearDown does not clean up twice.
     */
    private boolean disposed;
    private ESBAPI api;
    private Connection jms;
    private Session session;
    /**
     * Unbounded, so deliveries on the client's threads never block; each entry holds message,
     * address type and address.
     */
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
    private final ESBMessageListener listener = new ESBMessageListener() {
        public void onMessage(XQMessage msg, AddressType type, IAddress address) {
            received.add(new Object[] { msg, type, address });
        }
    };

    @Before
    public void setUp() throws Exception {
        client = new ESBClientUtilFactory().createClientAPI("Domain1", URL, "admin", "secret", 10);
        api = ESBAPIFactory.createESBAPIFactory().createAPI("Domain1", URL, "admin", "secret");
        jms = new ActiveMQConnectionFactory(BROKER).createConnection();
        // A JMS connection delivers nothing to consumers until it is started.
        jms.start();
        // Non-transacted with automatic acknowledgement, so each received message is gone from its
        // queue.
        session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
    }

    @After
    public void tearDown() throws Exception {
        if (!disposed) {
            client.cleanUp();
        }
        jms.close();
    }

    private XQMessage message(String text) throws Exception {
        XQMessage msg = new XQJMSMessage();
        // The Order header lets tests check that headers survive the JMS mapping.
        msg.setHeaderValue("Order", "42");
        msg.addPart(msg.createPart(text, "text/plain"));
        return msg;
    }

    private Message receive(String queue) throws Exception {
        // A fresh consumer per call, closed in finally so it cannot take messages meant for a
        // later receive; it returns null after five seconds with nothing there.
        MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
        try {
            return consumer.receive(5000);
        } finally {
            consumer.close();
        }
    }

    private IAddress endpoint(String name) {
        // Endpoints are resolved through the management API, to serve as reply-to or target
        // addresses.
        return api.getEndpoint(name).getAsAddress();
    }

    @Test
    public void sendsToAServiceProcessEndpointAndAddressWithAReplyTo() throws Exception {
        // A service send goes to its entry queue, and the reply-to becomes the queue of the
        // Replies endpoint.
        client.sendMsgToEsbService("Echo", message("to service"), endpoint("Replies"));
        Message sent = receive("q.Echo.Entry");
        assertEquals("queue://q.Replies", sent.getJMSReplyTo().toString());
        XQMessage back = XQJMSMessageMapper.create().translateOutput(sent, null);
        assertEquals("to service", back.getPart(0).getContent());
        assertEquals("42", back.getHeaderValue("Order"));

        client.sendMsgToEsbProcess("Order", message("to process"), null);
        // Without a reply-to, none is set on the JMS message.
        assertNull(receive("q.Order.Entry").getJMSReplyTo());
        client.sendMsgToEsbEndPoint("Replies", message("to endpoint"), null);
        assertEquals("to endpoint", XQJMSMessageMapper.create().translateOutput(receive("q.Replies"), null).getPart(0).getContent());
        // Sending to an address goes straight to that endpoint's queue, q.Echo.Exit here.
        client.sendMsgToEsbAddress(endpoint("Echo.Exit"), message("to address"), endpoint("Replies"));
        assertEquals("queue://q.Replies", receive("q.Echo.Exit").getJMSReplyTo().toString());
    }

    @Test
    public void theEndpointsPriorityAndTimeToLiveReachTheMessage() throws Exception {
        // The time before sending bounds the expiry; the test expects the Urgent endpoint to give
        // priority 7 and an expiry at least 60 seconds after sending.
        long before = System.currentTimeMillis();
        client.sendMsgToEsbEndPoint("Urgent", message("now"), null);
        Message sent = receive("q.Urgent");
        assertEquals(7, sent.getJMSPriority());
        assertTrue(sent.getJMSExpiration() >= before + 60000);
    }

    @Test
    public void aProcessAddressIsSentToTheProcessEntry() throws Exception {
        // A hand-made address of type PROCESS named "Order" must be resolved to the process entry
        // queue q.Order.Entry.
        client.sendMsgToEsbAddress(new IAddress() {
            public AddressType getAddressType() { return AddressType.PROCESS; }
            public String getDestinationName() { return "Order"; }
        }, message("to process address"), null);
        assertEquals("to process address",
            XQJMSMessageMapper.create().translateOutput(receive("q.Order.Entry"), null).getPart(0).getContent());
    }

    private Object[] next() throws InterruptedException {
        // Waits up to five seconds; null means nothing was delivered.
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void aServiceListenerTellsExitsFaultsAndRejectedMessagesApart() throws Exception {
        // Registering for service Echo covers its exit, fault and rejected-message endpoints, and
        // the listener tells them apart by address type.
        IReceiveRegistration registration = client.registerForReceiveFromService("Echo", listener, null);
        client.sendMsgToEsbEndPoint("Echo.Exit", message("done"), null);
        Object[] exit = next();
        assertEquals(ESBMessageListener.SERVICE_EXIT_MESSAGE, exit[1]);
        assertEquals("done", ((XQMessage) exit[0]).getPart(0).getContent());

        XQMessage fault = message("broken");
        // The fault-name header marks the message as a fault.
        fault.setHeaderValue("SonicESB.Fault.Name", "Oops");
        client.sendMsgToEsbEndPoint("Echo.Fault", fault, null);
        assertEquals(ESBMessageListener.SERVICE_FAULTED_MESSAGE, next()[1]);

        XQMessage rme = message("refused");
        // Marking the message as rejected, with "no route" as the reason, must make it arrive as a
        // rejected message.
        RMEMessage.markRME(rme, "no route");
        client.sendMsgToEsbEndPoint("Echo.RME", rme, null);
        assertEquals(ESBMessageListener.SERVICE_REJECTED_MESSAGE, next()[1]);

        registration.unRegisterMessageListeners();
        client.sendMsgToEsbEndPoint("Echo.Exit", message("unheard"), null);
        // After unregistering, nothing reaches the listener within 500 ms, and the message is left
        // on q.Echo.Exit for a plain consumer to take.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
        assertEquals("unheard", XQJMSMessageMapper.create().translateOutput(receive("q.Echo.Exit"), null).getPart(0).getContent());
    }

    @Test
    public void unregisteringOneRegistrationStopsOnlyItsDeliveries() throws Exception {
        // All three registrations share one listener; dropping the service one must leave the
        // process and endpoint registrations working.
        IReceiveRegistration service = client.registerForReceiveFromService("Echo", listener, null);
        client.registerForReceiveFromProcess("Order", listener, null);
        client.registerForReceiveFromEndpoint("Replies", listener);
        service.unRegisterMessageListeners();
        client.sendMsgToEsbEndPoint("Echo.Exit", message("unheard"), null);
        client.sendMsgToEsbEndPoint("Order.Exit", message("process done"), null);
        client.sendMsgToEsbEndPoint("Replies", message("reply"), null);
        // The two deliveries may arrive in either order, so they are compared as a sorted set.
        Set<String> heard = new TreeSet<String>();
        heard.add(String.valueOf(((XQMessage) next()[0]).getPart(0).getContent()));
        heard.add(String.valueOf(((XQMessage) next()[0]).getPart(0).getContent()));
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
        assertEquals("[process done, reply]", heard.toString());
    }

    @Test
    public void anEndpointListenerGetsMessageExited() throws Exception {
        client.registerForReceiveFromEndpoint("Replies", listener);
        client.sendMsgToEsbEndPoint("Replies", message("reply"), null);
        Object[] got = next();
        // An endpoint registration reports its messages as OTHER_ADDRESS.
        assertEquals(ESBMessageListener.OTHER_ADDRESS, got[1]);
        assertEquals("reply", ((XQMessage) got[0]).getPart(0).getContent());
    }

    @Test
    public void unknownNamesAndADisposedClientAreErrors() throws Exception {
        // An unknown service name must raise ESBClientUtilException.
        try {
            client.sendMsgToEsbService("NoSuchService", message("x"), null);
            fail("an unknown service must be an error");
        } catch (ESBClientUtilException expected) {
        }
        client.cleanUp();
        // Recorded before the second send, so tearDown skips cleanUp even though the test
        // continues.
        disposed = true;
        try {
            client.sendMsgToEsbService("Echo", message("x"), null);
            fail("a disposed client must refuse to send");
        } catch (ESBClientUtilException expected) {
            // After cleanUp, sending fails with a message starting "ESBAPI instance is disposed".
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("ESBAPI instance is disposed"));
        }
    }
}
