package com.bradetec.esb.service.extensions;

/*
 Marker interface for service extensions created by an IServiceExtensionProvider.

 @see IServiceExtensionProvider
 */
public interface IServiceExtension {
    // This interface is locked. No methods definition allowed
} // end of public interface IServiceExtension
