/*
 * Runs the File Splitter service inside a Container and checks how text is cut into messages.
 * messages builds a splitterRequest from settings and one splitter element, hosts it with the exit
 * ENDPOINT:Records, sends the text as one part and returns what was sent there; split turns each
 * message into its parts joined by '|'. The tests cover the LINE_COUNT, LINE_PATTERN and
 * REGEXP_PATTERN splitters, batching, header and trailer handling, XML wrapping and records that
 * never end. A test that splits twice calls tearDown and setUp in between so the service can be
 * hosted again.
 */
package com.bradetec.esb.service.files.splitters;

import static org.junit.Assert.assertEquals;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.connector.jms.XQJMSMessage;
import com.bradetec.xqimpl.container.Container;
import com.bradetec.xqimpl.container.Parameters;
import com.bradetec.xqimpl.envelope.XQAddressImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The File Splitter service hosted by the container stand-in.
 */
public class FileSplitterServiceTest {

    /**
     * One header line, five record lines and one trailer line, each ending in \n.
     */
    private static final String TEXT = "HDR 2026\nREC 1\nREC 2\nREC 3\nREC 4\nREC 5\nTRL 5\n";

    private Container container;

    @Before
    public void setUp() {
        container = new Container("SplitterContainer", "Domain1");
        container.setOut(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void tearDown() {
        // Shutting down frees the service name for the next host.
        container.shutdown();
    }

    /** Splits the text with the CRD and gives each message sent as its parts' contents joined by '|'. */
    private List<String> split(String settings, String splitter, String text) throws Exception {
        List<String> sent = new ArrayList<String>();
        for (XQMessage m : messages(settings, splitter, text)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < m.getPartCount(); i++) {
                // No separator before the first part, so a one-part message reads as its content
                // alone and List.toString shows messages as "[a, b]".
                buf.append(i == 0 ? "" : "|").append(m.getPart(i).getContent());
            }
            sent.add(buf.toString());
        }
        return sent;
    }

    /** Splits the text with the CRD and gives the messages sent to the service's exit. */
    private List<XQMessage> messages(String settings, String splitter, String text) throws Exception {
        Parameters params = new Parameters();
        params.set(Parameters.INIT_SCOPE, "ConfigurationRequestDocument", "<splitterRequest>" + settings + "<components>"
            + splitter + "</components></splitterRequest>", null, 1);
        params.set(Parameters.INIT_SCOPE, "CRDValidation", "true", null, 1);
        // Each call hosts the service anew under the same name, which is why tests splitting twice
        // reset the container between calls.
        container.host("FileSplitterService", FileSplitterService.class.getName(), "FileSplitterType", params, 1, null,
            new XQAddressImpl("ENDPOINT", "Records"), null);
        container.start();
        XQMessage msg = new XQJMSMessage();
        msg.addPart(msg.createPart(text, "text/plain"));
        container.send("FileSplitterService", msg);
        List<XQMessage> sent = new ArrayList<XQMessage>();
        for (Iterator it = container.getUndelivered().iterator(); it.hasNext();) {
            Object[] entry = (Object[]) it.next();
            // Every recorded entry must be at the exit; a rejection recorded elsewhere fails here.
            assertEquals("ENDPOINT:Records", String.valueOf(entry[0]));
            sent.add((XQMessage) entry[1]);
        }
        return sent;
    }

    /**
     * One header line, one line per record and one trailer line.
     */
    private static final String LINE_COUNT = "<splitter id='LINE_COUNT_SPLITTER'><lineCountSplitterComponent>"
        + "<headerLineCount>1</headerLineCount><recordLineCount>1</recordLineCount><trailerLineCount>1</trailerLineCount>"
        + "</lineCountSplitterComponent></splitter>";

    @Test
    public void lineCountSplitterGivesHeaderRecordBatchesAndTrailer() throws Exception {
        List<String> sent = split("<recordsPerMessage>2</recordsPerMessage><sendHeader>true</sendHeader>"
            + "<sendTrailer>true</sendTrailer>", LINE_COUNT, TEXT);
        // Seven lines give a header, five records batched 2, 2 and 1, and a trailer: five
        // messages.
        assertEquals("[HDR 2026\n, REC 1\n|REC 2\n, REC 3\n|REC 4\n, REC 5\n, TRL 5\n]", sent.toString());
    }

    @Test
    public void linePatternSplitterCutsRecordsByLinePatterns() throws Exception {
        List<String> sent = split("<recordsPerMessage>1</recordsPerMessage><sendHeader>true</sendHeader>"
            + "<sendTrailer>true</sendTrailer>", "<splitter id='LINE_PATTERN_SPLITTER'><patternSplitter>"
            + "<headerPattern><start>^HDR</start><end>\\n</end></headerPattern>"
            + "<recordPattern><start>^REC</start><end>\\n</end></recordPattern>"
            + "<trailerPattern><start>^TRL</start><end>\\n</end></trailerPattern></patternSplitter></splitter>", TEXT);
        // Each pattern starts at the line's beginning and ends at its newline, which is kept; one
        // record per message gives seven messages.
        assertEquals("[HDR 2026\n, REC 1\n, REC 2\n, REC 3\n, REC 4\n, REC 5\n, TRL 5\n]", sent.toString());
    }

    @Test
    public void aRecordEndedByTheTrailersStartKeepsAllItsText() throws Exception {
        List<String> sent = split("<recordsPerMessage>1</recordsPerMessage><sendTrailer>true</sendTrailer>",
            "<splitter id='LINE_PATTERN_SPLITTER'><patternSplitter><recordPattern><start>^ITM</start>"
            + "<end inclusive='false' endOnNextPatternMatch='true'>;;</end></recordPattern>"
            + "<trailerPattern><start>^TRL</start><end>\\n</end></trailerPattern></patternSplitter></splitter>",
            "ITM one\nITM two\nTRL 2\n");
        // The ";;" end never appears, and endOnNextPatternMatch ends the record where the
        // trailer's ^TRL matches; the second ITM line does not start a new record, so both ITM
        // lines form one record.
        assertEquals("[ITM one\nITM two\n, TRL 2\n]", sent.toString());
    }

    @Test
    public void regexpSplitterTakesFullLinesAndIgnoresComments() throws Exception {
        List<String> sent = split("<recordsPerMessage>5</recordsPerMessage><sendHeader>true</sendHeader>"
            + "<sendTrailer>true</sendTrailer>", "<splitter id='REGEXP_PATTERN_SPLITTER'><regexpPatternSplitter "
            + "ignoreComments='true' fullLinePatterns='true'><headerPattern><start>HDR</start></headerPattern>"
            + "<recordPattern><start>REC \\d</start></recordPattern><commentPattern><start>#</start></commentPattern>"
            + "<trailerPattern><start>TRL</start></trailerPattern></regexpPatternSplitter></splitter>",
            TEXT.replace("REC 3\n", "REC 3\n# note\n"));
        // The "# note" line is dropped as a comment and the five records fit one message of five;
        // patterns with no end still take whole lines with their newline.
        assertEquals("[HDR 2026\n, REC 1\n|REC 2\n|REC 3\n|REC 4\n|REC 5\n, TRL 5\n]", sent.toString());
    }

    @Test
    public void batchesWithoutHeaderAndTrailerCarryTheHeaderTextAndSegmentMarkers() throws Exception {
        List<XQMessage> sent = messages("<recordsPerMessage>2</recordsPerMessage><sendHeader includeInMessages='true'>false"
            + "</sendHeader><sendTrailer>false</sendTrailer>", LINE_COUNT, TEXT);
        assertEquals(3, sent.size());
        assertEquals("REC 5\n", sent.get(2).getPart(0).getContent());
        // With sendHeader false but includeInMessages true, the header text travels in this header
        // instead of its own message.
        assertEquals("HDR 2026\n", sent.get(0).getHeaderValue("SonicESB_RecordHeader"));
        // The first batch holds REC 1 and REC 2 and carries index "1".
        assertEquals("1", sent.get(0).getHeaderValue("SonicESB_SegmentIndex"));
        assertEquals("false", sent.get(1).getHeaderValue("SonicESB_IsLastOrOnlySegment"));
        assertEquals("false", sent.get(2).getHeaderValue("SonicESB_IsLastOrOnlySegment"));
    }

    @Test
    public void wrapInXMLEscapesMarkupInTheRecord() throws Exception {
        List<XQMessage> sent = messages("<recordsPerMessage>1</recordsPerMessage><wrapInXML>true</wrapInXML>",
            "<splitter id='LINE_COUNT_SPLITTER'><lineCountSplitterComponent><recordLineCount>1</recordLineCount>"
            + "</lineCountSplitterComponent></splitter>", "a <b> & c\n");
        assertEquals(1, sent.size());
        assertEquals("text/xml", sent.get(0).getPart(0).getContentType());
        // Markup in the record is escaped (&lt;, &gt;, &amp;), the newline stays inside record,
        // and the part becomes text/xml.
        assertEquals("<?xml version=\"1.0\"?>\n<splitSegment>\n\t<record>a &lt;b&gt; &amp; c\n</record></splitSegment>",
            sent.get(0).getPart(0).getContent());
        assertEquals("true", sent.get(0).getHeaderValue("SonicESB_IsLastOrOnlySegment"));
    }

    @Test
    public void aRecordWhoseEndNeverComesIsNotSent() throws Exception {
        List<String> sent = split("<recordsPerMessage>1</recordsPerMessage>", "<splitter id='LINE_PATTERN_SPLITTER'>"
            + "<patternSplitter><recordPattern><start>^REC</start><end>;;</end></recordPattern></patternSplitter></splitter>",
            "REC 1;;REC 2\n");
        // "REC 2\n" never reaches ";;", so only the first record is sent.
        assertEquals("[REC 1;;]", sent.toString());
    }
    @Test
    public void theCandidateWithTheEarliestEndDecidesWhereItsRecordEnds() throws Exception {
        // Both patterns start at ^REC; in each line ";" comes before "\n", so the record ends at
        // ";" and the rest, "x\n", matches no start and is skipped.
        String patterns = "<recordPattern><start>^REC</start><end>;</end></recordPattern>"
            + "<recordPattern><start>^REC</start><end>\\n</end></recordPattern>";
        assertEquals("[REC 1;, REC 2;]", split("<recordsPerMessage>1</recordsPerMessage>",
            "<splitter id='LINE_PATTERN_SPLITTER'><patternSplitter>" + patterns + "</patternSplitter></splitter>",
            "REC 1;x\nREC 2;y\n").toString());
        // A new container lets the regexp splitter be hosted under the same name.
        tearDown();
        setUp();
        assertEquals("[REC 1;, REC 2;]", split("<recordsPerMessage>1</recordsPerMessage>",
            "<splitter id='REGEXP_PATTERN_SPLITTER'><regexpPatternSplitter fullLinePatterns='false'>" + patterns
            + "</regexpPatternSplitter></splitter>", "REC 1;x\nREC 2;y\n").toString());
    }

    @Test
    public void aCommentPatternKeepsTheTrailerOfTheLinePatternSplitter() throws Exception {
        List<String> sent = split("<recordsPerMessage>1</recordsPerMessage><sendTrailer>true</sendTrailer>",
            "<splitter id='LINE_PATTERN_SPLITTER'><patternSplitter><recordPattern><start>^REC</start><end>\\n</end>"
            + "</recordPattern><trailerPattern><start>^TRL</start><end>\\n</end></trailerPattern><commentPattern>"
            + "<start>^#</start><end>\\n</end></commentPattern></patternSplitter></splitter>", "REC 1\n# note\nTRL 1\n");
        // The comment line between record and trailer is skipped, and the trailer is still found
        // and sent.
        assertEquals("[REC 1\n, TRL 1\n]", sent.toString());
    }

    @Test
    public void aStartOnAnyRecordTakesTheTextBeforeTheNextMatch() throws Exception {
        List<String> sent = split("<recordsPerMessage>1</recordsPerMessage>", "<splitter id='REGEXP_PATTERN_SPLITTER'>"
            + "<regexpPatternSplitter fullLinePatterns='false'><recordPattern><start>REC</start><end>\\n</end>"
            + "</recordPattern><recordPattern><start startOnAny='true'/><end inclusive='false'>\\n</end></recordPattern>"
            + "</regexpPatternSplitter></splitter>", "free text\nREC 1\n");
        // The startOnAny pattern takes "free text" up to its newline, which is left out because
        // that end is not inclusive; "REC 1\n" matches the first pattern with its newline kept.
        assertEquals("[free text, REC 1\n]", sent.toString());
    }
    /**
     * The timeout fails the test if the splitter keeps matching the same empty start forever.
     */
    @Test(timeout = 30000)
    public void anEmptyStartMatchWithoutAnEndMovesOn() throws Exception {
        String pattern = "<recordPattern><start>^</start><end>;;</end></recordPattern>";
        // "^" matches an empty start on each line, but ";;" never follows, so no record is sent by
        // either splitter.
        assertEquals("[]", split("<recordsPerMessage>1</recordsPerMessage>", "<splitter id='REGEXP_PATTERN_SPLITTER'>"
            + "<regexpPatternSplitter fullLinePatterns='false'>" + pattern + "</regexpPatternSplitter></splitter>",
            "a\nb\n").toString());
        tearDown();
        setUp();
        assertEquals("[]", split("<recordsPerMessage>1</recordsPerMessage>", "<splitter id='LINE_PATTERN_SPLITTER'>"
            + "<patternSplitter>" + pattern + "</patternSplitter></splitter>", "a\nb\n").toString());
    }
}
