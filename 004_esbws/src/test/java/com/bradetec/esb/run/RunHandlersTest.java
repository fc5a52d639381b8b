/*
 * Checks the run handler factory and, for each script-engine run type, the events a caller sees:
 * the send event, then a response or fault event, with breakpoints and step requests suspending
 * the run in between. Each test gets a run from the factory singleton with one property map. It
 * registers its requests through the run's event request manager before the send request starts
 * the run, then reads the events with a timeout.
 */
package com.bradetec.esb.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.run.event.BreakpointEvent;
import com.bradetec.esb.run.event.Event;
import com.bradetec.esb.run.event.ReceiveMessageEvent;
import com.bradetec.esb.run.event.SendRunMessageEvent;
import com.bradetec.esb.run.event.StepEvent;
import com.bradetec.esb.run.handlers.esbdb.impl.ESBDBRunHandler;
import com.bradetec.esb.run.request.EventRequestManager;
import com.bradetec.esb.run.util.XQMessageFactory;
import com.bradetec.xq.XQMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Run handlers from the factory, and DB, BPEL and web-service runs through the
 * script engine.
 */
public class RunHandlersTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the script and
     * properties files do not leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * File URI of the script written in setUp, passed as COMMAND_XML and expected back in the
     * response's COMMAND_ARTIFACT header.
     */
    private String artifact;

    @Before
    public void setUp() throws Exception {
        // the bus file store holds the factory's properties, at their default location
        System.setProperty("java.protocol.handler.pkgs", "com.bradetec.xqimpl.util");
        System.setProperty("sonicfs.root", new File("../001_run/src/main/resources").getAbsolutePath());
        // The factory is a singleton shared by all tests, so each test resets it to the default
        // properties URL, undoing the custom URL the factory test sets.
        RunHandlerFactory.getInstance().setRunHandlerFactoryProperties(null);
        RunHandlerFactory.getInstance().setRunHandlerFactoryPropertiesURL("sonicfs:///System/SonicESB/14.1/dev/RunHandlerFactory.properties");
        File script = tmp.newFile("script.txt");
        // The breakpoint test expects the run to stop at steps 2 and 3 of this script, so changing
        // its lines changes those expectations.
        Files.write(script.toPath(), "select 1\n\nupdate orders\ncommit\n".getBytes("UTF-8"));
        artifact = script.toURI().toString();
    }

    /**
     * One map serves all three run types; a null command is stored as a null value, which the
     * handler refuses as a missing COMMAND_XML.
     */
    private Run run(String type, String command) throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("COMMAND_XML", command);
        props.put("DATABASE_SERVICE_NAME", "dev.Database");
        props.put("BPEL_SERVICE_NAME", "dev.Bpel");
        return RunHandlerFactory.getInstance().createRunHandler(type).createRun(props);
    }

    /**
     * The single text part is what the response test expects back as part 0.
     */
    private XQMessage testMessage() throws Exception {
        XQMessage msg = new XQMessageFactory().createMessage();
        msg.addPart(msg.createPart("order 42", "text/plain"));
        return msg;
    }

    /**
     * Returns null after 5 seconds with no event, so the instanceof checks fail, and the casts
     * fail with a NullPointerException.
     */
    private Event next(Run run) throws InterruptedException {
        return run.takeEvent(5000);
    }

    @Test
    public void theFactoryGivesANewHandlerForEachTypeFromItsDefaultLocationOrOneThatIsSet() throws Exception {
        RunHandlerFactory factory = RunHandlerFactory.getInstance();
        assertTrue(factory.createRunHandler("ESBDB") instanceof ESBDBRunHandler);
        // Two calls for the same type give distinct handlers, so no handler state is shared
        // between runs.
        assertNotSame(factory.createRunHandler("ESBPEL"), factory.createRunHandler("ESBPEL"));
        try {
            // A type the properties do not map is refused with a RunException.
            factory.createRunHandler("ESBXSLT");
            fail("a type without a handler must be refused");
        } catch (RunException expected) {
        }
        File props = tmp.newFile("handlers.properties");
        // A properties file maps a new type name to a handler class; pointing the factory's URL at
        // it makes that type available.
        Files.write(props.toPath(), "CUSTOM=com.bradetec.esb.run.handlers.esbws.impl.ESBWSRunHandler\n".getBytes("UTF-8"));
        factory.setRunHandlerFactoryProperties(null);
        factory.setRunHandlerFactoryPropertiesURL(props.toURI().toString());
        assertTrue(factory.createRunHandler("CUSTOM") instanceof com.bradetec.esb.run.handlers.esbws.ESBWSRunHandler);
    }

    @Test
    public void eachRunSendsItsMessageToTheEngineAndReceivesTheResponse() throws Exception {
        for (String type : new String[] { "ESBDB", "ESBPEL", "ESBWS" }) {
            Run run = run(type, artifact);
            EventRequestManager erm = run.getEventRequestManager();
            // Created before the send request, because sending starts the run at once and a late
            // request could miss the reply.
            erm.createReceiveResponseMessageRequest();
            erm.createSendRunMessageRequest(testMessage());
            assertTrue(next(run) instanceof SendRunMessageEvent);
            XQMessage response = ((ReceiveMessageEvent) next(run)).getMessage();
            assertEquals("order 42", response.getPart(0).getContent());
            // The response echoes the headers the run set on the test message, including RUN_TYPE
            // from sendMsg, so each type's run can be told apart.
            assertEquals(type, response.getHeaderValue("RUN_TYPE"));
            assertEquals(artifact, response.getHeaderValue("COMMAND_ARTIFACT"));
            assertEquals("REPLY_TO", response.getHeaderValue("RUN_EXIT_ENDPOINT"));
        }
    }

    @Test
    public void aRunNeedsItsCommand() throws Exception {
        try {
            run("ESBWS", null);
            fail("a run without COMMAND_XML must be refused");
        } catch (RunException expected) {
            // The exact message is asserted, so changing the handler's text breaks this test.
            assertEquals("Test property: COMMAND_XML not found.", expected.getMessage());
        }
    }

    @Test
    public void anUnreadableArtifactGivesTheFaultEvent() throws Exception {
        Run run = run("ESBDB", new File(tmp.getRoot(), "missing.txt").toURI().toString());
        run.getEventRequestManager().createReceiveResponseMessageRequest();
        run.getEventRequestManager().createReceiveFaultMessageRequest();
        run.getEventRequestManager().createSendRunMessageRequest(testMessage());
        // Skips the send event; the next event must come from the fault request, not the response
        // request.
        next(run);
        Event fault = next(run);
        assertTrue(fault.getRequest() instanceof com.bradetec.esb.run.request.ReceiveFaultMessageRequest);
        assertEquals("RunFailed", ((ReceiveMessageEvent) fault).getMessage().getHeaderValue("SonicESB.Fault.Name"));
        // No response event follows the fault within 300 ms, so a failed run raises only its fault
        // event.
        assertNull(run.takeEvent(300));
    }

    @Test
    public void aBreakpointSuspendsTheRunAndAStepNextStopsAtTheFollowingStep() throws Exception {
        Run run = run("ESBDB", artifact);
        EventRequestManager erm = run.getEventRequestManager();
        erm.createReceiveResponseMessageRequest();
        erm.createBreakpointRequest(new com.bradetec.esb.run.impl.Location(2));
        erm.createSendRunMessageRequest(testMessage());
        assertTrue(next(run) instanceof SendRunMessageEvent);
        Event breakpoint = next(run);
        assertTrue(breakpoint instanceof BreakpointEvent);
        assertEquals("step 2", breakpoint.getLocation().toString());
        // While the engine is blocked, no event arrives within 300 ms.
        assertNull("the run is suspended", run.takeEvent(300));

        // Made from the breakpoint's context handle, and before resume, so the engine meets it at
        // the next step it reaches.
        erm.createStepNextRequest(breakpoint.getRemoteRunContext(), AnyLocationFactory.createLocation());
        // Releases the suspended engine; the step event then suspends it again until the second
        // resume.
        run.resume();
        Event step = next(run);
        assertTrue(step instanceof StepEvent);
        assertEquals("step 3", step.getLocation().toString());
        assertNull("the run is suspended", run.takeEvent(300));
        run.resume();
        // After the last resume, the run finishes and the response request's event arrives.
        assertTrue(next(run) instanceof ReceiveMessageEvent);
    }
}
