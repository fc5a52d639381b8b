package com.bradetec.esb.service.common.util.message;

/**
 * Unchecked, so throws clauses naming it are not enforced on callers.
 */
public class EsbMsgUtilsException extends RuntimeException {
    /**
     * serial id 
     */
    private static final long serialVersionUID = -3517979588339437L;
    
    private EsbMsgUtilsContext context;

    /**
     * @param e - the encapsulated exception
     * @param context - the context for the exception
     */
    public EsbMsgUtilsException(Exception e, EsbMsgUtilsContext context) {
        super(e);
        this.context = context;
    }

    /**
     * @param message - the description of the exception
     * @param e - the encapsulated exception
     * @param context - the context for the exception
     */
    public EsbMsgUtilsException(String message, Exception e, EsbMsgUtilsContext context) {
        super (message, e);
        this.context = context;
    }

    /**
     * @param message - the description of the exception
     * @param e - the encapsulated exception
     */
    public EsbMsgUtilsException(String message, Exception e) {
        // This constructor leaves the context null, so getContext() returns null afterwards.
        super (message, e);
    }

    /**
     * @param message - the description of the exception
     * @param context - the context for the exception
     */
    public EsbMsgUtilsException(String message, EsbMsgUtilsContext context) {
        super(message);
        this.context = context;
    }
    
    /**
     * @param context - the context for the exception
     */
    public EsbMsgUtilsException(EsbMsgUtilsContext context) {
        // context must not be null; its description becomes the exception message.
        super(context.getDescr());
        this.context = context;
    }
   
    /**
     * @param e - the encapsulated exception
     */
    public EsbMsgUtilsException(Exception e) {
        super(e);
        // An empty-description context is created so getContext() is not null here.
        this.context = new EsbMsgUtilsContext("");
    }
    
    /**
     * @param message - the description of the exception
     */
    public EsbMsgUtilsException(String message) {
        super(message);
        // The message serves both as exception text and as the context description.
        this.context = new EsbMsgUtilsContext(message);
    }
    
    public EsbMsgUtilsContext getContext() {
        return context;
    }
}
