/* Stand-in for the bus host: part of the bus runtime API that the container provides. */
package com.bradetec.esb.process.mapping;

public interface ParameterValueMap
{
    /** The value of the parameter of that name, or null. */
    ParameterValue getParameterValue(String name);
}
