/*
 * Builds a FileDropServiceConfiguration from an XML request rooted at fileDropRequest.
 * supportsComponent decides which component elements may appear at each position of the chain. It
 * allows either one fileDrop or aggregator, or an aggregator followed by a fileDrop.
 * processTypeConfigurationElements walks the child elements once, storing filename, dropDirectory,
 * dropMode and charset values and noting whether each required one was valid. It throws
 * FileServicesException only after the walk, so every element has been applied to the working
 * configuration before an error is raised.
 */
package com.bradetec.esb.service.files.drop;

import com.bradetec.esb.service.extensions.IServiceExtensionProvider;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IFileDropServiceConfiguration;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.aggregators.IAggregatorComponent;
import com.bradetec.esb.service.files.impl.SimplifiedFileServiceConfigurationCreator;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Create the drop service configuration information from XML.
 */

public class SimplifiedFileDropConfigurationCreator extends SimplifiedFileServiceConfigurationCreator {

	public static final String TAG_FILE_DROP_REQUEST = "fileDropRequest"; 
	public static final String TAG_FILENAME = "filename";
	public static final String TAG_DROP_DIRECTORY = "dropDirectory";
	public static final String TAG_DROP_MODE = "dropMode";
	public static final String ATT_TYPE = "type";
	public static final String TYPE_FIXED = "FIXED";
	public static final String TYPE_FROM_HEADER = "FROM_HEADER";
	public static final String TYPE_GENERATED = "GENERATED";
	
	/**
	 * Because the default is FIXED, a filename or dropDirectory element without a type attribute
	 * is treated as a fixed value.
	 */
	public static final String TYPE_DEFAULT = TYPE_FIXED;
    private static final String TAG_CHARSET = "charset";

	
	
	/**
	 * @see SimplifiedFileServiceConfigurationCreator#supportsComponent(Element, int)
	 */
	protected boolean supportsComponent(Element componentElement, int index) {
		// A negative index is rejected outright rather than treated as unsupported.
		if(index < 0) {
			throw new FileServicesException("Invalid component index received (negative) in " +
				"SimplifiedFileDropConfigurationCreator.supportsComponent(Element componentElement, int index) ");
		}
		
		String name = componentElement.getNodeName();
		
		boolean retValue = false;
		
		// fileDrop
		switch(index) {
			// The first component may be the drop itself or an aggregator feeding it.
			case 0 : retValue = "fileDrop".equals(name) || "aggregator".equals(name); break;
			case 1 : 
				//if we have an aggregator as the first component in the chain (index == 0)
				//and the name param is for a drop component then we support it.
				//we don't want more than one component chained since this can get confusing
				//and represents an invalid drop configuration to properly chain the entry
				//via the properties and headers in the service.
				
				IFileDropServiceConfiguration config = (IFileDropServiceConfiguration)workingConfig;
				// Relies on the component at index 0 already being recorded in the working
				// configuration; get(0) throws if the provider list is empty.
				List<IServiceExtensionProvider> providers = config.getComponentProviders(); 
				IServiceExtensionProvider prevProvider = providers.get(0);
				Class<? extends IComponent> providedClass = prevProvider.getProvidedClass();
				
				// After an aggregator only fileDrop is accepted, so aggregator,aggregator returns
				// false; any non-aggregator first component, such as fileDrop followed by
				// anything, throws instead of returning false.
				if( IAggregatorComponent.class.isAssignableFrom(providedClass)) {
					retValue = "fileDrop".equals(name);
				} else {
					retValue = false;
					throw new FileServicesException(
							"Invalid drop configuration, when using 2 components first component must be an aggregator");
				}
				
				break;
		}
		
		// Indices of 2 or more match no case and return false, which caps the chain at two
		// components.
		return retValue;
	}
	
	/**
	 * @see SimplifiedFileServiceConfigurationCreator#getRootConfigurationTagName()
	 */
	protected String getRootConfigurationTagName() {
		return TAG_FILE_DROP_REQUEST;
	}
	
	/**
	 * @see SimplifiedFileServiceConfigurationCreator#createConfigurationInstance()
	 */
	protected IFileServiceConfiguration createConfigurationInstance() {
		return new FileDropServiceConfiguration();
	}
	
