package com.bradetec.esb.service.common.util.variables;

import com.bradetec.esb.service.common.util.CheckArg;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * A registry of variable resolvers organized by variable scheme. Specifically,
 * a resolver can either be associated directly with a scheme (e.g. within the
 * context of an application) or can be associated with a factory (e.g. per XML
 * document, where there are multiple sub messages in a message, with ids
 * associated with nodes in the document).
 */
public class VariableResolverFactoryImpl implements VariableResolverFactory, BeanPostProcessor {
    
    /**
     * Messages go to the category named after the VariableResolverFactory interface.
     */
    private static final Logger logger = LogManager.getLogger(VariableResolverFactory.class);

    
    /**
     * Scheme to resolver. A direct entry here takes precedence over resolverFactories for the same
     * scheme.
     */
    private final Map resolvers;
    private final Map resolverFactories;
    
    
    public VariableResolverFactoryImpl() {
        resolvers = new HashMap();
        resolverFactories = new HashMap();
    }
    
    /**
     * Locates a resolver for the specified variable.
     * 
     * @param variable The variable to find a resolver from.
     * 
     * @return the resolver for the variable or <code>null</code> if there
     * is no resolver for the variable.
     */
    public VariableResolver getResolver(String variable) {
        if (variable == null) {
            return null;
        }
        
        String scheme = getScheme(variable);
        // Factories are consulted only when no direct resolver exists for the scheme.
        VariableResolver resolver = getResolverForScheme(scheme);
        if (resolver == null) {
            VariableResolverFactory factory = getResolverFactoryForScheme(scheme);
            if (factory != null) {
                // The factory receives the full variable, scheme included, and may return null.
                resolver = factory.getResolver(variable);
            }
        }
        
        return resolver;
    }

    /** Locates a resolver for the specified local scheme. */
    protected VariableResolver getResolverForScheme(String scheme) {
        return (VariableResolver)resolvers.get(scheme);
    }
    
    /** Locates a factory for resolvers for the specified local scheme. */
    protected VariableResolverFactory getResolverFactoryForScheme(String scheme) {
        return (VariableResolverFactory)resolverFactories.get(scheme);
    }
    
    /** @return the scheme for the specified variable or <code>""</code> if the scheme cannot be determined. */
    private String getScheme(String variable) {
        // The first ':' ends the scheme: "property:file:/a#k" gives "property". ":x" and "x" give
        // "", which cannot be registered because schemes must be non-empty.
        int ix = variable.indexOf(':');
        if (ix > 0) {
            return variable.substring(0, ix);
        }
        return "";
    }
    
    /** 
     * Registers a resolver to handle variables with the specified scheme.
     * This replaces any previous registration for the scheme.
     * 
     * @param scheme The scheme of the resolver.
     * @param resolver The resolver to handle variables with the specified scheme.
     */
    public void registerResolver(String scheme, VariableResolver resolver) {
        CheckArg.notNull(resolver, "resolver");
        CheckArg.notEmpty(scheme, "scheme");
        // Replaces any earlier resolver for the same scheme.
        resolvers.put(scheme, resolver);
        logger.debug("Registered variable resolver for scheme: " + scheme);
    }
    
    /** 
     * Registers a factory of resolvers.
     * </p>
     * A factory can be used to set the scope of a VariableResolver when needed.
     * For example, a factory may provide variable resolvers that are specific to
     * the message instance being processed by the runtime. 
     */
    public void registerResolverFactory(String scheme, VariableResolverFactory resolverFactory) {
        CheckArg.notNull(resolverFactory, "resolverFactory");
        CheckArg.notEmpty(scheme, "scheme");
        resolverFactories.put(scheme, resolverFactory);
        logger.debug("Registered variable resolver factory for scheme: " + scheme);
    }
        
    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // Registration waits until the bean is fully initialized.
        return bean;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Every VariableResolver bean that Spring creates is registered automatically; the bean
        // itself is returned unchanged.
        if (bean != null && VariableResolver.class.isAssignableFrom(bean.getClass())) {
            BeanWrapper wrapper = new BeanWrapperImpl(bean);
            // Requires a getScheme getter; resolvers without one are skipped. The two resolvers
            // here register as "property" and "system".
            if (wrapper.isReadableProperty("scheme")) {
                registerResolver((String)wrapper.getPropertyValue("scheme"), (VariableResolver)bean);
            }
        }
        return bean;
    }
}
