/*
 * Runs the File Pickup service inside a Container and checks the messages it sends, the files it
 * leaves and its metrics. Each test writes files into the in folder, hosts the service with a CRD
 * whose defaultFilePickup reads that folder, and starts a run by sending a message or, in one
 * test, by polling. Sent messages are read back from getUndelivered and filtered by address:
 * content under the exit ENDPOINT:Out, status under its destination, failures under
 * REJECTED:Pickup. One test also hosts the File Drop service so picked files travel on to a second
 * folder.
 */
package com.bradetec.esb.service.files.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.esb.service.files.drop.FileDropService;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.container.Container;
import com.bradetec.xqimpl.container.Parameters;
import com.bradetec.xqimpl.envelope.XQAddressImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The File Pickup service hosted by the container stand-in.
 */
public class FilePickupServiceTest {

    /**
     * Each test gets a fresh folder, removed afterwards, so picked, renamed or failed files never
     * leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Container container;
    private File in;

    @Before
    public void setUp() throws Exception {
        container = new Container("PickupContainer", "Domain1");
        container.setOut(new PrintStream(new ByteArrayOutputStream()));
        in = tmp.newFolder("in");
    }

    @After
    public void tearDown() {
        // Shutdown after each test lets the next one host "Pickup" again.
        container.shutdown();
    }

    /**
     * Validation is always on here, so each CRD below must fit the request schema.
     */
    private Parameters params(String crd) {
        Parameters params = new Parameters();
        params.set(Parameters.INIT_SCOPE, "ConfigurationRequestDocument", crd, null, 1);
        params.set(Parameters.INIT_SCOPE, "CRDValidation", "true", null, 1);
        return params;
    }

    private void host(String crd) throws Exception {
        // The exit address ENDPOINT:Out is where picked content is sent, and sentTo reads it back
        // under that name.
        container.host("Pickup", FilePickupService.class.getName(), "FilePickupType", params(crd), 1, null,
            new XQAddressImpl("ENDPOINT", "Out"), null);
        container.start();
    }

    /**
     * pickup goes inside defaultFilePickup right after pickupDirectory; extra goes at the top of
     * the request, before components.
     */
    private String crd(String pickup, String extra) {
        return "<filePickupRequest>" + extra + "<components><filePickup><defaultFilePickup><pickupDirectory>" + in.getPath()
            + "</pickupDirectory>" + pickup + "</defaultFilePickup></filePickup></components></filePickupRequest>";
    }

    private void file(String name, String content) throws Exception {
        Files.write(new File(in, name).toPath(), content.getBytes("UTF-8"));
    }

    /**
     * The part's content only starts a pickup run; nothing checks it.
     */
    private void trigger() throws Exception {
        XQMessage msg = new XQJMSMessage();
        msg.addPart(msg.createPart("go", "text/plain"));
        container.send("Pickup", msg);
    }

    /** The messages sent to the address, in order. */
    private List<XQMessage> sentTo(String address) {
        // String.valueOf turns a null address into "null", so such entries never match a real
        // address; order of sending is kept.
        List<XQMessage> sent = new ArrayList<XQMessage>();
        for (Iterator it = container.getUndelivered().iterator(); it.hasNext();) {
            Object[] entry = (Object[]) it.next();
            if (address.equals(String.valueOf(entry[0]))) {
                sent.add((XQMessage) entry[1]);
            }
        }
        return sent;
    }

