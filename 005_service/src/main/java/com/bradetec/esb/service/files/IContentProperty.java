package com.bradetec.esb.service.files;

/*
 This interface must be implemented by every ContentProperty item defined in a service configuration

 type (AKA datatype):  type, that will be used for evaluating Greater/Less inequalities.
 May be one of the following: string, int, double
 */
public interface IContentProperty {
    /**
     * Datatype names that decide how GREATER and LESS comparisons are evaluated.
     */
    public static final String TYPE_INT = "int";
    public static final String TYPE_DOUBLE = "double";
    public static final String TYPE_STRING = "string";
    /**
     * Unless a type is given, values are compared as strings.
     */
    public static final String PROPERTY_TYPE_DEFAULT = TYPE_STRING;
    /**
     * String names of the match conditions. Each parallels the int code with the same suffix
     * below.
     */
    static final public String MATCHES_IF_STRING_EQUALS = "EQUALS";     // the content property EQUALS the value
    static final public String MATCHES_IF_STRING_NOT_EQUALS = "NOT_EQUALS";  // the content property NOT_EQUALS the value
    static final public String MATCHES_IF_STRING_GREATER = "GREATER";      // the content property is GREATER than the value
    static final public String MATCHES_IF_STRING_LESS = "LESS";         // the content property is LESS than the value
    static final public String MATCHES_IF_STRING_GREATER_EQUAL = "GREATER_EQUAL"; // the content property is GREATER_EQUAL than the value
    static final public String MATCHES_IF_STRING_LESS_EQUAL = "LESS_EQUAL";   // the content property is LESS_EQUAL than the value
    /**
     * The codes run 0 to 5 in the same order as the strings above. EQUALS is 0, so an unset int
     * field means the default.
     */
    static final public int MATCHES_IF_EQUALS = 0;
    static final public int MATCHES_IF_NOT_EQUALS = 1;
    static final public int MATCHES_IF_GREATER = 2;
    static final public int MATCHES_IF_LESS = 3;
    static final public int MATCHES_IF_GREATER_EQUAL = 4;
    static final public int MATCHES_IF_LESS_EQUAL = 5;
    static final public int MATCHES_DEFAULT = MATCHES_IF_EQUALS;


    public String getName();

    public String getValueTrimmed();

    public String getType();

    /*
     * Needed for matching certain properties against token values
     *  @return int MATCHES_IF_EQUALS : default
     *             MATCHES_IF_NOT_EQUALS
     *             MATCHES_IF_GREATER
     *             MATCHES_IF_LESS
     *             MATCHES_IF_GREATER_EQUAL
     *             MATCHES_IF_LESS_EQUAL
     */
    public int getMatchesWhen();

    /*
     * Returns the copy of current IContentProperty object
     */
    public IContentProperty getCopy();


    /*
     * Returns true if the value given as the argument
     * matches this property's value and condition
     */
    public boolean matchesValue(String destinationValue);


}
