package com.bradetec.esb.service.common.util.variables;

/**
 * Interface for classes that can convert a string representation of a variable
 * into a runtime representation of the variable.
 */
public interface VariableFactory {

    /**
     * A marker with no methods; each factory defines its own concrete type.
     */
    public interface Variable {
        // This interface represents a runtime representation of a variable.
    }

    /**
     * Receives the variable without its ${ } delimiters.
     */
    public Variable getVariable(String variableStr);
    
}
