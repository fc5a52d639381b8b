/*
 * Merges one XQMessage into another in place. Every header of the source is first written onto the
 * target. Then each source part is matched against the target by content ID and is either appended
 * or swapped in for the target part with that ID. Any error, including one from the header step,
 * is rethrown as an XQMessageException.
 */
package com.bradetec.esb.service.common.util.merge;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.util.Iterator;

public class MergeMessageImpl implements MergeMessageAPI {
	 private static final String URI = "http://www.bradetec.com/esbmsg/message";
	
	public void mergeXQMessage (XQMessage sourceMsg, XQMessage targetXQMsg) throws XQMessageException {
		try {
			setHeaders(sourceMsg, targetXQMsg);
			for (int i=0;i<sourceMsg.getPartCount();i++) {
				XQPart esbxqPart = sourceMsg.getPart(i);
				String esbprtContId = esbxqPart.getContentId();
				// A part whose content ID is absent from the target is appended. Otherwise the
				// target part with that ID is replaced by the source part.
				if(!targetXQMsg.doesPartExist(esbprtContId)) {
					targetXQMsg.addPart(esbxqPart);	
				} else {
					targetXQMsg.replacePart(esbxqPart, esbxqPart.getContentId());
				}
			}
		} catch (Exception xme) {
			throw new XQMessageException("Cannot  merge message", xme);
		}
	}
	private void setHeaders(XQMessage sourceMsg, XQMessage targetXQMsg) throws XQMessageException {
		try {
			Iterator it = sourceMsg.getHeaderNames() ;
			while (it.hasNext()) {
				String hdrName=(String)it.next();
				Object hdrValue=sourceMsg.getHeaderValue(hdrName);
				// A header that already exists on the target is overwritten by the source value.
				// Target headers the source lacks are kept.
				targetXQMsg.setHeaderValue(hdrName,hdrValue);
			}	
		} catch (Exception e1) {
			throw new XQMessageException("Cannot set headers on target XQMessage from source while merging", e1);
		}
	}
}
