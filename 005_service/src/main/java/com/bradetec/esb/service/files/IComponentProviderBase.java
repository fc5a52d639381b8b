package com.bradetec.esb.service.files;

import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

/*
 Base interface of file services component providers that expose
 the configuration of the component they provide.
 */

public interface IComponentProviderBase extends IServiceExtensionProvider {

    /*
     * Should return configuration associated with
     * the instance of provider object
     * needed for instantiation of component or editing
     * of component at design time
     */
    public IComponentConfiguration getComponentConfiguration();

} // end of public interface IComponentProviderBase
