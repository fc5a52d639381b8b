/*
 * Keeps one shared registry of service extension descriptors keyed by id, seeded with built-in
 * pickup, splitter and drop provider classes, and turns a descriptor into a new provider instance.
 * Callers get the registry from getDefault and call getExtensionInstance with an id; it looks up
 * the descriptor and hands it to the static getExtensionInstanceFromDescriptor. That method loads
 * the provider class from the descriptor's class name and classpath when no class object is set,
 * checks that the class implements IServiceExtensionProvider, stores it on the descriptor and
 * instantiates it. getDescriptorFromDomElement builds descriptors from servicesExtension elements
 * but does not add them to the map. Failures are logged and returned as null rather than thrown.
 */
package com.bradetec.esb.service.extensions;

import com.bradetec.esb.service.files.components.drop.impl.DefaultFileDropProvider;
import com.bradetec.esb.service.files.components.pickup.impl.FilePickupDefaultProvider;
import com.bradetec.esb.service.files.components.splitters.impl.LineCountTextSplitterProvider;
import com.bradetec.esb.service.files.components.splitters.impl.LinePatternTextSplitterProvider;
import com.bradetec.esb.service.files.components.splitters.impl.RegExpPatternTextSplitterProvider;
import com.bradetec.esb.service.util.ServicesUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 Registry used for storing information about registered service extension
 component types and for creating their provider instances.

 @see IServiceExtension
 @see IServiceExtensionProvider
 */
public class ServiceExtensionsRegistry {
    /**
     * Values for a descriptor's type field; lookups in this class go by id only, never by type.
     */
    public final static String TYPE_SPLITTER_COMPONENT = "SPLITTER_COMPONENT";
    public final static String TYPE_PICKUP_COMPONENT = "PICKUP_COMPONENT";
    public final static String TYPE_DROP_COMPONENT = "DROP_COMPONENT";
    public final static String TYPE_AGGREGATOR_COMPONENT = "AGGREGATOR_COMPONENT";
    public final static String TYPE_TRANSLATOR_COMPONENT = "TRANSLATOR_COMPONENT";
    
    /**
     * Names read by getDescriptorFromDomElement; the element's node name must equal
     * TAG_SERVICES_EXTENSION exactly, or no descriptor is built.
     */
    public final static String TAG_SERVICE_EXTENSIONS_REGISTRY = "serviceExtensionsRegistry";
    public final static String TAG_SERVICES_EXTENSION = "servicesExtension";

    public final static String ATT_ID = "id";
    public final static String ATT_TYPE = "type";
    public final static String ATT_CLASS = "class";
    public final static String ATT_CLASSPATH = "classpath";
    public final static String ATT_DISPLAY_NAME = "displayName";

    /**
     * Fallbacks for empty attributes, e.g. type "SPLITTER_COMPONENT" with no displayName gives
     * "Unnamed_SPLITTER_COMPONENT"; every element without an id gets "NO_ID", so such descriptors
     * share one id.
     */
    public final static String DEFAULT_ATT_DISPLAY_NAME_PREFIX = "Unnamed_";
    public final static String DEFAULT_ATT_ID = "NO_ID";

    /**
     * Built-in descriptors are created with a class object, so getExtensionInstanceFromDescriptor
     * skips classpath loading for them and only checks the interface.
     */
    private final static ServiceExtensionDescriptor[] builtInTypes = {
        new ServiceExtensionDescriptor("DEFAULT_PICKUP",
                ServiceExtensionsRegistry.TYPE_PICKUP_COMPONENT,
                "Default file pickup component",
                FilePickupDefaultProvider.class),

        new ServiceExtensionDescriptor("LINE_COUNT_SPLITTER",
                ServiceExtensionsRegistry.TYPE_SPLITTER_COMPONENT,
                "Line count text splitter component",
                LineCountTextSplitterProvider.class),

        new ServiceExtensionDescriptor("DEFAULT_DROP",
                ServiceExtensionsRegistry.TYPE_DROP_COMPONENT,
                "Default file drop component",
                DefaultFileDropProvider.class),

        new ServiceExtensionDescriptor("REGEXP_PATTERN_SPLITTER",
                ServiceExtensionsRegistry.TYPE_SPLITTER_COMPONENT,
                "Regular Expressions Pattern splitter component",
                RegExpPatternTextSplitterProvider.class),

        new ServiceExtensionDescriptor("LINE_PATTERN_SPLITTER",
                ServiceExtensionsRegistry.TYPE_SPLITTER_COMPONENT,
                "Simple Pattern splitter component",
                LinePatternTextSplitterProvider.class)
    };

