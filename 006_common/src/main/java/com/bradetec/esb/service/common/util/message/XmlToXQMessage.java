package com.bradetec.esb.service.common.util.message;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Builds XQMessage and XQPart objects from XML in the ESB envelope format. Each input form has its
 * own overload, so a null argument needs a cast to select one.
 */
public interface XmlToXQMessage {
        /**
	 *
	 * Creates XQMessage from given ESBEnvelope format of the xml represented as InputStream.
	 * 
	 *  @param  sm the inputstream of a ESB Envelope format of xml
	 *  @return an XQMessage object
	 *  @throws EsbMsgUtilsException when any error occurs during the creation of XQMessage.
	 */
	public XQMessage createXQMessage(InputStream sm) throws EsbMsgUtilsException;
	
        /**
         *
         * Creates XQMessage from given ESBEnvelope format of the xml document represented as Element.
         * 
         *  @param  sm the Element of a ESB Envelope format of xml
         *  @return an XQMessage object
         *  @throws EsbMsgUtilsException when any error occurs during the creation of XQMessage.
         */
        public XQMessage createXQMessage(Element  sm) throws EsbMsgUtilsException;
        	
    /**
	 *
	 * Creates XQMessage from given ESBEnvelope format of the xml document represented as InputSource.
	 * 
	 *  @param  sm the InputSource of a ESB Envelope format of xml
	 *  @return an XQMessage object
	 *  @throws EsbMsgUtilsException when any error occurs during the creation of XQMessage.
	 */
	public XQMessage createXQMessage(InputSource  sm) throws EsbMsgUtilsException;
        

	/**
	 * Creates XQMessage from given ESBEnvelope format of a xml document represented as a String.
	 * 
	 *  @param  input the xml to use to create the XQMessage
	 *  @return an XQMessage
	 *  @throws EsbMsgUtilsException - when any error occurs during the creation of XQMessage.
	 */
	public XQMessage createXQMessage(String input) throws EsbMsgUtilsException;
        
	/**
	 * Creates XQPart from given ESBEnvelope format of a xml document represented as an Element.
	 * 
	 *  @param  input the xml document to create the XQMessagePart
	 *  @return an XQPart
	 *  @throws EsbMsgUtilsException - when any error occurs during the creation of XQPart.
	 */
	public XQPart createXQMessagePart(Element input) throws EsbMsgUtilsException;
        
    	/**
   	 * Creates XQPart from given ESBEnvelope format of a xml document represented as an InputSource.
	 * 
	 *  @param  input the xml document to create the XQMessagePart
	 *  @return an XQPart
	 *  @throws EsbMsgUtilsException - when any error occurs during the creation of XQPart.
	 */
	public XQPart createXQMessagePart(InputSource input) throws EsbMsgUtilsException;

    	/**
   	 * Creates XQPart from given ESBEnvelope format of a xml document represented as a String.
	 * 
	 *  @param  input the xml document to create the XQMessagePart
	 *  @return an XQPart
	 *  @throws EsbMsgUtilsException - when any error occurs during the creation of XQPart.
	 */
	public XQPart createXQMessagePart(String input) throws EsbMsgUtilsException;

    	/**
   	 * Creates XQPart from given ESBEnvelope format of a xml document represented as an InputStream.
	 * 
	 *  @param  input the xml document to create the XQMessagePart
	 *  @return an XQPart
	 *  @throws EsbMsgUtilsException - when any error occurs during the creation of XQPart.
	 */
	public XQPart createXQMessagePart(InputStream input) throws EsbMsgUtilsException;
    
    public boolean isESBMessage(Element esbe)  ;

        /**
         * Returns a raw Map; key and value types are not fixed here, so callers cast the entries.
         */
        public Map getUnprocessedHdrs() ;
}
