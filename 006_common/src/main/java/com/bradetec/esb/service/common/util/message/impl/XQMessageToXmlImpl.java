/*
 * Turns XQMessages and XQParts into DOM documents in the esbmsg format using XMLBeans, and can
 * serialize those documents to strings. Both conversion paths build an XMLBeans document and
 * declare URI as the default namespace on its root. They fill the root through setPartType and
 * return the owner DOM document of the root node. A message becomes an esbmsg element holding one
 * part element per XQPart in order, its non-empty headers, and a type derived from the part count.
 * A lone part becomes a standalone part document. Failures surface as EsbMsgUtilsException.
 */
package com.bradetec.esb.service.common.util.message.impl;

import com.bradetec.esb.service.common.util.message.EsbMsgUtilsContext;
import com.bradetec.esb.service.common.util.message.EsbMsgUtilsException;
import com.bradetec.esb.service.common.util.message.XQMessageToXml;
import com.bradetec.esbmsg.message.EsbmsgDocument;
import com.bradetec.esbmsg.message.HeaderType;
import com.bradetec.esbmsg.message.MessageType;
import com.bradetec.esbmsg.message.PartDocument;
import com.bradetec.esbmsg.message.PartType;
import com.bradetec.xq.XQHeader;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.StringWriter;
import java.util.Iterator;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlString;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XQMessageToXmlImpl implements XQMessageToXml {
    private static final String URI = "http://www.bradetec.com/esbmsg/message";

   /**  
    * Converts the XQMessage into the Document.
    * 
    * @param msg - the XQMessage to convert
    * @return xml document - xml DOM document node populated from XQMessage
    * @throws EsbMsgUtilsException when any error occurs during conversion.
   */
    public Document getAsDocument(XQMessage msg) throws EsbMsgUtilsException {
        return getXQMessageToXmlConverter(msg);
    }
    
    /**
     * Converts the XQPart into the Document.
     * 
     * @param part - the XQPart to convert
     * @return xml document - xml DOM document node populated from XQPart
     * @throws EsbMsgUtilsException when any error occurs during conversion.
    */
    public Document getAsDocument(XQPart part) throws EsbMsgUtilsException {
        return getXQPartToXmlConverter(part);
    };
    
    public String getXQMessageString(XQMessage msg) throws EsbMsgUtilsException {
        EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To get String representation for the XQMessage");
        ctx.setXqmessage(msg);
        ctx.setOperation("Convert XQMessage to String Representation");

        try {
          Document document = getXQMessageToXmlConverter(msg);
          // Converter errors already arrive as EsbMsgUtilsException and are wrapped a second time
          // by the catch below.
          return (getString(document)).toString();
        } 
        catch (Exception ex) {
            throw new EsbMsgUtilsException("Not able to get String representation for the XQMessage xml Document", ex);
		}
    };
    
    public String getXQPartString(XQPart part) throws EsbMsgUtilsException {
        EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To get String representation for the XQPart");
        ctx.setXqpart(part);
        ctx.setOperation("Convert XQpart to String representation");

        try {
            Document document = getXQPartToXmlConverter(part);
            return (getString(document)).toString();
        } 
        catch (Exception ex) {
            throw new EsbMsgUtilsException("Not able to get String representation for the XQPart xml Document", ex, ctx);
        }
    };
    
    /**
     * Serializes only the document element into an in-memory writer. Callers take the text through
     * toString.
     */
    private StringWriter getString(Document doc) {
        StringWriter sw = new StringWriter();
        DOMUtils.serializeNodeToWriter(doc.getDocumentElement(), sw);
        sw.flush();
        return sw;
    }

    private Document getXQPartToXmlConverter(XQPart part) throws EsbMsgUtilsException {
        EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To convert XQPart to Xml");
        ctx.setXqpart(part);
        ctx.setOperation("Convert XQPart to Document");
        try {
           PartDocument partDoc = PartDocument.Factory.newInstance();
           PartType esbmsgPart = partDoc.addNewPart();
           XmlCursor xmlcurPart = esbmsgPart.newCursor();
           // Stepping past the element's start token puts the cursor where that element's
           // declarations go. The empty prefix then binds URI as the default namespace of the part
           // element.
           xmlcurPart.toNextToken();
           xmlcurPart.insertNamespace("",URI);
           xmlcurPart.dispose();
           
           setPartType(esbmsgPart,part);
           
	       Node partNode = esbmsgPart.getDomNode();
           // Returning the owner document of the XMLBeans DOM node gives the caller a whole
           // document with the part element as its root.
           return partNode.getOwnerDocument();
        }
        catch(Exception ex) {
            throw new EsbMsgUtilsException("Cannot create Document from XQPart",ex,ctx);
        }
    }

    private Document getXQMessageToXmlConverter(XQMessage msg) throws EsbMsgUtilsException {
          EsbMsgUtilsContext ctx = new EsbMsgUtilsContext("To convert XQMessage to Xml");
          ctx.setXqmessage(msg);
          ctx.setOperation("Convert XQMessage to Document");
          try {
              EsbmsgDocument esbDoc = EsbmsgDocument.Factory.newInstance();
              EsbmsgDocument.Esbmsg esbmsg = esbDoc.addNewEsbmsg();
              XmlCursor xmlcurMsg = esbmsg.newCursor();
              // Same namespace step as for a lone part, applied to the esbmsg root element.
              xmlcurMsg.toNextToken();
              xmlcurMsg.insertNamespace("",URI);
              xmlcurMsg.dispose();
 
              for (int i=0;i<msg.getPartCount();i++) {
                // addNewPart already appends the element, and setPartArray then writes it to index
                // i. The two agree because parts are added in order starting from zero.
                PartType esbmsgPart = esbmsg.addNewPart();           
                XQPart part = msg.getPart(i);
                setPartType(esbmsgPart,part);
                esbmsg.setPartArray(i,esbmsgPart);
              } // for end
              int j=0;
              Iterator iter= msg.getHeaderNames();
              while (iter.hasNext()) {
                String hdrName= (String)iter.next();
                Object hdrObj=msg.getHeaderValue(hdrName);
                // A null header value and one whose text is empty are both skipped, so such
                // headers do not appear in the output.
                String value = hdrObj == null ? null : hdrObj.toString();
                if (value != null && value.length() !=0) {
                    HeaderType hdr = esbmsg.addNewHeader();
                    hdr.setName(hdrName);
                    hdr.setValue(value.toString());
                    // j counts only the headers actually written, so array indexes stay
                    // contiguous. For example, with headers A="x", B="" and C="y", A goes to index
                    // 0 and C to index 1.
                    esbmsg.setHeaderArray(j,hdr); 
                    j++;
                }
             }
            // With exactly one part the type follows that part's content type: "text/xml" gives
            // XML_MESSAGE, another "text/" value TEXT_MESSAGE, anything else MESSAGE. Zero or
            // several parts give MULTIPART_MESSAGE.
            MessageType.Enum esbMsgType;
            if(msg.getPartCount() == 1) {
             // String.valueOf turns a null content type into "null". That matches neither test, so
             // the message type becomes MESSAGE.
             String esbType = String.valueOf(msg.getPart(0).getContentType());
             if(esbType.equals("text/xml")) {
                 esbMsgType = MessageType.XML_MESSAGE;
             } else if(esbType.startsWith("text/")){
                 esbMsgType = MessageType.TEXT_MESSAGE;
             } else {
                 esbMsgType = MessageType.MESSAGE;
             }
            } else {
                esbMsgType = MessageType.MULTIPART_MESSAGE;
            }
            esbmsg.setType(esbMsgType);
			
            Node esbNode = esbmsg.getDomNode();
            return esbNode.getOwnerDocument();	  
          } catch (Exception ex) {
              throw new EsbMsgUtilsException(" Cannot create Document from XQMessage ", ex, ctx);
          }      
    }    
    /**
     * Copies one XQPart into a part element. The text of its content becomes the element's text,
     * and its content ID and content type are set through the part's setters. Each remaining part
     * header becomes an attribute in the URI namespace. The part's content and header must be
     * non-null; otherwise the NullPointerException reaches the caller's catch.
     */
    private void setPartType(PartType esbmsgPart, XQPart part) {
              
	  XmlCursor textCursor = esbmsgPart.newCursor();
	  textCursor.setTextValue(part.getContent().toString());	
	  textCursor.dispose();
	  
	  // Each value passes through an XmlString and back out as a string before it is set on the
	  // part.
	  XmlString esbmsgContID = XmlString.Factory.newValue(part.getContentId()) ;
	  esbmsgPart.setContentId(esbmsgContID.getStringValue());
	  
	  XmlString esbmsgContType = XmlString.Factory.newValue(part.getContentType()) ;
	  esbmsgPart.setContentType(esbmsgContType.getStringValue());
			
	  XQHeader xqhdr = part.getHeader();
	  Iterator it = xqhdr.getKeys();
	  
	  XmlCursor xmlcursor = esbmsgPart.newCursor();
           
	  // With the cursor just after the start token, each attribute inserted below lands on the
	  // part element itself.
	  xmlcursor.toNextToken();
	  
	  while(it.hasNext()) {
	     String headerName = it.next().toString();
             String headerVal = xqhdr.getValue(headerName);
		// skipping the ContentId & ContentType since  its already  set on the part
		if (headerName != null && headerVal != null ) {
                    // Headers whose name or value is null never reach this test and are dropped
                    // silently.
                    if(!headerName.equals("Content-ID") && !headerName.equals("Content-Type")) {
		        // The header name becomes the attribute's local name in the URI namespace. For
		        // example, a header Priority=high gives an attribute Priority with value high.
		        xmlcursor.insertAttributeWithValue(headerName,URI,headerVal);
                    }
		}
	  } // while end;
	
	  xmlcursor.dispose();
    }
  
}
