/*
 * Converts messages written as esbmsg XML into XQMessage objects, or into a single XQPart, from a
 * DOM Element, an InputStream, an InputSource or a String. Each text-based input is parsed to DOM
 * first, and then createXQMessageInternal or createXQPartInternal checks the root element's
 * namespace. Roots outside the URI namespace are handed to XmlOldToXQMessageImpl; all others are
 * parsed with XmlBeans into an EsbmsgDocument. Headers are turned into typed values by per-name
 * adapters, and any value the message will not accept is collected in m_unProcessedhdrs. Parts
 * take their content inline or from a file-reference URL, read as text or as bytes depending on
 * the content type. The unprocessed-header map is instance state that each full message conversion
 * resets, so conversions that run on the same instance share it.
 */
package com.bradetec.esb.service.common.util.message.impl;

import com.bradetec.esb.service.common.util.message.EsbMsgUtilsContext;
import com.bradetec.esb.service.common.util.message.EsbMsgUtilsException;
import com.bradetec.esb.service.common.util.message.XmlToXQMessage;
import com.bradetec.esbmsg.filebased.PartTypeFileRef;
import com.bradetec.esbmsg.headerbased.JMSDestinationType;
import com.bradetec.esbmsg.message.EsbmsgDocument;
import com.bradetec.esbmsg.message.HeaderType;
import com.bradetec.esbmsg.message.PartType;
import com.bradetec.xq.XQHeader;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.envelope.XQMessageFactoryImpl;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.activation.MimeType;
import javax.jms.Session;
import javax.xml.parsers.DocumentBuilder;

