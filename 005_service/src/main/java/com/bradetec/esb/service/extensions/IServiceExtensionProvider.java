package com.bradetec.esb.service.extensions;

import com.bradetec.esb.service.files.components.IComponent;

/*
 This interface must be implemented by all IServiceExtension providers.
 Provider classes are loaded by ServiceExtensionsRegistry, either from the built-in
 types or from the class name and classpath given in a descriptor.

 @see IServiceExtension
 @see ServiceExtensionsRegistry
 */
public interface IServiceExtensionProvider {

    /*
     * Returns the class object of the component class which may
     * be used to initialize (get values from) component instances
     * configuration, etc.
     */
    public Class<? extends IComponent> getProvidedClass();

    /*
     * Create new instance of provider instance, which
     * then later will be used to provide component
     * instance
     */
    public IServiceExtension createInstance();

} // end of public interface IServiceExtensionProvider
