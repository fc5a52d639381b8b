package com.bradetec.esb.service.files;

/*
 This interface defines the set of methods and attributes
 of every File Pickup Service configuration instance used to process
 pickup Componennt XmL configuration, including
  defined destinations, etc.
 */
public interface IFilePickupServiceConfiguration extends IFileServiceConfiguration {


    /*
      * Return the splitter configuration of this pickup configuration
      */
    public ISplitterServiceConfigurationBase getSplitterServiceConfiguration();


    /*
    *@param splitterConfiguration the splitter configuration to set
    */
    public void setSplitterServiceConfiguration(ISplitterServiceConfigurationBase splitterConfiguration);


} // end of public interface IFilePickupServiceConfiguration extends
