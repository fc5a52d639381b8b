package com.bradetec.esb.service.common.util.spring;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * An extension of Spring's GenericApplicationContext that makes adding duplicate
 * bean definitions simpler.
 */
public class DuplicateAwareApplicationContext extends GenericApplicationContext {

    /**
     * Shared by all instances; messages go to the category named after this class.
     */
    private static final Logger    logger = LogManager.getLogger(DuplicateAwareApplicationContext.class);
    /**
     * Names whose registration found the name already present. It only grows until clearHistory is
     * called.
     */
    private final        Set       overriddenBeanNames;
    
    
    /** Creates a new empty DuplicateAwareApplicationContext. */
    public DuplicateAwareApplicationContext() {
        overriddenBeanNames = new HashSet();
    }
    
    /** 
     * Creates a new empty DuplicateAwareApplicationContext that has the specified
     * ApplicationContext as a parent.
     * 
     * @param parent
     */
    public DuplicateAwareApplicationContext(ApplicationContext parent) {
        super(parent);
        overriddenBeanNames = new HashSet();
    }

    /** 
     * Overrides the registerBeanDefinition method from BeanDefinitionRegistry to
     * keep track of duplicate bean names.
     * 
     * @see org.springframework.beans.factory.support.BeanDefinitionRegistry#registerBeanDefinition(java.lang.String, org.springframework.beans.factory.config.BeanDefinition)
     */
    public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition) throws BeansException {
        try {
            // Checked before registering, because afterwards the name is always present.
            // containsBean also consults the parent factory, so a name defined only in a parent
            // context is recorded as overridden too.
            boolean dup = getBeanFactory().containsBean(beanName);
            // If registration throws, for example when overriding is disabled, the name is not
            // recorded.
            super.registerBeanDefinition(beanName, beanDefinition);
            if (dup) {
                logger.debug("Bean '" + beanName + "' has been overridden with class: " + beanDefinition.getBeanClassName());
                overriddenBeanNames.add(beanName);
            }
        }
        catch (BeanDefinitionStoreException excp) {
            throw excp;
        }
    }
    
    /** @return the set of bean names that have been registered more than once. */
    public Set getOverridenBeanNames() {
        // A read-only view: later overrides show up in it, but callers cannot clear it except
        // through clearHistory.
        return Collections.unmodifiableSet(overriddenBeanNames);
    }
    
    /** Clears the history of bean names that have been registered more than once. */
    public void clearHistory() {
        overriddenBeanNames.clear();
    }

    /** 
     * This uses {@link DefaultListableBeanFactory#setAllowBeanDefinitionOverriding(boolean)}
     * on the bean factory to allow bean overrides.
     * 
     * @param allowOverriding <code>true</code> to allow bean definition overriding.
     */
    public void setAllowBeanDefinitionOverriding(boolean allowOverriding) {
        // GenericApplicationContext's bean factory is a DefaultListableBeanFactory, so this cast
        // holds.
        DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory)getBeanFactory();
        beanFactory.setAllowBeanDefinitionOverriding(allowOverriding);
    }
}
