package com.bradetec.esb.service.common.util.message;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

public final class EsbMsgTypeUtil {
    
   
    /**
     * Determines whether or not an XQMessage is a Fault message
     * 
     * @param msg the XQMessage
     * @return <code>true</code> if it is a Fault message, <code>false</code> otherwise
     * @throws XQMessageException
     */
    public static boolean isFault(XQMessage msg) throws XQMessageException {
        // Only the first part is checked for the fault content ID, so a fault part at a later
        // index is not detected this way.
        if ((msg.getPartCount() > 0) &&
            (msg.getPart(0).getContentId() != null) &&
                (msg.getPart(0).getContentId().equals("SonicESB.Fault")))  {
            return true;
        }
        // A message with no parts can still count as a fault through this header.
        if (msg.containsHeader("SonicESB.Fault.Name")) {
            return true;
        }
        return false;
    }

}