    /**
     * Created lazily by getDefault and kept for the life of the class.
     */
    protected static ServiceExtensionsRegistry singleton = null;

    protected URL registryUrl;
    protected Document doc;
    protected transient Element root;
    
    private static final Logger logger = Logger.getLogger(ServiceExtensionsRegistry.class.getName());
    
    // This is Map< String, ServiceExtensionDescriptor >. Key is the id, value is the  ServiceExtensionDescriptor
    protected transient Map<String,ServiceExtensionDescriptor> registeredTypes = new HashMap<String,ServiceExtensionDescriptor>(7);


    /**
     * The containsKey check keeps the first built-in registered under an id; a plain put would let
     * a later entry with the same id replace it.
     */
    protected ServiceExtensionsRegistry() {
        // Register the built-in component types
        for (int i = 0; i < builtInTypes.length; i++) {
            if (!registeredTypes.containsKey(builtInTypes[i].getId())) {
                registeredTypes.put(builtInTypes[i].getId(), builtInTypes[i]);
            } // end of if
        } // end of for
    }


    /**
     * Returns null for an unknown id, and for a null id since no null key is ever put.
     */
    public ServiceExtensionDescriptor getType(String id) {
        return registeredTypes.get(id);
    }


    /**
     * Synchronized so that concurrent first calls create only one registry.
     */
    public static synchronized ServiceExtensionsRegistry getDefault() {
        if (null==singleton){
            singleton=new ServiceExtensionsRegistry();
        } // end of if
        return singleton;
    }


    
     /*
      * Creates an instance of the extension provider registered
      * under the given component type id.
      * Returns null if id is null or no valid provider could be created.
      *
      * @param id the component type id
      * @param callingClass the class whose class loader should be used to
      * load the extension provider class. If null, this
      * ServiceExtensionsRegistry class will be used instead
      */
    public IServiceExtensionProvider getExtensionInstance( String id,  Class callingClass ){
        logger.debug("Entered ServiceExtensionRegistry.getExtensionInstance(String id, Class callingClass)");

        IServiceExtensionProvider retValue = null;
        if (null == id) {
            logger.debug("NULL id received, To return NULL, Exiting ServiceExtensionRegistry.getExtensionInstance(String id, Class callingClass)");
            return null;
        } // end of if


        // A null calling class falls back to this registry's class before being passed on to class
        // loading.
        Class aCallingClass = callingClass;

        if (null ==aCallingClass) {
            aCallingClass = getClass();
        } //end of if

        // An unknown id gives a null descriptor, which getExtensionInstanceFromDescriptor turns
        // into null, so the caller sees an unknown id and a failed load the same way.
        ServiceExtensionDescriptor extensionInfo = getType(id);


        if (null == extensionInfo) {
            logger.debug("Got NULL extensionInfo");
        }
        else {
            logger.debug("Got NOT NULL extensionInfo");
        } // end of if

        retValue = getExtensionInstanceFromDescriptor(extensionInfo,aCallingClass);

        if (null == retValue) {
            logger.debug("To return NULL, Exiting ServiceExtensionRegistry.getExtensionInstance(String id, Class callingClass)");
        }
        else {
            logger.debug("To return NOT NULL, Exiting ServiceExtensionRegistry.getExtensionInstance(String id, Class callingClass)");
        } // end of if
        return retValue;
    } // end of public IServiceExtensionProvider getExtensionInstance( String id,  Class callingClass )






    /**
     * Builds an unregistered descriptor from a servicesExtension element. The type and class
     * attributes are required; id and displayName get defaults and classpath may stay empty. The
     * result has no class object, so its provider class is loaded from className and classpath
     * when it is first instantiated.
     */
    public static ServiceExtensionDescriptor getDescriptorFromDomElement( Element element ) {
        ServiceExtensionDescriptor retValue = null;

        if (null == element) {
            return null;
        } // end of if

        if (!TAG_SERVICES_EXTENSION.equals(element.getNodeName())) {
            return null;
        } // end of if

        String type = element.getAttribute(ATT_TYPE);
        // DOM getAttribute returns an empty string for a missing attribute; the trim also rejects
        // whitespace-only type and class values, while displayName and id below are tested only
        // for exact emptiness, so "  " is kept as given.
        if (null==type || "".equals(type.trim())) {
            return null;
        }

        String className = element.getAttribute(ATT_CLASS);
        if (null==className || "".equals(className.trim())) {
            return null;
        }

       String componentId = element.getAttribute(ATT_ID);

       String classpath = element.getAttribute(ATT_CLASSPATH);

       // DOM returns an empty string for a missing attribute
       String displayName = element.getAttribute(ATT_DISPLAY_NAME);
       if (null==displayName || "".equals(displayName)) {
           displayName = DEFAULT_ATT_DISPLAY_NAME_PREFIX+type;
       }

       if (null ==componentId || "".equals(componentId)) {
          componentId = DEFAULT_ATT_ID;
       } // end of if

       retValue = new ServiceExtensionDescriptor();
       retValue.setId(componentId);
       retValue.setType(type);
       retValue.setClassName(className);
       retValue.setClasspath(classpath);
       retValue.setDisplayName(displayName);
       return retValue;
    } // end of public static ServiceExtensionDescriptor getDescriptorFromDomElement( Element element )
    
   




