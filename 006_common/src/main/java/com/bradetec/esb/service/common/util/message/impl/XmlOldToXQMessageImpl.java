package com.bradetec.esb.service.common.util.message.impl;

import com.bradetec.esb.service.common.util.message.EsbMsgUtilsContext;
import com.bradetec.esb.service.common.util.message.EsbMsgUtilsException;
import com.bradetec.esb.service.common.util.message.XmlToXQMessage;
import com.bradetec.tools.esbmsg.namespace.BodyType;
import com.bradetec.tools.esbmsg.namespace.EsbmsgDocument;
import com.bradetec.tools.esbmsg.namespace.HeaderType;
import com.bradetec.tools.esbmsg.namespace.PartType;
import com.bradetec.tools.esbmsg.namespace.PropertyType;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.envelope.XQMessageFactoryImpl;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.activation.MimeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
* This class has methods to convert xml messages to XQMessage. 
*/
public class XmlOldToXQMessageImpl implements XmlToXQMessage {

	/* For "Content-Type" use the text/* convention to decide whether the
	   part is a text part or binary part. For text parts use the charset
	   mentioned in the content type else default to the 'file.encoding'
	   system property */
	
	/* This map is used to check if any adapter related to a particular
	 * JMS header is present in the XML document. If the adapter
	 * exists, populate it 
	 */
	private Map m_headerAdapterMap = new java.util.HashMap();
	private Map m_unProcessedheaders = new HashMap(); 
	
	private final static String URI="http://bradetec.com/tools/esbmsg/namespace";

	//Constructor
	public XmlOldToXQMessageImpl() {
		sethdrMap();
	}

	/**
	 * Initialize the header adapter map with JMS header adapters.
	 * 
	 * The actual adapter objects are grouped based on the type of
	 * value the header should have. But that need not be so.
	 * 
	 * Invoked from constructor of this class.
	 */
	private void sethdrMap(){
		
		//Add JMS header adapter for getting the JMSPriority
		m_headerAdapterMap.put("JMSPriority", new IntAdapter());

		//Add JMS header adapter for getting the JMSDeliveryMode

		m_headerAdapterMap.put("JMSDeliveryMode", new IntAdapter());
		
		//Add JMS header adapter for getting the JMSExpiration

		m_headerAdapterMap.put("JMSExpiration", new LongAdapter());

		//Add JMS header adapter for getting the JMSRedelivered

		m_headerAdapterMap.put("JMSRedelivered", new BooleanAdapter());
					
		m_headerAdapterMap.put("JMSTimestamp",new LongAdapter());
		
	}

    static class NullAdapter implements JMSHeaderAdapter {
        public Object getJMSValue(HeaderType headerType) {
            return headerType.getValue();
        }
    }

    static class LongAdapter implements JMSHeaderAdapter{
		public Object getJMSValue(HeaderType headerType){
			return new Long(Long.parseLong(headerType.getValue()));
		}
    }
    
    static class IntAdapter implements JMSHeaderAdapter{
    	public Object getJMSValue(HeaderType headerType) {
   		    return new Integer(Integer.parseInt(headerType.getValue()));
    	}
    }
 
    static class BooleanAdapter implements JMSHeaderAdapter{		
	    public Object getJMSValue(HeaderType headerType){			
	        return new Boolean(Boolean.parseBoolean(headerType.getValue()));		
	    }
    }

	/**
	 * Used to extract the JMS header value, as in the specified
	 * HeaderType from the XML document for the JMS header.
	 */
	static interface JMSHeaderAdapter {
		Object getJMSValue(HeaderType headerType) throws Exception;
	}		
	
	/**
	 * Default adapter is used only when no specific adapter is 
	 * found in the adapter map for a given header.
	 */
	protected JMSHeaderAdapter defaultAdapter = new NullAdapter();
	
    public boolean isESBMessage(Element documentElement){
        boolean result = false;
    	try {
    		EsbmsgDocument esbDoc = getEsbmsgDocument(documentElement);
    		result = esbDoc.validate();
    		
    	} catch(EsbMsgUtilsException e) {
    		return false;
    	}
        return result;
    }
		
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessage(org.w3c.dom.Element)
	 */
	public XQMessage createXQMessage(Element documentElement) throws EsbMsgUtilsException {
		
		return createXQMessageInternal(documentElement);
	}
	
