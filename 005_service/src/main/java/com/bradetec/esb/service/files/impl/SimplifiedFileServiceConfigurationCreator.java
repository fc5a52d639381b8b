/*
 * Turns a configuration request XML string into a filled IFileServiceConfiguration whose concrete
 * type, root tag, parser type and type-specific parsing come from a subclass. createConfiguration
 * creates the instance into the shared workingConfig field and parses the string into a DOM. The
 * walk then runs from the document to the matching root element and on to its contentDestinations,
 * statusDestinations, components and serviceExecutionResults sections. Each level is visited by an
 * anonymous ChildrenElementsProcessor that sees only element children. Component elements are
 * checked for position, resolved to providers through ServiceExtensionsRegistry and initialized
 * before being added. Calls on one instance must not overlap, because they all write through
 * workingConfig.
 */
package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.extensions.IServiceExtensionProviderFromDom;
import com.bradetec.esb.service.extensions.IServiceExtensionProviderFromXmlString;
import com.bradetec.esb.service.extensions.ServiceExtensionDescriptor;
import com.bradetec.esb.service.extensions.ServiceExtensionsRegistry;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfigurationCreator;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class SimplifiedFileServiceConfigurationCreator implements IFileServiceConfigurationCreator 
{
	//elements 
    public static final String TAG_DESTINATION_ADDRESS = "destinationAddress";
    public static final String TAG_DESTINATION_ADDRESS_NAME = "name";
    public static final String TAG_DESTINATION_ADDRESS_TYPE = "type";
   
    public static final String TAG_CONTENT_DESTINATIONS = "contentDestinations";
    public static final String TAG_STATUS_DESTINATIONS = "statusDestinations";
    
    public static final String TAG_COMPONENTS = "components";
    
    /**
     * Component element names that getComponentType maps to component type strings.
     */
    public static final String TAG_SPLITTER = "splitter";
    public static final String TAG_FILE_PICKUP = "filePickup";
    public static final String TAG_FILE_DROP = "fileDrop";
    public static final String TAG_AGGREGATOR = "aggregator";   
    
    public static final String TAG_SERVICE_EXECUTION_RESULTS = "serviceExecutionResults";
    
    //attribute tags
    public static final String ATT_UNIQUE_ID = "uniqueId"; 
    public static final String ATT_ID = "id"; 
    public static final String ATT_PROVIDER_CLASS = "providerClass";
    public static final String ATT_CLASSPATH = "classpath";
    public static final String ATT_DISPLAY_NAME = "displayName";
    
    /**
     * Created at the start of createConfiguration, filled by the process methods, then returned
     * and set to null by createConfigFromXML; after an exception it keeps the partial
     * configuration until the next createConfiguration replaces it.
     */
    protected IFileServiceConfiguration workingConfig = null;
    
    protected Element rootConfigurationElement;
    
    /**
     * Passed to the registry as the calling class when loading providers; when null, the runtime
     * class of this creator is used instead.
     */
    protected Class userClass = null;
    
    protected static final Logger logHandler = Logger.getLogger("com.bradetec.esb.service.files.impl.SimplifiedFileServiceConfigurationCreator");
    
    /**
     * Handed to FSSchemaValidator.getParser at parse time, so it must be set before
     * createConfiguration to take effect.
     */
    protected boolean crdValidation = false;
    
	/**
	 * Receives each component element with its zero-based position among the element children of
	 * components, so a subclass can restrict both which components are allowed and their order.
	 */
	protected abstract boolean supportsComponent(Element element, int index);
	protected abstract String getRootConfigurationTagName();
	protected abstract IFileServiceConfiguration createConfigurationInstance();
	/**
	 * Called with the root element before the generic section pass, so subclass settings are read
	 * before destinations and components.
	 */
	protected abstract void processTypeConfigurationElements(Element node);
	
	public IFileServiceConfiguration createConfiguration(String requestXML) 
	{
		logDebug("Entered FileServiceConfigurationCreator.createConfiguration(String requestXML)");
		
		// Must come before createConfigFromXML, since every process method writes into
		// workingConfig; calling createConfigFromXML alone leaves it null.
		this.workingConfig = createConfigurationInstance();
		
		this.workingConfig.setRequestString(requestXML);

		IFileServiceConfiguration retValue = createConfigFromXML(requestXML);
		
		logDebug("Exiting FileServiceConfigurationCreator.createConfiguration(String requestXML)");
		
		return retValue;
	}

    protected IFileServiceConfiguration createConfigFromXML(String requestXML)
    {
        logDebug("Entered FileServiceConfigurationCreator.createConfigFromXML(String requestXML)");
        
        if (null==requestXML)
            throw new FileServicesException("Attempted to create configuration from null XML string");
        
        Document doc= null;
        try
        {
 	        // The three checked parser exceptions are wrapped in FileServicesException with the
 	        // original as cause, so callers only deal with the unchecked type.
 	        doc = parseXmlString(requestXML);
 	    }
        catch (ParserConfigurationException pce)
        {
        	throw new FileServicesException("ParserConfigurationException while reading XML string while creating configuration",pce);
        }
        catch (SAXException saxe)
        {
        	throw new FileServicesException("SAXException while reading XML string while creating configuration",saxe);
        }
        catch (IOException ioe)
        {
        	throw new FileServicesException("IOException while reading XML string while creating configuration",ioe);
        }
        
 	    if (null==doc)
            throw new FileServicesException("Unable to get DOM xml document by parsing xml string while creating configuration");
 	    
        // If no top-level element matches the root tag name, nothing is added and the still-empty
        // configuration is returned without error.
        processRequestDocument(doc);

        IFileServiceConfiguration retValue = this.workingConfig;
        this.workingConfig = null;
        
        logDebug("Exiting FileServiceConfigurationCreator.createConfigFromXML(String requestXML)");
        
        return retValue;
    }

	protected void processRequestDocument(Document doc)
	{
		logDebug("Entered FileServiceConfigurationCreator.processRequestDocument(Document doc) ");
		// A Document's element children are only its document element, so this matches the root
		// tag once; a different root tag is only logged.
		ChildrenElementsProcessor processor = new ChildrenElementsProcessor(doc)
		{
			protected void processChildElement(Element element, String elementName)
			{
				if(getRootConfigurationTagName().equals(elementName))
				{
					logDebug("Found crd root"+getRootConfigurationTagName());
					processServiceRequest(element);
				}
				else
				{
					logDebug("Unrecognized element: "+elementName);	
				}
			}
		};
		processor.processChildren();
		logDebug("Exited FileServiceConfigurationCreator.processRequestDocument(Document doc) ");
	}
	
	protected void processServiceRequest(Element element)
	{
		// Kept after creation finishes, so it holds the last root element processed.
		this.rootConfigurationElement = element;
		
		if (this.rootConfigurationElement.hasAttribute(ATT_UNIQUE_ID))
		{
			workingConfig.setConfigurationId(this.rootConfigurationElement.getAttribute(ATT_UNIQUE_ID));
		}
		
		processTypeConfigurationElements(element);
		ChildrenElementsProcessor processor = new ChildrenElementsProcessor(element)
		{
			protected void processChildElement(Element element, String elementName)
			{				
				logDebug("Found: "+elementName);
				// Child names not listed here are ignored; a section that appears twice is
				// processed twice and adds to the same configuration.
				if (TAG_CONTENT_DESTINATIONS.equals(elementName))
				{
					processContentDestinations(element);
				}				
				else if (TAG_STATUS_DESTINATIONS.equals(elementName))
				{
					processStatusDestinations(element);
				}
				else if (TAG_COMPONENTS.equals(elementName))
				{
					processComponents(element);
				}
				else if (TAG_SERVICE_EXECUTION_RESULTS.equals(elementName))
				{
					processServiceExecutionResults(element);
				}
			}
		};
		processor.processChildren();
	}
	
	protected void processContentDestinations(Element element)
	{
		ChildrenElementsProcessor processor = new ChildrenElementsProcessor(element)
		{
			protected void processChildElement(Element element, String elementName)
			{
				logDebug("Found: "+elementName);	
				if (TAG_DESTINATION_ADDRESS.equals(elementName))
				{
					// Returns null only for an address element with no child nodes at all; any
					// other problem throws, so null just means the address is skipped and not
					// counted.
					IDestinationAddress address = getDestinationAddressFrom(element);
					if (null!=address)
					{
						incrementValidChildren(1);
						workingConfig.addContentDestination(address);
					}
				}
			}
			protected void processedAllChildren(int totalChildren)
			{
				// The count includes only addresses actually added; an empty contentDestinations
				// element also ends here with zero, because processChildren calls
				// processedAllChildren(0) for it, and throws.
				if (this.getValidChildren()<=0)
				{
					throw new FileServicesException("ContentDestinations does not contain or contains an invalid DestinationAddress. ContentDestinations tag, when present, MUST contain at least ONE valid DestinationAddress defined.");
				} 
			}
		};
		processor.processChildren();
	}
	
	protected IDestinationAddress getDestinationAddressFrom(Element element)
	{
		logDebug("Entered FileServiceConfigurationCreator.getDestinationAddressFrom(Element element)");
		
		// Whitespace text is a child node, so an element holding only spaces passes these checks
		// and then throws for the missing type.
		NodeList docChildren	= element.getChildNodes();
		if(null == docChildren)
		{
			logDebug("null == docChildren, Exited FileServiceConfigurationCreator.getDestinationAddressFrom(Element element)");
			return null;
		}
        if (docChildren.getLength() <= 0) 
		{
			logDebug("docChildren.getLength() <= 0, Exited FileServiceConfigurationCreator.getDestinationAddressFrom(Element element)");
			return null;			
		}
 
        DestinationAddress retValue = new DestinationAddress();
        boolean hasName = false;
        boolean hasType = false;
        
        Node tmpNode = null;
        String elementName = null;
        String tmpValue = null;
        int j=0;
        for (int i=0;i<docChildren.getLength();i++)
        {
            tmpNode = docChildren.item(i);
            if (tmpNode instanceof Element)
            {
                if (tmpNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    elementName = tmpNode.getNodeName();
                    tmpValue = null;
                    if (TAG_DESTINATION_ADDRESS_NAME.equals(elementName))
                    {
                        // Only the first child node's value is used; parseXmlString normalizes the
                        // document so adjacent text is already merged into that node.
                        Node firstChild = tmpNode.getFirstChild();
                        if (null!=firstChild)
                        {
                            tmpValue = firstChild.getNodeValue();
                        }
                        // The name must be non-blank but is stored untrimmed, whereas type is
                        // trimmed before matching.
                        if ((null!=tmpValue)&&(!"".equals(tmpValue.trim())))
                        {
                            retValue.setName(tmpValue);
                            hasName = true;                            
                        }
                    }
                    else if (TAG_DESTINATION_ADDRESS_TYPE.equals(elementName))
                    {
                        Node firstChild = tmpNode.getFirstChild();
                        if (null!=firstChild)
                        {
                            tmpValue = firstChild.getNodeValue();
                        }
                        if (null!=tmpValue)
                        {
                            tmpValue=tmpValue.trim();
                            if (!"".equals(tmpValue))
                            {
                                // Case-insensitive match against the allowed types; the stored
                                // value is the array entry, not the input spelling, and setting j
                                // to the length ends the loop after the first match.
                                for (j=0;j<IDestinationAddress.VALID_ADDRESS_TYPES.length;j++)
                                {
                                    if (IDestinationAddress.VALID_ADDRESS_TYPES[j].equalsIgnoreCase(tmpValue))
                                    {
                                        retValue.setType(IDestinationAddress.VALID_ADDRESS_TYPES[j]);
                                        hasType=true;
                                        j=IDestinationAddress.VALID_ADDRESS_TYPES.length;
                                    }
                                }
                            }
                        }
                    }
                 }
             }
         }
         
        // An unrecognized type value also leaves hasType false, so it is reported here as not
        // specified; a later name or type element overwrites an earlier one.
        if (!hasType)
        	throw new FileServicesException("<type> value not specified for destinationAddress");
        
        String type = retValue.getType();
        if (null==type)
        	throw new FileServicesException("<type> value read was null for destinationAddress");
        
        type = type.trim();
        // Only the exit and reply_to types may omit a name, compared case-insensitively; for
        // example type "Exit" with no name passes if the allowed types contain it, while any other
        // type without a name throws.
        if (!"exit".equalsIgnoreCase(type) 
        	&& !"reply_to".equalsIgnoreCase(type)
            &&!hasName)
        {
        	throw new FileServicesException("<name> value not specified for destinationAddress with type being different than exit and reply_to");
        }
        
        return retValue; 
	}
	
	protected void processStatusDestinations(Element element)
	{
		// Same rules as processContentDestinations, but addresses go to the status destination
		// list.
		ChildrenElementsProcessor processor = new ChildrenElementsProcessor(element)
		{
			protected void processChildElement(Element element, String elementName)
			{
				if (TAG_DESTINATION_ADDRESS.equals(elementName))
				{
					IDestinationAddress address = getDestinationAddressFrom(element);
					if (null!=address)
					{
						incrementValidChildren(1);
						workingConfig.addStatusDestination(address);
					}
				}
			}
			protected void processedAllChildren(int totalChildren)
			{
				if (this.getValidChildren()<=0)
				{
					throw new FileServicesException("StatusDestinations does not contain or contains an invalid DestinationAddress. StatusDestinations tag, when present, MUST contain at least ONE valid DestinationAddress defined.");
				} 
			}
		};
		processor.processChildren();
	}
	
	protected void processComponents(Element node) 
	{ 
		logDebug("Entered SimplifiedFileServiceConfigurationCreator.processComponents(Element node) ");
		
		if (null == node)
		{
			logDebug("(null == node), Exited SimplifiedFileServiceConfigurationCreator.processComponents(Element node)");
			return; 
		}
		NodeList docChildren = node.getChildNodes();
		if (null == docChildren) 
		{
			logDebug("(null == docChildren), Exited SimplifiedFileServiceConfigurationCreator.processComponents(Element node)");
			return; 
		}
		if (docChildren.getLength() <= 0) 
		{
			logDebug("(docChildren.getLength() <= 0), Exited SimplifiedFileServiceConfigurationCreator.processComponents(Element node)");
			return;
		}

		Node tmpNode = null; 
		// Counts accepted components only, so text or comment nodes between elements do not shift
		// the position passed to supportsComponent.
		int index = 0;
		for (int i = 0; i < docChildren.getLength(); i++) 
		{
			tmpNode = docChildren.item(i);
			if ((null != tmpNode) && (tmpNode.getNodeType() == Node.ELEMENT_NODE)) 
			{
				// A rejected component aborts the whole configuration, naming the element in the
				// message.
				if (!supportsComponent((Element)tmpNode,index))
				{
					throw new FileServicesException("Found unsopported component or component in invalid order position: "+tmpNode.getNodeName());
				}
				
				logDebug("About to load provider for component" +tmpNode.getNodeName());
				// A null provider means no lookup path succeeded, for example an element with
				// neither id nor providerClass while getDefaultComponentId returns null.
				IServiceExtensionProvider provider = loadProviderFrom((Element) tmpNode);
				
				if (null==provider) 
				{
					throw new FileServicesException("Provider IServiceExtensionProvider loaded is null");
				}
				logDebug("Loaded provider for component"+tmpNode.getNodeName()+"About to initialize it");
				
				// The first child node is passed as the configuration, which may be a whitespace
				// text node rather than the first nested element.
				if(!initializeComponentProvider(provider,tmpNode.getFirstChild()))
				{
					throw new FileServicesException("Failed to initialize provider class:" + provider.getClass().getName());
				}

				logDebug("Successfully initialized component provider, adding to workingConfig");
				workingConfig.addComponentProvider(provider);
				// Incremented only after the provider is added, so the next component is checked
				// at the following position.
				index++;
			}
		}
		logDebug("Exited normally SimplifiedFileServiceConfigurationCreator.processComponents(Element node), loaded"+index+" components into config");
	}
	
	/**
	 * Resolves a provider in this order: a non-blank id attribute through the registry, falling
	 * back to providerClass when the lookup fails; a blank id with no providerClass uses the
	 * default id; otherwise providerClass loads by descriptor; with no id attribute and no
	 * providerClass, the default id is used.
	 */
	protected IServiceExtensionProvider loadProviderFrom(Element element)
	{
		IServiceExtensionProvider provider = null;
		boolean loadByClass = false;
		Class calledFromClass = getUserClass();
		if (null==calledFromClass)
			calledFromClass = this.getClass();
				
		if (element.hasAttribute(ATT_ID))
		{
			logDebug("About to retrieve id");
			String id = element.getAttribute(ATT_ID);
			// Checks for providerClass before falling back, so a blank id with a providerClass
			// loads by class and the default id is skipped.
			if("".equals(id.trim()) && !element.hasAttribute(ATT_PROVIDER_CLASS))
			{
				logDebug("ID is blank and no providerClass specified, will attempt to use default component Id");
				id = getDefaultComponentId();
				logDebug("Default id:" +id);
			}

			// id can only be null here when getDefaultComponentId returned null; with a
			// providerClass present that case would load by class.
			if (null == id)
			{
				logDebug("Null id");
				if (element.hasAttribute(ATT_PROVIDER_CLASS))
				{
					loadByClass = true;
				}
			}
			else if ("".equals(id.trim()))
			{
				logDebug("Empty id");
				if (element.hasAttribute(ATT_PROVIDER_CLASS))
				{
					loadByClass = true;
				}
			}
			else 
			{
				logDebug("Retrieved id:" +id);
				logDebug("About to get provider");
				provider = ServiceExtensionsRegistry.getDefault().getExtensionInstance(id,calledFromClass);
				if (null != provider) 
				{
					logDebug("Got provider by ID, class:" + provider.getClass().getName());
								
				}
				else
				{
					if (element.hasAttribute(ATT_PROVIDER_CLASS))
					{
						logWarning("Unable to load component provider by ID: "+ id+ ", will attempt to load from class name");
						loadByClass = true;
					}
				}
			}
		}
		else
		{
			if (element.hasAttribute(ATT_PROVIDER_CLASS))
			{
				loadByClass = true;
			}
			else
			{
				logDebug("About to retrieve default id");
				String id = getDefaultComponentId();
				if (null!=id)
				{
					logDebug("Retrieved default id:" +id);
					logDebug("About to get provider");
					provider = ServiceExtensionsRegistry.getDefault().getExtensionInstance(id,calledFromClass);
					if (null != provider)
					{
						logDebug("Got provider by ID, class:"+ provider.getClass().getName());
					}
				}
				else
				{
					logDebug("No default Id exists");
				}
			}
		}

		if (loadByClass)
		{
			logDebug("Will attempt to load provider by class name");
			// The descriptor is built from the element's providerClass, classpath and display name
			// attributes and its component type.
			ServiceExtensionDescriptor descriptor = getDescriptorFromDomElement(element);
			provider = ServiceExtensionsRegistry.getExtensionInstanceFromDescriptor(descriptor,calledFromClass);
			if (null!=provider)
			{
				logDebug("Got provider by class:"+provider.getClass().getName());
			}
		}		
		return provider; 
	}
	/**
	 * Returns null here, so components must carry an id or providerClass unless a subclass
	 * overrides this.
	 */
	protected String getDefaultComponentId()
	{
		return null;
	}
	
	/**
	 * Returns null when the element's component type is unknown or blank or when its class
	 * attribute is blank; servicesExtension elements name their class in "class", all others in
	 * providerClass.
	 */
	protected ServiceExtensionDescriptor getDescriptorFromDomElement(Element element)
	{
		if (null==element)
		return null;
		
		String type = getComponentType(element);
		if (null==type)
			return null;
		if ("".equals(type.trim()))
			return null;
		
		String elementName = element.getNodeName();
		String className = null;
		String id = null;
		String classpath = null;
		String displayName = null;
		ServiceExtensionDescriptor retValue = null;
		
		if ("servicesExtension".equals(elementName))
		{
			className = element.getAttribute("class");
			if (null==className)
				return null;
			if("".equals(className.trim()))
				return null;
			
			id =  element.getAttribute("id");
			classpath = element.getAttribute(ATT_CLASSPATH);
			displayName = element.getAttribute(ATT_DISPLAY_NAME);
			if (null==displayName)
				displayName="Unnamed_"+type;
			if (null==id)
				id="NO_ID";
			retValue = new ServiceExtensionDescriptor();
		}
		else
		{
			className = element.getAttribute(ATT_PROVIDER_CLASS);
			if (null==className)
				return null;
			if("".equals(className.trim()))
				return null;
			
			id =  element.getAttribute("id");
			classpath = element.getAttribute(ATT_CLASSPATH);
			displayName = element.getAttribute(ATT_DISPLAY_NAME);
			if (null==displayName)
				displayName="Unnamed_"+type;
			if (null==id)
				id="NO_ID";
			retValue = new ServiceExtensionDescriptor();
		}
		
				
		retValue.setId(id);
		retValue.setClassName(className);
		retValue.setClasspath(classpath);
		retValue.setDisplayName(displayName);

		return retValue;
	}
	
	/**
	 * Maps component element names to fixed type strings; servicesExtension takes its type from
	 * its own attribute, and any other name gives null.
	 */
	protected String getComponentType(Element element)
	{
		String elementName = element.getNodeName();
		String type = null;
		if ("servicesExtension".equals(elementName))
		{
			type = element.getAttribute("type");
		}
		else if (TAG_FILE_PICKUP.equals(elementName))
		{
			type = "PICKUP_COMPONENT";
		}
		else if (TAG_SPLITTER.equals(elementName))
		{
			type = "SPLITTER_COMPONENT";
		}
		else if (TAG_FILE_DROP.equals(elementName))
		{
			type = "DROP_COMPONENT";
		}
		else if (TAG_AGGREGATOR.equals(elementName))
		{
			type = "AGGREGATOR_COMPONENT";   
		}
		return type;
	}
	
	/**
	 * This implementation returns true once the provider is non-null; only DOM-based providers are
	 * given the node here, and a false result would make processComponents throw.
	 */
	protected boolean initializeComponentProvider(IServiceExtensionProvider provider,Node firstChild)
	{
        if (null==provider)
        	throw new FileServicesException("Provider IServiceExtensionProvider loaded is null");
        
        // initialize xml provider upon load
        if (provider instanceof IServiceExtensionProviderFromDom)
        {
           ((IServiceExtensionProviderFromDom) provider).initializeProvider(firstChild);
        }
        else if (provider instanceof IServiceExtensionProviderFromXmlString)
        {
            //TODO: send config xml string
        }
        return true;    
	}
	/**
	 * Empty hook; the serviceExecutionResults section is ignored unless a subclass overrides this.
	 */
	protected void processServiceExecutionResults(Element element) 
	{
	}	
	protected Document parseXmlString(String data) throws ParserConfigurationException, SAXException, IOException
	{
        // Parser choice and validation come from getParserType and crdValidation; normalize merges
        // adjacent text nodes so later reads of a first child get the full text.
        DocumentBuilder db = FSSchemaValidator.getParser(getParserType(),crdValidation);
		Document retValue = db.parse(new InputSource(new StringReader(data)));
		retValue.normalize();
        return retValue;
	}
	
	protected abstract String getParserType();
    public Class getUserClass()
    {
        return this.userClass;
    }
    public void setUserClass(Class userClass)
    {
        this.userClass=userClass;
    }	
    public void logDebug(String text)
    {
        if  (null!=logHandler)
	    {
            logHandler.debug(text);
        }
    }
    public void logError(String text)
    {
        if  (null!=logHandler)
        {
            logHandler.error(text);
         }
    }
    public void logInformation(String text)
    {
    	if  (null!=logHandler)
	    {
	        logHandler.info(text);
	    }
    }
    public void logWarning(String text)
    {
    	if  (null!=logHandler)
	    {
	        logHandler.warn(text);
	    }
    }
    
    public void setCRDValidation(boolean crdValidation)
    {
    	this.crdValidation = crdValidation;
    }

	/**
	 * Visits the direct element children of one node in document order, calling
	 * processChildElement for each and then processedAllChildren. As an inner class it reaches the
	 * outer creator's workingConfig and logging.
	 */
	protected abstract class ChildrenElementsProcessor
	{
		protected Node node;
		protected int validChildren = 0;
	    public ChildrenElementsProcessor(Node node)
		{
			this.node = node;
		}
		protected abstract void processChildElement(Element element, String elementName);
		public void processChildren()
		{
			logDebug("Entered ChildrenElementsProcessor.processChildren ");
			
			// Reset on each run so a reused processor does not carry counts from a previous pass.
			validChildren = 0;

			// A null node returns without calling processedAllChildren, so section checks such as
			// at-least-one-address are skipped in that case.
			if (null == this.node)
			{
				logDebug("NULL node, Exited ChildrenElementsProcessor.processChildren ");
				return;
			}
			NodeList docChildren = node.getChildNodes();
			if (null == docChildren)
			{
				logDebug("NULL docChildren, Exited ChildrenElementsProcessor.processChildren ");
				processedAllChildren(0);
				return;
			}
			if (docChildren.getLength() <= 0)
			{
				logDebug("docChildren.getLength() <= 0, Exited ChildrenElementsProcessor.processChildren ");
				processedAllChildren(0);
				return;
			}

			Node tmpNode = null;
			int i = 0;
			for (; i < docChildren.getLength(); i++)
			{
				tmpNode = docChildren.item(i);
				if ((null != tmpNode) && (tmpNode.getNodeType() == Node.ELEMENT_NODE))
				{
					logDebug("Found ELEMENT node: \"" + tmpNode.getNodeName() + "\"");
					this.processChildElement((Element) tmpNode, tmpNode.getNodeName());
				}
			}
			// i is the count of all child nodes, including text and comments; for example two
			// addresses on separate lines usually give 5, not 2.
			processedAllChildren(i);
			logDebug("Exited ChildrenElementsProcessor.processChildren ");
		}
		public int getValidChildren()
		{
			return validChildren;
		}
		public void incrementValidChildren(int amount)
		{
			validChildren+=amount;
		}
		/**
		 * Default does nothing; subclasses override it to validate a section after all children
		 * are seen.
		 */
		protected void processedAllChildren(int totalChildren)
		{
			//do nothing here
		}
	}
}
