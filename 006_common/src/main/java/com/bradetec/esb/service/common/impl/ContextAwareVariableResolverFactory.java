package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.variables.VariableResolver;
import com.bradetec.esb.service.common.util.variables.VariableResolverFactory;

/**
 * Factory class that properly sets up the context-aware variable resolvers. 
 */
public class ContextAwareVariableResolverFactory implements VariableResolverFactory
{
    private final VariableResolverFactory target;
    /**
     * Shared by every resolver handed out after setContext; it is null until set.
     */
    private SFCServiceContext context;

    /**
     * @param parent the factory that supplies the resolvers
     */
    public ContextAwareVariableResolverFactory(final VariableResolverFactory parent)
    {
        this.target = parent;
    }

    /**
     * Records the context to be used to instantiate the resolvers.
     * @param ctx the current service context
     */
    public void setContext(SFCServiceContext ctx)
    {
        this.context = ctx;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.bradetec.esb.service.common.util.variables.VariableResolverFactory#getResolver(java.lang.String)
     */
    public VariableResolver getResolver(final String variable)
    {
        // Context-aware resolvers are cloned and the context is set on the clone, not on the
        // parent's instance. Any other resolver, including null, is returned as is.
        VariableResolver resolver = target.getResolver(variable);
        if (resolver instanceof ContextAwareVariableResolver)
        {
            ContextAwareVariableResolver ctxResolver = (ContextAwareVariableResolver) ((ContextAwareVariableResolver)resolver).clone();
            ctxResolver.setContext(this.context);
            return ctxResolver;
        }
        else
        {
            return resolver;
        }
    }
}
