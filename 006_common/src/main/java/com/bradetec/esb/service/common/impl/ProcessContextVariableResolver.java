package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.esb.service.common.util.variables.VariableFactory;
import com.bradetec.esb.service.common.util.variables.VariableResolver;
import com.bradetec.xq.XQProcessContext;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A resolver for process context variables.
 */
public class ProcessContextVariableResolver implements ContextAwareVariableResolver, VariableFactory {
    
    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(VariableResolver.class.getName() + '.' + "esbp");

    /**
     * The process context is held per instance. A clone made with super.clone shares it until
     * setProcessContext replaces it.
     */
    private XQProcessContext context;

    /**
     * Constructor.
     */
    public ProcessContextVariableResolver() {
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
        return "esbp";
    }

    /**
     * Constructor.
     *
     * @param context The Sonic process context.
     */
    public ProcessContextVariableResolver(XQProcessContext context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    public final void setContext(final SFCServiceContext context) {
        // Replaces any earlier process context with the one from the SFC service context.
        setProcessContext(context.getProcessContext());
    }

    /**
     * Sets the Sonic process context used to resolve process context variables.
     *
     * @param context The ESB process context the process context variables will be resolved against.
     */
    public final void setProcessContext(XQProcessContext context) {
        this.context = context;
    }

    /**
     * Resolves a process context variable string returns the value
     * of the specified variable.
     *
     * @param variableStr A process context variable string.
     * @return The value of the specified variable.
     */
    public String resolve(final String variableStr) {
        CheckArg.notNull(variableStr, "variableStr");
        // A missing context throws before parsing. Every later failure returns null instead.
        if (context == null) {
            throw new IllegalStateException("Cannot resolve variable '" + variableStr +
                "' - there is no current ESB Process context.");
        }

        // Any exception, including a malformed string or an unknown type, is turned into null.
        try {
            final ProcessContextVariable var = (ProcessContextVariable)getVariable(variableStr);
            
            if (var.type.equals(ProcessContextVariable.CONTEXT)) {
                return resolveContext(var.getSource());
            } else if (var.type.equals(ProcessContextVariable.PROPERTY)) {
                return resolveInflightProperty(var.getSource());
            } else {
                throw new IllegalStateException("Unsupported process context variable type: " + var.getType());
            }
        } catch(Exception excp) {
            return null;
        }
    }

    
    /**
     * Resolve a process context artifact.
     */
    private String resolveContext(final String artifactName) {
        return null;
    }

    /**
     * Resolve a process context in-flight property.
     */
    private String resolveInflightProperty(final String propName) {
        // A null property set and an absent key both give null. Properties.getProperty also
        // consults the set's defaults.
        final Properties props = context.getInflightProperties();
        return (props != null) ? props.getProperty(propName) : null;
    }
    
    /**
     * Returns the variable for the specified variable string.
     *
     * @param variableStr A process context variable string.
     * @return A variable representing the specified variable string.
     */
    public Variable getVariable(final String variableStr) {
        return new ProcessContextVariable(variableStr);
    }
    
    /**
     * Creates a process context variable from the specified parameters.
     *
     * @param property The name of the inflight property.
     * @return A variable for the specified property.
     */
    public Variable createInflightPropsVariable(final String property) {
        // For example, property "orderId" gives the variable string "esbp:props:orderId".
        return new ProcessContextVariable(ProcessContextVariable.PROPERTY, property);
    }

    /**
     * Creates a process context variable from the specified parameters.
     *
     * @param artifact The artifact URI.
     * @return A variable for the specified property.
     */
    public Variable createContextVariable(final String artifact) {
    	return new ProcessContextVariable(ProcessContextVariable.CONTEXT, artifact);
    }

    
    // -----------------------------------------------------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * A process context variable class.
     */
    public static class ProcessContextVariable implements Variable {

        /**
         * Type-safe enum for type of process context variable.
         */
        public static final class Type {
            /**
             * The private constructor limits instances to PROPERTY and CONTEXT, so identity
             * comparison is enough.
             */
            protected String name;
            private Type(String name) {this.name = name;}
            public String toString() {return name;}
        }

        /**
         * The static in-flight property variable type.
         */
        public static final Type PROPERTY = new Type("props");

        /**
         * The static context variable type.
         */
        public static final Type CONTEXT = new Type("context");

        /**
         * The variable scheme.
         */
        public static final String SCHEME = "esbp";

        private final Type   type;
        private final String variableStr;
        private final String source;

        /**
         * The constructor.
         *
         * @param variableStr The variable string.
         */
        ProcessContextVariable(final String variableStr) {
            // StringTokenizer drops empty tokens. A source containing ':' yields more than three
            // tokens and is rejected.
            final StringTokenizer parts = new StringTokenizer(variableStr, ":");
            // The scheme token is read only when the count is 3, because || short-circuits; the
            // reads below depend on that.
            if ((parts.countTokens() != 3) || !SCHEME.equals(parts.nextToken())) {
                throw new IllegalArgumentException("Malformed process context variable string: '" +
                    variableStr + "'. Expected format is 'esbp:type:source'.");
            }

            type        = typeFromString(parts.nextToken());
            source      = parts.nextToken();
            // The original string is kept as given, so toString returns it unchanged.
            this.variableStr = variableStr;
        }

        /**
         * The constructor.
         *
         * @param type   The variable type.
         * @param source The variable source.
         */
        ProcessContextVariable(final Type type, final String source) {
            CheckArg.notNull(type, "type");
            CheckArg.notEmpty(source, "source");

            this.type        = type;
            this.source      = source;
            // A source containing ':' builds a string that the parsing constructor would reject.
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
         * Only the exact, case-sensitive names "context" and "props" are accepted.
         */
        private Type typeFromString(final String str) {
            if (CONTEXT.name.equals(str)) {
                return CONTEXT;
            } else if (PROPERTY.name.equals(str)) {
                return PROPERTY;
            } else {
                throw new IllegalArgumentException("Unsupported esbmsg variable type: " + str);
            }
        }
    }



}
