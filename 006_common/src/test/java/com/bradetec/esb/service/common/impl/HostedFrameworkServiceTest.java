/*
 * Hosts RecordingService in a Container under the name Recorder, starts it, and then drives it the
 * way the container would. Parameters reach it through variables, file references and
 * message-scoped overrides. Metrics are counted and toggled by the container, notifications are
 * gathered by it, and the life cycle ends at shutdown. The container builds the service instance
 * from its class name, so the test cannot hold that instance. The service therefore writes what it
 * sees into static fields, and the tests read those fields after sending messages or calling the
 * container. Because host() starts the container before every test, init has already run and
 * initParams is set before any test body runs.
 */
package com.bradetec.esb.service.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradetec.esb.process.mapping.InvocationContext;
import com.bradetec.esb.process.mapping.ParameterValue;
import com.bradetec.esb.process.mapping.ParameterValueMap;
import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.SFCServiceException;
import com.bradetec.esb.service.common.metrics.MetricsBuilder;
import com.bradetec.esb.service.common.metrics.MetricsCapable;
import com.bradetec.esb.service.common.metrics.MetricsHandler;
import com.bradetec.esb.service.common.metrics.NotificationsCapable;
import com.bradetec.esb.service.common.metrics.NotificationsHandler;
import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQProcessContext;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.config.XQComponentContext;
import com.bradetec.xqimpl.container.Container;
import com.bradetec.xqimpl.container.HostedService;
import com.bradetec.xqimpl.container.Parameters;
import com.bradetec.xqimpl.container.ServiceContext;
import com.bradetec.xqimpl.envelope.XQAddressImpl;
import com.bradetec.xqimpl.envelope.XQEnvelopeImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * A framework service hosted by the container stand-in, wired through Spring.
 */
public class HostedFrameworkServiceTest {

    /**
     * Gives each test fresh files for the file references and properties variables, removed again
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Container container;
    /**
     * The handle of Recorder, kept so one test can call its service directly with a hand-built
     * context.
     */
    private HostedService hosted;

    /** Records its life cycle and what its parameters resolve to; counts and notifies each message. */
    public static class RecordingService extends AbstractSFCServiceImpl implements MetricsCapable, NotificationsCapable {
        /**
         * Static so the tests can read it without holding the instance. It is cleared in host(),
         * while resolved and initParams are only overwritten by the next init or message.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * The Probe value seen by the most recent doService of any hosted RecordingService. It is
         * "init" unless message parameters override it.
         */
        static String resolved;
        /**
         * Taken in doInit. In the test that hosts PerMessage, the second service's init overwrites
         * it.
         */
        static SFCParameters initParams;
        static MetricsHandler serviceMetrics;
        private SFCMetric handled;
        private NotificationsHandler notifications;

        public void initializeContainerMetrics(MetricsBuilder builder, MetricsHandler handler) {
        }

        public void initializeServiceMetrics(MetricsBuilder builder, MetricsHandler handler) {
            serviceMetrics = handler;
            // Registration must happen here, during metrics setup. The last test shows that a
            // later registerMetric on the same handler throws IllegalStateException.
            handled = handler.registerMetric(builder.buildTotalValueMetric("Recording.Handled"));
        }

        public void initializeNotifications(NotificationsHandler handler) {
            notifications = handler;
            // The name is registered here before doService sends it. The notifications test
            // expects exactly one notification with this name per handled message.
            handler.registerNotification("recording.Handled");
        }

        public void doInit(SFCInitializationContext ctx) {
            initParams = ctx.getParameters();
            // The expected record in the lifecycle test shows the display name and version coming
            // from the RecordingType type descriptor. They are not set anywhere in this file.
            calls.add("init " + ctx.getServiceName() + " " + getDisplayName() + " " + getVersion());
        }

        public void doStart() {
            calls.add("start");
        }

        public void doService(SFCServiceContext ctx, XQEnvelope envelope) throws XQServiceException {
            calls.add("service");
            resolved = ctx.getParameters().getParameter("Probe");
            handled.incrementValue();
            // Only the probe attribute is sent from here. The notifications test finds a Service
            // attribute set to Recorder as well, added on the container side.
            notifications.sendInfoNotification("recording.Handled", Collections.singletonMap("probe", resolved));
            // Forwards the message so it leaves through Recorder's exit address, where the
            // lifecycle test finds it among the undelivered messages.
            ctx.addOutgoing(envelope.getMessage());
        }

        public void doStop() {
            calls.add("stop");
        }

        public void doDestroy() {
            calls.add("destroy");
        }
    }

