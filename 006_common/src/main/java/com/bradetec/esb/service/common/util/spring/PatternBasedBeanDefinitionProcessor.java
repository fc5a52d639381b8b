/*
 * Loads extra bean definitions while the bean factory is being post-processed: the pattern is
 * resolved against the application context, and each matching resource that exists is read as XML
 * into that same context. The definitions go into the context, not into the factory passed in.
 * Both the context and the pattern must be set before post-processing runs.
 */
package com.bradetec.esb.service.common.util.spring;

import java.io.IOException;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

/**
 * A Spring bean factory post-processor that loads additional bean definitions based 
 * on a path pattern, such as [classpath:MyBeans*.xml]
 */
public class PatternBasedBeanDefinitionProcessor implements BeanFactoryPostProcessor, ApplicationContextAware {

    private ApplicationContext context;
    private String             pattern;
    
    
    /*
     * (non-Javadoc)
     * @see org.springframework.beans.factory.config.BeanFactoryPostProcessor#postProcessBeanFactory(org.springframework.beans.factory.config.ConfigurableListableBeanFactory)
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // Precondition: the context must also be a BeanDefinitionRegistry, or this cast throws
        // ClassCastException.
        BeanDefinitionRegistry registry = (BeanDefinitionRegistry)context;

        try {
            Resource[] resources = context.getResources(pattern);
            // One reader serves every resource, so all definitions land in the same registry, in
            // the order the resources were returned.
            XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(registry);
            if (resources != null) {
                for (int i = 0; i < resources.length; i++) {
                    Resource resrc = resources[i];
                    // Resources that do not exist are skipped without error.
                    if (resrc.exists()) {
                        xmlReader.loadBeanDefinitions(resrc);
                    }
                }
            }
        }
        catch (IOException excp) {
            // Wraps the IOException in a BeansException subtype so the method keeps its declared
            // exception contract.
            throw new FatalBeanException("Failed to read resources: " + pattern, excp);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        this.context = context;
    }
    
    /** @param pattern the path pattern to use to find resources (e.g. [classpath:MyBeans*.xml]). */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

}
