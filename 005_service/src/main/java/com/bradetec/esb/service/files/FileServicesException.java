package com.bradetec.esb.service.files;

/**
* Implemented specifically to return service specific errors
* relating to the other components
*
*
*/
    public class FileServicesException extends RuntimeException {

    /**
     * RuntimeException is Serializable. A fixed id stops the serial form from changing with every
     * edit, as a computed id would.
     */
    private static final long serialVersionUID = 1L;

/**
      * Constructs a new runtime exception with <code>null</code> as its
      * detail message.  The cause is not initialized, and may subsequently be
      * initialized by a call to {@link #initCause}.
      */
    public FileServicesException() {
        super();
    }

    /**
      * Constructs a new runtime exception with the specified detail message.
      * The cause is not initialized, and may subsequently be initialized by a
      * call to {@link #initCause}.
      *
      * @param   message   the detail message. The detail message is saved for
      *          later retrieval by the {@link #getMessage()} method.
      */
     public FileServicesException(String message) {
         super(message);
     }

     /**
      * Constructs a new runtime exception with the specified cause and a
      * detail message of <tt>(cause==null ? null : cause.toString())</tt>
      * (which typically contains the class and detail message of <tt>cause</tt>).
      * This constructor is useful for runtime exceptions that are little more
      * than wrappers for other throwables.
      *
      * @param  cause the cause (which is saved for later retrieval by the
      *         {@link #getCause()} method).  (A <tt>null</tt> value is
      *         permitted, and indicates that the cause is nonexistent or
      *         unknown.)
      */
     public FileServicesException(Throwable cause) {
         // Suits wrapping a checked exception so it can leave methods that have no throws clause.
         super(cause);
     }

     /**
      * Constructs a new runtime exception with the specified detail message and
      * cause.  <p>Note that the detail message associated with
      * <code>cause</code> is <i>not</i> automatically incorporated in
      * this runtime exception's detail message.
      *
      * @param  message the detail message (which is saved for later retrieval
      *         by the {@link #getMessage()} method).
      * @param  cause the cause (which is saved for later retrieval by the
      *         {@link #getCause()} method).  (A <tt>null</tt> value is
      *         permitted, and indicates that the cause is nonexistent or
      *         unknown.)
      */
     public FileServicesException(String message, Throwable cause) {
         super(message, cause);
     }

}