    @Before
    public void host() throws Exception {
        // The static list would otherwise keep the calls made in earlier tests.
        RecordingService.calls.clear();
        container = new Container("TestContainer", "TestDomain");
        container.setOut(new PrintStream(new ByteArrayOutputStream()));
        // Read back by ${container:HOST}, so Host resolves to bus.example.
        container.setDeploymentParameter("HOST", "bus.example");
        File text = tmp.newFile("greeting.txt");
        Files.write(text.toPath(), "from a file".getBytes("UTF-8"));
        File xml = tmp.newFile("doc.xml");
        Files.write(xml.toPath(), "<doc a='1'/>".getBytes("UTF-8"));
        File props = tmp.newFile("vars.properties");
        Files.write(props.toPath(), "colour=blue\n".getBytes("UTF-8"));
        // Read by ${system:hosted.test.user}. The property is set for the whole JVM and stays set
        // after this test.
        System.setProperty("hosted.test.user", "ann");

        Parameters params = new Parameters();
        params.set(Parameters.INIT_SCOPE, "Probe", "init", null, 1);
        params.set(Parameters.INIT_SCOPE, "User", "${system:hosted.test.user}", null, 1);
        // The properties scheme takes a file URI, then # and a key. Here that resolves to blue
        // from vars.properties.
        params.set(Parameters.INIT_SCOPE, "Colour", "${property:" + props.toURI() + "#colour}", null, 1);
        params.set(Parameters.INIT_SCOPE, "Host", "${container:HOST}", null, 1);
        // Text and Doc give no value, only a file URI. The tests read Text as the file's content,
        // "from a file", and Doc as an Element with tag doc.
        params.set(Parameters.INIT_SCOPE, "Text", null, text.toURI().toString(), 1);
        params.set(Parameters.INIT_SCOPE, "Doc", null, xml.toURI().toString(), 2);
        hosted = container.host("Recorder", RecordingService.class.getName(), "RecordingType", params, 1, null,
            new XQAddressImpl("ENDPOINT", "Recorder.Exit"), null);
        // Starting runs init and start, so later tests see initParams and the first two recorded
        // calls without sending anything.
        container.start();
    }

    private XQMessage message(String text) throws Exception {
        XQMessage msg = new XQJMSMessage();
        // The Order header and the part's content id body are what the esbmsg variables in the
        // message-parameter tests read.
        msg.setHeaderValue("Order", "42");
        msg.addPart(msg.createPart(text, "text/plain"));
        msg.getPart(0).setContentId("body");
        return msg;
    }

    @Test
    public void lifecycleRunsThroughSpringWiringWithTheTypeDescriptor() throws Exception {
        container.send("Recorder", message("hi"));
        // Shutdown adds stop and destroy, so the list ends with the full life cycle in order.
        container.shutdown();
        assertEquals("[init Recorder Recording Test Service 2.1.7, start, service, stop, destroy]",
            RecordingService.calls.toString());
        // No receiver exists for the exit address, so the forwarded message lands first in the
        // undelivered list. Element 0 of that entry is its address.
        Object[] exit = (Object[]) container.getUndelivered().get(0);
        assertEquals("ENDPOINT:Recorder.Exit", exit[0].toString());
    }

    @Test
    public void initParametersResolveVariablesAndReferences() throws Exception {
        SFCParameters params = RecordingService.initParams;
        assertEquals("ann", params.getParameter("User"));
        assertEquals("blue", params.getParameter("Colour"));
        assertEquals("bus.example", params.getParameter("Host"));
        assertEquals("from a file", params.getParameter("Text"));
        assertEquals("doc", ((Element) params.getParameterObject("Doc")).getTagName());
    }

    @Test
    public void aMissingDecimalParameterIsReportedAsAnInvalidValue() throws Exception {
        SFCParameters params = RecordingService.initParams;
        // Both decimal getters must throw SFCServiceException for a name that has no value, rather
        // than return a number.
        for (String kind : new String[] {"double", "float"}) {
            try {
                if ("double".equals(kind)) {
                    params.getDoubleParameter("Missing");
                } else {
                    params.getFloatParameter("Missing");
                }
                fail("a missing " + kind + " parameter must be refused");
            } catch (SFCServiceException expected) {
            }
        }
    }

