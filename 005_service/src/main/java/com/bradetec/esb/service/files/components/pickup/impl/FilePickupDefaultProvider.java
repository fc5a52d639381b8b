/*
 * Reads the XML settings for the default file pickup component and creates component instances
 * that carry them. initializeProvider creates the single FilePickupComponentConfiguration this
 * provider holds, or resets it, and scans the sibling chain for defaultFilePickup elements.
 * processPickupConfig copies each recognised child element's text into that configuration.
 * createInstance passes that same configuration object to each new FilePickupDefaultComponent, so
 * initializeProvider must run before createInstance.
 */
package com.bradetec.esb.service.files.components.pickup.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponentConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FilePickupDefaultProvider implements IComponentProvider {

	/**
	 * Element names are matched case-sensitively with equals. The renameSuffix and moveToDirectory
	 * elements are looked up only inside a cleanupAction element.
	 */
	private static final String 	TAG_DEFAULT_FILE_PICKUP 	= "defaultFilePickup";
	private static final String 	TAG_MAX_FILES_TO_PICKUP 	= "maxFilesToPickup";
	private static final String 	TAG_PICKUP_DIRECTORY 		= "pickupDirectory";
	private static final String 	TAG_FILENAME_PATTERN 		= "filenamePattern";
	private static final String 	TAG_TIMEOUT_SECONDS 		= "timeoutSeconds";
	private static final String 	TAG_MAX_FILE_SIZE_KB 		= "maxFileSizeKb";
	private static final String 	TAG_CONTENT_TYPE 			= "contentType";
	private static final String 	TAG_CLEANUP_ACTION 			= "cleanupAction";
	private static final String 	TAG_CLEANUP_RENAME_SUFFIX 	= "renameSuffix";
	private static final String 	TAG_CLEANUP_MOVE_DIRECTORY 	= "moveToDirectory";
	private static final String 	TAG_CHARSET					= "charset";
	private static final String 	TAG_MIN_SECONDS_OLD 		= "minSecondsOld";

	/**
	 * The xml configuration for this component
	 */
	protected	FilePickupComponentConfiguration	componentConfiguration;
	
	
	/**
	 * Resetting a reused configuration means a second call that omits an element gets the default,
	 * not the value from the first call. When several defaultFilePickup siblings appear, they are
	 * applied in document order, so later values override earlier ones.
	 */
	public void initializeProvider(Node firstConfigChild) {
		// create component configuration for this component
		if ( null == componentConfiguration ) {
			componentConfiguration = new FilePickupComponentConfiguration();
		} else {
			componentConfiguration.resetToDefaults();
		}

		
		Node currentChild = firstConfigChild;
		if ( null != currentChild ){
			// Normalizing merges adjacent text nodes, so an element's value is one text node for
			// getFirstChild to read. Only the subtree of the first given node is normalized, not
			// its later siblings.
			currentChild.normalize();
		}

		// get the child nodes of the given Node
		for (; null != currentChild; currentChild = currentChild.getNextSibling()) {
			// Text, comment and other non-element siblings between the configuration elements are
			// skipped.
			if ( (currentChild instanceof Element) && (currentChild.getNodeType() == Node.ELEMENT_NODE) ){
				String nodeName = currentChild.getNodeName();
				if ( TAG_DEFAULT_FILE_PICKUP.equals(nodeName) ) {
					// interpret the nodes one by one
					processPickupConfig (currentChild);
				}
			}
		}
	}

	/**
	 * Each value is the node value of an element's first child, and elements with no children are
	 * skipped, leaving the current value. Integer.parseInt does not trim, so " 5 " fails and is
	 * ignored, whereas Double.parseDouble accepts surrounding whitespace.
	 */
	protected void processPickupConfig(Node pickupConfigNode) {

		// fetch the first child node
		Node	tmpNode = pickupConfigNode.getFirstChild();
		String tmpNodeName = null;
		String stringValue = null;
		int		intValue	= 0;
		double	doubleValue	= 0;
		
		// get the child nodes of the given pickupConfigNode
		for (; null != tmpNode; tmpNode = tmpNode.getNextSibling()) {
			if ( (tmpNode instanceof Element) && (tmpNode.getNodeType() == Node.ELEMENT_NODE) ){
				tmpNodeName = tmpNode.getNodeName();
				if (TAG_MAX_FILES_TO_PICKUP.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					try{
						intValue = Integer.parseInt(stringValue);
						// No range check is made here; "-1" parses and is handed to the setter as
						// is.
						componentConfiguration.setFilesToPickup(intValue);
					} catch(NumberFormatException ex){
						// keep the current value
					}
				} else if (TAG_PICKUP_DIRECTORY.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					// The trimmed directory is what the MOVE check further down compares against.
					componentConfiguration.setPickupDirectoryString(stringValue.trim());
				} else if (TAG_FILENAME_PATTERN.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					// no trimming here, since the pattern could contain leading and
					// trailing spaces
					componentConfiguration.setFilenamePattern(stringValue);
				} else if (TAG_MIN_SECONDS_OLD.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					try{
						intValue = Integer.parseInt(stringValue);
						componentConfiguration.setMinimumSecondsOld(intValue);
					} catch(NumberFormatException ex){
						// keep the current value
					}
				} else if (TAG_TIMEOUT_SECONDS.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					try{
						intValue = Integer.parseInt(stringValue);
						componentConfiguration.setIntervalTimeout(intValue);
					} catch(NumberFormatException ex){
						// keep the current value
					}
				} else if (TAG_MAX_FILE_SIZE_KB.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					try{
						doubleValue = Double.parseDouble(stringValue);
						componentConfiguration.setMaxFilesize(doubleValue);
					} catch(NumberFormatException ex){
						// keep the current value
					}
				} else if (TAG_CONTENT_TYPE.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					stringValue = stringValue.trim();
					// For example "XML" becomes text/xml, "Binary" becomes
					// application/octet-stream, and any other value such as "csv" becomes
					// text/plain.
					if ( "xml".equalsIgnoreCase(stringValue) ){
						componentConfiguration.setContentType("text/xml");
					} else if ( "binary".equalsIgnoreCase(stringValue) ){
						componentConfiguration.setContentType("application/octet-stream");
					} else {
						componentConfiguration.setContentType("text/plain");
					}
				} else if ( TAG_CLEANUP_ACTION.equals(tmpNodeName) ){

					/*
					 <cleanupAction action="DELETE"/>	<!--  action="DELETE" | "MOVE" | "RENAME" | "NONE" -->
					                                        or <cleanupAction>DELETE</cleanupAction>
										<cleanupAction action="MOVE">
											<moveToDirectory>X:\tmp\abc</moveToDirectory>
										</cleanupAction>
										<cleanupAction action="RENAME">
											<renameSuffix>.processed</renameSuffix>
										</cleanupAction>

										Default is "Delete" if not specified
									*/
					if (tmpNode.hasAttributes()) {
						// Attribute form: the action comes from the action attribute, and for MOVE
						// or RENAME a nested element supplies the extra value.
						NamedNodeMap nnMap = tmpNode.getAttributes();
						Node actionAttr = nnMap.getNamedItem("action");
						if (actionAttr != null) {
							stringValue = actionAttr.getNodeValue();
							if ( "MOVE".equalsIgnoreCase(stringValue) && tmpNode.hasChildNodes()) {
								// getElementsByTagName searches all descendants, and item(0) takes
								// the first match in document order.
								NodeList childNodes = ((Element) tmpNode).getElementsByTagName(TAG_CLEANUP_MOVE_DIRECTORY);
								if (childNodes != null) {
									Node node = childNodes.item(0);
									if (node != null) {
										Node moveToDirTextNode = node.getFirstChild();
										if (moveToDirTextNode != null) {
											String moveToDirStrValue = moveToDirTextNode.getNodeValue();
											// This is an exact string comparison with the pickup
											// directory read so far. It therefore only sees a
											// pickupDirectory element that comes before
											// cleanupAction, and "X:\tmp" against "X:\tmp\" does
											// not match.
											if (moveToDirStrValue.equals(componentConfiguration.getPickupDirectoryString())) {
												// The exception stops processing, so the elements
												// after this one are not applied.
												throw new FileServicesException("Invalid Configuration(PickUp directory is same as the MoveTo Directory).");
											}
											componentConfiguration.setMoveToDirectory(moveToDirStrValue);
										}
									}
								}
							} else if ("RENAME".equalsIgnoreCase(stringValue) && tmpNode.hasChildNodes()) {
								NodeList childNodes = ((Element) tmpNode).getElementsByTagName(TAG_CLEANUP_RENAME_SUFFIX);
								if (childNodes != null) {
									Node node = childNodes.item(0);
									if (node != null) {
										Node renameSuffixTextNode = node.getFirstChild();
										if (renameSuffixTextNode != null) {
											String renameSuffixStrValue = renameSuffixTextNode.getNodeValue();
											componentConfiguration.setRenameSuffix(renameSuffixStrValue);
										}
									}
								}
							}
						}
					} else {
						// Text form: for example, <cleanupAction>RENAME</cleanupAction> gives the
						// action as element text.
						if (tmpNode.hasChildNodes()) {
							Node child = tmpNode.getFirstChild();
							stringValue = child.getNodeValue();
						}
					}

					// DELETE is the fallback, so an unknown word such as "ARCHIVE" yields DELETE.
					// action="MOVE" still yields MOVE even when no moveToDirectory element was
					// given.
					intValue = IFilePickupComponentConfiguration.CLEANUP_ACTION_DELETE;
					if ( null != stringValue ) {
						if ( "DELETE".equalsIgnoreCase(stringValue.trim()) ){
							intValue = IFilePickupComponentConfiguration.CLEANUP_ACTION_DELETE;
						} else if ( "MOVE".equalsIgnoreCase(stringValue.trim()) ){
							intValue = IFilePickupComponentConfiguration.CLEANUP_ACTION_MOVE;
						} else if ( "RENAME".equalsIgnoreCase(stringValue.trim()) ){
							intValue = IFilePickupComponentConfiguration.CLEANUP_ACTION_RENAME;
						} else if ( "NONE".equalsIgnoreCase(stringValue.trim()) ){
							intValue = IFilePickupComponentConfiguration.CLEANUP_ACTION_NONE;
						}
					}
					componentConfiguration.setCleanupAction(intValue);
				} else if (TAG_CHARSET.equals(tmpNodeName) && tmpNode.hasChildNodes() ){
					stringValue = tmpNode.getFirstChild().getNodeValue();
					// The charset name is trimmed before it is stored.
					componentConfiguration.setCharset(stringValue.trim());
				}
			} // end if node is Element
		} // end for
		
	}
	
	/**
	 * This is the component class that this provider builds in createInstance.
	 */
	public Class<? extends IComponent> getProvidedClass() {
		return FilePickupDefaultComponent.class;
	}

	public IServiceExtension createInstance() {
		FilePickupDefaultComponent newInstance = new FilePickupDefaultComponent(); 
		// The component receives the shared configuration populated by initializeProvider.
		newInstance.initComponent(componentConfiguration);
		return newInstance;
	}


	/**
	 * @see com.bradetec.esb.service.files.IComponentProvider#getComponentConfiguration()
	 */
	public IComponentConfiguration getComponentConfiguration() {
		return componentConfiguration;
	}

}