	/**
	 * Reads the drop specific elements of the configuration:
	 * <code>
	 * <pre>
	 * 	&lt;filename type=&quot;FIXED | GENERATED | FROM_HEADER&quot;&gt;filename&lt;/filename&gt;
	 * 	&lt;dropDirectory type=&quot;FIXED | FROM_HEADER&quot;&gt;.&lt;/dropDirectory&gt;
	 * 	&lt;dropMode&gt;OVERWRITE | APPEND | DISCARD&lt;/dropMode&gt;
	 * 	&lt;charset&gt;ISO-8859-1&lt;/charset&gt;
	 * </pre>
	 * </code>
	 * @param parentElement
	 */
	protected void processTypeConfigurationElements(Element parentElement) {
		
		// The cast holds because createConfigurationInstance always produces a
		// FileDropServiceConfiguration.
		FileDropServiceConfiguration dropConfig = (FileDropServiceConfiguration)workingConfig;
		
		Node currentNode = parentElement.getFirstChild();
		
		String stringValue = null;
		
		// Filename and directory start invalid, so leaving either element out fails the check
		// after the loop; dropMode starts valid, so an absent element keeps the OVERWRITE default
		// set by construct.
		boolean validFilename = false;
		boolean validDropDirectory = false;
		boolean validDropMode = true;
		
		// goes through entries specific to file drop 
		boolean useDefault = false;
		// Repeated elements overwrite earlier values, and a flag set to true by an earlier element
		// stays true even if a later one is empty.
		while(null != currentNode) {
			if(currentNode instanceof Element) {
				if(Node.ELEMENT_NODE == currentNode.getNodeType()) {
					if(TAG_FILENAME.equals(currentNode.getNodeName())) {
						stringValue = null;
						// Only the first child node's value is read, and a missing child leaves
						// the value null.
						Node firstChild = currentNode.getFirstChild();
						if(null != firstChild) {
							stringValue = firstChild.getNodeValue();
						}
						
						if(null != stringValue) {
							stringValue = stringValue.trim();
							// A blank text value is stored as the empty string after trimming, and
							// the type handling below decides whether that is acceptable.
							dropConfig.setFilename(stringValue);
						}
						
						Element element = (Element)currentNode;
						String type = TYPE_DEFAULT;
						if(element.hasAttribute(ATT_TYPE)) {
							// The attribute is trimmed and compared case-insensitively, so type="
							// generated " selects the generated mode.
							type = element.getAttribute(ATT_TYPE).trim();
						 }
						
						if(TYPE_FIXED.equalsIgnoreCase(type)) {
							dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_FIXED);
							// A fixed filename is valid only when its text is non-empty.
							if(null != stringValue && !"".equals(stringValue)) {
								validFilename = true;
							}
						} else if (TYPE_FROM_HEADER.equalsIgnoreCase(type)) {
							dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_FROM_HEADER);
							
							//a header based filename is always valid, the header name falls back to a default
							validFilename = true;
							// Here the element text names the header to read, and an empty or
							// missing name becomes "SonicESB_FileName"; the handler later falls
							// back to a timestamped "propNotFound_" name if that header is absent.
							if(null == stringValue) {
								dropConfig.setFilename("SonicESB_FileName");
							} else if("".equals(stringValue)) {
								dropConfig.setFilename("SonicESB_FileName");
							}
							
						} else if (TYPE_GENERATED.equalsIgnoreCase(type)) {
							// Valid even with empty text, since the handler substitutes
							// "droppedFile.dropped" as the pattern and inserts a timestamp before
							// the last dot.
							dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_GENERATE);
							validFilename = true;
						} else {
							//default handling
							useDefault = false;
							// type is never null here, because it starts as TYPE_DEFAULT and
							// getAttribute output is trimmed; an unrecognised value such as
							// "RANDOM" therefore sets no mode and leaves validFilename as it was.
							if(null == type) {
								useDefault = true;
							}
							
							if(useDefault) {
							
								if(TYPE_DEFAULT.equals(TYPE_FROM_HEADER)) {
									dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_FROM_HEADER);
									validFilename = true;
								} else if(TYPE_DEFAULT.equals(TYPE_GENERATED)) {
									dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_GENERATE);
									validFilename = true;
								} else { //default to FIXED_TYPE
									dropConfig.setFilenameMode(IFileDropServiceConfiguration.FILENAME_MODE_FIXED);
									if(null != stringValue && !"".equals(stringValue)) {
										validFilename = true;
									}
								}
							}
							
						}
						
						
						
					} else if (TAG_DROP_DIRECTORY.equals(currentNode.getNodeName())) {
						stringValue = null;
						Node firstChild = currentNode.getFirstChild();
						if(null != firstChild) {
							stringValue = firstChild.getNodeValue();
						}
						
						if(null != stringValue) {
							stringValue = stringValue.trim();
							// Stored trimmed whether or not it turns out valid; under FROM_HEADER
							// the text is the header name the handler looks up for each message.
							dropConfig.setDirectoryName(stringValue.trim());
						}
						
						Element element = (Element)currentNode;
						String type = TYPE_DEFAULT;
						if(element.hasAttribute(ATT_TYPE)) {
							type = element.getAttribute(ATT_TYPE).trim();
						 }
						
						if(TYPE_FIXED.equalsIgnoreCase(type)) {
							dropConfig.setDirectoryNameMode(IFileDropServiceConfiguration.DIR_MODE_FIXED);
							if(null != stringValue && !"".equals(stringValue)) {
								// Unlike the filename, a directory needs non-empty text in both
								// FIXED and FROM_HEADER modes, since there is no fallback header
								// name.
								validDropDirectory = true;
							}
						} else if (TYPE_FROM_HEADER.equalsIgnoreCase(type)) {
							dropConfig.setDirectoryNameMode(IFileDropServiceConfiguration.DIR_MODE_FROM_HEADER);
							if(null != stringValue && !"".equals(stringValue)) {
								validDropDirectory = true;
							}
						} else {
							//no type been attributed so use default handling
							useDefault = false;
							// As with the filename, an unrecognised type sets no directory mode
							// and does not mark the directory valid.
							if(null == type) {
								useDefault = true;
							}
							
							if(useDefault) {
								
								if(TYPE_DEFAULT.equals(TYPE_FROM_HEADER)) {
									dropConfig.setDirectoryNameMode(IFileDropServiceConfiguration.DIR_MODE_FROM_HEADER);
									if(null != stringValue && !"".equals(stringValue)) {
										validDropDirectory = true;
									}
								} else { //default to FIXED_TYPE
									dropConfig.setDirectoryNameMode(IFileDropServiceConfiguration.DIR_MODE_FIXED);
									if(null != stringValue && !"".equals(stringValue)) {
										validDropDirectory = true;
									}
								}
							}
						}
					} else if (TAG_DROP_MODE.equals(currentNode.getNodeName()) ) {
						stringValue = null;
						Node firstChild = currentNode.getFirstChild();
						if(null != firstChild) {
							stringValue = firstChild.getNodeValue();
							
							if(null != stringValue) {
								stringValue = stringValue.trim();
								// An empty dropMode element marks the mode invalid instead of
								// keeping the default.
								if("".equals(stringValue)) {
									//flagged as an invalid drop mode below
									validDropMode = false;
								} else if(IFileDropServiceConfiguration.DROP_MODE_OVERWRITE_NAME.equalsIgnoreCase(stringValue)) {
									// The trimmed text is passed in its original case;
									// setDropMode(String) matches it case-insensitively, so
									// "Overwrite" selects overwrite mode.
									dropConfig.setDropMode(stringValue);
								} else if(IFileDropServiceConfiguration.DROP_MODE_APPEND_NAME.equalsIgnoreCase(stringValue)) {
									dropConfig.setDropMode(stringValue);
								} else if(IFileDropServiceConfiguration.DROP_MODE_DISCARD_NAME.equalsIgnoreCase(stringValue)) {
									dropConfig.setDropMode(stringValue);
								} else {
									validDropMode = false;
								}

							} else {
								validDropMode = false;
							}
						} else {
							// A dropMode element with no child at all is also rejected.
							validDropMode = false;
						}
						
					} else if (TAG_CHARSET.equals(currentNode.getNodeName())) {
						Node firstChild = currentNode.getFirstChild();
						if(null != firstChild) {
							stringValue = firstChild.getNodeValue();
							if(null != stringValue) {
								// The charset is trimmed but not checked against known charsets
								// here.
								dropConfig.setCharset(stringValue.trim());
							}
						}
					}
				}
			}
			currentNode = currentNode.getNextSibling();
		}
		
		//flag errors from processing the configuration information
		if(!validFilename) {
			// Checks run in this order, so a configuration missing both filename and directory
			// reports the filename error.
			throw new FileServicesException("Invalid or non-existent filename in drop configuration");
		}
		
		if(!validDropDirectory) {
			throw new FileServicesException("Invalid or non-existent dropDirectory in drop configuration");
		}
		
		if(!validDropMode) {
			throw new FileServicesException("Invalid dropMode in drop configuration");
		}

	}

	
	protected String getDefaultComponentId() {
		return "DEFAULT_DROP";
	}

	protected String getParserType() {
		return "drop";
	}
	
}
