/*
 * Exercises the ramp service types by hosting each one in a Container under a Spring config from
 * the classpath "ramps/" folder with given init parameters. Each test then either sends messages
 * in or lets the ramp poll its source, and reads what the container lists as undelivered per
 * destination address. Static state in RampTestDoubles is reset before each test, and the
 * container is shut down after it. Several tests shut down and host again within one test, and
 * sentTo still sees the messages of both rounds. Asynchronous results are awaited with waitFor,
 * which gives up silently, so the assertion after it reports a timeout.
 */
package com.bradetec.esb.service.common.ramps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.service.common.ramps.servicetype.ServiceTypeWrapper;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.container.Container;
import com.bradetec.xqimpl.container.HostedService;
import com.bradetec.xqimpl.container.Parameters;
import com.bradetec.xqimpl.envelope.XQAddressImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ramps hosted as ServiceTypeWrapper by the container stand-in.
 */
public class RampServicesTest {

    /**
     * Gives each test a fresh directory; only the deployment test uses it, for its properties file
     * and the child process output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Container container;

    @Before
    public void setUp() {
        // The doubles keep their state in static fields because Spring creates them, so pending
        // items, counters and the down flag of an earlier test would otherwise leak in.
        RampTestDoubles.reset();
        container = new Container("RampContainer", "Domain1");
        // Discards the container's console output so test runs stay quiet.
        container.setOut(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void tearDown() {
        container.shutdown();
    }

    /**
     * Hosts under the name "Ramp", which send() targets and which the "REJECTED:Ramp" address in
     * the assertions is built from.
     */
    private HostedService host(String type, String config, String... params) throws Exception {
        return hostNamed("Ramp", type, config, params);
    }

    /**
     * The varargs are flattened name/value pairs, so ("CheckInterval", "100") sets one init
     * parameter; an odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private HostedService hostNamed(String name, String type, String config, String... params) throws Exception {
        Parameters p = new Parameters();
        // "async.xml" becomes "classpath:ramps/async.xml", the Spring config that wires the
        // doubles into the ramp.
        p.set(Parameters.INIT_SCOPE, "springConfig", "classpath:ramps/" + config, null, 1);
        for (int i = 0; i < params.length; i += 2) {
            p.set(Parameters.INIT_SCOPE, params[i], params[i + 1], null, 1);
        }
        // Exits go to ENDPOINT:Next and faults to ENDPOINT:Faults; sentTo later matches these by
        // their string forms "ENDPOINT:Next" and "ENDPOINT:Faults".
        return container.host(name, ServiceTypeWrapper.class.getName(), type, p, 1, null,
            new XQAddressImpl("ENDPOINT", "Next"), new XQAddressImpl("ENDPOINT", "Faults"));
    }

    /** The text of part 0 of each message sent to the address, in order. */
    private List<Object> sentTo(String address) throws Exception {
        List<Object> sent = new ArrayList<Object>();
        // Each undelivered entry is an array of destination address and message, kept in the order
        // the container recorded them.
        for (Iterator it = container.getUndelivered().iterator(); it.hasNext();) {
            Object[] entry = (Object[]) it.next();
            if (address.equals(String.valueOf(entry[0]))) {
                XQMessage msg = (XQMessage) entry[1];
                // A message without parts adds null, so it still counts in the size checks.
                sent.add(msg.getPartCount() == 0 ? null : msg.getPart(0).getContent());
            }
        }
        return sent;
    }

    /**
     * Tests assert right after send(), so they expect the service to have handled the message by
     * the time the call returns.
     */
    private void send(String text) throws Exception {
        XQMessage msg = new XQJMSMessage();
        msg.addPart(msg.createPart(text, "text/plain"));
        container.send("Ramp", msg);
    }

