package com.bradetec.esb.service.common.util.message;

import com.bradetec.esb.service.common.util.message.impl.XQMessageToXmlImpl;
import com.bradetec.esb.service.common.util.message.impl.XmlToXQMessageImpl;

import javax.jms.Session;

/**
 * Each getter builds a new converter; nothing is cached between calls.
 */
public class EsbMsgUtilsFactory {
	public EsbMsgUtilsFactory() {	}

	/**
	 * Returns an instance of the XmlToXQMessage
	 * 
	 * @return the created <code>XmlToXQMessage</code> instance
	 */
	public XmlToXQMessage getXMLToXQMessage() {
		return new XmlToXQMessageImpl();
	}
    
    	/**
	 * Returns an instance of the XmlToXQMessage
	 * 
	 * @return the created <code>XmlToXQMessage</code> instance
	 */
    public XmlToXQMessage getXMLToXQMessage (Session sess) {
        // The session goes to the converter; the no-argument getter builds one without a session.
        return new XmlToXQMessageImpl(  sess) ;
    }

	/**
	 * Returns an instance of the XQMessageToXml 
	 * 
	 * @return the created <code>XQMessageToXml</code> instance
	 */
	public XQMessageToXml getXQMessageToXml() {
		return new XQMessageToXmlImpl();
	}
}
