/*
 * Checks the converters from EsbMsgUtilsFactory between bus messages and XML in both directions,
 * and the message merge. A sample message with an Order header and one XML part, carrying a
 * content id and a part header, is written as a DOM or string in the current namespace and read
 * back unchanged. Reading also accepts an older namespace, types the JMS headers, loads parts
 * referenced by file, and refuses documents outside the schema or both namespaces. The merge test
 * overlays one message's headers and parts onto another, matching parts by content id.
 */
package com.bradetec.esb.service.common.util.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.esb.service.common.util.merge.MergeMessageFactory;
import com.bradetec.esb.service.common.util.message.impl.XmlOldToXQMessageImpl;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xq.connector.jms.XQJMSMessage;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Messages to XML and back, and merging.
 */
public class MessageXmlTest {

    /**
     * The namespace of the current format; documents in the older format use another namespace,
     * written inline in the tests.
     */
    private static final String NS = "http://www.bradetec.com/esbmsg/message";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new test instance for each test, so each test gets its own factory.
     */
    private final EsbMsgUtilsFactory factory = new EsbMsgUtilsFactory();

    private XQMessage message() throws Exception {
        XQMessage msg = new XQJMSMessage();
        msg.setHeaderValue("Order", "42");
        // A text/xml part makes the root's type attribute "XMLMessage"; its content id and its
        // origin header must survive the round trip.
        XQPart part = msg.createPart("<order id=\"42\"/>", "text/xml");
        part.setContentId("body");
        part.getHeader().setValue("origin", "shop");
        msg.addPart(part);
        return msg;
    }

    @Test
    public void aMessageBecomesXmlTypedByItsPartAndComesBackUnchanged() throws Exception {
        Document doc = factory.getXQMessageToXml().getAsDocument(message());
        assertEquals(NS, doc.getDocumentElement().getNamespaceURI());
        assertEquals("XMLMessage", doc.getDocumentElement().getAttribute("type"));

        String xml = factory.getXQMessageToXml().getXQMessageString(message());
        XQMessage back = factory.getXMLToXQMessage().createXQMessage(xml);
        assertEquals("42", back.getHeaderValue("Order"));
        assertEquals(1, back.getPartCount());
        assertEquals("body", back.getPart(0).getContentId());
        assertEquals("text/xml", back.getPart(0).getContentType());
        assertEquals("<order id=\"42\"/>", back.getPart(0).getContent());
        assertEquals("shop", back.getPart(0).getHeader().getValue("origin"));
        // The root element written by the converter must pass the check for a bus message.
        assertTrue(factory.getXMLToXQMessage().isESBMessage(doc.getDocumentElement()));
    }

    @Test
    public void jmsHeadersAreTypedAndUnparsableOnesReported() throws Exception {
        XmlToXQMessage toMessage = factory.getXMLToXQMessage();
        // JMSPriority "7" must come back as Integer 7 and JMSTimestamp as a Long, while "soon"
        // cannot be parsed, so JMSExpiration goes to the unprocessed headers and is not set on the
        // message.
        XQMessage msg = toMessage.createXQMessage("<esbmsg xmlns='" + NS + "'><header name='JMSPriority' value='7'/>"
            + "<header name='JMSTimestamp' value='1700000000000'/><header name='JMSExpiration' value='soon'/>"
            + "<part content-type='text/plain'>hi</part></esbmsg>");
        assertEquals(Integer.valueOf(7), msg.getHeaderValue("JMSPriority"));
        assertEquals(Long.valueOf(1700000000000L), msg.getHeaderValue("JMSTimestamp"));
        assertTrue(toMessage.getUnprocessedHdrs().containsKey("JMSExpiration"));
        assertFalse(msg.containsHeader("JMSExpiration"));

        // A second conversion on the same converter, in the old format, must report only
        // JMSTimestamp, so JMSExpiration from the previous call must not remain.
        toMessage.createXQMessage("<esbmsg xmlns='http://bradetec.com/tools/esbmsg/namespace'>"
            + "<header name='JMSTimestamp' value='yesterday'/><part content-type='text/plain'>old</part></esbmsg>");
        assertEquals("[JMSTimestamp]", toMessage.getUnprocessedHdrs().keySet().toString());
    }