import org.apache.xmlbeans.QNameSet;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class XmlToXQMessageImpl implements XmlToXQMessage {

	/**
	 * Optional JMS session. When it is set, DestinationAdapter turns destination names into Topic
	 * or Queue objects. When it is null, which is the case after the no-argument constructor,
	 * destination headers stay plain strings.
	 */
	private Session m_session;

	/**
	 * Maps a header name to the adapter that converts its text. Lookups are exact and
	 * case-sensitive, and any name not found here goes through defaultAdapter.
	 */
	private Map m_headerAdapterMap = new HashMap();
	/**
	 * Holds the headers whose value could not be set on the last converted message, as name to
	 * converted value; a header whose adapter threw is stored with a null value. populateXQMessage
	 * clears it, and the old-format path replaces its contents with the old converter's map.
	 */
	private Map m_unProcessedhdrs = new HashMap();
	
	/**
	 * Namespace of the current esbmsg format. Root elements in any other namespace, or in no
	 * namespace, are treated as the old format.
	 */
	private final static String URI = "http://www.bradetec.com/esbmsg/message";

	public XmlToXQMessageImpl() {
		super();
		// Adapters must be registered before any conversion, otherwise every JMS header would fall
		// through to defaultAdapter and stay a string.
		sethdrMap();
	}
	
	public XmlToXQMessageImpl(Session sess) {
		super();
		m_session = sess;
		sethdrMap();
	}
	
	/**
	 * Registers the value adapters for the JMS headers.
	 */
	private void sethdrMap() {
		// Only these seven JMS headers get typed conversion. A value that does not parse, such as
		// "high" for JMSPriority, makes the adapter throw; setHeaders catches this and the header
		// ends up in the unprocessed map with a null value.
		m_headerAdapterMap.put("JMSPriority", new IntAdapter());
		m_headerAdapterMap.put("JMSDeliveryMode", new IntAdapter());
		m_headerAdapterMap.put("JMSReplyTo", new DestinationAdapter());
		m_headerAdapterMap.put("JMSExpiration", new LongAdapter());
		m_headerAdapterMap.put("JMSDestination", new DestinationAdapter());
		m_headerAdapterMap.put("JMSRedelivered", new BooleanAdapter());
		m_headerAdapterMap.put("JMSTimestamp", new LongAdapter());
	}

	/**
	 * Converts one header's text into the object type the JMS header expects. Implementations may
	 * throw, and setHeaders handles the failure for each header separately.
	 */
	interface JMSHeaderAdapter {
		Object getJMSValue(HeaderType headerType) throws Exception;
	}

	static class NullAdapter implements JMSHeaderAdapter {
		public Object getJMSValue(HeaderType headerType) {
			return headerType.getValue();
		}
	}

	static class LongAdapter implements JMSHeaderAdapter {
		public Object getJMSValue(HeaderType headerType) {
			// For example, "1500" becomes Long 1500. Non-numeric or null text throws
			// NumberFormatException.
			return new Long(Long.parseLong(headerType.getValue()));
		}
	}

	static class IntAdapter implements JMSHeaderAdapter {
		public Object getJMSValue(HeaderType headerType) {
			return new Integer(Integer.parseInt(headerType.getValue()));
		}
	}

	static class BooleanAdapter implements JMSHeaderAdapter {
		public Object getJMSValue(HeaderType headerType) {
			// Boolean.parseBoolean never throws: only "true", in any letter case, gives true, and
			// any other text, or null, gives false.
			return new Boolean(Boolean.parseBoolean(headerType.getValue()));
		}
	}

	/**
	 * This adapter is an inner, non-static class because it reads the enclosing instance's
	 * m_session.
	 */
	class DestinationAdapter implements JMSHeaderAdapter {
		public Object getJMSValue(HeaderType headerType) throws Exception {
			Object value = headerType.getValue();
			String destType = headerType.getDestType();
			Session jmsSession = m_session;
			// Without a session the destination name is returned unchanged as a String.
			if (jmsSession != null) {
				// With a session, a header that has no destination type is rejected. A type that
				// is neither TOPIC nor QUEUE falls through and leaves the value as a String.
				if (destType == null) {
					throw new EsbMsgUtilsException("Unknown Destination Type: " + value);
				} else if (destType.equals(JMSDestinationType.TOPIC.toString())) {
					value = jmsSession.createTopic((String)value);
				} else if (destType.equals(JMSDestinationType.QUEUE.toString())) {
					value = jmsSession.createQueue((String)value);
				}
			}
			return value;
		}
	}

	/**
	 * Fallback for headers that have no registered adapter: it returns the raw string value. It is
	 * protected, so a subclass can replace it.
	 */
	protected JMSHeaderAdapter defaultAdapter = new NullAdapter();

	/*
	 * Tests if the Element is a valid EsbMessage
	 * 
	 * @param documentElement
	 * 
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#isESBMessage(org.w3c.dom.Element)
	 */
	public boolean isESBMessage(Element documentElement) {
		// Returns the XmlBeans schema validation result. Any parse failure is wrapped by
		// getEsbmsgDocument as EsbMsgUtilsException and yields false here.
		boolean result = false;
		try {
			EsbmsgDocument esbDoc = getEsbmsgDocument(documentElement);			
			result = esbDoc.validate();
		} catch (EsbMsgUtilsException e) {
			return false;
		}
		return result;
	}

	public XQMessage createXQMessage(Element documentElement) throws EsbMsgUtilsException {
		return createXQMessageInternal(documentElement);
	}

	private XQMessage createXQMessageInternal(Element documentElement) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQMessage");
		ctx.setObjectType("Element");
		ctx.setOperation("Convert esbmsg xml as Element to XQMessage");
		ctx.setElement(documentElement);
		try {
			// The namespace is checked before any XmlBeans parsing, so old-format documents never
			// reach the esbmsg schema.
			if (!checkNameSpaceValidity(documentElement)) {
				XmlOldToXQMessageImpl impl = new XmlOldToXQMessageImpl();
				XQMessage oldMsg = impl.createXQMessage(documentElement);
				// The old converter's unprocessed headers are copied into this instance's map, so
				// getUnprocessedHdrs works the same for both formats.
				m_unProcessedhdrs.clear();
				m_unProcessedhdrs.putAll(impl.getUnprocessedHdrs());
				return oldMsg;
			} else {
				EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(documentElement);
				EsbmsgDocument.Esbmsg esb = esbDoc.getEsbmsg();
				XQMessage xqMsg = getEmptyXQMsg();
				return populateXQMessage(esb, xqMsg);
			}
		} catch (Exception e) {
			// Every failure, including an EsbMsgUtilsException thrown further down, is wrapped
			// again with this conversion's context.
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as Element", e, ctx);
		}
	}

	/*
	 * Reads the Stream and creates XQMessage.
	 * (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessage(java.io.InputStream)
	 */
	public XQMessage createXQMessage(InputStream inputStream) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQMessage");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Convert esbsmg xml  as InputStream to XQMessage");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			Document doc = builder.parse(inputStream);
			ctx.setElement(doc.getDocumentElement());
			return createXQMessageInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as InputStream", e, ctx);
		}
	}

	public XQMessage createXQMessage(InputSource is) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml as InputSource to XQMessage");
		ctx.setObjectType("InputSource");
		ctx.setOperation("Convert esbsmg xml  as InputSource to XQMessage");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			Document doc = builder.parse(is);
			ctx.setElement(doc.getDocumentElement());
			return createXQMessageInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as InputSource", e, ctx);
		}
	}

	public XQMessage createXQMessage(String xml) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQMessage");
		ctx.setObjectType("String");
		ctx.setOperation("Convert esbsmg xml as String to XQMessage");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			// The string is wrapped in a reader so that the same
			// DocumentBuilder.parse(InputSource) path is used as for the other inputs.
			InputSource is = new InputSource(new StringReader(xml));
			Document doc = builder.parse(is);
			ctx.setElement(doc.getDocumentElement());
			return createXQMessageInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as String", e, ctx);
		}
	}
    public XQPart createXQMessagePart(Element documentElement) throws EsbMsgUtilsException {
        return createXQPartInternal(documentElement);
    }

	private XQPart createXQPartInternal(Element documentElement) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xmlpart as Element to XQPart");
		ctx.setObjectType("Element");
		ctx.setOperation("Convert esbsmg xml as Element to XQPart");
		ctx.setElement(documentElement);
		Element esbElement = documentElement;
		try {
			// Parts outside the URI namespace are converted entirely by the old-format converter.
			if (!checkPartNSValidity(documentElement)) {
				XmlOldToXQMessageImpl impl = new XmlOldToXQMessageImpl();
				return impl.createXQMessagePart(documentElement);
			}else if ("part".equals(documentElement.getLocalName())) {
				esbElement = getEsbmsgElem(documentElement);
			}
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(esbElement);
			EsbmsgDocument.Esbmsg esb = esbDoc.getEsbmsg();
			XQMessage xqMsg = getEmptyXQMsg();
			return populateXQPart(esb, xqMsg);
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as Element", e, ctx);
		}
	}

    private Element getEsbmsgElem(Element documentElement) {
    	// The wrapper is created in the same owner document so that appendChild is allowed to
    	// adopt the part.
    	Element esbMsgElem = documentElement.getOwnerDocument().createElementNS(URI, "esbmsg");
    	// DOM appendChild first removes the node from its current parent, so the part is moved out
    	// of the caller's tree into the new wrapper.
    	esbMsgElem.appendChild(documentElement);
    	return esbMsgElem;
    }

	private XQPart populateXQPart(EsbmsgDocument.Esbmsg esb, XQMessage xqMsg) {
		XQPart xqPart=null;
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Populate XQPart");
		try {
			PartType[] part = esb.getPartArray();
			// Only the first part is converted. An esbmsg with no parts throws
			// ArrayIndexOutOfBoundsException, which is reported as EsbMsgUtilsException.
			xqPart = getNewMsgPart(xqMsg, part[0]);
			ctx.setXqpart(xqPart);
			setPartHeaders(xqPart, part, 0);
			if (xqPart == null) {
				return null;
			}
			return xqPart;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from Element", e, ctx);
		}
	}

	private void setPartHeaders(XQPart xqPart, PartType[] part, int i) {
		XQHeader newPartHeaders = xqPart.getHeader();
        // The "##any" wildcard selects the part's attributes in every namespace, not only those in
        // URI.
        QNameSet qns = QNameSet.forWildcardNamespaceString("##any", URI);
        XmlObject[] xos = part[i].selectAttributes(qns); // get all attributes of the part.

        for (int j=0; j < xos.length; j++) {
        	XmlCursor xmlCursor = xos[j].newCursor();
        	String headerName = xmlCursor.getName().getLocalPart();
        	// content-type and content-id are skipped because getNewMsgPart has already applied
        	// them through createPart and setContentId. Every other attribute becomes a part
        	// header; for example, priority="2" sets header priority to "2".
        	if(!("content-type".equals(headerName)) && !("content-id".equals(headerName))){
        		String headerVal = xmlCursor.getTextValue();
        		newPartHeaders.setValue(headerName,headerVal);
        	}
        }
	}

	public XQPart createXQMessagePart(InputStream inputStream) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQPart");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Convert esbmsg xml as InputStream to XQPart");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			Document doc = builder.parse(inputStream);
			ctx.setElement(doc.getDocumentElement());
			return createXQPartInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as InputStream", e, ctx);
		}
	}

	public XQPart createXQMessagePart(InputSource is) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQPart");
		ctx.setObjectType("InputSource");
		ctx.setOperation("Convert esbsmg xml as InputSource to XQPart");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			Document doc = builder.parse(is);
			ctx.setElement(doc.getDocumentElement());
			return createXQPartInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as InputSource", e, ctx);
		}
	}

	public XQPart createXQMessagePart(String xml) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml to XQPart");
		ctx.setObjectType("String");
		ctx.setOperation("Convert esbsmg xml as String to XQPart");
		try {
			DocumentBuilder builder = DOMUtils.getDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document doc = builder.parse(is);
			ctx.setElement(doc.getDocumentElement());
			return createXQPartInternal(doc.getDocumentElement());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as String", e, ctx);
		}
	}


	/**
	 * A fresh, empty message is made for each conversion, so nothing carries over between calls.
	 */
	private XQMessage getEmptyXQMsg() {
		XQMessageFactoryImpl xqFactImpl = new XQMessageFactoryImpl();
		return xqFactImpl.createMessage();
	}

	private EsbmsgDocument getEsbmsgDocument(Element element) throws EsbMsgUtilsException {
		try {
			//Returns a new instance of the subclass.
			EsbmsgDocument esbDocument = EsbmsgDocument.Factory.newInstance();
			esbDocument = EsbmsgDocument.Factory.parse(element);
			return esbDocument;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("The Element cannot be parsed and cannot return an EsbmsgDocument", e);
		}
	}

	private boolean checkNameSpaceValidity(Element root) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Validate XQMessage Namespace");
		ctx.setObjectType("Namespace");
		ctx.setOperation("Implementation based on relevant message namespace");
		return populateNameSpaceCheckUri(root, ctx);
	}

	private boolean checkPartNSValidity(Element root) {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Validate XQPart Namespace");
		ctx.setObjectType("Namespace");
		ctx.setOperation("Implementation based on relevant part namespace");
		return populateNameSpaceCheckUri(root, ctx);
	}

	/**
	 * Returns true only on an exact match with URI. An element with no namespace returns null
	 * here, so it gives false and takes the old-format path.
	 */
	private boolean populateNameSpaceCheckUri(Element root, EsbMsgUtilsContext ctx) {
		boolean value=false;
		try{
			String namespace = root.getNamespaceURI();
			ctx.setNamespace(namespace);			
			if(URI.equals(namespace)){
				value=true;
			}
			return value;
		}catch(Exception e){
			throw new EsbMsgUtilsException("Not able to get NameSpace from Element", e, ctx);
		}
	}
	/*
	 * Returns true if the content-type is Text/*
	 *  else returns false
	 */
	private static boolean isTextContent(String contentType) {
		// Text means a primary type of "text": "text/xml; charset=UTF-8" gives true and
		// "application/xml" gives false. A null or malformed content type also gives false, so
		// that content is read as binary.
		try {
	        MimeType mimeType = new MimeType(contentType);
	        String type = mimeType.getPrimaryType();
	        return "text".equals(type);
		} catch (Exception e) {
			return false;
		}
    }

	/*
	 * Returns the charset of the content-type, else the platform default charset.
	 */
	private static Charset getCharset(String contentType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get charset from content-type");
		ctx.setObjectType("contentType");
		ctx.setOperation("Get charset from content type else use the platform default charset");

		try {
			// For example, "text/plain; charset=ISO-8859-1" yields ISO-8859-1. A missing charset
			// parameter falls back to the platform's file.encoding, while an unknown charset name
			// throws.
			MimeType mimeType = new MimeType(contentType);
			String charset = mimeType.getParameter("charset");
			if (charset != null) {
				return Charset.forName(charset);
			}
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get charset", e, ctx);
		}
		return Charset.forName(System.getProperty("file.encoding"));
	}

	/*
	 * Returns the Text String.
	 */
	private static String getTextContent(InputStream inputStream, String contentType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To get Text content from the file reference");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get Text content based on the charset received from content-type");
	
		try {
			InputStreamReader r = new InputStreamReader(inputStream, getCharset(contentType));
			BufferedReader br = new BufferedReader(r);
			StringBuffer buf = new StringBuffer();
			// Reads 4096 characters at a time until read returns -1, appending only the i
			// characters actually read. The stream is not closed here; getFileContents closes it.
			char cbuf[] = new char[4096];
			int i = 0;
			while ((i = br.read(cbuf, 0, cbuf.length)) != -1) {
				buf.append(cbuf, 0, i);
			}
			return buf.toString();
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get Text content from file reference", e, ctx);
		}
	}

	/*
	 * Returns the binary contents.
	 */
	private static byte[] getBinaryContent(InputStream inputStream) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To get Binary content from the file reference");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get Binary content based on the charset received from content-type");
	
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read = 0;
			byte buf[] = new byte[4096];
			// Copies in 4096-byte chunks until end of stream, writing only the bytes read in each
			// pass.
			while ((read = inputStream.read(buf)) != -1) {
				out.write(buf, 0, read);
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get Binary content from file reference", e, ctx);
		}
	}

	/*
	 * Sets xml headers values in XQMessage. 
	 */
	private XQMessage setHeaders(EsbmsgDocument.Esbmsg esb, XQMessage msg) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Set xml message headers in  XQMessage");
		ctx.setObjectType("HeaderType");
		ctx.setOperation("Set header name and value in XQMessage");
		HeaderType[] hdrs = esb.getHeaderArray();
		int hdrCount = hdrs.length;
		JMSHeaderAdapter adapterHdr;
		String hdrName = null;
		try {
			// Each header is handled on its own, so a bad value in one header does not stop the
			// rest from being set.
			for (int i = 0; i < hdrCount; i++) {
				Object jmsDestHeaderValue=null;
				hdrName = hdrs[i].getName();
				try {
					adapterHdr = (JMSHeaderAdapter)m_headerAdapterMap.get(hdrName);
					if (adapterHdr == null) {
						adapterHdr = defaultAdapter;
					}
					jmsDestHeaderValue = adapterHdr.getJMSValue(hdrs[i]);
					useMap(msg, hdrName, jmsDestHeaderValue);
				} catch (Exception e) {
					// When the adapter throws, jmsDestHeaderValue is still null, so useMap records
					// the header name with a null value in the unprocessed map.
					useMap(msg, hdrName, jmsDestHeaderValue);
				}
			}
			ctx.setXqmessage(msg);
			return msg;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to set message headers", e, ctx);
		}
	}

	/*
	 * Non settable message headers are put in a Map
	 */
	private void useMap(XQMessage msg, String hdrName, Object jmsDestHeaderValue) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Non settable XQMessage Headers is put in a Map");
		ctx.setObjectType("HeaderType");
		ctx.setHeaderName(hdrName);
		ctx.setHeaderValue(jmsDestHeaderValue);
		try {
			// A header is treated as settable only when it could be stored and read back
			// unchanged; every other header goes to the map.
			if (!setHeadersTest(msg, hdrName, jmsDestHeaderValue)) {
				putHdrsinMap(hdrName, jmsDestHeaderValue);
			}
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to put, nonsettable XQMessage Headers in a Map , ", e, ctx);
		}
	}

	/**
	 * Sets the value, then reads it back and compares it with equals. For example, Integer 4 set
	 * on JMSPriority and read back as 4 gives true. A null value, a rejected set that throws, or a
	 * value that reads back different all give false.
	 */
	private boolean setHeadersTest(XQMessage msg, String hdrName, Object jmsHdrVal) {
		boolean boolVal = false;
		if(jmsHdrVal != null) {
			try {
				msg.setHeaderValue(hdrName, jmsHdrVal);
				Object value = msg.getHeaderValue(hdrName);
				if(value != null) {
					boolVal = jmsHdrVal.equals(value);
				}
			} catch (Exception e) {
				return boolVal;
			}
		}
		return boolVal;
	}

	private void putHdrsinMap(String hdrName, Object jmsHdr) {
        m_unProcessedhdrs.put(hdrName, jmsHdr);
    }

    /**
     * Returns the live map rather than a copy, and the next message conversion clears it.
     */
    public Map getUnprocessedHdrs() {
        return m_unProcessedhdrs;
    }

	/*
	 * Sets the xml parts in XQMessage. 
	 */
	private XQMessage setParts(EsbmsgDocument.Esbmsg esbmsg, XQMessage msg) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To set (esbmsg)xml message parts in XQPart");
		ctx.setObjectType("PartType");
		ctx.setOperation("Set XQPart in XQMessage");
		PartType[] parts = esbmsg.getPartArray();
		int partCount = parts.length;
		try {
			// Parts are added in document order. Each part's attribute headers are set before it
			// is attached to the message.
			for (int i = 0; i < partCount; i++) {
				XQPart newPart = getNewMsgPart(msg, parts[i]);
				setPartHeaders(newPart, parts, i);
				msg.addPart(newPart);
			}
			ctx.setXqmessage(msg);
			return msg;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to set message parts", e, ctx);
		}
	}

	private XQPart getNewMsgPart(XQMessage msg, PartType partType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get file type message part");
		ctx.setObjectType("PartType");
		ctx.setOperation("Get file reference or part content as Text/Binary ");
		try {
			String contentId = partType.getContentId();
			String contentType = partType.getContentType();
			String fileRef = null;
			Object partContents = null;
			// FILE-Ref
			if (partType instanceof PartTypeFileRef) {
				fileRef = ((PartTypeFileRef)partType).getFileRef();
			}	
			// A file reference that is empty or only whitespace counts as absent, so the inline
			// content is used instead.
			if ((fileRef != null) && (!"".equals(fileRef.trim()))) {
				partContents = getFileContents(fileRef, contentType);
			}else { 
				Node node = partType.getDomNode();
				// Starts at the part element's first child. When a part holds only whitespace, the
				// loop stops on the last text node, and that whitespace becomes the content.
				Node childNode = node.getFirstChild();
				// Indenting before nested XML is skipped, so the XML itself decides the content.
				while (childNode instanceof Text && "".equals(childNode.getNodeValue().trim()) && null != childNode.getNextSibling()) childNode = childNode.getNextSibling();
				// A CDATA section is a subtype of Text, so its value is also taken as plain text
				// content.
				if (childNode instanceof Text) {
					partContents = childNode.getNodeValue();
				}else if(childNode instanceof Element) {
					// The part element itself, the child's parent, is passed for serialization
					// rather than the first element child.
					partContents = DOMUtils.serializeChildNodes((Element)childNode.getParentNode());
				}
			}
			// An empty part becomes "" for text content types and an empty byte array for all
			// others.
			if (partContents == null) {
				if (isTextContent(contentType)) {
					partContents = new String("");
				} else {
					partContents = new byte[0];
				}
			}
			XQPart newPart = msg.createPart(partContents, contentType);
			newPart.setContentId(contentId);
			return newPart;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get part content", e, ctx);
		}
	}


	/*
	 * Returns the file contents if fileRef present. 
	 */
	private Object getFileContents(String fileRef, String contentType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get file reference, part contents ");
		ctx.setObjectType("file-Ref");
		ctx.setOperation(" Get file contents as text or binary");

		Object partContents = null;
		InputStream inputStream = null;
		try {
			// The file reference must be a full URL such as file:/data/in.txt. A bare path throws
			// MalformedURLException, which is reported as EsbMsgUtilsException.
			URL url = new URL(fileRef);
			inputStream = url.openStream();
			if (isTextContent(contentType)) {
				partContents = getTextContent(inputStream,contentType);
			}else {
				partContents = getBinaryContent(inputStream);
			}
			return partContents;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get part, file content", e, ctx);
		} finally {
			try {
				// The stream is closed on every path, and any error raised while closing is
				// ignored.
				if (inputStream != null) inputStream.close();
			} catch (Throwable t) {
				//Do nothing.
			}
		}
	}

	private XQMessage populateXQMessage(EsbmsgDocument.Esbmsg esb, XQMessage msg) throws EsbMsgUtilsException {
		try{
			// Cleared first so that the map lists only the headers of this message.
			m_unProcessedhdrs.clear();
			// Headers are set before parts, and both steps work on the same message object.
			msg = setHeaders(esb, msg);
			msg = setParts(esb,msg);
			return msg;
		}catch(Exception e){
			throw new EsbMsgUtilsException("Not able to populate XQMessage with headers and parts",e);
		}
	}

}
