package com.bradetec.esb.service.common.util.variables;

import java.util.regex.Pattern;

/** Constants for <code>VariableParser</code> instances. */
public class VariableConstants {

    // format for variables:  ${scheme:part}
    public static final String START_DELIM = "${";
    /**
     * Any '}' ends a variable, so variables do not nest: in "${a:${b}}" the match is "${a:${b}".
     */
    public static final String END_DELIM   = "}";
    public static final String ESCAPE      = "\\";
    
    static final Pattern VARIABLE_PATTERN;
    
    static {
        // Every delimiter character is backslash-prefixed so that regex metacharacters match
        // literally: "${" becomes \$\{.
        String start = VariableConstants.escape(START_DELIM);
        // A run of characters other than backslash and '}'. Group 1 captures the text between the
        // delimiters, e.g. "system:user.home".
        String normal = "[^" + VariableConstants.escape(ESCAPE + END_DELIM) + "]*";
        // A backslash and the one character it escapes, e.g. "\}".
        String escaped = VariableConstants.escape(ESCAPE) + '.';
        String end = VariableConstants.escape(END_DELIM);
        String regex = start + '(' + normal + "(?:" + escaped + normal + ")*)" + end;
        VARIABLE_PATTERN = Pattern.compile(regex);
    }
    

    private VariableConstants() {}
    
    
    /** Prefixes every character in the specified string with the escape character. */
    public static String escape(String content) {
        // Meant for delimiter punctuation: a backslash before a letter has its own regex meaning,
        // e.g. \d.
        StringBuffer result = new StringBuffer();
        
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            result.append(ESCAPE);
            result.append(chars[i]);
        }
        
        return result.toString();
    }
}
