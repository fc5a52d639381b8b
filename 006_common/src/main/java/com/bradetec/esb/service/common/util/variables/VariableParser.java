package com.bradetec.esb.service.common.util.variables;

/** A utility class for parsing and resolving variables. */
public interface VariableParser {

    /** @return <code>true</code> if the specified string contains any variables. */
    boolean containsVariables(String str);
    
    /** @return <code>true</code> if the specified string is a variable. */
    boolean isVariable(String str);
    
    /** @return the specified string with all variables replaced by their resolved values */
    String replaceAllVariables(String str);
    
    /**
     * Yields literal and variable tokens in source order; variable tokens keep their delimiters.
     */
    VariableIterator getVariableIterator(String str);

    /**
     * Resolves the specified variable into its value.
     * 
     * @param token The variable token to resolve.
     * 
     * @return the value of the resolved variable
     */
    String resolveVariable(String token);

    /**
     * Returns a runtime representation of the variable or <code>null</code> if
     * there is no runtime representation for the variable.
     * 
     * @param token The variable token to convert.
     * 
     * @return the object representing the variable.
     * 
     * @throws IllegalArgumentException if the specified string is not a valid variable
     */
    VariableFactory.Variable getVariable(String token);
    
    /**
     * Must be set before resolveVariable or getVariable is used.
     */
    void setVariableResolverFactory(VariableResolverFactory resolverFactory);
    
    /**
     * Null until setVariableResolverFactory is called.
     */
    VariableResolverFactory getVariableResolverFactory();
}
