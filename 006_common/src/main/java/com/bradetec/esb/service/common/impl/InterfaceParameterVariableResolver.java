package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.process.mapping.InvocationContext;
import com.bradetec.esb.process.mapping.ParameterValue;
import com.bradetec.esb.process.mapping.ParameterValueMap;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.esb.service.common.util.variables.VariableFactory;
import com.bradetec.esb.service.common.util.variables.VariableResolver;
import com.bradetec.xq.XQInvocationContext;
import com.bradetec.xq.XQServiceContext;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Interface Parameter variable resolver implementation.
 */
public class InterfaceParameterVariableResolver implements ContextAwareVariableResolver, VariableFactory {


    /**
     * Logger.
     */
    private static final Logger logger = LogManager.getLogger(VariableResolver.class.getName() + '.' + "esbdl");



    /**
     * Each instance keeps its own service context. A clone made with super.clone shares this
     * reference until setContext or setInterfaceParameter replaces it.
     */
    private XQServiceContext context;

    /**
     * Constructor.
     */
    public InterfaceParameterVariableResolver() {
    }

    /**
     * Object override
     * @return obj
     */
    public Object clone() {
        // CloneNotSupportedException is rethrown unchecked, so callers of clone need no checked
        // handler.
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
        return "esbdl";
    }