    @Test
    public void aParameterWithAnUnknownSchemeFailsInit() throws Exception {
        Parameters params = new Parameters();
        // The nosuch scheme is unknown, so host throws IllegalArgumentException while resolving
        // the init parameters, before any start.
        params.set(Parameters.INIT_SCOPE, "Broken", "${nosuch:x}", null, 1);
        try {
            container.host("Broken", RecordingService.class.getName(), "RecordingType", params, 1, null, null, null);
            fail("an unknown scheme must be rejected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void messageParametersOverInitAndMessageProcessAndInterfaceVariables() throws Exception {
        Parameters messageParams = new Parameters();
        // Each variable resolves from a different source. Header Order gives 42, part body gives
        // hi, part index 0 gives hi, inflight property step gives Pack, input qty gives 3 and
        // output total gives 9. Joined, they make 42/hi/hi/Pack/3/9.
        messageParams.set(Parameters.INIT_SCOPE, "Probe",
            "${esbmsg:header:Order}/${esbmsg:part:body}/${esbmsg:part_idx:0}/${esbp:props:step}/${esbdl:input:qty}/${esbdl:output:total}",
            null, 1);
        // Built by hand so the process and invocation contexts can be attached before the service
        // runs.
        ServiceContext ctx = new ServiceContext(container, hosted, messageParams, new XQEnvelopeImpl(message("hi")), null);
        final Properties inflight = new Properties();
        inflight.setProperty("step", "Pack");
        ctx.setProcessContext(new XQProcessContext() {
            public String getTrackingID() { return "t1"; }
            public String getName() { return "Orders"; }
            public String getStepName() { return "PackStep"; }
            public Properties getInflightProperties() { return inflight; }
            public String getQoS() { return "AT_LEAST_ONCE"; }
        });
        ctx.setInvocationContext(new InvocationContext() {
            public ParameterValueMap getInputParameterValues() { return values("qty", "3"); }
            public ParameterValueMap getOutputParameterValues() { return values("total", "9"); }
        });
        // Calls the service directly, skipping container.send, so these message parameters apply
        // to this one call only.
        hosted.getService().service(ctx);
        assertEquals("42/hi/hi/Pack/3/9", RecordingService.resolved);

        // This message carries no message parameters, so Probe falls back to its init value. The
        // override above did not stay on the service.
        container.send("Recorder", message("again"));
        assertEquals("init", RecordingService.resolved);
    }

    @Test
    public void anInitParameterWithAMessageVariableStartsAndResolvesPerMessage() throws Exception {
        Parameters params = new Parameters();
        // A message variable in init scope does not stop hosting or starting. It is resolved again
        // for each message, giving 42 here.
        params.set(Parameters.INIT_SCOPE, "Probe", "${esbmsg:header:Order}", null, 1);
        container.host("PerMessage", RecordingService.class.getName(), "RecordingType", params, 1, null, null, null);
        container.start();
        container.send("PerMessage", message("hi"));
        assertEquals("42", RecordingService.resolved);
    }

    private static ParameterValueMap values(final String name, final String value) {
        return new ParameterValueMap() {
            public ParameterValue getParameterValue(String asked) {
                // Answers null for every name but the one given, so only qty or total resolve.
                return !name.equals(asked) ? null : new ParameterValue() {
                    public Object getValue() { return value; }
                };
            }
        };
    }

    @Test
    public void serviceMetricCountsWhileTheContainerEnablesIt() throws Exception {
        container.send("Recorder", message("one"));
        container.send("Recorder", message("two"));
        // Two messages were handled while the metric was enabled, so it reads 2.
        assertEquals(2, container.getMetricValue("Recorder", "Recording.Handled"));
        // While disabled the uncounted message adds nothing. Enabling again restarts the count
        // from its initial value, so one more message leaves it at 1 rather than 3.
        container.disableInstanceMetric("Recorder", "Recording.Handled");
        container.send("Recorder", message("uncounted"));
        container.enableInstanceMetric("Recorder", "Recording.Handled");
        container.send("Recorder", message("three"));
        assertEquals(1, container.getMetricValue("Recorder", "Recording.Handled"));
    }

    @Test
    public void notificationsReachTheContainerWithTheirAttributes() throws Exception {
        container.send("Recorder", message("hi"));
        List sent = container.getNotifications();
        // A fresh container is built for each test, so the one message sent here yields exactly
        // one notification.
        assertEquals(1, sent.size());
        XQComponentContext.Notification n = (XQComponentContext.Notification) sent.get(0);
        assertEquals("recording.Handled", n.getName());
        assertEquals("init", n.getAttributes().get("probe"));
        assertEquals("Recorder", n.getAttributes().get("Service"));
    }

    @Test
    public void metricRegistrationClosesOnceInitHasStarted() {
        try {
            // The handler captured during init now refuses registration with
            // IllegalStateException.
            RecordingService.serviceMetrics.registerMetric(new MetricsBuilder().buildTotalValueMetric("Late"));
            fail("registration must be closed after init");
        } catch (IllegalStateException expected) {
        }
    }
}
