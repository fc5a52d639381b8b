package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.esb.service.common.util.variables.VariableFactory;
import com.bradetec.esb.service.common.util.variables.VariableResolver;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A resolver for ESB message parts and header variables.
 */
public class MessageVariableResolver implements ContextAwareVariableResolver, VariableFactory {

    /**
     * The variable scheme.
     */
    public static final String SCHEME = "esbmsg";

    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(VariableResolver.class.getName() + '.' + SCHEME);

    /**
     * The message is held per instance. A clone made with super.clone shares it until setMessage
     * replaces it.
     */
    private XQMessage message;

    /**
     * Constructor.
     */
    public MessageVariableResolver() {
    }

    /**
     * Object override
     * @return obj
     */
    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException excp) {
            throw new IllegalStateException(excp.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getScheme() {
        return SCHEME;
    }

    /**
     * Constructor.
     *
     * @param message The ESB message to resolve.
     */
    public MessageVariableResolver(XQMessage message) {
        this.message = message;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void setContext(final SFCServiceContext context) {
        // The message is taken from the current envelope and replaces any earlier one.
        setMessage(context.getMessageEnvelope().getMessage());
    }

    /**
     * Sets the ESB message used to resolve message variables.
     *
     * @param message The ESB message the message variables will be resolved against.
     */
    public final void setMessage(XQMessage message) {
        this.message = message;
    }

    /**
     * Resolves a message variable string returns the value
     * of the specified variable.
     *
     * @param variableStr A message variable string.
     * @return The value of the specified variable.
     */
    public String resolve(final String variableStr) {
        CheckArg.notNull(variableStr, "variableStr");
        // A missing message throws before the variable string is parsed.
        if (message == null) {
            throw new IllegalStateException("Cannot resolve variable '" + variableStr +
                "' - there is no current ESB message.");
        }

        // Only XQMessageException becomes null. A malformed string (IllegalArgumentException) or a
        // non-numeric index (NumberFormatException) reaches the caller.
        try {
            final MessageVariable var = (MessageVariable)getVariable(variableStr);
            
            if (var.type.equals(MessageVariable.HEADER)) {
                return resolveHeader(var.getSource());
            } else if (var.type.equals(MessageVariable.PART_BY_NAME)) {
                // The "part" type looks parts up by content ID, not by position.
                return resolvePartByContentID(var.getSource());
            } else if (var.type.equals(MessageVariable.PART_BY_INDEX)) {
                return resolvePartByIndex(var.getSource());
            } else {
                throw new IllegalStateException("Unsupported message variable type: " + var.getType());
            }
        } catch(XQMessageException excp) {
            return null;
        }
    }
    
    private String resolveHeader(final String headerName) throws XQMessageException {
        final Object value = message.getHeaderValue(headerName);
        // A header value of any class is returned through toString; an absent header gives null.
        return (value != null) ? value.toString() : null;
    }
    
    private String resolvePartByContentID(final String contentID) throws XQMessageException {
        final XQPart part = message.getPart(contentID);
        return partToString(part);
    }

    private String resolvePartByIndex(final String key) throws XQMessageException {
        // Integer.parseInt accepts a sign, so "-1" parses and is handed to getPart as is.
        // Non-numeric text throws NumberFormatException, which nothing here catches.
        final int index = Integer.parseInt(key);
        final XQPart part = message.getPart(index);
        return partToString(part);
    }

    /**
     * A missing part and a part with null content both give null, so callers cannot tell the two
     * apart.
     */
    private String partToString(final XQPart part) {
        if (part == null) {
            return null;
            
        }
        final Object content = part.getContent();
        return (content != null) ? content.toString() : null;
    }
    
    /**
     * Returns the variable for the specified variable string.
     *
     * @param variableStr A message variable string.
     * @return A variable representing the specified variable string.
     */
    public Variable getVariable(final String variableStr) {
        return new MessageVariable(variableStr);
    }
    
    /**
     * Creates a message variable from the specified parameters.
     *
     * @param header The name of the header.
     * @return A variable for the specified header name.
     */
    public Variable createHeaderVariable(final String header) {
        return new MessageVariable(MessageVariable.HEADER, header);
    }
    
    /**
     * Creates a message part variable from the specified parameters.
     *
     * @param contentID The ID of the part used to lookup the part.
     * @return A variable for the specified part.
     */
    public Variable createPartVariable(final String contentID) {
        return new MessageVariable(MessageVariable.PART_BY_NAME, contentID);
    }

    /**
     * Creates a message part variable from the specified parameters.
     *
     * @param index The index of the part.
     * @return A variable for the specified part.
     */
    public Variable createPartByIndexVariable(final int index) {
        // For example, index 2 gives "esbmsg:part_idx:2". A '-' is not a delimiter, so negative
        // indices also parse back.
        return new MessageVariable(MessageVariable.PART_BY_INDEX, Integer.toString(index));
    }
    
    
    // -----------------------------------------------------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * A message variable class.
     */
    public static class MessageVariable implements Variable {

        /**
         * Type-safe enum for type of message variable.
         */
        public static final class Type {
            protected String name;
            private Type(String name) {this.name = name;}
            public String toString() {return name;}
        }

        /**
         * The static header variable type.
         */
        public static final Type HEADER = new Type("header");

        /**
         * The static part variable type.
         */
        public static final Type PART_BY_NAME = new Type("part");

        /**
         * The static part by index variable type.
         */
        public static final Type PART_BY_INDEX = new Type("part_idx");

        /**
         * The variable scheme.
         */
        public static final String SCHEME = MessageVariableResolver.SCHEME;

        private final Type   type;
        private final String variableStr;
        private final String source;

        /**
         * The constructor.
         *
         * @param variableStr The variable string.
         */
        MessageVariable(final String variableStr) {
            // Tokens are split on ':' with empty tokens dropped. A header name or content ID
            // containing ':' cannot be expressed as a variable string.
            final StringTokenizer parts = new StringTokenizer(variableStr, ":");
            if ((parts.countTokens() != 3) || !SCHEME.equals(parts.nextToken())) {
                throw new IllegalArgumentException("Malformed message variable string: '" + variableStr +
                    "'. Expected format is 'esbmsg:type:source'.");
            }

            type        = typeFromString(parts.nextToken());
            source      = parts.nextToken();
            this.variableStr = variableStr;
        }

        /**
         * The constructor.
         *
         * @param type   The variable type.
         * @param source The variable source.
         */
        MessageVariable(final Type type, final String source) {
            CheckArg.notNull(type, "type");
            CheckArg.notEmpty(source, "source");

            this.type        = type;
            this.source      = source;
            this.variableStr = SCHEME + ':' + type.name + ':' + source;
        }
        
        public Type getType() {
            return type;
        }

        public String getSource() {
            return source;
        }

        /**
         * Returns the variable string representing this variable.
         *
         * @return The variable string representing this variable.
         */
        public String toString() {
            return variableStr;
        }

        /**
         * Matching is exact and case-sensitive. "part" and "part_idx" are distinct whole-token
         * matches.
         */
        private Type typeFromString(final String str) {
            if (HEADER.name.equals(str)) {
                return HEADER;
            } else if (PART_BY_NAME.name.equals(str)) {
                return PART_BY_NAME;
            } else if (PART_BY_INDEX.name.equals(str)) {
                return PART_BY_INDEX;
            } else {
                throw new IllegalArgumentException("Unsupported esbmsg variable type: " + str);
            }
        }
    }
}
