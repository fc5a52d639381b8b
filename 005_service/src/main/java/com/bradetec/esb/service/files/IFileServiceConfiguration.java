package com.bradetec.esb.service.files;

import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.List;

/*
 This interface defines the set of methods and attributes
 of every file service configuration instance, including
 defined destinations, component providers, etc.
 */
public interface IFileServiceConfiguration {

    /*
    * Return the configuration identificator associated with
     * this particular file-based service configuration
     */
    public String getConfigurationId();

    /**
     * Sets the id returned by getConfigurationId.
     */
    public void setConfigurationId(String configurationId);

    /*
    * Returns the copy of current IFileServiceConfiguration object
     * */
    public IFileServiceConfiguration getCopy();

    /*
     * Sets the request string to be processed by the service
     */
    public void setRequestString(String requestString);

    /**
     * Returns the string last set by setRequestString.
     */
    public String getRequestString();


    /*
     * Add the preliminarily created IDestinationAddress to the
     * list of primary content destinations.
     *
     * @param address the destination address to add
     */
    public void addContentDestination(IDestinationAddress address);

    /*
     * Add the preliminarily created IDestinationMapping object to the
     * list of content destination mappings.
     *
     * @param destinationMapping the destination mapping to add
     */
    public void addContentDestinationMapping(IDestinationMapping destinationMapping);


    /*
     * Return the list of primary content destinations
     */
    public List<IDestinationAddress> getContentDestinations();

    /*
     * Return the list of content destination mappings
     */
    public List<IDestinationMapping> getContentDestinationMappings();

    /*
     * Add the preliminarily created IDestinationAddress to the
     * list of status destinations
     */
    public void addStatusDestination(IDestinationAddress destination);

    /*
     * Return the list of status destinations
     */
    public List<IDestinationAddress> getStatusDestinations();


    /*
     * Return the list of component providers of this configuration
     */
    public List<IServiceExtensionProvider> getComponentProviders();

    /*
     * Add a component provider to this configuration
     * @return true if the provider was added
     */
    public boolean addComponentProvider(IServiceExtensionProvider componentProviderToAdd);


    /*
      * Gets the array of all IDestinationAddress objects
      * where this token should be routed
      * @param token - the token to be examined
      * @return IDestinationAddress[] - destinations that match this token
      */
    public IDestinationAddress[] getDestinationsForToken(IComponentToken token);

    
} // end of public interface IFileServiceConfiguration