	private XQMessage createXQMessageInternal(Element documentElement) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml as Element to XQMessage");
		ctx.setObjectType("Element");
		ctx.setOperation("Get XQMessage from - esbmsg as Element");
		ctx.setElement(documentElement);
		try{
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(documentElement);
			EsbmsgDocument.Esbmsg esb = esbDoc.getEsbmsg();
			XQMessage xqMsg = getEmptyXQMsg();
			return populateXQMessage(esb, xqMsg);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as Element", e, ctx);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessage(java.io.InputStream)
	 */
	public XQMessage createXQMessage(InputStream inputStream) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml as InputStream to XQMessage");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get XQMessage from - esbmsg as InputStream");
		try{
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(inputStream);
			Element element = getElement(esbDoc);
			return createXQMessageInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as InputStream", e, ctx);
		}
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessage(org.xml.sax.InputSource)
	 */
	public XQMessage createXQMessage(InputSource inputSource) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml as InputSource to XQMessage");
		ctx.setObjectType("InputSource");
		ctx.setOperation("Get XQMessage from - esbmsg as InputSource");
		try{
			// The DOM parse reads whichever of byte stream, character stream or system id is set.
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(DOMUtils.getDocumentBuilder().parse(inputSource));
			Element element = getElement(esbDoc);
			return createXQMessageInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as InputSource", e, ctx);
		}
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessage(java.lang.String)
	 */
	public XQMessage createXQMessage(String xmlString) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xml as String to XQMessage");
		ctx.setObjectType("String");
		ctx.setOperation("Get XQMessage from - esbmsg as as String");
		try{

			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(xmlString);
			Element element = getElement(esbDoc);			
			return createXQMessageInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQMessage from esbmsg(xml) as String", e, ctx);
		}
	}
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessagePart(org.w3c.dom.Element)
	 */
	public XQPart createXQMessagePart(Element documentElement) throws EsbMsgUtilsException { 

		return createXQPartInternal(documentElement);
	}
	
	private XQPart createXQPartInternal(Element documentElement) throws EsbMsgUtilsException { 
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xmlpart as Element to XQPart");
		ctx.setObjectType("Element");
		ctx.setOperation("Get XQPart from - esbmsg as Element");
		ctx.setElement(documentElement);
		Element esbElement = documentElement;
		try{

			if ("part".equals(documentElement.getLocalName())) {
				esbElement = getEsbmsgElem(documentElement);
			}
			
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(esbElement);
			EsbmsgDocument.Esbmsg esb = esbDoc.getEsbmsg();
			XQMessage xqMsg = getEmptyXQMsg();
			return populateXQPart(esb, xqMsg);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as Element", e, ctx);
		}
	}

	private Element getEsbmsgElem(Element documentElement) {
		Element esbMsgElem = documentElement.getOwnerDocument().createElementNS(URI, "esbmsg");	        
	    esbMsgElem.appendChild(documentElement);
		return esbMsgElem;
	}

	private XQPart populateXQPart(EsbmsgDocument.Esbmsg esb, XQMessage xqMsg){
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Populate XQPart ");
		try{
			PartType[] part = esb.getPartArray();
			XQPart xqPart = getNewMsgPart(xqMsg, part[0]);
			ctx.setXqpart(xqPart);
			if(xqPart == null){
				return null;
			}
			return xqPart;
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from Element", e, ctx);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessagePart(java.io.InputStream)
	 */
	public XQPart createXQMessagePart(InputStream inputStream) throws EsbMsgUtilsException  { 

		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xmlpart to XQPart");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get XQPart from - esbmsg as InputStream");
		try{
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(inputStream);
			Element element = getElement(esbDoc);
			return createXQPartInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as InputStream", e, ctx);
		}
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessagePart(org.xml.sax.InputSource)
	 */
	public XQPart createXQMessagePart(InputSource inputSource) throws EsbMsgUtilsException { 

		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xmlpart to XQPart");
		ctx.setObjectType("InputSource");
		ctx.setOperation("Get XQPart from - esbmsg as InputSource");
		try{
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(DOMUtils.getDocumentBuilder().parse(inputSource));
			Element element = getElement(esbDoc);			
			return createXQPartInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as InputSource", e, ctx);
		}
	}

	/* (non-Javadoc)
	 * @see com.bradetec.esb.service.common.util.message.XmlToXQMessage#createXQMessagePart(java.lang.String)
	 */
	public XQPart createXQMessagePart(String xmlString)  throws EsbMsgUtilsException { 

		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Convert xmlpart to XQPart");
		ctx.setObjectType("String");
		ctx.setOperation("Get XQPart from - esbmsg as String");
		try{
			EsbmsgDocument esbDoc = EsbmsgDocument.Factory.parse(xmlString);
			Element element = getElement(esbDoc);			
			return createXQPartInternal(element);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to create XQPart from esbmsg(xml) as String", e, ctx);
		}
	}
	
	/**
	 * Creates an empty XQMessage using the factory available.
	 * @return an empty XQMessage
	 */
	private XQMessage getEmptyXQMsg() {
		XQMessageFactoryImpl xqFactImpl = new XQMessageFactoryImpl();
		return xqFactImpl.createMessage();
	}
    
    private Element getElement(EsbmsgDocument esbDoc)  throws EsbMsgUtilsException {
        try{
            EsbmsgDocument.Esbmsg esb = esbDoc.getEsbmsg();
            Node node = esb.getDomNode();
            Document doc =node.getOwnerDocument();
            return doc.getDocumentElement();
        } catch (Exception e) {
            throw new EsbMsgUtilsException("Not able to get Element from EsbmsgDocument", e);
        }
    }    
	/**
	 * Get the esbmsg document represented by Element formatted as per ESB Message schema
	 * @param element The Element that represents ESBMessage document
	 * @return EsbmsgDocument the ESB message document
	 * @throws EsbMsgUtilsException exception is EsbmsgDocument cannot be instantiated
	 */
	private EsbmsgDocument getEsbmsgDocument(Element element) throws EsbMsgUtilsException {
		try{
		EsbmsgDocument esbDocument = EsbmsgDocument.Factory.newInstance();
		esbDocument = EsbmsgDocument.Factory.parse(element);
		return esbDocument;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("The Element cannot be parsed and cannot return an EsbmsgDocument", e);
		}
	}
	
	/**
	 * Decide whether it is a text part or not based on the contentType
	 * @param contentType The content-type of the part being evaluated
	 * @return <tt>true</tt> if it is a text part, <tt>false</tt> otherwise.
	 */
	private static boolean isTextContent(String contentType) {		
		try {
			MimeType mimeType = new MimeType(contentType);
			String type = mimeType.getPrimaryType();
			return "text".equals(type);
		} catch (Exception e) {
			return false;			
		}
	}
	
	/** 
	 * Get the charset used in the content type
	 * @param contentType the content-type
	 * @return <tt>Charset</tt> the Charset extracted from the content-type else
	 * the default ('file.encoding') System property
	 * @throws EsbMsgUtilsException exception is thrown if Charset retrieval fails
	 */
	private static Charset getCharset(String contentType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get charset from content-type");
		ctx.setObjectType("contentType");
		ctx.setOperation("Get charset from content type else the platform default");
		try {
			MimeType mimeType = new MimeType(contentType);
			String charset = mimeType.getParameter("charset");
			if (charset != null)
				return Charset.forName(charset);
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get charset", e, ctx);
		}
		return Charset.forName(System.getProperty("file.encoding"));
	}
	
	/**
	 * Get the contents of the text part from the InputStream
	 * @param inputStream The InputStream corresponding to source from where the part content
	 * is to be read
	 * @param contentType The content-type of the part in the message
	 * @return <tt>String</tt> the Text part contents as String
	 * @throws EsbMsgUtilsException exception is thrown if contents retrieval fails
	 */
	private static String getTextContent (InputStream inputStream, String contentType) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get Text content from the file reference");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get Text content based on the charset received from content-type");
		try {
			InputStreamReader r = new InputStreamReader(inputStream, getCharset(contentType));
			BufferedReader br = new BufferedReader(r);
			StringBuffer buf = new StringBuffer();
			char[] cbuf = new char[4096];
			int i = 0;
			while( (i = br.read(cbuf,0,cbuf.length)) != -1)
				buf.append(cbuf,0,i);
			return (buf.toString());
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get Text content", e, ctx);
		}
	}
	
	/**
	 * Get binary contents from the InputStream representing the source
	 * @param inputStream
	 * @return <tt>byte[]</tt> Binary contents
	 * @throws EsbMsgUtilsException exception is thrown if contents retrieval fails
	 */
	private static byte[] getBinaryContent(InputStream inputStream) throws EsbMsgUtilsException {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get Binary content from the file reference");
		ctx.setObjectType("InputStream");
		ctx.setOperation("Get Binary content based on the charset received from content-type");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
		    int read = 0;
		    byte[] buf = new byte[4096];
		    while( (read = inputStream.read(buf)) != -1) {
		        out.write(buf, 0, read);
		    }
		    return out.toByteArray();			
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get Binary content", e, ctx);
		}
	}

	/**
	 * This method extracts the headers from the esbmsg(xml) document and sets them 
	 * in XQMessage
	 * @param esb The ESB Message document
	 * @param msg The XQMessage in which headers are set
	 * @return XQMessage the object that contains headers
	 * @throws EsbMsgUtilsException exception is thrown if Headers cannot be set
	 */
	private XQMessage setHeaders(EsbmsgDocument.Esbmsg esb, XQMessage msg) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Set xml message headers in  XQMessage");
		ctx.setObjectType("HeaderType");
		ctx.setOperation("Set header name and value in XQMessage");
		HeaderType[] headerTypes = esb.getHeaderArray();
		int hdrCount = headerTypes.length;
		String hdrName = null; 
		try{
		for(int i=0;i<hdrCount;i++) {
			Object  jmsDestHeaderValue = null;
			hdrName = headerTypes[i].getName();

			try{					
				JMSHeaderAdapter adapter = (JMSHeaderAdapter) m_headerAdapterMap.get(hdrName);		
				if (adapter==null) {
					adapter = defaultAdapter;
				}		

				// Get the JMS header, as a destination header, if possible, from the
				// typography, and set this in the XQMessage caller specified. 				
			
				jmsDestHeaderValue = adapter.getJMSValue(headerTypes[i]);
				useMap(msg, hdrName, jmsDestHeaderValue);
			} catch(Exception e){
				// A value its adapter cannot convert is reported with the value as written
				putHdrsinMap(hdrName, headerTypes[i].getValue());
			}
		}
		ctx.setXqmessage(msg);
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to set message headers", e, ctx);
			}
		
		return setProperties(esb, msg);
	}

	/**
	 * This method sets the Application defined headers and the Non settable JMS Headers in Map
	 * @param msg The XQMessage in which headers are set
	 * @param hdrName The name of the header
	 * @param jmsDestHeaderValue The value of the header
	 * @throws EsbMsgUtilsException exception is thrown if, Non settable XQMessage Headers are not put in a map
	 */
	private void useMap(XQMessage msg, String hdrName, Object jmsDestHeaderValue) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Non settable XQMessage Headers is put in a map");
		ctx.setObjectType("HeaderType");
		ctx.setHeaderName(hdrName);	
		ctx.setHeaderValue(jmsDestHeaderValue);
		try {
			if(!setHeadersTest(msg, hdrName, jmsDestHeaderValue)){
				putHdrsinMap(hdrName, jmsDestHeaderValue);
			}
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to put, nonsettable XQMessage Headers in map ,", e, ctx);
		}
	}

	/**
	 * This method sets the header in the XQMessage, gets the header from XQMessage and compares them
	 * @param msg The XQMessage in which headers are set
	 * @param hdrName The name of the header
	 * @param jmsHdrVal The value of the header
	 * @return <tt>boolean</tt> true if both headers match
	 */
	private boolean setHeadersTest(XQMessage msg, String hdrName, Object jmsHdrVal){
		boolean  boolVal = false;
		if(jmsHdrVal != null){
			try{
				msg.setHeaderValue(hdrName, jmsHdrVal);
				Object value = msg.getHeaderValue(hdrName);
				if(value != null){
					boolVal = jmsHdrVal.equals(value);
				}
			}catch (Exception e) {				
				return boolVal;
			}	
		}
		return boolVal;
	}

	/**
	 * This method populates the Application defined headers and the Non settable JMS Headers in map named "m_unprocessedheaders" 
	 * @param hdrName The name of the header
	 * @param jmsHdr the Value of the header
	 */
	private void putHdrsinMap(String hdrName, Object jmsHdr){
		/**
		 * Putting the key (hdrName) and the value(jmsHdr) in map
		 */
		m_unProcessedheaders.put(hdrName,jmsHdr);
	}
	
	/**
	 * This method returns the Map containing Application defined headers and 
	 * the Non settable JMS Headers  
	 * @return The Map containing Application defined headers and the Non settable JMS Headers
	 */
	
	public  Map getUnprocessedHdrs(){
		return m_unProcessedheaders;
	}
	
	/**
	 * This method sets the properties to the XQMessage
	 * @param esb The ESB Message document
	 * @param msg The XQMessage in which properties are set
	 * @return XQMessage The XQMessage with properties
	 * @throws EsbMsgUtilsException
	 */
	private XQMessage setProperties(EsbmsgDocument.Esbmsg esb, XQMessage msg) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Set (esbmsg)xml message properties in XQPart");
		ctx.setObjectType("PropertyType");
		ctx.setOperation("Set property name and value in XQMessage");	
		try{
			PropertyType[] propertyTypes = esb.getPropertyArray();
			int propertyCount = propertyTypes.length;
			String propName = null;
			String propValue = null;
			for(int i = 0; i < propertyCount; i++){
				propName = propertyTypes[i].getName();	
				propValue = propertyTypes[i].getValue();
				useMap(msg, propName, propValue);
			}
			ctx.setXqmessage(msg);
		} catch(Exception e){
			throw new EsbMsgUtilsException("Not able to set properties on message", e, ctx);
		}
		/* 
		 * Returns the XQMessage with properties
		 */
		return msg;
	}
	

	/**
	 * This method extracts the parts in the esbmsg (xml) and sets them
	 * as XQPart objects in XQMessage
	 * @param msg The XQMessage in which parts are set
	 * @param esbmsg The ESB Message document 
	 * @return XQMessage The XQMessage in which parts are set
	 */
	private XQMessage setParts(EsbmsgDocument.Esbmsg esbmsg, XQMessage msg) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Set (esbmsg)xml message parts in XQPart");
		ctx.setObjectType("PartType");
		ctx.setOperation("Set XQPart in XQMessage");				
		PartType[] parts =  esbmsg.getPartArray();
		int partCount = parts.length;
		try{
			for(int i = 0; i < partCount; i++){
				XQPart newPart = getNewMsgPart(msg, parts[i]); 
				msg.addPart(newPart);	
			}
			ctx.setXqmessage(msg);
		}catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to set  parts on message", e, ctx);
		}
		return setBody(esbmsg, msg);
	}
	
	/**
	 * This method retrieves the body part in the esbmsg (xml) and sets it
	 * as an XQPart objects in XQMessage 
	 * @param esbmsg The ESB message
	 * @param msg The XQMessage in with body is set
	 * @return XQMessage The XQMessage in which the body is set
	 * @throws EsbMsgUtilsException exception, thrown if unable to set the body part of XQMessage
	 */
	private XQMessage setBody(EsbmsgDocument.Esbmsg esbmsg, XQMessage msg) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Set (esbmsg)xml message body part in XQPart");
		ctx.setObjectType("BodyType");
		ctx.setOperation("Set Body XQPart in XQMessage");
		try{
		BodyType body = esbmsg.getBody();
		if(body != null){	
			XQPart newPart = getNewMsgPart(msg, body); 
			msg.addPart(newPart);
		}
		ctx.setXqmessage(msg);
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to set body part on message", e, ctx);
		}
		return msg;
	}
	
	/**
	 * This method returns the Body part 
	 * @param msg
	 * @param bodyType
	 * @return XQPart The Body part of ESB Message
	 * @throws EsbMsgUtilsException exception, thrown if unable to get part content
	 */
		
	private XQPart getNewMsgPart(XQMessage msg, BodyType bodyType) throws EsbMsgUtilsException  {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get file type - message body part");
		ctx.setObjectType("BodyType");
		ctx.setOperation("Get file reference contents ");
		
		try {
			String contentId = bodyType.getContentId();
			String contentType = bodyType.getContentType();
			String fileRef = bodyType.getFileRef();		
			boolean useFileRef = bodyType.getUseFileRef();		
			Object partContents = null;	// the content of the message part
			
			if( fileRef == null || "".equals(fileRef.trim()) ) {
				Node node = bodyType.getDomNode();
				Node childNode = node.getFirstChild();
				// Indenting before nested XML is skipped, so the XML itself decides the content.
				while (childNode instanceof Text && "".equals(childNode.getNodeValue().trim()) && null != childNode.getNextSibling()) childNode = childNode.getNextSibling();
				if(childNode instanceof Text) {
					partContents =  childNode.getNodeValue();
				} else if(childNode instanceof Element) {
					// to serialize the original contents of the part in the Esbmsg document
                    partContents = DOMUtils.serializeChildNodes((Element) childNode.getParentNode());
				}
			} else {	
				if(useFileRef) {
					partContents = getFileContents(fileRef, contentType);
				}
			}
			
			if(partContents == null) {
				// use the empty string if no content was found for a text part
				if (isTextContent(contentType)) {
					partContents = new String(""); 
				} else {
					// Create an empty byte array if a binary part
					partContents = new byte[0];
				}
			} 
			XQPart newPart = msg.createPart(partContents, contentType);
			newPart.setContentId(contentId);
			
			return newPart;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to get part content ", e, ctx);
		}
	}
		

	/**
	 * This method returns the XQPart 
	 * @param msg
	 * @param partType
	 * @return XQPart The part value
	 * @throws EsbMsgUtilsException
	 */
	private XQPart getNewMsgPart(XQMessage msg, PartType partType) throws EsbMsgUtilsException  {
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get file type - message part");
		ctx.setObjectType("PartType");
		ctx.setOperation("Get file reference contents");
		
		try {
			String contentId = partType.getContentId();
			String contentType = partType.getContentType();
			String fileRef = partType.getFileRef();		
			boolean useFileRef = partType.getUseFileRef();		
			Object partContents = null;	// the content of the message part
			
			if( fileRef == null || "".equals(fileRef.trim()) ) {
				Node node = partType.getDomNode();
				Node childNode = node.getFirstChild();
				// Indenting before nested XML is skipped, so the XML itself decides the content.
				while (childNode instanceof Text && "".equals(childNode.getNodeValue().trim()) && null != childNode.getNextSibling()) childNode = childNode.getNextSibling();
				if(childNode instanceof Text) {
					partContents =  childNode.getNodeValue();
				} else if(childNode instanceof Element) {
					// to serialize the original contents of the part in the Esbmsg document
                    partContents = DOMUtils.serializeChildNodes((Element) childNode.getParentNode());
				}
			} else {	
				if(useFileRef) {
					partContents = getFileContents(fileRef, contentType);
				}
			}
			
			if(partContents == null) {
				// use the empty string if no content was found for a text part
				if (isTextContent(contentType)) {
					partContents = new String(""); 
				} else {
					// Create an empty byte array if a binary part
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
	
	/**
	 * Figures out whether the file ref points to a text or binary part based on the <tt>isTextContent</tt> method
	 * and gets the contents as a String or byte[] appropriately
	 * @param fileRef
	 * @param contentType
	 * @return <tt>Object</tt> the contents of the part
	 * @throws EsbMsgUtilsException
	 */
	private Object getFileContents(String fileRef, String contentType) throws EsbMsgUtilsException{
		EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("Get file contents ");
		ctx.setObjectType("file-Ref");
		ctx.setOperation("Get file contents as text or binary");
		InputStream inputStream = null;
		try {
			URL url = new URL(fileRef);
			try {
				inputStream = url.openStream();
			} catch (Exception e) {
				// try using the ClassLoader
				url = getClass().getClassLoader().getResource(url.getPath());
				if (url != null)
					inputStream = url.openStream();
				else
					throw e;
			}
			
			if (isTextContent(contentType)) {
				return getTextContent(inputStream, contentType);
			} else {
				return getBinaryContent(inputStream);
			}
		} catch (Exception fnfe) {
			throw new EsbMsgUtilsException("Not able to get part file content", fnfe, ctx);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Throwable t) {
				// ignore
			}
		}
	}

	/**
	 * This is the main method that accomplishes the task of converting 
	 * the esbmsg DOM to XQMessage
	 * @param esb The ESB Message document 
	 * @param msg The XQMessage to be populated
	 * @throws EsbMsgUtilsException exception, thrown if unable to populate XQMessage
	 */
	private XQMessage populateXQMessage(EsbmsgDocument.Esbmsg esb, XQMessage msg) throws EsbMsgUtilsException{ 
		try{
			m_unProcessedheaders.clear();
			
			//  Set the headers retained, after attempting typography
			msg = setHeaders(esb, msg);
	        
			// Add the parts associated with the message
			msg = setParts(esb, msg);

			return msg;
		} catch (Exception e) {
			throw new EsbMsgUtilsException("Not able to populate XQMessage", e);
		}
	}
	
}
