package com.bradetec.esb.service.extensions;

import org.w3c.dom.Node;

/* This interface must be implemented by IServiceExtension providers
 that are initialized from a DOM node holding the component's descriptor.

 @see IServiceExtension
 */
public interface IServiceExtensionProviderFromDom extends IServiceExtensionProvider {
    
    /*
     * Initializes this provider from the DOM object
     * corresponding to the component's descriptor
     */
    public void initializeProvider(Node componentDescriptor);
    
} // end of public interface IServiceExtensionProviderFromDom