    private List<String> names(File dir) {
        // Copied into an ArrayList because File.list gives its names in no fixed order and
        // Arrays.asList cannot be sorted safely in place by every caller.
        List<String> names = new ArrayList<String>(Arrays.asList(dir.list()));
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void filesMatchingThePatternBecomeMessagesAndAreDeleted() throws Exception {
        file("a.txt", "alpha");
        file("b.txt", "beta");
        file("c.log", "gamma");
        // Only a.txt and b.txt match .*\.txt; with maxFilesToPickup 0 both are still picked, as
        // the count of 2 below shows.
        host(crd("<filenamePattern>.*\\.txt</filenamePattern><maxFilesToPickup>0</maxFilesToPickup>",
            "<statusDestinations><destinationAddress><name>Audit</name><type>service</type></destinationAddress>"
            + "</statusDestinations>"));
        trigger();
        List<XQMessage> out = sentTo("ENDPOINT:Out");
        assertEquals(2, out.size());
        // The two messages may come in either order, so a.txt's message is found by its file name
        // header.
        XQMessage a = "a.txt".equals(out.get(0).getHeaderValue("SonicESB_FileName")) ? out.get(0) : out.get(1);
        assertEquals("alpha", a.getPart(0).getContent());
        assertEquals(new File(in, "a.txt").getAbsolutePath(), a.getHeaderValue("SonicESB_FullPath"));
        // Picked files are deleted and c.log, which never matched, stays.
        assertEquals(Arrays.asList("c.log"), names(in));
        // One status message per picked file.
        assertEquals(2, sentTo("SERVICE:Audit").size());
        assertTrue(String.valueOf(sentTo("SERVICE:Audit").get(0).getPart(0).getContent()).contains("<eventType>FilePickup<"));
        assertEquals(2, container.getMetricValue("Pickup", "FilePickup.FilePickUpCount"));
    }

    @Test
    public void cleanupRenameMoveAndNone() throws Exception {
        File done = tmp.newFolder("done");
        file("r.txt", "r");
        // RENAME keeps the file but adds .delivered; timeoutSeconds 0 keeps a run from waiting for
        // files.
        host(crd("<timeoutSeconds>0</timeoutSeconds><cleanupAction action='RENAME'/>", ""));
        trigger();
        assertEquals(Arrays.asList("r.txt.delivered"), names(in));
        trigger();
        // The renamed file no longer counts as r.txt, so the second run sends nothing new.
        assertEquals("a renamed file is not picked again", 1, sentTo("ENDPOINT:Out").size());
        // The same container then hosts two new services after this shutdown.
        container.shutdown();

        // Removing the renamed file leaves m.txt as the only file when Mover runs.
        new File(in, "r.txt.delivered").delete();
        file("m.txt", "m");
        // Mover and Keeper have no exit address, so only the folders are checked.
        container.host("Mover", FilePickupService.class.getName(), "FilePickupType",
            params(crd("<cleanupAction action='MOVE'><moveToDirectory>" + done.getPath() + "</moveToDirectory></cleanupAction>",
                "")), 1, null, null, null);
        container.host("Keeper", FilePickupService.class.getName(), "FilePickupType",
            params(crd("<filenamePattern>k\\.txt</filenamePattern><cleanupAction action='NONE'/>", "")), 1, null, null, null);
        container.start();
        container.send("Mover", (XQMessage) new XQJMSMessage());
        assertEquals(Arrays.asList("m.txt"), names(done));
        // k.txt is written after Mover has run, so only Keeper sees it.
        file("k.txt", "k");
        container.send("Keeper", (XQMessage) new XQJMSMessage());
        // NONE leaves k.txt where it was; m.txt is already in done.
        assertEquals(Arrays.asList("k.txt"), names(in));
    }

    @Test
    public void noFileWithinTheTimeoutEndsInAnError() throws Exception {
        // The folder is empty and stays so for the whole second, so the run fails and the message
        // is rejected.
        host(crd("<timeoutSeconds>1</timeoutSeconds>", ""));
        trigger();
        assertEquals(1, sentTo("REJECTED:Pickup").size());
    }

    @Test
    public void aFileFoundByTheLastListingBeforeTheTimeoutIsPicked() throws Exception {
        host(crd("<timeoutSeconds>1</timeoutSeconds>", ""));
        // The file appears about 500 ms into a 1 s timeout; the run still looking at that moment
        // picks it, so there is no rejection.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                    file("late.txt", "late");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
        trigger();
        assertEquals(0, sentTo("REJECTED:Pickup").size());
        assertEquals("late", sentTo("ENDPOINT:Out").get(0).getPart(0).getContent());
    }

    @Test
    public void tooNewAndTooLargeFilesAreNotPicked() throws Exception {
        file("new.txt", "fresh");
        // minSecondsOld 60 makes a file just written too new; it is neither sent nor removed.
        host(crd("<timeoutSeconds>0</timeoutSeconds><minSecondsOld>60</minSecondsOld>", ""));
        trigger();
        assertEquals(0, sentTo("ENDPOINT:Out").size());
        assertEquals(Arrays.asList("new.txt"), names(in));
        container.shutdown();

        // 2000 ASCII characters are 2000 bytes, more than the 1024 of a 1 KB limit.
        char[] big = new char[2000];
        Arrays.fill(big, 'x');
        file("big.txt", new String(big));
        host(crd("<timeoutSeconds>0</timeoutSeconds><filenamePattern>big.txt</filenamePattern><maxFileSizeKb>1</maxFileSizeKb>",
            ""));
        trigger();
        assertEquals(0, sentTo("ENDPOINT:Out").size());
        // The oversized file is renamed to big.txt_<digits>.fail; new.txt from the first half is
        // still there, and sorting puts the big.txt name first.
        assertTrue(names(in).toString(), names(in).get(0).matches("big\\.txt_\\d+\\.fail"));
    }

    @Test
    public void aMoveIntoThePickupFolderItselfIsRefused() throws Exception {
        try {
            // Moving picked files into the pickup folder itself is refused while the service is
            // hosted, before any run.
            host(crd("<cleanupAction action='MOVE'><moveToDirectory>" + in.getPath() + "</moveToDirectory></cleanupAction>", ""));
            org.junit.Assert.fail("the configuration must be refused");
        } catch (XQServiceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("PickUp directory is same as the MoveTo Directory"));
        }
    }

