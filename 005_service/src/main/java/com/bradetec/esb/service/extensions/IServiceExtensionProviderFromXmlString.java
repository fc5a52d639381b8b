package com.bradetec.esb.service.extensions;

/* This interface must be implemented by IServiceExtension providers
 that are initialized from an XML String holding the component's descriptor.

 @see IServiceExtension
 */
public interface IServiceExtensionProviderFromXmlString extends IServiceExtensionProvider {
    
    /*
     * Initializes this provider from the XML String
     * corresponding to the component's descriptor
     */
    public void initializeProvider(String componentDescriptor);
    
} // end of public interface IServiceExtensionProviderFromXmlString
