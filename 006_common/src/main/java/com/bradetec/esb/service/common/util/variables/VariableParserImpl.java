package com.bradetec.esb.service.common.util.variables;

import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.CheckArg;

import java.util.NoSuchElementException;
import java.util.regex.Matcher;

/** A utility class for parsing and resolving variables. */
public class VariableParserImpl implements VariableParser {
    
    /**
     * Must be set before resolveVariable or getVariable is called.
     */
    private VariableResolverFactory resolverFactory;
    
    public VariableParserImpl() {
    }
    
    /**
     * Replaces all variables in the specified string with their calculated value and
     * returns the new string.
     * <p>
     * Throws <code>IllegalArgumentException</code> if a problem occurs while resolving
     * variables.
     * 
     * @param str The string that may contain variables.
     * 
     * @return a new string based on <code>str</code> where any variable tokens contained
     * within <code>str</code> have been replaced with the results of resolving the
     * variable, or <code>null</code> if the result has no content.
     */
    public String replaceAllVariables(String str) {
        if (str == null) {
            return null;
        }

        // Distinguishes an empty result from real content. Only unresolved variables, or an empty
        // input, give null: "${system:unset}" gives null, while "a${system:unset}" gives "a".
        boolean hasContent = false;
        
        StringBuffer result = new StringBuffer();
        
        // iterate over both literal and variable tokens
        VariableIterator iter = getVariableIterator(str);
        while (iter.hasNext()) {
            String token = (String)iter.next();
            // evaluate the next token
            if (iter.wasLastTokenVariable()) {
                // An unsupported scheme throws and aborts the whole replacement.
                String value = resolveVariable(token);
                // A null value contributes nothing and does not count as content.
                if (value != null) {
                    result.append(value);
                    hasContent = true;
                }
            } 
            else {
                result.append(token);
                hasContent = true;
            }
        }
        
        return hasContent ? result.toString() : null;
    }

    /** @return <code>true</code> if the specified string contains any variables. */
    public boolean containsVariables(String str) {
        if (str == null) {
            return false;
        }

        Matcher matcher = VariableConstants.VARIABLE_PATTERN.matcher(str); 
        // find accepts a variable anywhere; isVariable requires the whole string to match.
        return matcher.find(0);
    }
    
    /** @return <code>true</code> if the specified string is a variable. */
    public boolean isVariable(String str) {
        if (str == null) {
            return false;
        }

        Matcher matcher = VariableConstants.VARIABLE_PATTERN.matcher(str); 
        // "${system:a}x" is false here.
        return matcher.matches();
    }

    /**
     * @return Iterator that returns the variable and literal tokens in the specified string.
     */
    public VariableIterator getVariableIterator(String str) {
        return new VariableIteratorImpl(str);
    }

    /**
     * Resolves the specified variable into its value.
     * <p>
     * Throws <code>IllegalArgumentException</code> if a problem occurs while resolving
     * variables.
     * 
     * @param token The variable token to resolve.
     * 
     * @return the value of the resolved variable
     * @throws IllegalArgumentException if the variable cannot be resolved.
     */
    public String resolveVariable(String token) {
        CheckArg.notNull(token, "token");
        Check.isSet(resolverFactory, "resolverFactory");
        
        // Resolvers receive the content without delimiters, e.g. "system:user.home".
        String variable = trimDelimiters(token);
        VariableResolver resolver = resolverFactory.getResolver(variable);
        if (resolver != null) {
            return resolver.resolve(variable);
        }
  
        String msg = "Unsupported URI scheme for variable: " + token;
        throw new IllegalArgumentException(msg);
    }
    
    private String trimDelimiters(String variableToken) {
        CheckArg.notNull(variableToken, "variableToken");

        Matcher matcher = VariableConstants.VARIABLE_PATTERN.matcher(variableToken); 
        // lookingAt requires a match only at the start, so "${system:a}xyz" yields "system:a" and
        // the trailing text is ignored.
        if (!matcher.lookingAt()) {
            throw new IllegalArgumentException("Not a variable token: " + variableToken);
        }
        return matcher.group(1);
    }
    
