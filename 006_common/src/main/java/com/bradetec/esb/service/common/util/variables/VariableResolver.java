package com.bradetec.esb.service.common.util.variables;

/**
 * Interface for resolving a message variable (e.g. ${scheme:value}) 
 * into a value. The scheme component of the variable is used to identify
 * the encoding of the rest of the variable and the process for resolving
 * the variable.
 */
public interface VariableResolver {

    /**
     * Resolves the variable identified by the scheme and string into
     * a value. 
     * 
     * @return the value of the resolved variable or <code>null</code>
     * if the variable cannot be resolved (i.e. the variable exists in
     * in a specific context, such as a message).
     */
    public String resolve(String variableStr);
}