    /**
     * Polls every 50 ms at most 100 times, about five seconds, and returns quietly when the
     * condition never holds.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void asyncOnRampWithAnIntervalDispatchesEverythingProducedEvenWhenStartedLate() throws Exception {
        // Items are queued before hosting, and the ramp then waits 400 ms, four of its 100 ms
        // check intervals, before start; a and b must still be dispatched once it starts.
        RampTestDoubles.pending.add("a");
        RampTestDoubles.pending.add("b");
        host("AsyncOnRampType", "async.xml", "CheckInterval", "100");
        Thread.sleep(400);
        container.start();
        waitFor(() -> sentTo("ENDPOINT:Next").size() == 2);
        // An item added after start must be picked up by a later poll.
        RampTestDoubles.pending.add("c");
        waitFor(() -> sentTo("ENDPOINT:Next").size() == 3);
        assertEquals("[a, b, c]", sentTo("ENDPOINT:Next").toString());
        // The mapper's cleanup receives every raw object that was dispatched, in the same order.
        assertEquals("[a, b, c]", RampTestDoubles.cleaned.toString());
    }

    @Test
    public void asyncOnRampOnACronScheduleDispatches() throws Exception {
        RampTestDoubles.pending.add("tick");
        // A cron string firing every second, so the one pending item should be dispatched well
        // within waitFor's limit.
        host("AsyncOnRampType", "async.xml", "CronString", "0/1 * * * * ?");
        container.start();
        waitFor(() -> sentTo("ENDPOINT:Next").size() == 1);
        assertEquals("[tick]", sentTo("ENDPOINT:Next").toString());
    }

    @Test
    public void eventDrivenSourcePushesAndIsReconnected() throws Exception {
        // With nothing pending, the only effects come from the connection made at start and from
        // data pushed through the ramp reference.
        host("AsyncOnRampType", "async.xml", "RetryTimeout", "1000");
        container.start();
        assertEquals(1, RampTestDoubles.connections.get());
        // The ramp reference was stored by Source.setAsyncRamp when Spring wired the source;
        // mapAndDispatch pushes data the way an event-driven source does.
        RampTestDoubles.ramp.mapAndDispatch(new RampTestDoubles.Connection(), new Object[] { "pushed" });
        assertEquals("[pushed]", sentTo("ENDPOINT:Next").toString());
        // A reconnect request must lead to a second createConnection call on the source.
        RampTestDoubles.ramp.reconnectRequest();
        waitFor(() -> RampTestDoubles.connections.get() == 2);
        assertEquals(2, RampTestDoubles.connections.get());
    }

    @Test
    public void syncOnRampSendsWhatTheSourceProducesForEachMessage() throws Exception {
        // MaxNumberOfMessages 2 admits both produced items; the incoming "pull" message itself is
        // not forwarded, only what the source produced for it.
        host("SyncOnRampType", "sync-on.xml", "MaxNumberOfMessages", "2");
        container.start();
        RampTestDoubles.pending.add("x");
        RampTestDoubles.pending.add("y");
        send("pull");
        assertEquals("[x, y]", sentTo("ENDPOINT:Next").toString());
    }

    @Test
    public void syncOnRampTimeoutModes() throws Exception {
        // WaitTimeout 0 with nothing pending makes the pull time out; in Continue mode the
        // incoming message itself goes on to Next with the timeout header set to "occurred".
        host("SyncOnRampType", "sync-on.xml", "TimeoutMode", "Continue", "WaitTimeout", "0");
        container.start();
        send("nothing there");
        assertEquals("[nothing there]", sentTo("ENDPOINT:Next").toString());
        // The forwarded message is the only undelivered entry at this point.
        XQMessage on = (XQMessage) ((Object[]) container.getUndelivered().get(0))[1];
        assertEquals("occurred", on.getHeaderValue("SonicESB.SyncOnRamp.Timeout"));
        // The service is hosted again under the same name; the earlier entry stays listed, so the
        // Error-mode check looks only at REJECTED:Ramp.
        container.shutdown();

        // In Error mode the same timeout rejects the incoming message instead.
        host("SyncOnRampType", "sync-on.xml", "TimeoutMode", "Error", "WaitTimeout", "0");
        container.start();
        send("nothing again");
        assertEquals("[nothing again]", sentTo("REJECTED:Ramp").toString());
    }

    @Test
    public void syncOnRampRejectsMoreThanTheMaximumAndAZeroMaximum() throws Exception {
        // The default maximum applies; the Mapper splits "1,2" into two messages, which the test
        // expects to exceed that maximum, so the message is rejected.
        host("SyncOnRampType", "sync-on.xml");
        container.start();
        RampTestDoubles.pending.add("1,2");
        send("too many");
        container.shutdown();
        // A maximum of zero must reject the message even though nothing is pending.
        host("SyncOnRampType", "sync-on.xml", "MaxNumberOfMessages", "0");
        container.start();
        send("zero");
        assertEquals("[too many, zero]", sentTo("REJECTED:Ramp").toString());
        assertEquals(0, sentTo("ENDPOINT:Next").size());
    }

    @Test
    public void syncOffRampHandsEachMessageToTheSinkThenSendsItOn() throws Exception {
        // The sink receives part 0's text through mapForOfframp, and the message then continues to
        // Next.
        host("SyncOffRampType", "sync-off.xml");
        container.start();
        send("out");
        assertEquals("[out]", RampTestDoubles.consumed.toString());
        assertEquals("[out]", sentTo("ENDPOINT:Next").toString());
    }

    @Test
    public void failureModeFaultPutsTheMessageInTheFaultBox() throws Exception {
        // failures set to 1 makes the first consume throw "sink failed"; Fault mode sends the
        // message to the fault address with headers naming the service type and the service.
        host("SyncOffRampType", "sync-off.xml", "FailureMode", "Fault");
        container.start();
        RampTestDoubles.failures.set(1);
        send("bad");
        assertEquals("[bad]", sentTo("ENDPOINT:Faults").toString());
        XQMessage fault = (XQMessage) ((Object[]) container.getUndelivered().get(0))[1];
        assertEquals("SyncOffRampType", fault.getHeaderValue("Error.ServiceType"));
        assertEquals("Ramp", fault.getHeaderValue("Error.ServiceName"));
        // Source.addFaultInfo copies the exception message into Test.Cause.
        assertEquals("sink failed", fault.getHeaderValue("Test.Cause"));
    }

    @Test
    public void failureModeRetryTriesAgainAndRmeRejects() throws Exception {
        // With two failures, Retry mode and a 50 ms RetryTimeout, the third consume succeeds, so
        // the message is consumed exactly once.
        host("SyncOffRampType", "sync-off.xml", "FailureMode", "Retry", "RetryTimeout", "50");
        container.start();
        RampTestDoubles.failures.set(2);
        send("eventually");
        assertEquals("[eventually]", RampTestDoubles.consumed.toString());
        container.shutdown();

        // Hosted again without a FailureMode; the test expects a single sink failure then to
        // reject the message to REJECTED:Ramp.
        host("SyncOffRampType", "sync-off.xml");
        container.start();
        RampTestDoubles.failures.set(1);
        send("rejected");
        assertEquals("[rejected]", sentTo("REJECTED:Ramp").toString());
    }

    @Test
    public void abortModesReachTheLifeCycleAndTheRestarterStartsTheServiceAgain() throws Exception {
        // Abort_ServiceWithRestart stops the service after the failure, and down keeps
        // Sink.createConnection throwing until it is cleared; the restarter must then start the
        // service within waitFor's limit.
        final HostedService ramp = host("SyncOffRampType", "sync-off.xml", "FailureMode", "Abort_ServiceWithRestart",
            "RetryTimeout", "200");
        container.start();
        RampTestDoubles.failures.set(1);
        RampTestDoubles.down = true;
        send("fails");
        assertFalse(ramp.isStarted());
        RampTestDoubles.down = false;
        waitFor(() -> ramp.isStarted());
        assertTrue(ramp.isStarted());
        container.shutdown();

        // Abort_Container must leave the service stopped as well.
        HostedService aborting = host("SyncOffRampType", "sync-off.xml", "FailureMode", "Abort_Container");
        container.start();
        RampTestDoubles.failures.set(1);
        send("fails");
        assertFalse(aborting.isStarted());
    }

    @Test
    public void twoServicesAbortedWithRestartAreBothStartedAgain() throws Exception {
        // Both services share the static failure counter, so setting it to 2 allows one failure
        // for each and checks that the restarter handles two stopped services at once.
        final HostedService first = hostNamed("First", "SyncOffRampType", "sync-off.xml", "FailureMode",
            "Abort_ServiceWithRestart", "RetryTimeout", "200");
        final HostedService second = hostNamed("Second", "SyncOffRampType", "sync-off.xml", "FailureMode",
            "Abort_ServiceWithRestart", "RetryTimeout", "200");
        container.start();
        RampTestDoubles.failures.set(2);
        RampTestDoubles.down = true;
        container.send("First", new XQJMSMessage());
        container.send("Second", new XQJMSMessage());
        assertFalse(first.isStarted() || second.isStarted());
        RampTestDoubles.down = false;
        waitFor(() -> first.isStarted() && second.isStarted());
        assertTrue(first.isStarted() && second.isStarted());
    }

    @Test
    public void aDeploymentThatFailsToInitEndsTheContainerWithAnErrorStatus() throws Exception {
        // One service whose CheckInterval "often" is not a number, so its init is expected to
        // fail.
        File deployment = tmp.newFile("bad.properties");
        Files.write(deployment.toPath(), ("services=Ramp\nservice.Ramp.class=" + ServiceTypeWrapper.class.getName()
            + "\nservice.Ramp.type=AsyncOnRampType\nservice.Ramp.param.springConfig=classpath:ramps/async.xml\n"
            + "service.Ramp.param.CheckInterval=often\n").getBytes("UTF-8"));
        // Runs the container's main in its own JVM with this classpath, so the JVM's exit status
        // can be checked. Output goes to a file because an unread pipe could block the child.
        Process container = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), Container.class.getName(), deployment.getPath()).redirectErrorStream(true)
            .redirectOutput(tmp.newFile("out.txt")).start();
        assertTrue("the container must end", container.waitFor(60, TimeUnit.SECONDS));
        // The container must end within 60 seconds with exit status 1.
        assertEquals(1, container.exitValue());
    }

    @Test
    public void anInvalidFailureModeRejectsTheMessage() throws Exception {
        // "Ignore" is not a failure mode the ramp accepts, and the test expects the message to be
        // rejected rather than dropped.
        host("SyncOffRampType", "sync-off.xml", "FailureMode", "Ignore");
        container.start();
        RampTestDoubles.failures.set(1);
        send("odd");
        assertEquals("[odd]", sentTo("REJECTED:Ramp").toString());
    }
}
