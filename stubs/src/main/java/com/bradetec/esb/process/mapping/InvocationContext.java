/* Stand-in for the bus host: part of the bus runtime API that the container provides. */
package com.bradetec.esb.process.mapping;

import com.bradetec.xq.XQInvocationContext;

/** The parameter values of a service invoked from a process step, in and out. */
public interface InvocationContext extends XQInvocationContext
{
    ParameterValueMap getInputParameterValues();

    ParameterValueMap getOutputParameterValues();
}