    /**
     * Returns a runtime representation of the variable or <code>null</code> if
     * there is no runtime representation for the variable.
     * 
     * @param content The variable token to convert.
     * 
     * @return the object representing the variable.
     * 
     * @throws IllegalArgumentException if the specified string is not a valid variable
     */
    public VariableFactory.Variable getVariable(String content) {
        String variable = trimDelimiters(content);
        VariableResolver resolver = resolverFactory.getResolver(variable);
        
        // instanceof is false for null, so a missing resolver also yields null.
        if (resolver instanceof VariableFactory) {
        	VariableFactory varFactory = (VariableFactory)resolver;
        	return varFactory.getVariable(variable);
        }
        
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.bradetec.esb.service.common.util.variables.VariableParser#setVariableResolverFactory(com.bradetec.esb.service.common.util.variables.VariableResolverFactory)
     */
    public void setVariableResolverFactory(VariableResolverFactory resolverFactory) {
        CheckArg.notNull(resolverFactory, "resolverFactory");
        this.resolverFactory = resolverFactory;
    }
    
    /*
     * (non-Javadoc)
     * @see com.bradetec.esb.service.common.util.variables.VariableParser#getVariableResolverFactory()
     */
    public VariableResolverFactory getVariableResolverFactory() {
        return resolverFactory;
    }
   
    /** Iterate over the variable and non-variable strings in a string. */
    private class VariableIteratorImpl implements VariableIterator {
        
        private final String  content;
        private final Matcher matcher;
        /**
         * Only the one-argument constructor is used, so literals are always included.
         */
        private final boolean includeLiterals;
        
        /**
         * Index of the first character not yet returned.
         */
        private int     ix;
        private String  lastToken;
        private boolean wasVariable;

        /**
         * Creates an iterator for variable and non-variable strings in the specified string.
         * 
         * @param content The string to iterate over that may contain variables.
         */
        public VariableIteratorImpl(final String content) {
            this(content, true);
        }

        /**
         * Creates an iterator for variable and non-variable strings in the specified string.
         * 
         * @param content The string to iterate over that may contain variables.
         * @param includeLiterals If <code>true</code> then the strings
         * separating variables are return by the iterator. If <code>false</code>
         * then only the variable strings are returned.
         */
        public VariableIteratorImpl(final String content, final boolean includeLiterals) {
            // A null string is treated as empty, so hasNext is false immediately.
            this.content = (content != null ? content : "");
            this.matcher = VariableConstants.VARIABLE_PATTERN.matcher(this.content); 
            this.includeLiterals = includeLiterals;
        }

        /*
         * (non-Javadoc)
         * @see com.bradetec.esb.service.common.util.variables.VariableIterator#hasNext()
         */
        public boolean hasNext() {
            if (includeLiterals) {
                // With literals, any unread character still forms a token.
                return (ix < content.length());
            }
            return matcher.find(ix);
        }
        
        /*
         * (non-Javadoc)
         * @see com.bradetec.esb.service.common.util.variables.VariableIterator#next()
         */
        public Object next() {
            // find(ix) resets the matcher and searches from ix.
            if (matcher.find(ix)) {
                // A variable starting exactly at ix is returned whole. Otherwise the text before
                // it is a literal, and the variable comes on the next call: "a${system:x}b" gives
                // "a", "${system:x}", "b".
                if (ix == matcher.start()) {
                    ix = matcher.end();
                    lastToken = matcher.group();
                    wasVariable = true;
                } 
                else {
                    int start = ix;
                    ix = matcher.start();
                    lastToken = content.substring(start, ix);
                    wasVariable = false;
                }
            } 
            else {
                // No variables and no text remain.
                if (ix >= content.length()) {
                    throw new NoSuchElementException();
                }
                
                String result = content.substring(ix);
                ix = content.length();
                lastToken = result;
                wasVariable = false;
            }
            if (!includeLiterals && !wasVariable) {
                // Skips a literal. Between variables there is at most one literal, so this
                // recurses at most once before reaching a variable or throwing.
                return next();
            }
            return lastToken;
        }

        /*
         * (non-Javadoc)
         * @see com.bradetec.esb.service.common.util.variables.VariableIterator#wasLastTokenVariable()
         */
        public boolean wasLastTokenVariable() {
            // Calling this before next fails the check.
            Check.isSet(lastToken, "lastToken");

            return wasVariable;
        }
        
        /*
         * (non-Javadoc)
         * @see com.bradetec.esb.service.common.util.variables.VariableIterator#remove()
         */
        public void remove() {
            // Tokens come from an immutable string, so removal is not supported.
            throw new UnsupportedOperationException();
        }
    }
}
