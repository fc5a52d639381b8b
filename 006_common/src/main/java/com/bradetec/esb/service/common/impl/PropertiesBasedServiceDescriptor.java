package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceDescriptor;
import com.bradetec.esb.service.common.VersionNumber;
import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.CheckArg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;

/**
 * The Spring custom-object bean to read the SFC service type information from a properties file.
 */
class PropertiesBasedServiceDescriptor implements SFCServiceDescriptor, ResourceLoaderAware {

    /**
     * Logger.
     */
    private final static Logger logger = LogManager.getLogger(SFCServiceDescriptor.class);

    private ResourceLoader resourceLoader;
    private Properties properties;

    private String serviceTypeName;
    private String propertiesRootPath;

    private VersionNumber versionNumber;
    private String displayName;
    private String copyright;

    /**
     * The basic constructor.
     */
    public PropertiesBasedServiceDescriptor(final String serviceTypeName, final String propertiesRootPath) {
        this.serviceTypeName = serviceTypeName;
        this.propertiesRootPath = propertiesRootPath;
    }

    /**
     * A constructor that allows properties to be specified.
     */
    public PropertiesBasedServiceDescriptor(final Properties properties) {
        this.properties = properties;
    }


    /**
     * Perform any additional initialization as required by the lifecycle manager.
     */
    public void init() {
        // Properties supplied beforehand skip file loading, so serviceTypeName and
        // propertiesRootPath are then optional.
        if (properties != null) {
            logger.debug("Properties set prior to init.");
        } else {
            Check.isSet(serviceTypeName, "serviceTypeName");
            Check.isSet(propertiesRootPath, "propertiesRootPath");

            // Root "config" or "config/" with name "Foo" both give "config/Foo.properties". The
            // resource loader must be set before init.
            final Resource resource =
                resourceLoader.getResource(propertiesRootPath + ((propertiesRootPath.endsWith("/")) ? "" : "/") + serviceTypeName + ".properties");
            loadProperties(resource);
        }

        final String typeName = properties.getProperty("type.name");
        // Without a given name, the value of type.name is used, which may be null. With one, it
        // must equal type.name exactly.
        if (serviceTypeName == null) {
            serviceTypeName = typeName;
        } else if (!serviceTypeName.equals(typeName)) {
            throw new IllegalStateException("Type name '" + typeName + "' in properties does not match " +
                "specified service type name '" + serviceTypeName + "'.");
        }

        displayName = properties.getProperty("type.displayName");

        final String versionString = properties.getProperty("type.version");
        // A missing or blank type.version falls back to the default version.
        if (StringUtils.hasText(versionString)) {
            versionNumber = VersionNumber.valueOf(versionString);
        } else {
            versionNumber = VersionNumber.getDefault();
        }

        final String copyright = properties.getProperty("type.copyright");
        if (StringUtils.hasText(copyright)) {
            this.copyright = copyright;
        }
    }

    public String getName() {
        return serviceTypeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public VersionNumber getVersion() {
        return versionNumber;
    }

    public String getCopyright() {
        return copyright;
    }

    /**
     * Set the Spring ResourceLoader that this object runs in.
     * <p/>
     * Invoked after population of normal bean properties but before an init callback
     * like InitializingBean's afterPropertiesSet or a custom init-method.
     * Invoked before ApplicationContextAware's setApplicationContext.
     *
     * @param resourceLoader The Spring ResourceLoader for this object.
     */
    public void setResourceLoader(final ResourceLoader resourceLoader) {
        CheckArg.notNull(resourceLoader, "resourceLoader");
        this.resourceLoader = resourceLoader;
    }

    /**
     * Sets the properties that describe this SFC service.
     *
     * @param properties The properties.
     */
    public void setProperties(final Properties properties) {
        CheckArg.notNull(properties, "properties");

        // Properties are expected to be supplied only once, either from the constructor, this
        // setter or loadProperties.
        Check.notSet(this.properties, "properties");
        this.properties = properties;
    }

    private void loadProperties(final Resource resource) {
        CheckArg.notNull(resource, "resource");

        final Properties props = new Properties();

        try {
            logger.debug("Reading properties: " + resource);

            // Loading goes through setProperties, so the same single-assignment rule applies to
            // loaded files.
            try (final InputStream in = resource.getInputStream()) {
                props.load(in);
            }

            setProperties(props);
        } catch (final IOException excp) {
            // IOException is wrapped as an unchecked exception, so init callers see
            // IllegalArgumentException with the I/O message.
            throw new IllegalArgumentException("Unable to load properties: " + excp.getMessage());
        }
    }
}