    @Test
    public void pollingDeliversEachNewFileToTheHostedDrop() throws Exception {
        File out = tmp.newFolder("out");
        Parameters drop = new Parameters();
        // The drop takes its file name from SonicESB_FileName, the header the pickup sets on each
        // message.
        drop.set(Parameters.INIT_SCOPE, "ConfigurationRequestDocument", "<fileDropRequest><filename type='FROM_HEADER'>"
            + "SonicESB_FileName</filename><dropDirectory>" + out.getPath() + "</dropDirectory><components><fileDrop/>"
            + "</components></fileDropRequest>", null, 1);
        container.host("Drop", FileDropService.class.getName(), "FileDropType", drop, 1, null, null, null);
        Parameters pickup = params(crd("", "<contentDestinations><destinationAddress><name>Drop</name><type>service</type>"
            + "</destinationAddress></contentDestinations>"));
        // PollingInterval starts runs without any trigger message.
        pickup.set(Parameters.INIT_SCOPE, "PollingInterval", "1", null, 1);
        container.host("Pickup", FilePickupService.class.getName(), "FilePickupType", pickup, 1, null, null, null);
        container.start();
        // Written after start, so only a polling run can find it.
        file("p.txt", "polled");
        // Waits in steps of 100 ms, at most 100 steps or about 10 s, until the dropped file
        // exists.
        for (int i = 0; i < 100 && !new File(out, "p.txt").exists(); i++) {
            Thread.sleep(100);
        }
        // The file can exist before its content is fully written or the pickup has cleaned up and
        // counted, so a short extra wait precedes the checks.
        Thread.sleep(200);
        assertEquals("polled", new String(Files.readAllBytes(new File(out, "p.txt").toPath()), "UTF-8"));
        assertFalse(new File(in, "p.txt").exists());
        // A count of 1 shows the polled file was picked once, not on every poll.
        assertEquals(1, container.getMetricValue("Pickup", "FilePickup.FilePickUpCount"));
    }

    @Test
    public void recordSplittingBatchesTheRecordsOfAFile() throws Exception {
        // One header line H and five records r1 to r5.
        file("recs.txt", "H\nr1\nr2\nr3\nr4\nr5\n");
        // The splitter element is spliced in right after filePickup; the header is not sent on its
        // own but travels in each message.
        host(crd("", "<recordSplitting><recordsPerMessage>2</recordsPerMessage><sendHeader includeInMessages='true'>false"
            + "</sendHeader></recordSplitting>").replace("</filePickup>",
            "</filePickup><splitter id='LINE_COUNT_SPLITTER'><lineCountSplitterComponent><headerLineCount>1</headerLineCount>"
            + "</lineCountSplitterComponent></splitter>"));
        trigger();
        List<XQMessage> out = sentTo("ENDPOINT:Out");
        // Five records at two per message give batches of 2, 2 and 1.
        assertEquals(3, out.size());
        assertEquals(2, out.get(0).getPartCount());
        assertEquals("r1\n", out.get(0).getPart(0).getContent());
        // The header text rides in SonicESB_RecordHeader instead of a part.
        assertEquals("H\n", out.get(0).getHeaderValue("SonicESB_RecordHeader"));
        assertEquals("false", out.get(1).getHeaderValue("SonicESB_IsLastOrOnlySegment"));
        assertEquals(1, out.get(2).getPartCount());
        assertEquals("r5\n", out.get(2).getPart(0).getContent());
        assertEquals("true", out.get(2).getHeaderValue("SonicESB_IsLastOrOnlySegment"));
        // The last message holds r5, the fifth record, and carries index "5" and the last-segment
        // flag.
        assertEquals("5", out.get(2).getHeaderValue("SonicESB_SegmentIndex"));
    }
}
