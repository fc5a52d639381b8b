package com.bradetec.esb.service.common.util.merge;

import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;

/**
 * Nothing is returned; callers read the merge result from targetMsg, which is changed in place.
 */
public interface MergeMessageAPI {
	/**
	 * Merges the source XQMessage to the target XQMessage
	 * Assumes the target XQMessage as the base into which the source XQMessage is
	 * merged.  The result of merge will be stored in the targetMsg
	 *
	 * @param sourceMsg the source <code>XQMessage</code>.
	 * @param targetMsg a reference to the target <code>XQMessage</code>
	 * @throws XQMessageException if any error occured while merging the message.
	 */
    public void mergeXQMessage (XQMessage sourceMsg, XQMessage targetMsg ) throws XQMessageException;
}
