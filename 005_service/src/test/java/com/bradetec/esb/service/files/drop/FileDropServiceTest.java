/*
 * Runs the File Drop service inside a Container and checks what it writes and reports. Each test
 * builds a request document, hosts and starts the service through host, sends one text/plain part
 * through send, then reads the temporary folders and the entries the container keeps in
 * getUndelivered. Those entries are pairs of address and message, so status documents, status
 * destinations and rejections all appear there. host must come before send, and tearDown shuts the
 * container after every test.
 */
package com.bradetec.esb.service.files.drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.container.Container;
import com.bradetec.xqimpl.container.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File Drop service hosted by the container stand-in.
 */
public class FileDropServiceTest {

    /**
     * Each test gets a fresh folder, removed afterwards, so files left by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Container container;
    private File out;

    @Before
    public void setUp() throws Exception {
        container = new Container("DropContainer", "Domain1");
        // Container output goes to a byte array that nothing reads.
        container.setOut(new PrintStream(new ByteArrayOutputStream()));
        out = tmp.newFolder("out");
    }

    @After
    public void tearDown() {
        // Shutting down after each test frees the name "Drop" for the next test's new container.
        container.shutdown();
    }

    /**
     * The CRD and the validation flag go in as init-scope parameters, LocationOverride only when
     * it is not null; the service is hosted as "Drop" and started, which send needs.
     */
    private void host(String crd, boolean validate, String locationOverride) throws Exception {
        Parameters params = new Parameters();
        params.set(Parameters.INIT_SCOPE, "ConfigurationRequestDocument", crd, null, 1);
        params.set(Parameters.INIT_SCOPE, "CRDValidation", String.valueOf(validate), null, 1);
        if (locationOverride != null) {
            params.set(Parameters.INIT_SCOPE, "LocationOverride", locationOverride, null, 1);
        }
        container.host("Drop", FileDropService.class.getName(), "FileDropType", params, 1, null, null, null);
        container.start();
    }

    private static String crd(String body) {
        // Every CRD built here ends in a plain fileDrop component, so a test supplies only the
        // settings before it.
        return "<fileDropRequest>" + body + "<components><fileDrop/></components></fileDropRequest>";
    }

