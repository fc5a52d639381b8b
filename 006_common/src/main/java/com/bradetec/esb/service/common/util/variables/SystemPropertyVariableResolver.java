package com.bradetec.esb.service.common.util.variables;

import com.bradetec.esb.service.common.util.CheckArg;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Resolver for system properties. This also supports a variable factory. */
public class SystemPropertyVariableResolver implements VariableResolver, VariableFactory {

    /** The scheme for resolving system property variables. */
    private static final String SCHEME = "system";
    
    /**
     * The category ends in ".system", next to the other resolvers' categories.
     */
    private static final Logger logger =
        LogManager.getLogger(VariableResolver.class.getName() + '.' + SCHEME);
    
    /** @return the scheme handled by this resolver. */
    public String getScheme() {
        return SCHEME;
    }
    
    /*
     * (non-Javadoc)
     * @see com.bradetec.esb.service.common.util.variables.VariableResolver#resolve(java.lang.String)
     */
    public String resolve(String variableStr) {
        CheckArg.notNull(variableStr, "variableStr");
        
        // The cast holds because getVariable always builds a SystemPropertyVariable.
        SystemPropertyVariable var = (SystemPropertyVariable)getVariable(variableStr);
        // Null when the system property is not set.
        return System.getProperty(var.getPropertyName());
    }
    
    /**
     * @see com.bradetec.esb.service.common.util.variables.VariableFactory#getVariable(java.lang.String)
     */
    public Variable getVariable(String variableStr) {
        return new SystemPropertyVariable(variableStr);
    }

    /**
     * Creates a new system property variable instance.
     * 
     * @param propertyName The string name of the property.
     * 
     * @return The new variable instance.
     */
    public Variable createVariable(String propertyName) {
        // A propertyName containing ':' makes the constructor reject the string. A null name
        // becomes the property "null" through string concatenation.
        String variableStr = SCHEME + ':' + propertyName; 
        return new SystemPropertyVariable(variableStr);
    }
    

    /**
     * Represents a variable whose value is the value of a JVM system property.
     */
    public static class SystemPropertyVariable implements Variable {
        
        private final String variableStr;
        private final String propertyName;

        /**
         * Creates a new SystemPropertyVariable from a variable string.
         * 
         * @param variableStr
         */
        SystemPropertyVariable(String variableStr) {
            StringTokenizer parts = new StringTokenizer(variableStr, ":");
            // Exactly two tokens are required, so property names cannot contain ':'. The tokenizer
            // skips empty tokens, so "system::x" is accepted as property "x", while "system:" is
            // rejected.
            if ((parts.countTokens() != 2) || !"system".equals(parts.nextToken())) {
                String msg = "Malformed message variable string: '" + variableStr + "'. ";
                msg += "Expected format is 'system:property'.";
                throw new IllegalArgumentException(msg);
            }
            this.propertyName = parts.nextToken();
            this.variableStr = variableStr;
        }
        
        /** @return the name of the system property. */
        public String getPropertyName() {
            return propertyName;
        }
        
        /**
         * @return the variable string for this variable. This is the string
         * passed to the {@link SystemPropertyVariableResolver#getVariable(String)} to
         * create this variable. 
         */
        public String toString() {
            return variableStr;
        }
    }
    
}
