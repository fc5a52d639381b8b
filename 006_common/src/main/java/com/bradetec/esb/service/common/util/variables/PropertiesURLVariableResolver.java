package com.bradetec.esb.service.common.util.variables;

import com.bradetec.esb.service.common.impl.core.FileChangeManager;
import com.bradetec.esb.service.common.util.CheckArg;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * A class for resolving properties file variables. This class supports variables
 * in the form:
 * <p>
 * <code>
 * ${property:</code><i>fileURL</i><code>#</code><i>propertyName</i><code>}
 * </code> or 
 * <code>${property:dynamic:</code><i>fileURL</i><code>#</code><i>propertyName</i><code>}
 * </code>
 * <p>
 * The value of a static properties variable is read once from the specified properties file
 * resource, typically on the first request for the value. The value of a
 * dynamic properties variable is read from the referenced properties file each
 * time it is requested. If the properties file can be monitored for changes
 * (this depends on the FileChangeManager used, see {@link FileChangeManager#supportsChangeNotifications(String)}
 * for more details), then the reading of the file is performed upon notification
 * of a change to the file.
 * <p>
 * A dynamic properties variable should be used whenever changes to a properties file
 * should cause the behavior of the system to change.
 * <p>
 * By default, file change notifications are unsupported.
 */
public class PropertiesURLVariableResolver implements 
    VariableResolver, VariableFactory, ResourceLoaderAware, FileChangeManager.FileChangeHandler {

    /** The scheme for resolving properties variable. */
    public static final String SCHEME = "property";
    
    /**
     * This string in a variable key indicates that the variable is dynamic.
     * Dynamic variables are re-loaded on each request by default. If the file
     * can be monitored for changes, the the reloading of a dynamic variable is
     * performed when the file is modified.
     */
    public static final String DYNAMIC = "dynamic";

    /**
     * The category is "com.bradetec.esb.service.common.util.variables.VariableResolver.property",
     * which groups it with the other resolvers by scheme.
     */
    private static final Logger logger = LogManager.getLogger(VariableResolver.class.getName() + '.' + SCHEME);
    
    /**
     * Static values keyed by file URL. Entries are never removed, so edits made after the first
     * load are not seen.
     */
    private final Map cache;
    /**
     * Holds only files whose changes are monitored. handleFileChange drops an entry per path.
     */
    private final Map dynamicCache;
    private ResourceLoader resourceLoader;
    private FileChangeManager fileChangeManager;
    
    /** Creates a new PropertiesURLVariableResolver instance. */
    public PropertiesURLVariableResolver() {
        // Synchronized maps, but the check-then-put in the getters is not atomic. Concurrent first
        // requests may both load the file, and the last put wins.
        cache = Collections.synchronizedMap(new HashMap());
        dynamicCache = Collections.synchronizedMap(new HashMap());
        resourceLoader = new DefaultResourceLoader();
        // Defaults make the resolver usable without injection. With this manager, dynamic
        // variables are never cached and reload on every request.
        fileChangeManager = new NullFileChangeManager();
    }
    
    /** @return the scheme handled by this resolver. */
    public String getScheme() {
        return SCHEME;
    }
    
    /**
     * @see com.bradetec.esb.service.common.util.variables.VariableFactory#getVariable(java.lang.String)
     */
    public Variable getVariable(String variableStr) {
        // variableStr carries no ${ } delimiters, e.g. "property:conf/a.properties#timeout".
        return new PropertyFileVariable(variableStr);
    }

    /**
     * Creates a new static properties variable instance.
     * 
     * @param url The path or URL of the properties file.
     * @param propertyName The name of the property this variable refers to.
     * 
     * @return The new variable instance.
     */
    public Variable createVariable(String url, String propertyName) {
        return createVariable(url, propertyName, false);
    }

    /**
     * Creates a new properties variable instance.
     * 
     * @param url The path or URL of the properties file.
     * @param propertyName The name of the property this variable refers to.
     * @param dynamic If <code>true</code> the variable is created as a dynamic
     * properties variable, else the variable is created as a static
     * properties variable.
     * 
     * @return The new variable instance.
     */
    public Variable createVariable(String url, String propertyName, boolean dynamic) {
        return new PropertyFileVariable(url, propertyName, dynamic);
    }
    
    /*
     * (non-Javadoc)
     * @see com.bradetec.esb.service.common.util.variables.VariableResolver#resolve(java.lang.String)
     */
    public String resolve(String variableStr) {
        CheckArg.notNull(variableStr, "variableStr");
        
        PropertyFileVariable var = new PropertyFileVariable(variableStr);
        // A missing property resolves to null; an unreadable file throws IllegalArgumentException.
        Properties properties = var.isDynamic() ? getDynamicProperties(var) : getProperties(var);
        return properties.getProperty(var.getPropertyName());
    }

    private Properties getProperties(PropertyFileVariable var) {
        Properties properties = (Properties)cache.get(var.getURL());
        if (properties == null) {
            properties = loadProperties(var);
            cache.put(var.getURL(), properties);
        }
        return properties;
    }
    
    private Properties getDynamicProperties(PropertyFileVariable var) {
        Properties properties = (Properties)dynamicCache.get(var.getURL());
        if (properties == null) {
            properties = loadProperties(var);
            // Cached only when a change notification will clear the entry; otherwise the file is
            // read again on the next call.
            if (fileChangeManager.supportsChangeNotifications(var.getURL())) {
                dynamicCache.put(var.getURL(), properties);
                // Registration follows the put, so a notification always finds an entry to remove.
                fileChangeManager.registerFileChangeInterest(var.getURL(), this);
            }
        }
        return properties;
    }
    
    private Properties loadProperties(PropertyFileVariable var) {
        try {
            Resource resource = resourceLoader.getResource(var.getURL());
            Properties properties = new Properties();
            try (InputStream in = resource.getInputStream()) {
                properties.load(in);
            }
            return properties;
        }
        catch (IOException excp) {
            String msg = "Unable to read properties file specified by variable: " + var.toString();
            // A missing or unreadable file is reported with the full variable string.
            throw new IllegalArgumentException(msg);
        }
    }

    /* 
     * (non-Javadoc)
     * @see com.bradetec.esb.service.common.impl.core.FileChangeManager.FileChangeHandler#handleFileChange(java.lang.String)
     */
    public void handleFileChange(String path) {
        // path must equal the URL string used at registration, since it is the cache key. Interest
        // is dropped, and the next request reloads the file and registers again.
        dynamicCache.remove(path);
        fileChangeManager.unregisterFileChangeInterest(path, this);
    }
    
    /**
     * Sets the FileChangeManager used by this resolver to support dynamic properties
     * variables.
     *  
     * @param fileChangeManager the manager used to monitor referenced properties files.
     */
    public void setFileChangeManager(FileChangeManager fileChangeManager) {
        // Must not be null: getDynamicProperties calls it without a check.
        this.fileChangeManager = fileChangeManager;
    }
    
    /**
     * Sets the Spring ResourceLoader that is used to locate resources.
     * 
     * @param resourceLoader The resource loader do load resources with.
     */
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    /**
     * Internal class that implements a FileChangeManager that does not support any
     * notification of file changes.
     */
    private static final class NullFileChangeManager implements FileChangeManager {

        /** @return <code>false</code> always. */
        public boolean supportsChangeNotifications(String path) {
            return false;
        }
        
        /** Method does nothing. */
        public void registerFileChangeInterest(String path, FileChangeHandler handler) {
            // nothing to do
        }
        
        /** Method does nothing. */
        public void unregisterFileChangeInterest(String path, FileChangeHandler handler) {
            // nothing to do
        }
    }

    /**
     * Represents a variable that provides the value of a property in a properties
     * file.
     */
    public class PropertyFileVariable implements Variable {
        
        private final String  variableStr;
        private final String  url;
        private final String  propertyName;
        private final boolean dynamic;

        /**
         * Creates a new PropertyFileVariable from its parts.
         * 
         * @param url The path or URL of the properties file.
         * @param propertyName The name of the property.
         * @param dynamic <code>true</code> for a dynamic properties variable.
         */
        PropertyFileVariable(String url, String propertyName, boolean dynamic) {
            CheckArg.notEmpty(url, "url");
            CheckArg.notEmpty(propertyName, "propertyName");
            this.url = url;
            this.propertyName = propertyName;
            this.dynamic = dynamic;
            // E.g. url "conf/a.properties", name "timeout", dynamic gives
            // "property:dynamic:conf/a.properties#timeout".
            this.variableStr = SCHEME + (dynamic ? ":" + DYNAMIC : "") + ':' + url + '#' + propertyName;
        }
        
        /**
         * Creates a new PropertyFileVariable from a variable string.
         * 
         * @param variableStr
         */
        PropertyFileVariable(String variableStr) {
            // The tokenizer only reads the first two tokens. The URL is cut with substring because
            // it may itself contain ':', e.g. "file:/c/a.properties".
            StringTokenizer parts = new StringTokenizer(variableStr, ":");
            // Throws NoSuchElementException when the string has no tokens at all.
            if (!SCHEME.equals(parts.nextToken())) {
                throw new IllegalArgumentException("Not a '" + SCHEME + "' variable: " + variableStr);
            }
            // At least two tokens are required. In "property:a.properties#k", the second token is
            // "a.properties#k" and is not dynamic.
            dynamic = DYNAMIC.equals(parts.nextToken());
            // "property:dynamic:file:/c/a.properties#k" becomes "dynamic:file:/c/a.properties#k",
            // then "file:/c/a.properties#k".
            String url = variableStr.substring(SCHEME.length() + 1);
            if (dynamic) {
                url = url.substring(DYNAMIC.length() + 1);
            }
            // The last '#' splits the string, so the URL may contain '#' but the property name
            // cannot. A '#' at index 0 (empty URL) is rejected; a trailing '#' leaves an empty
            // property name.
            int fragmentIx = url.lastIndexOf('#');
            if (fragmentIx > 0) {
                this.url = url.substring(0, fragmentIx);
                propertyName = url.substring(fragmentIx + 1);
                this.variableStr = variableStr;
            }
            else {
                String msg = "Malformed properties URL variable string: '" + url + "'. ";
                msg += "No property name found. Expected format is 'fileURL#propertName'.";
                throw new IllegalArgumentException(msg);
            }
        }
        
        /** @return the (relative or absolute) path or URL of the properties file containing the property. */
        public String getURL() {
            return url;
        }
        
        /** @return the name of the property. */
        public String getPropertyName() {
            return propertyName;
        }
        
        /** @return <code>true</code> if this is a dynamic properties variable. */
        public boolean isDynamic() {
            return dynamic;
        }
        
        /**
         * @return the variable string for this variable. This is the string
         * passed to the {@link PropertiesURLVariableResolver#getVariable(String)} to
         * create this variable. 
         */
        public String toString() {
            return variableStr;
        }
    }
}
