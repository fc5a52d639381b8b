package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.variables.VariableResolver;

/**
 * A variable resolver that requires a context to function properly.
 */
public interface ContextAwareVariableResolver extends VariableResolver, Cloneable
{
    public void setContext(SFCServiceContext ctx);
    
    /**
     * Public so that a factory can give each caller its own copy before setting a context.
     */
    public Object clone();
}
