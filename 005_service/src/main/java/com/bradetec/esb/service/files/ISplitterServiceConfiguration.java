package com.bradetec.esb.service.files;

/*
 This interface defines the set of methods and attributes
 of every File Splitter Service configuration instance used to process
 splitter Componennt XmL configuration, including
  defined destinations, etc.
 */
public interface ISplitterServiceConfiguration extends ISplitterServiceConfigurationGetters,
                                                       IFileServiceConfiguration {
    // This interface is locked. No methods definition allowed
    
} // end of public interface ISplitterServiceConfiguration extends
