/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.util;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DOMUtils
{
    private DOMUtils()
    {
    }

    /** A new namespace-aware document builder. */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    /** Writes the node as XML text, without an XML declaration. */
    public static void serializeNodeToWriter(Node node, Writer writer)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        }
        catch (TransformerException e)
        {
            throw new IllegalArgumentException("Cannot serialize node " + node.getNodeName(), e);
        }
    }

    /** The XML text of the element's children, one after the other. */
    public static String serializeChildNodes(Element element)
    {
        StringWriter writer = new StringWriter();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            serializeNodeToWriter(children.item(i), writer);
        }
        return writer.toString();
    }
}