    /**
     * Constructor.
     *
     * @param context The xq service context.
     */
    public InterfaceParameterVariableResolver(XQServiceContext context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    public final void setContext(final SFCServiceContext context) {
        // Only the XQServiceContext is kept from the SFC context, and it replaces any earlier one.
        setInterfaceParameter(context.getXQServiceContext());
    }

    /**
     * Sets the XQServiceContext used to resolve interface parameter variables.
     *
     * @param context The ESB service context the interface parameter variables will be resolved against.
     */
    public final void setInterfaceParameter(final XQServiceContext context) {
        this.context = context;
    }

    /**
     * Resolves an interface parameter variable string returns the value
     * of the specified variable.
     *
     * @param variableStr An interface parameter variable string.
     * @return The value of the specified variable.
     */
    public String resolve(final String variableStr) {
        CheckArg.notNull(variableStr, "variableStr");
        // A missing context is checked before parsing, so it throws instead of returning null as
        // the failures below do.
        if (context == null) {
            throw new IllegalStateException("Cannot resolve variable '" + variableStr +
                "' - there is no current ESB Service context.");
        }

        // Any exception from here on is turned into null. That covers malformed strings, unknown
        // types, fault variables and non-String parameter values.
        try {
            final InterfaceParameterVariable var = (InterfaceParameterVariable)getVariable(variableStr);

            // Type does not override equals and its constructor is private, so this comparison is
            // by identity against the three constants.
            if (var.type.equals(InterfaceParameterVariable.INPUT)) {
                return resolveInterfaceParameter(var.getSource(), InterfaceParameterVariable.INPUT);
            } else if (var.type.equals(InterfaceParameterVariable.OUTPUT)) {
                return resolveInterfaceParameter(var.getSource(), InterfaceParameterVariable.OUTPUT);
            } else if (var.type.equals(InterfaceParameterVariable.FAULT)) {
                throw new IllegalStateException("Unsupported process context variable type: " + var.getType());
            } else {
                throw new IllegalStateException("Unsupported process context variable type: " + var.getType());
            }
        } catch(Exception excp) {

            return null;
        }
    }


    /**
     * Resolve an interface parameter
     */
    private String resolveInterfaceParameter(String paramName, InterfaceParameterVariable.Type type) {
        String paramValue = null;

        // Only an InvocationContext carries parameter maps. For any other invocation context, or
        // none, the result is null.
        XQInvocationContext invCtx = context.getInvocationContext();
        if (invCtx !=null && invCtx instanceof InvocationContext) {
            ParameterValueMap pvl = null;
            if (type.equals(InterfaceParameterVariable.INPUT)) {
                pvl = ((InvocationContext)invCtx).getInputParameterValues();
            } else if (type.equals(InterfaceParameterVariable.OUTPUT)) {
                pvl = ((InvocationContext)invCtx).getOutputParameterValues();
            }

            if (pvl != null) {
                ParameterValue paramValObj = pvl.getParameterValue(paramName);
                if (paramValObj != null) {
                    // The cast assumes String values. A value of another class throws
                    // ClassCastException, which resolve turns into null.
                    paramValue = (String)paramValObj.getValue();
                }
            }
        }
        return paramValue;
    }


    /**
     * Returns the variable for the specified variable string.
     *
     * @param variableStr An interface parameter variable string.
     * @return A variable representing the specified variable string.
     */
    public Variable getVariable(final String variableStr) {
        // A malformed string throws IllegalArgumentException here; resolve catches it.
        return new InterfaceParameterVariable(variableStr);
    }

    /**
     * Creates an input interface parameter variable from the specified parameters.
     *
     * @param property The name of the input parameter.
     * @return A variable for the specified parameter.
     */
    public Variable createInputParameterVariable(final String property) {
        // For example, property "orderId" gives the variable string "esbdl:input:orderId".
        return new InterfaceParameterVariable(InterfaceParameterVariable.INPUT, property);
    }

    /**
     * Creates an output interface parameter variable from the specified parameters.
     *
     * @param property The name of the output parameter.
     * @return A variable for the specified parameter.
     */
    public Variable createOutputParameterVariable(final String property) {
        return new InterfaceParameterVariable(InterfaceParameterVariable.OUTPUT, property);
    }

    /**
     * Creates a fault interface parameter variable from the specified parameters.
     *
     * @param property The name of the fault parameter.
     * @return A variable for the specified parameter.
     */
    public Variable createFaultParameterVariable(final String property) {
        return new InterfaceParameterVariable(InterfaceParameterVariable.FAULT, property);
    }


    // -----------------------------------------------------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * An interface parameter variable class.
     */
    public static class InterfaceParameterVariable implements Variable {

        /**
         * Type-safe enum for type of interface parameter variable.
         */
        public static final class Type {
            /**
             * The private constructor limits instances to the INPUT, OUTPUT and FAULT constants,
             * which the identity comparisons rely on.
             */
            protected String name;
            private Type(String name) {this.name = name;}
            public String toString() {return name;}
        }

        /**
         * The static input interface parameter variable type.
         */
        public static final Type INPUT = new Type("input");

        /**
         * The static output interface parameter variable type.
         */
        public static final Type OUTPUT = new Type("output");

        /**
         * The static fault interface parameter variable type.
         */
        public static final Type FAULT = new Type("fault");

        /**
         * The variable scheme.
         */
        public static final String SCHEME = "esbdl";

        private final Type   type;
        private final String variableStr;
        private final String source;

        /**
         * The constructor.
         *
         * @param variableStr The variable string.
         */
        InterfaceParameterVariable(final String variableStr) {
            // StringTokenizer drops empty tokens, so "esbdl::input:x" still yields three tokens. A
            // source containing ':' yields four tokens and is rejected.
            final StringTokenizer parts = new StringTokenizer(variableStr, ":");
            // The scheme token is read only when the count is exactly 3, because ||
            // short-circuits; the type and source reads below depend on that position.
            if ((parts.countTokens() != 3) || !SCHEME.equals(parts.nextToken())) {
                throw new IllegalArgumentException("Malformed process context variable string: '" +
                    variableStr + "'. Expected format is 'esbp:type:source'.");
            }

            // For example, "esbdl:output:total" gives type OUTPUT and source "total".
            type        = typeFromString(parts.nextToken());
            source      = parts.nextToken();
            // The original string is kept as given, so toString returns it unchanged rather than a
            // rebuilt form.
            this.variableStr = variableStr;
        }

        /**
         * The constructor.
         *
         * @param type   The variable type.
         * @param source The variable source.
         */
        InterfaceParameterVariable(final Type type, final String source) {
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
         * Matching is exact and case-sensitive: "Input" is rejected.
         */
        private Type typeFromString(final String str) {
            if (INPUT.name.equals(str)) {
                return INPUT;
            } else if (OUTPUT.name.equals(str)) {
                return OUTPUT;
            } else if (FAULT.name.equals(str)) {
                return FAULT;
            } else {
                throw new IllegalArgumentException("Unsupported esbmsg variable type: " + str);
            }
        }
    }

}
