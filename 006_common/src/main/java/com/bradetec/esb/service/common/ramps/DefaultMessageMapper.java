package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.xq.XQMessage;

/**
 * Simple default implementation for IMessageMapper that maps the raw objects as is and does not do
 * any actual mapping.
 */
public class DefaultMessageMapper implements IMessageMapper {

    /**
     * Out of the box this will create a number of message similar to the number of raw objects.
     * The out of the box implementation is no-op for raw messages.
     */
    public XQMessage[] mapForOnramp(Object[] _sources, IConnectionContext _connection,
            SFCInitializationContext _context, XQMessage _retainedMessage, int _maxNumberOfMessages)
            throws MappingException, InvalidConnectionException {

        // Null sources are treated as zero sources, giving an empty result.
        int length = (null != _sources) ? _sources.length : 0;

        // A limit of 0 or less, such as -1 for unlimited, means no cap. For example, 3 sources
        // with a limit of 1 throws.
        if ((_maxNumberOfMessages > 0) && (length > _maxNumberOfMessages)) {
            throw new MappingException("Given number of source objects (" + length
                    + ") is greater than maximum number allowed (" + _maxNumberOfMessages + ").");
        }

        XQMessage[] result = new XQMessage[length];

        for (int i = 0; i < length; ++i) {
            if (null == _retainedMessage) {
                // One new message per source. The source object's content is not copied into it.
                result[i] = _context.getMessageFactory().createMessage();
            } else {
                // Every slot holds the same retained instance, not separate copies.
                result[i] = _retainedMessage;
            }
        }

        return result;
    }

    /**
     * Out of the box this is no-op and simply returns the message.
     */
    public Object[] mapForOfframp(XQMessage _message, IConnectionContext _connection,
            SFCInitializationContext _mappingContext) throws MappingException,
            InvalidConnectionException {

        // Simplest mapping mapped to itself and producing only one message/object.
        return new Object[] { _message };
    }

    public void cleanup(IConnectionContext _connectionContext, Object[] _objects) {
        // Nothing to clean up
    }
}
