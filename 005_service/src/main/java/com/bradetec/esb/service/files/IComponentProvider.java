package com.bradetec.esb.service.files;

import com.bradetec.esb.service.extensions.IServiceExtensionProviderFromDom;

/*
 This interface must be implemented by component providers used in file services
 that are initialized from a DOM descriptor.
 */
public interface IComponentProvider extends IComponentProviderBase,IServiceExtensionProviderFromDom  {
    // This interface is locked. No methods definition allowed

} // end of public interface IComponentProvider
