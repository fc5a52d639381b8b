/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.service;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ResourceLoader;

public final class ESBSpringUtils
{
    private ESBSpringUtils()
    {
    }

    /** A new, not yet refreshed, application context of that name. */
    public static GenericApplicationContext createApplicationContext(String name)
    {
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.setDisplayName(name);
        ctx.setClassLoader(Thread.currentThread().getContextClassLoader());
        return ctx;
    }

    /** A new application context of that name whose resources come through the loader given. */
    public static GenericApplicationContext createApplicationContext(String name, ResourceLoader loader)
    {
        GenericApplicationContext ctx = createApplicationContext(name);
        ctx.setResourceLoader(loader);
        return ctx;
    }

    /** Reads into the context the bean definitions of every XML resource matching the pattern. */
    public static void readBeanConfigurationsFromClassPath(String pattern, GenericApplicationContext ctx)
    {
        new XmlBeanDefinitionReader(ctx).loadBeanDefinitions(pattern);
    }
}
