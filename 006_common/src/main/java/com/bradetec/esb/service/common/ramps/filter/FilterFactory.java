/*
 * Produces a Filter by reading the Spring XML file at the file-system path given to
 * setSpringConfig and returning its bean named "filter".
 */
package com.bradetec.esb.service.common.ramps.filter;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * factory for filter objects
 */
public class FilterFactory
{
    /** name of filter bean */
    public static final String FILTER_BEAN_NAME = "filter";
    
    private String springConfig_;
    
    public void setSpringConfig(String _springConfig)
    {
        springConfig_ = _springConfig;
    }
    
    public Filter getFilter()
    {
        // Each call builds a new context and closes it again, so the configuration is read afresh
        // every time.
        AbstractApplicationContext factory = new FileSystemXmlApplicationContext(springConfig_);
        try
        {
            return (Filter)factory.getBean(FILTER_BEAN_NAME);
        }
        finally 
        {
            factory.close();
        }
    }

}
