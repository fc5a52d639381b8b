/*
 * Reads an XML DOM configuration into one shared splitter configuration and builds line-pattern
 * splitter components from it. initializeProvider walks sibling nodes for patternSplitter
 * elements, and processPickupConfig applies their attributes and child pattern elements.
 * getPatternFrom turns each pattern element into a RecordPattern from its start and end children,
 * and the caller then stamps the pattern type. createInstance and getComponentConfiguration read
 * workingConfig, which stays null until initializeProvider has run, so initialization must come
 * first.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LinePatternTextSplitterProvider implements IComponentProvider {

	/**
	 * Allocated on the first initializeProvider call and reset on later calls, so a
	 * re-initialization drops patterns and settings from earlier calls instead of merging them.
	 */
	protected LinePatternSplitterComponentConfiguration workingConfig;
	
	/**
	 * Init the component based on the configuration info passed here
	 */
	@Override
	public void initializeProvider(Node firstConfigChild) {
		Node currentChild = null;
		
		// allocate component configuration if needed
		if (null == workingConfig){
			workingConfig = new LinePatternSplitterComponentConfiguration();
		} else {
			// Clearing here matters because addRecordPattern only appends; without the reset, a
			// second initialization would keep the old record and comment patterns ahead of the
			// new ones.
			workingConfig.resetToDefaults();
		}
		
		// get to the configuration node of the splitter
		currentChild = firstConfigChild;
		while (null != currentChild){
			// Text, whitespace and comment siblings are skipped; if several patternSplitter
			// elements appear, each is processed in turn, later attributes override earlier ones
			// and their patterns accumulate.
			if (currentChild instanceof Element &&
				currentChild.getNodeType() == Node.ELEMENT_NODE &&
				("patternSplitter".equals(currentChild.getNodeName()))){
				
	
				processPickupConfig((Element)currentChild);
			}
			currentChild = currentChild.getNextSibling();
		}
	}
	
	/**
	 * Extract provider-specific configurations
	 * @param patternSplitterConfigNode
	 */
	protected void processPickupConfig(Element patternSplitterConfigNode) {
		String stringValue = null;
		int intValue = 0;
		
		if (patternSplitterConfigNode.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_IGNORE_COMMENTS)){
			stringValue = patternSplitterConfigNode.getAttribute(
					RegExpPatternSplitterComponentConfiguration.ATT_IGNORE_COMMENTS).trim();
			// Any value other than true or false, in any letter case, leaves the current setting
			// unchanged, which after a reset is the default of true.
			if ("false".equalsIgnoreCase(stringValue)){
				workingConfig.setIgnoreComments(false);
			} else if ("true".equalsIgnoreCase(stringValue)){
				workingConfig.setIgnoreComments(true);
			}
		}
		if (patternSplitterConfigNode.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_SEARCH_BUFFER_SIZE_IN_LINES)){
			stringValue = patternSplitterConfigNode.getAttribute(
					RegExpPatternSplitterComponentConfiguration.ATT_SEARCH_BUFFER_SIZE_IN_LINES).trim();
			// The default is written before parsing so that a bad value still replaces any earlier
			// setting: for example "150" is below the minimum of 200 and "abc" fails to parse, and
			// both leave 500.
			workingConfig.setSearchBufferSizeInLines(
					RegExpPatternSplitterComponentConfiguration.DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES);
			try {
				intValue = Integer.parseInt(stringValue);
				if (intValue >= RegExpPatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES) {
					workingConfig.setSearchBufferSizeInLines(intValue);
				}
			} catch (NumberFormatException e){
				// do nothing. That means we use the default already set
			}
		}
		// Pattern elements are applied in document order: header and trailer keep the last one
		// seen, and record and comment patterns are appended in order.
		Node tmpNode = patternSplitterConfigNode.getFirstChild();
		String tmpNodeName = null;
		RecordPattern tmpPattern = null;
		while (null != tmpNode){
			if (tmpNode instanceof Element &&
				tmpNode.getNodeType() == Node.ELEMENT_NODE) {
				tmpNodeName = tmpNode.getNodeName();
				if (RegExpPatternSplitterComponentConfiguration.TAG_HEADER_PATTERN.equals(tmpNodeName)){
					// getPatternFrom leaves the type at its default, so each branch sets it here;
					// header and comment patterns are told apart only by this type.
					tmpPattern = getPatternFrom((Element)tmpNode);
					tmpPattern.setType(RecordPattern.TYPE_HEADER);
					workingConfig.setHeaderPattern(tmpPattern);
				} else if (RegExpPatternSplitterComponentConfiguration.TAG_RECORD_PATTERN.equals(tmpNodeName)){
					tmpPattern = getPatternFrom((Element)tmpNode);
					tmpPattern.setType(RecordPattern.TYPE_RECORD);
					workingConfig.addRecordPattern(tmpPattern);
				} else if (RegExpPatternSplitterComponentConfiguration.TAG_COMMENT_PATTERN.equals(tmpNodeName)){
					tmpPattern = getPatternFrom((Element)tmpNode);
					tmpPattern.setType(RecordPattern.TYPE_COMMENT);
					workingConfig.addRecordPattern(tmpPattern);
				} else if (RegExpPatternSplitterComponentConfiguration.TAG_TRAILER_PATTERN.equals(tmpNodeName)){
					tmpPattern = getPatternFrom((Element)tmpNode);
					tmpPattern.setType(RecordPattern.TYPE_TRAILER);
					workingConfig.setTrailerPattern(tmpPattern);
				}
			}
			tmpNode = tmpNode.getNextSibling();
		}
		
	}
	/**
	 * Read a record pattern from configuration
	 * @param element
	 * 	Element configuration of the record patters
	 * @return
	 * 	RecordPattern entry just configured
	 */
	protected RecordPattern getPatternFrom(Element element) {
		// A new pattern starts from the RecordPattern field defaults, so anything the element
		// omits keeps those values: inclusive on both ends, shifts of 0 and no flags.
		RecordPattern pattern = new RecordPattern();
		String stringValue = null;
		// A missing recType attribute yields the UNDEFINED_REC_TYPE marker, while a present but
		// empty attribute is stored as given.
		if (element.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_REC_TYPE)){
			stringValue = element.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_REC_TYPE);
			pattern.setRecType(stringValue);
		} else {
			pattern.setRecType(RegExpPatternSplitterComponentConfiguration.UNDEFINED_REC_TYPE);
		}
		
		Node tmpNode = element.getFirstChild();
		String tmpNodeName = null;
		Element tmpElement = null;
		Node firstChild = null;
		int intValue = 0;
		while (null != tmpNode){
			if (tmpNode instanceof Element &&
				tmpNode.getNodeType() == Node.ELEMENT_NODE) {
				tmpElement = (Element)tmpNode;
				tmpNodeName = tmpElement.getNodeName();
				if (RegExpPatternSplitterComponentConfiguration.TAG_START.equals(tmpNodeName)){
					// Only the first child node supplies the pattern text, trimmed; an empty start
					// element leaves the string null, so hasStartPattern reports false and start
					// searches return an invalid result.
					firstChild = tmpElement.getFirstChild();
					if (null != firstChild){
						stringValue = firstChild.getNodeValue();
						pattern.setStartPatternString(stringValue.trim());
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_INCLUSIVE)){
						stringValue = tmpElement.getAttribute(
								RegExpPatternSplitterComponentConfiguration.ATT_TYPE_INCLUSIVE).trim();
						if ("false".equalsIgnoreCase(stringValue)){
							pattern.setIncludeStartingPattern(false);
						} else if ("true".equalsIgnoreCase(stringValue)){
							pattern.setIncludeStartingPattern(true);
						}
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_CONTENT_START_SHIFT)){
						stringValue = tmpElement.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_CONTENT_START_SHIFT).trim();
						try {
							// The shift may be negative; text that does not parse leaves the
							// default of 0. The start and end elements use the same attribute
							// name, so each reads its own element's value.
							intValue = Integer.parseInt(stringValue);
							pattern.setContentStartIndex(intValue);
						} catch (NumberFormatException e){
							// do nothing. default is already set
						}
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_START_ON_ANY)){
						stringValue = tmpElement.getAttribute(
								RegExpPatternSplitterComponentConfiguration.ATT_TYPE_START_ON_ANY).trim();
						if ("false".equalsIgnoreCase(stringValue)){
							pattern.setStartOnAnyCharacter(false);
						} else if ("true".equalsIgnoreCase(stringValue)){
							pattern.setStartOnAnyCharacter(true);
						}
					}
					
				} else if (RegExpPatternSplitterComponentConfiguration.TAG_END.equals(tmpNodeName)){
					// End elements are read like start elements; a pattern with no end text can
					// still finish a record through takeAllRemaining or endOnNextPatternMatch.
					firstChild = tmpElement.getFirstChild();
					if (null != firstChild){
						stringValue = firstChild.getNodeValue();
						pattern.setEndPatternString(stringValue.trim());
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_INCLUSIVE)){
						stringValue = tmpElement.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_INCLUSIVE).trim();
						if ("false".equalsIgnoreCase(stringValue)){
							pattern.setIncludeEndingInPattern(false);
						} else if ("true".equalsIgnoreCase(stringValue)){
							pattern.setIncludeEndingInPattern(true);
						}
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_CONTENT_END_SHIFT)){
						stringValue = tmpElement.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_CONTENT_END_SHIFT).trim();
						try {
							intValue = Integer.parseInt(stringValue);
							pattern.setContentEndIndex(intValue);
						} catch (NumberFormatException e){
							// do nothing. default is already set
						}
					}
					// When set, getEndIndexStartingFrom ignores any end pattern and takes the rest
					// of the sequence, from the search index to its length.
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_TAKE_ALL_REMAINING)){
						stringValue = tmpElement.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_TYPE_TAKE_ALL_REMAINING).trim();
						if ("false".equalsIgnoreCase(stringValue)){
							pattern.setTakeAllRemaining(false);
						} else if ("true".equalsIgnoreCase(stringValue)){
							pattern.setTakeAllRemaining(true);
						}
					}
					if (tmpElement.hasAttribute(RegExpPatternSplitterComponentConfiguration.ATT_END_ON_NEXT_PATTERN_MATCH)){
						stringValue = tmpElement.getAttribute(RegExpPatternSplitterComponentConfiguration.ATT_END_ON_NEXT_PATTERN_MATCH).trim();
						if ("false".equalsIgnoreCase(stringValue)){
							pattern.setEndOnNextPatternMatch(false);
						} else if ("true".equalsIgnoreCase(stringValue)){
							pattern.setEndOnNextPatternMatch(true);
						}
					}
					
				}
				
			}
			tmpNode = tmpNode.getNextSibling();
		}
		
		return pattern;
	}
	

	/**
	 * @return the class implemented by providers of this type
	 */
	@Override
	public Class<? extends IComponent> getProvidedClass(){
		return LinePatternTextSplitterComponent.class;
	}
	/**
	 * Create instance of the object provided with this provider
	 */
	@Override
	public IServiceExtension createInstance(){
		LinePatternTextSplitterComponent newInstance = new LinePatternTextSplitterComponent();
		// The component is initialized with the provider's current workingConfig object, so this
		// call needs initializeProvider to have run first.
		newInstance.initComponent(workingConfig);
		return newInstance;
	}

	/**
	 * 
	 * @return
	 * 	configuration of the component
	 */
	@Override
	public IComponentConfiguration getComponentConfiguration() {
		// The live configuration object is returned rather than a copy, so changes made through it
		// affect components created later by createInstance.
		return workingConfig;
	}

}
