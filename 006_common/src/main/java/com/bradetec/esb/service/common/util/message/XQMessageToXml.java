package com.bradetec.esb.service.common.util.message;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQPart;

import org.w3c.dom.Document;

/**
 * Turns an XQMessage or XQPart into a DOM document or its XML string. Errors come as the unchecked
 * EsbMsgUtilsException, so callers are not forced to catch them.
 */
public interface XQMessageToXml {
    /**
     * Converts the XQMessage into the Document.
     * 
     * @param source - the XQMessage to convert
     * @return xml document - xml DOM document node populated from XQMessage
     * @throws EsbMsgUtilsException when any error occurs during conversion.
     */
    public Document getAsDocument(XQMessage source) throws EsbMsgUtilsException;

    /**
     * Converts the XQPart into the Document.
     * 
     * @param source - the XQPart to convert
     * @return xml document - xml DOM document node populated from XQPart
     * @throws EsbMsgUtilsException when any error occurs during conversion.
     */
    public Document getAsDocument(XQPart source) throws EsbMsgUtilsException;

    /**
     * Retrieves the String Representation of given XQMessage.
     * 
     * @param source - the XQMessage to get as String. 
     * @return xml string - String representation of the XQMessage input
     * @throws EsbMsgUtilsException - when any error occurs during reading of inputs.
     */
    public String getXQMessageString(XQMessage source) throws EsbMsgUtilsException;

    /**
     * Retrieves the String Representation of given XQPart.
     * 
     * @param source - the XQPart to get as String. 
     * @return xml string - String representation of the XQPart input
     * @throws EsbMsgUtilsException - when any error occurs during reading of inputs.
     */
    public String getXQPartString(XQPart source) throws EsbMsgUtilsException;
}
