package com.bradetec.esb.service.files;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.List;

/*
 This interface must be implemented by every ContentCondition item defined in a service configuration
 */
public interface IContentCondition {
    /**
     * The string forms mirror the int codes below by name, e.g. "NOT_OR" and LOGIC_OPERATOR_NOT_OR
     * (4).
     */
    public static final String LOGIC_OPERATOR_STRING_AND = "AND";
    public static final String LOGIC_OPERATOR_STRING_OR = "OR";
    public static final String LOGIC_OPERATOR_STRING_XOR = "XOR";
    public static final String LOGIC_OPERATOR_STRING_NOT_AND = "NOT_AND";
    public static final String LOGIC_OPERATOR_STRING_NOT_OR = "NOT_OR";
    public static final String LOGIC_OPERATOR_STRING_NOT_XOR = "NOT_XOR";

    /**
     * The codes run 0 to 5 with no gaps. Each NOT_ code is its plain code plus 3, e.g. NOT_XOR 5 =
     * XOR 2 + 3.
     */
    static final public int LOGIC_OPERATOR_AND = 0;
    static final public int LOGIC_OPERATOR_OR = 1;
    static final public int LOGIC_OPERATOR_XOR = 2;
    static final public int LOGIC_OPERATOR_NOT_AND = 3;
    static final public int LOGIC_OPERATOR_NOT_OR = 4;
    static final public int LOGIC_OPERATOR_NOT_XOR = 5;
    /**
     * AND is 0, so an int left at Java's default value already means the default operator.
     */
    static final public int LOGIC_OPERATOR_DEFAULT = LOGIC_OPERATOR_AND;

    /*
    Get Logic Operator between all nested conditions.

     @return IContentCondition.LOGIC_OPERATOR_AND (default),
    IContentCondition.LOGIC_OPERATOR_NOT_AND,
    IContentCondition.LOGIC_OPERATOR_NOT_OR, IContentCondition.LOGIC_OPERATOR_NOT_XOR,
    IContentCondition.LOGIC_OPERATOR_OR, IContentCondition.LOGIC_OPERATOR_XOR
     */
    public int getLogicOperator();


    /*
     * Get the list of all content properties embedded into this IContentCondition.
     * Needed for matching certain properties against token properties.
     * @return list of property conditions
     */
    public  List<IContentProperty> getPropertyConditions();

    /*
     * Get the list of all NESTED conditions embedded into this IContentCondition.
     * @return list of nested conditions
     */
    public List<IContentCondition> getNestedConditions();

    /*
     * Add preliminarily created IContentProperty to the list of
     * property conditions of this IContentCondition
     */
    public void addPropertyCondition(IContentProperty contentProperty);

    /*
     * Add preliminarily created IContentCondition to the list of
     * nested conditions of this IContentCondition
     */
    public void addNestedCondition(IContentCondition nestedContentCondition);

    /*
         * Returns the copy of current IContentCondition object
         */
    public IContentCondition getCopy();

    /*
    * Determines if the token's properties match
    * this content condition.
    *
    * @param token the token a user want to determine if it
    * matches this IContentCondition element
    */
    public boolean matchesToken(IComponentToken token);


}
