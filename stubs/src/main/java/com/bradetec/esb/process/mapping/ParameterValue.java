/* Stand-in for the bus host: part of the bus runtime API that the container provides. */
package com.bradetec.esb.process.mapping;

public interface ParameterValue
{
    Object getValue();
}
