package com.bradetec.esb.service.common.ramps;

/**
 * Exception classification when the connection context is(no longer) valid for further consumption
 * from or production to data source/sink.
 */
public final class InvalidConnectionException extends Exception {

    /**
     * Fixed serial version id, so serialized instances stay readable while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public InvalidConnectionException(String _msg) {
        super(_msg);
    }

    public InvalidConnectionException(String _msg, Throwable _cause) {
        super(_msg, _cause);
    }

    public InvalidConnectionException(Throwable _cause) {
        super(_cause);
    }
}
