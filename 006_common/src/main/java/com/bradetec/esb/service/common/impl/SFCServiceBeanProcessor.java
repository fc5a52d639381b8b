package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.util.Check;

import java.beans.PropertyDescriptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * A Spring BeanPostProcessor for <code>SFCService</code> implementations, which injects
 * the SFCServiceEnvironment into the service instance. 
 * 
 */
public class SFCServiceBeanProcessor implements BeanPostProcessor, ApplicationContextAware {

    private final Logger logger = LogManager.getLogger(getClass());
    private ApplicationContext applicationContext;

    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        // ignore the non-service beans required to bootstrap the framework
        if (bean != null && AbstractSFCServiceImpl.class.isAssignableFrom(bean.getClass())) {
            logger.debug("Found SFCService bean: " + bean);
            // setApplicationContext must have run before any service bean reaches this point.
            Check.isSet(applicationContext, "applicationContext");
            // use the singleton instance from the context rather than transient bean instance
            SFCServiceEnvironment env = (SFCServiceEnvironment)applicationContext.getBean("sfcServiceEnvironment");
            // copy all writable property values from env to bean
            // note: properties must be defined in Spring context
            BeanWrapper envWrapper = new BeanWrapperImpl(env);
            // This runs before the bean's init callbacks, so the injected values are already in
            // place when those callbacks execute.
            BeanWrapper serviceWrapper = new BeanWrapperImpl(bean);
            PropertyDescriptor[] properties = envWrapper.getPropertyDescriptors();
            String name;
            Object value;
            for (int i = 0; i < properties.length; ++i) {
                name = properties[i].getName();
                value = envWrapper.getPropertyValue(name);
                // Null environment values are not copied, so the bean keeps its own value.
                // Properties the bean cannot write, such as the read-only "class", are skipped
                // without error.
                if (value != null && serviceWrapper.isWritableProperty(name)) {
                    serviceWrapper.setPropertyValue(name, value);
                    if (logger.isDebugEnabled()) {
                        logger.debug("set " + name + " = " + value);
                    }
                }
            }
        }
        return bean;
    }

    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Intentionally a pass-through; all injection happens before initialization.
        return bean;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
