package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IDestinationMapping;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Holds the settings for one file-service run: the request string, content and status
 * destinations, content destination mappings and component providers. The list getters return the
 * live internal lists, not copies.
 */
public class FileServiceConfiguration
    implements IFileServiceConfiguration
{
    /* (non-Javadoc)
     * @see com.bradetec.esb.service.files.IFileServiceConfiguration#getConfigurationId()
     */
    @Override
    public String getConfigurationId()
    {
        return m_configurationId;
    }


    /* (non-Javadoc)
     * @see com.bradetec.esb.service.files.IFileServiceConfiguration#setConfigurationId(java.lang.String)
     */
    @Override
    public void setConfigurationId(String configurationId)
    {
        m_configurationId = configurationId;
    }


    /**
     * Shared result for a token with no destinations. Sharing it is harmless because a zero-length
     * array has no elements to change.
     */
    private static final IDestinationAddress[] EMPTY_DESTINATIONS_ARRAY =
        new IDestinationAddress[0];
    

    public FileServiceConfiguration()
    {
        super();
        constructHelper();
    }


    /**
     * Calls the overridable construct. A subclass override runs here, before that subclass's own
     * field initializers.
     */
    private void constructHelper()
    {
        construct();
    }


    /**
     * Every list must be in place before use, because the add methods, the getters and the copy
     * loops do not check for null lists. Overrides must call super.construct.
     */
    protected void construct()
    {
        m_requestString = "";
        m_contentDestinations = new LinkedList<IDestinationAddress> ();
        m_contentDestinationMappings = new LinkedList<IDestinationMapping> ();
        m_statusDestinations = new LinkedList<IDestinationAddress> ();
        m_componentProviders = new LinkedList<IServiceExtensionProvider> ();
    }

    
    /**
     * Returns a copy of this FileServiceConfiguration instance.
     * @return a copy of this FileServiceConfiguration instance.
     */
    public IFileServiceConfiguration getCopy()
    {
        // Creating the copy from the runtime class lets a subclass copy keep its type. An override
        // of createInstance must still return a FileServiceConfiguration, or this cast fails.
        FileServiceConfiguration retValue = (FileServiceConfiguration) createInstance();
        copyValuesInto(retValue);
        return retValue;
    }


    protected IFileServiceConfiguration createInstance()
    {
        FileServiceConfiguration retValue = null;
        try
        {
            // This needs an accessible no-argument constructor on the runtime class. Without one,
            // the copy falls back to a plain FileServiceConfiguration, and subclass state is lost.
            retValue = (FileServiceConfiguration) getClass().newInstance();
        }
        catch(InstantiationException e)
        {
            m_logger.error(e);
            retValue = new FileServiceConfiguration();
        }
        catch(IllegalAccessException e)
        {
            m_logger.error(e);
            retValue = new FileServiceConfiguration();
        }
        return retValue;
    }


    /**
     * The configuration id is not carried over. Destinations and mappings are copied one by one
     * through getCopy, while providers are shared with the copy.
     */
    protected void copyValuesInto(FileServiceConfiguration retValue)
    {
        String reqString = getRequestString();
        if(null == reqString)
        {
            retValue.setRequestString(null);
        }
        else
        {
            retValue.setRequestString(reqString);
        }
        
        // Each copy is appended in source order to the target's lists. Those lists start out empty
        // from construct.
        for (IDestinationAddress address : getContentDestinations())
        {
            retValue.addContentDestination(address.getCopy());
        }
        
        for (IDestinationMapping mapping : getContentDestinationMappings())
        {
            retValue.addContentDestinationMapping(mapping.getCopy());
        }
        
        for (IDestinationAddress address : getStatusDestinations())
        {
            retValue.addStatusDestination(address.getCopy());
        }
        
        for (IServiceExtensionProvider componentProvider : getComponentProviders())
        {
            // Providers are shared with the copy, not copied.
            retValue.addComponentProvider(componentProvider);
        }
    }


    /**
     * Sets the request string for this configuration instance.
     * @param requestXML the String of the request XML.
     */
    public final void setRequestString(String requestXML)
    {
        m_requestString = requestXML;
    }


    /**
     * Returns the request string for this configuration instance.
     * @return the request string for this configuration instance.
     */
    public String getRequestString()
    {
        return m_requestString;
    }

    
    /**
     * Adds the destination to the content destinations.
     * @param destination the destination to add.
     */
    public void addContentDestination(IDestinationAddress destination)
    {
        // A null destination is dropped, so the list never holds null. The copy and lookup loops
        // call methods on each entry without checking.
        if (null != destination)
        {
            m_contentDestinations.add(destination);
        }
    }

    
    /**
     * Adds a destination mapping to this configuration.
     * @param destinationMapping the destination mapping to add.
     */
    public void addContentDestinationMapping(IDestinationMapping destinationMapping)
    {
        if (null != destinationMapping)
        {
            m_contentDestinationMappings.add(destinationMapping);
        }
    }
    

    /**
     * Adds the destination to the status destinations.
     * @param destination the destination to add.
     */
    public void addStatusDestination(IDestinationAddress destination)
    {
        if (null != destination)
        {
            m_statusDestinations.add(destination);
        }
    }


    /**
     * Return the destination mappings.
     * @return The destinationMappings.
     */
    public List<IDestinationMapping> getContentDestinationMappings()
    {
        // This is the live list, so a caller's changes alter this configuration and every later
        // lookup.
        return m_contentDestinationMappings;
    }

    
    /**
     * Return the contentDestinations.
     * @return The content destinations.
     */
    public List<IDestinationAddress> getContentDestinations()
    {
        return m_contentDestinations;
    }

    
    /**
     * Return the statusDestinations.
     * @return The statusDestinations.
     */
    public List<IDestinationAddress> getStatusDestinations()
    {
        return m_statusDestinations;
    }


    /* (non-Javadoc)
     * @see com.bradetec.esb.service.files.IFileServiceConfiguration#addComponentProvider(com.bradetec.esb.service.extensions.IServiceExtensionProvider)
     */
    public boolean addComponentProvider(IServiceExtensionProvider provider)
    {
        boolean retVal = false;
        // Only a provider whose provided class is IComponent or a subtype is kept; otherwise
        // nothing is added and false is returned. Duplicates are not checked, so adding the same
        // provider twice stores it twice.
        if(   (null != provider)
           && (null != provider.getProvidedClass())
           && (IComponent.class.isAssignableFrom(provider.getProvidedClass())) )
        {
            m_componentProviders.add(provider);
            retVal = true;
        }
        return retVal;
    }


    /* (non-Javadoc)
     * @see com.bradetec.esb.service.files.IFileServiceConfiguration#getComponentProviders()
     */
    public List<IServiceExtensionProvider> getComponentProviders()
    {
        return m_componentProviders;
    }


    /**
     * Used to get an array of destinations that apply to the given token.
     * This call determines all of the content destinations and destination
     * mappings that apply to the given token and returns the union of all
     * the addresses found. Duplicates are not returned.
     *
     * It is possible to have no destinations, in which case an empty
     * array is returned.
     *
     * @param token the token to get the destinations for.
     * @return the array populated with addresses for the token.
     */
    public IDestinationAddress[] getDestinationsForToken(IComponentToken token)
    {
        // The content destinations are always sent to
        // so add them to the TreeSet
        List<IDestinationAddress> alwaysSentToAddresses = getContentDestinations();
        // The set orders and removes duplicates with ADDRESS_COMPARATOR, not equals. When two
        // addresses compare as 0, only the first one added is kept. The result follows comparator
        // order, not insertion order.
        Set<IDestinationAddress> destinationsForToken =
                new TreeSet<IDestinationAddress>(IDestinationAddress.ADDRESS_COMPARATOR);
        for (IDestinationAddress address : alwaysSentToAddresses)
        {
            destinationsForToken.add(address);
        }

        // Now look at each mapping to see if that mapping
        // applies to the given token.  If it does then
        // add it's destinations to the set as well.
        List<IDestinationMapping> mappings = getContentDestinationMappings();
        for (IDestinationMapping tmpMapping : mappings)
        {
            // Every mapping is tested, so one token can collect addresses from several matching
            // mappings.
            if(tmpMapping.matchesToken(token))
            {
                // The tmpMapping applies to the passed token
                // so add the mappings addresses to the Set.
                List<IDestinationAddress> mappingDestinations =
                        tmpMapping.getDestinationAddresses();
                // A matching mapping with a null address list adds nothing.
                if(null != mappingDestinations)
                {
                    for(IDestinationAddress tmpAddress : mappingDestinations)
                    {
                        destinationsForToken.add(tmpAddress);
                    }
                }
            }
        }

        
        IDestinationAddress[] retValue = null;
        if (destinationsForToken.isEmpty())
        {
            // could not find any destinations, return
            // an empty array.
            retValue = EMPTY_DESTINATIONS_ARRAY;
        }
        else
        {
            // populate the reference array with the contents
            // of the set.
            retValue = new IDestinationAddress[destinationsForToken.size()];
            // The array has exactly the set's size, so toArray fills it and returns this same
            // array.
            destinationsForToken.toArray(retValue);
        }
        return retValue;
    }


    protected String m_configurationId;
    protected String m_requestString;
    protected List<IDestinationAddress> m_contentDestinations;
    protected List<IDestinationMapping> m_contentDestinationMappings;
    protected List<IDestinationAddress> m_statusDestinations;
    protected List<IServiceExtensionProvider> m_componentProviders;
    
    protected static final Logger m_logger =
        Logger.getLogger("com.bradetec.esb.service.files.impl.FileServiceConfiguration");
}
