/*
 * Checked exception for failures while converting between raw source or sink objects and
 * XQMessages; mapAndDispatch wraps it in XQDispatchException.
 */
package com.bradetec.esb.service.common.ramps;

/**
 * MappingException when transforming between RawMessages and XQMessages.
 * 
 */
public class MappingException extends Exception {

    private static final long serialVersionUID = -5594985686459219504L;

    public MappingException(String _reason) {
        super(_reason);
    }

    public MappingException(Throwable _cause) {
        super(_cause);
    }

    public MappingException(String _reason, Throwable _cause) {
        super(_reason, _cause);
    }
}