    private void send(String text, String header, String value) throws Exception {
        XQMessage msg = new XQJMSMessage();
        msg.addPart(msg.createPart(text, "text/plain"));
        if (header != null) {
            msg.setHeaderValue(header, value);
        }
        container.send("Drop", msg);
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Formats the newest entry as its address, a space and its first part's content; a null
     * address prints as "null". With no entries, get(-1) throws, so callers expect at least one.
     */
    private String lastUndelivered() throws Exception {
        List undelivered = container.getUndelivered();
        Object[] last = (Object[]) undelivered.get(undelivered.size() - 1);
        return last[0] + " " + ((XQMessage) last[1]).getPart(0).getContent();
    }

    @Test
    public void partIsDroppedInTheFolderFromASystemVariableAndTheStatusIsTheReply() throws Exception {
        // The CRD names this property through ${system:drop.test.dir}, so the file lands in out
        // only if the placeholder is resolved.
        System.setProperty("drop.test.dir", out.getPath());
        host(crd("<filename>a.txt</filename><dropDirectory>${system:drop.test.dir}</dropDirectory>"), true, null);
        send("hello", null, null);
        assertEquals("hello", read(new File(out, "a.txt")));
        String status = lastUndelivered();
        // With no status destinations in the CRD, the status document is recorded with a null
        // address, hence the "null <?xml" prefix.
        assertTrue(status, status.startsWith("null <?xml"));
        assertTrue(status, status.contains("<eventType>FileDrop</eventType>") && status.contains("<fileName>a.txt</fileName>"));
        assertEquals(1, container.getMetricValue("Drop", "FileDrop.FileDropCount"));
    }

    @Test
    public void nameAndFolderFromHeadersAndAppendMode() throws Exception {
        // With FROM_HEADER, Name and Dir are the header names to read, not the file name and
        // folder themselves.
        host(crd("<filename type='FROM_HEADER'>Name</filename><dropDirectory type='FROM_HEADER'>Dir</dropDirectory>"
            + "<dropMode>APPEND</dropMode>"), true, null);
        XQMessage msg = new XQJMSMessage();
        msg.addPart(msg.createPart("one;", "text/plain"));
        msg.setHeaderValue("Name", "h.txt");
        msg.setHeaderValue("Dir", out.getPath());
        container.send("Drop", msg);
        // The clone carries the same headers, so both sends target h.txt; APPEND writes "one;"
        // after "one;", giving "one;one;".
        container.send("Drop", (XQMessage) msg.clone());
        assertEquals("one;one;", read(new File(out, "h.txt")));
    }

    @Test
    public void discardKeepsAnExistingFile() throws Exception {
        // d.txt holds "old" before the service starts, so DISCARD must leave it rather than write
        // "new".
        Files.write(new File(out, "d.txt").toPath(), "old".getBytes("UTF-8"));
        host(crd("<filename>d.txt</filename><dropDirectory>" + out.getPath() + "</dropDirectory><dropMode>DISCARD</dropMode>"),
            true, null);
        send("new", null, null);
        assertEquals("old", read(new File(out, "d.txt")));
    }

    @Test
    public void generatedNameInTheOverrideLocationWithStatusToItsDestination() throws Exception {
        // This folder goes in as LocationOverride while the CRD still names out as dropDirectory.
        File override = tmp.newFolder("override");
        host("<fileDropRequest><filename type='GENERATED'>gen.txt</filename><dropDirectory>" + out.getPath()
            + "</dropDirectory><statusDestinations><destinationAddress><name>Audit</name><type>service</type>"
            + "</destinationAddress></statusDestinations><components><fileDrop/></components></fileDropRequest>", true,
            override.getPath());
        send("g", null, null);
        String[] names = override.list();
        assertEquals(1, names.length);
        // GENERATED keeps base name and extension with 17 digits between, the length of a
        // yyyyMMddHHmmssSSS time stamp; out stays empty because the override wins.
        assertTrue(names[0], names[0].matches("gen_\\d{17}\\.txt"));
        assertEquals(0, out.list().length);
        // The status goes to the service named in statusDestinations, recorded as SERVICE:Audit.
        assertTrue(lastUndelivered().startsWith("SERVICE:Audit <?xml"));
    }

    @Test
    public void aCrdThatFailsItsSchemaFailsInitWhenValidated() throws Exception {
        try {
            host(crd("<filename>a.txt</filename><dropDirectory>" + out.getPath() + "</dropDirectory><bogus/>"), true, null);
            fail("the CRD must fail validation");
        } catch (XQServiceException expected) {
            // The schema error sits two causes below the service exception and names the element.
            assertTrue(expected.getMessage(), expected.getCause().getCause().getMessage().contains("'bogus'"));
        }
    }

    @Test
    public void validatedMessagesOnSeveralThreadsAreAllDropped() throws Exception {
        host(crd("<filename type='FROM_HEADER'>Name</filename><dropDirectory>" + out.getPath() + "</dropDirectory>"), true,
            null);
        // Four threads each send 100 messages named t<thread>_<i>, so 400 distinct names; 400
        // files show none was lost or overwritten.
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final String prefix = "t" + t + "_";
            threads[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 100; i++) {
                            send("x", "Name", prefix + i);
                        }
                    } catch (Exception e) {
                        // An exception ends only this thread and join does not rethrow it, so a
                        // failed send shows as fewer than 400 files.
                        throw new RuntimeException(e);
                    }
                }
            };
            threads[t].start();
        }
        for (int t = 0; t < threads.length; t++) {
            threads[t].join();
        }
        assertEquals(400, out.list().length);
    }

    @Test
    public void aFileNameFromAHeaderMayNotLeaveTheFolder() throws Exception {
        host(crd("<filename type='FROM_HEADER'>Name</filename><dropDirectory>" + out.getPath() + "</dropDirectory>"), true,
            null);
        // Resolved against out, this name would land in out's parent folder.
        send("escape", "Name", "../escaped.txt");
        assertFalse(new File(out.getParentFile(), "escaped.txt").exists());
        // The message is rejected instead and recorded under REJECTED:Drop.
        assertTrue(lastUndelivered().startsWith("REJECTED:Drop"));
    }

    @Test
    public void thePartReachesTheFileThroughAnAggregatorNamedByItsProviderClass() throws Exception {
        // The aggregator is picked by its providerClass attribute and sits before fileDrop, so the
        // part passes through it before being written.
        host("<fileDropRequest><filename>agg.txt</filename><dropDirectory>" + out.getPath() + "</dropDirectory><components>"
            + "<aggregator providerClass='com.bradetec.esb.service.files.components.aggregators.impl."
            + "TextAppenderAggregatorProvider'><textAppenderAggregator><timeoutSeconds>5</timeoutSeconds>"
            + "</textAppenderAggregator></aggregator><fileDrop/></components></fileDropRequest>", true, null);
        send("through the aggregator", null, null);
        assertEquals("through the aggregator", read(new File(out, "agg.txt")));
    }
    @Test
    public void anEmptyPostActionOfTheDropComponentStillDrops() throws Exception {
        // A postAction of type NONE passes validation and does not stop the write.
        host("<fileDropRequest><filename>p.txt</filename><dropDirectory>" + out.getPath() + "</dropDirectory><components>"
            + "<fileDrop><defaultDropComponent><postAction type='NONE'/></defaultDropComponent></fileDrop></components>"
            + "</fileDropRequest>", true, null);
        send("posted", null, null);
        assertEquals("posted", read(new File(out, "p.txt")));
    }
}