    @Test
    public void oldFormatAndFileReferencedPartsBecomeMessages() throws Exception {
        // In the old format a non-JMS header keeps its string value "7".
        XQMessage old = factory.getXMLToXQMessage().createXQMessage("<esbmsg xmlns='http://bradetec.com/tools/esbmsg/namespace'>"
            + "<header name='Order' value='7'/><part content-id='a' content-type='text/plain'>old part</part></esbmsg>");
        assertEquals("7", old.getHeaderValue("Order"));
        assertEquals("old part", old.getPart(0).getContent());

        File data = tmp.newFile("part.txt");
        Files.write(data.toPath(), "from the file".getBytes("UTF-8"));
        // A part typed PartTypeFileRef takes its content from the file named by file-ref, given
        // here as the file's URI.
        XQMessage ref = factory.getXMLToXQMessage().createXQMessage("<esbmsg xmlns='" + NS + "' "
            + "xmlns:f='http://www.bradetec.com/esbmsg/filebased' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
            + "<part xsi:type='f:PartTypeFileRef' content-type='text/plain' file-ref='" + data.toURI() + "'/></esbmsg>");
        assertEquals("from the file", ref.getPart(0).getContent());
    }

    @Test
    public void aWholeMessageDocumentGivesItsFirstPartInEitherFormat() throws Exception {
        XmlToXQMessage toMessage = factory.getXMLToXQMessage();
        // createXQMessagePart, given a whole message document, returns its first part in either
        // namespace.
        assertEquals("new", toMessage.createXQMessagePart("<esbmsg xmlns='" + NS + "'><part content-type='text/plain'>new"
            + "</part></esbmsg>").getContent());
        assertEquals("old", toMessage.createXQMessagePart("<esbmsg xmlns='http://bradetec.com/tools/esbmsg/namespace'>"
            + "<part content-type='text/plain'>old</part></esbmsg>").getContent());
    }

    @Test
    public void indentedXmlInAPartIsKeptInEitherFormat() throws Exception {
        XmlToXQMessage toMessage = factory.getXMLToXQMessage();
        for (String ns : new String[] {NS, "http://bradetec.com/tools/esbmsg/namespace"}) {
            // The part holds whitespace around one child element, whose empty xmlns keeps it out
            // of the message namespace; its serialized form must still contain "<order>7</order>".
            XQMessage msg = toMessage.createXQMessage("<esbmsg xmlns='" + ns + "'><part content-type='text/xml'>\n  "
                + "<order xmlns=''>7</order>\n</part></esbmsg>");
            assertTrue(ns, String.valueOf(msg.getPart(0).getContent()).contains("<order>7</order>"));
        }
    }

    @Test
    public void anOldFormatDocumentIsReadFromACharacterStream() throws Exception {
        // The old-format reader also accepts an InputSource over a character stream.
        XQMessage msg = new XmlOldToXQMessageImpl().createXQMessage(
            new InputSource(new StringReader("<esbmsg xmlns='http://bradetec.com/tools/esbmsg/namespace'>"
            + "<part content-type='text/plain'>read</part></esbmsg>")));
        assertEquals("read", msg.getPart(0).getContent());
    }

    @Test
    public void documentsOutsideTheMessageSchemaAreRefused() throws Exception {
        XmlToXQMessage toMessage = factory.getXMLToXQMessage();
        Document invalid = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // A root in the right namespace with an unknown child element "bogus" must fail the
        // message check.
        invalid.appendChild(invalid.createElementNS(NS, "esbmsg")).appendChild(invalid.createElementNS(NS, "bogus"));
        assertFalse(toMessage.isESBMessage(invalid.getDocumentElement()));
        try {
            // A root in neither namespace must raise EsbMsgUtilsException.
            toMessage.createXQMessage("<other xmlns='urn:elsewhere'/>");
            fail("a document in neither namespace must be refused");
        } catch (EsbMsgUtilsException expected) {
        }
    }

    @Test
    public void mergeCopiesHeadersAndReplacesOrAppendsParts() throws Exception {
        // The target starts with Order 1 and one part "body"; the source has Order 2, a part
        // "body" and a part "extra".
        XQMessage target = message();
        target.setHeaderValue("Order", "1");
        XQMessage source = new XQJMSMessage();
        source.setHeaderValue("Order", "2");
        XQPart body = source.createPart("new body", "text/plain");
        body.setContentId("body");
        source.addPart(body);
        XQPart extra = source.createPart("extra", "text/plain");
        extra.setContentId("extra");
        source.addPart(extra);
        new MergeMessageFactory().getMergeMessage().mergeXQMessage(source, target);
        // Source headers overwrite target headers, the source's body replaces the target's part
        // with the same content id, and extra is appended at index 1, leaving two parts.
        assertEquals("2", target.getHeaderValue("Order"));
        assertEquals(2, target.getPartCount());
        assertEquals("new body", target.getPart("body").getContent());
        assertEquals("extra", target.getPart(1).getContent());
    }
}