    /**
     * Returns a new provider on each successful call, or null when the descriptor is null, the
     * class cannot be loaded, does not implement IServiceExtensionProvider, or cannot be
     * instantiated.
     */
    public static IServiceExtensionProvider getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo,Class calledFromClass) {
        if (null == extensionInfo) {
            logger.debug("Returning NULL due to (null == extensionInfo)");
            return null;
        } // end of if

        // Load the provider class from the descriptor's classpath if it is not loaded yet
        Class object = extensionInfo.getClassObject();
        // A null class object means the descriptor was built from a class name and classpath; the
        // loaded class is stored on the descriptor only after it passes the interface check, so
        // later calls skip loading, while a rejected class is loaded again on every call.
        if (null == object) {
            logger.debug("classObject is NULL, about to load classObject");
            try {
                object = ServicesUtil.getDefault().loadClassFromUrlsClasspath(extensionInfo.getClassName(), extensionInfo.getClasspath(), calledFromClass);
                if (null == object) {
                    logger.debug("Returning NULL from FileServicesUtil.getDefault().loadClassFromUrlsClasspath(extensionInfo.getClassName(), extensionInfo.getClasspath(), calledFromClass);");
                    logger.debug("Exiting ServiceExtensionRegistry.getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo, Class calledFromClass)");
                    return null;
                } // end of if


                if (!IServiceExtensionProvider.class.isAssignableFrom(object)) {
                    logger.debug("Returning NULL from if (!IServiceExtensionProvider.class.isAssignableFrom(object))");
                    logger.debug("Exiting ServiceExtensionRegistry.getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo, Class calledFromClass)");
                    return null;
                } // end of if
                // setClassObject also replaces className with the loaded class's name, keeping the
                // two fields consistent.
                extensionInfo.setClassObject(object);

            }
            catch (MalformedURLException me) {
                // A MalformedURLException raised while loading is logged and turned into null like
                // the other failures.
                logger.error(me);
                return null;
            }
            catch (ClassNotFoundException ce) {
                logger.error("Returning NULL. ClassNotFoundException:", ce);
                return null;
            } // end of try-catch
        }
        else {
            logger.debug("classObject is NOT NULL");
            // A class object set in advance was never checked against the interface, so it is
            // checked here on every call.
            if (!IServiceExtensionProvider.class.isAssignableFrom(object)) {
                logger.debug("Expected IServiceExtensionProvider but instead got " + object.getName());
                logger.debug("Returning NULL from if (!IServiceExtensionProvider.class.isAssignableFrom(object))");
                logger.debug("Exiting ServiceExtensionRegistry.getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo, Class calledFromClass)");
                return null;
            }
        } // end of if

        logger.debug("Got a valid classObject");

        IServiceExtensionProvider retValue = null;

        try {
            logger.debug("Will try to create new instance");
            // newInstance uses the class's no-argument constructor and gives each caller its own
            // provider object.
            retValue = (IServiceExtensionProvider) object.newInstance();
            logger.debug("Created new instance, class: " + retValue.getClass().getName());
        }
        catch (ClassCastException ce) {
            logger.error("Returning NULL. ClassCastException:", ce);
        }
        catch (InstantiationException ie) {
            logger.error("Returning NULL. InstantiationException:", ie);
        }
        catch (IllegalAccessException ae) {
            logger.error("Returning NULL. IllegalAccessException:", ae);
        } // end of try-catch

        // retValue is still null here if any of the catch blocks ran.
        if (null != retValue) {
            logger.debug("Returnung new instance, class: " + retValue.getClass().getName());
        } // end of if

        logger.debug("Exiting ServiceExtensionRegistry.getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo, Class calledFromClass)");
        return retValue;
    } // end of public static IServiceExtensionProvider getExtensionInstanceFromDescriptor(ServiceExtensionDescriptor extensionInfo,Class calledFromClass)
    

    
} // end of public class ServiceExtensionsRegistry
