package com.bradetec.esb.service.common.util.variables;

/**
 * Factory for locating a VariableResolver for the scheme of a variable.
 * <p>
 * A resolver can either be associated directly with a scheme (e.g. within the
 * context of an application) or can be associated with a factory (e.g. per XML
 * document, where there are multiple sub messages in a message, with ids
 * associated with nodes in the document).
 */
public interface VariableResolverFactory {
    
    /**
     * Receives the whole variable without delimiters, e.g. "system:user.home". Returns null when
     * nothing handles its scheme.
     */
    VariableResolver getResolver(String variable);

}
