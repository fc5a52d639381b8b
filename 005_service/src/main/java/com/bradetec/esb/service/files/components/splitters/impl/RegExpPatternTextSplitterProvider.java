/*
 * Reads an XML configuration for the regular-expression text splitter into one
 * RegExpPatternSplitterComponentConfiguration and builds splitter components from it.
 * initializeProvider creates or resets that configuration, then walks the given node and its
 * siblings; each regexpPatternSplitter element goes to processPickupConfig, which reads the
 * splitter-wide attributes and then hands each pattern child to getPatternFrom. The configuration
 * is state kept across calls, so createInstance and getComponentConfiguration reflect whatever the
 * last initializeProvider call built, and initializeProvider has to run before them.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegExpPatternTextSplitterProvider implements IComponentProvider
{
    /**
     * Built by the parsing methods, created once and then reset rather than replaced on later
     * initializations, and passed to each component that createInstance builds.
     */
    protected RegExpPatternSplitterComponentConfiguration workingConfig;
    
    public void initializeProvider(Node firstConfigChild)
    {
        // Merges adjacent text nodes under the first node, so the pattern text of a start or end
        // element there sits in the single first child that getPatternFrom reads.
        firstConfigChild.normalize();

        // Resetting keeps the same object, so a reference obtained earlier from
        // getComponentConfiguration sees the new values rather than the old ones.
        if (null == workingConfig) workingConfig = new RegExpPatternSplitterComponentConfiguration();
        else    workingConfig.resetToDefaults();
        
        Node currentChild = firstConfigChild;
        // Walks the given node and its following siblings; several regexpPatternSplitter elements
        // are all processed in order, later attributes overwriting earlier ones while patterns
        // keep accumulating.
        while (null != currentChild)
        {
            if (  (currentChild instanceof Element) && (currentChild.getNodeType() == Node.ELEMENT_NODE)  )
            { // only process the elements we know about
                if ("regexpPatternSplitter".equals(currentChild.getNodeName()) )
                {
                    processPickupConfig( (Element) currentChild );
                }
            }
            currentChild = currentChild.getNextSibling();
        }
    }
    
    /**
     * Applies the splitter-wide attributes before reading pattern children, an order
     * getPatternFrom depends on because it checks fullLinePatterns while building each pattern.
     */
    protected void processPickupConfig(Element patternSplitterConfigNode)
    {
        String stringValue = null;
        int    intValue   = 0;
        
        if ( patternSplitterConfigNode.hasAttribute("ignoreComments") )
        {
            stringValue = patternSplitterConfigNode.getAttribute("ignoreComments").trim();
            // Only true or false, in any letter case, change a flag; any other text leaves its
            // current value, and the same holds for every boolean attribute in this class.
            if ("false".equalsIgnoreCase(stringValue))
            {   workingConfig.setIgnoreComments(false); }
            else if ("true".equalsIgnoreCase(stringValue))
            {   workingConfig.setIgnoreComments(true); }
        }       
        if ( patternSplitterConfigNode.hasAttribute("fullLinePatterns") )
        {
            stringValue = patternSplitterConfigNode.getAttribute("fullLinePatterns").trim();
            if ("false".equalsIgnoreCase(stringValue))
            {   workingConfig.setFullLinePatterns(false); }
            else if ("true".equalsIgnoreCase(stringValue))
            {   workingConfig.setFullLinePatterns(true); }
        }
        
        if ( patternSplitterConfigNode.hasAttribute("searchBufferSizeInLines") )
        {
            stringValue = patternSplitterConfigNode.getAttribute("searchBufferSizeInLines").trim();
            // The default is set first, so an unparsable value or one below the minimum leaves the
            // default rather than a value from an earlier regexpPatternSplitter element; for
            // example "abc" throws NumberFormatException and the default stays.
            workingConfig.setSearchBufferSizeInLines(RegExpPatternSplitterComponentConfiguration.DEFAULT_SEARCH_BUFFER_SIZE_IN_LINES);
            try
            {
                intValue = Integer.parseInt(stringValue);
                if (intValue >= RegExpPatternSplitterComponentConfiguration.MINIMUM_SEARCH_BUFFER_LINES)
                { workingConfig.setSearchBufferSizeInLines(intValue); }
            }
            catch (NumberFormatException nfEx)
            {   // if this happens, just don't override the default
            }
        }
        
        Node tmpNode = patternSplitterConfigNode.getFirstChild();
        String tmpNodeName = null;
        RecordPattern tmpPattern = null;
        
        while (null != tmpNode)
        {
            if (  (tmpNode instanceof Element) && (tmpNode.getNodeType() == Node.ELEMENT_NODE)  )
                { // only process the elements we know about
                    
                    tmpNodeName = tmpNode.getNodeName();
                    
                    // Header and trailer replace any earlier one, while record and comment
                    // patterns both accumulate in one list in document order.
                    if ( "headerPattern".equals(tmpNodeName) )
                    {
                        // The element name, not any attribute, decides the pattern type; recType
                        // only labels the pattern.
                        tmpPattern = getPatternFrom( (Element)tmpNode );
                        tmpPattern.setType(RecordPattern.TYPE_HEADER);
                        workingConfig.setHeaderPattern(tmpPattern);
                    }
                    else if ( "recordPattern".equals(tmpNodeName) )
                    {
                        tmpPattern = getPatternFrom( (Element)tmpNode );
                        tmpPattern.setType(RecordPattern.TYPE_RECORD);
                        workingConfig.addRecordPattern(tmpPattern);
                    }
                    else if ( "commentPattern".equals(tmpNodeName) )
                    {
                        tmpPattern = getPatternFrom( (Element)tmpNode );
                        tmpPattern.setType(RecordPattern.TYPE_COMMENT);
                        workingConfig.addRecordPattern(tmpPattern);
                    }
                    else if ( "trailerPattern".equals(tmpNodeName) )
                    {
                        tmpPattern = getPatternFrom( (Element)tmpNode );
                        tmpPattern.setType(RecordPattern.TYPE_TRAILER);
                        workingConfig.setTrailerPattern(tmpPattern);
                    }
                    
            }
            tmpNode = tmpNode.getNextSibling();
        }
        
    }
    
    /**
     * Builds one RecordPattern from a pattern element: recType from its attribute, the start and
     * end regular expressions from the text of the start and end children, plus their flags. When
     * the splitter uses full-line patterns and no end was given, the end defaults to a line break.
     */
    protected RecordPattern getPatternFrom(Element element)
    {
        RecordPattern pattern = new RecordPattern();
        String stringValue = null;

        if (element.hasAttribute("recType") )
        { 
            stringValue = element.getAttribute("recType");
            pattern.setRecType(stringValue); 
        }
        else
        {
            // A missing recType attribute gets this fixed label.
            pattern.setRecType("UNDEFINED_REC_TYPE");
        }
        
        Node tmpNode = element.getFirstChild();
        String tmpNodeName = null;
        Element tmpElement = null;
        Node firstChild = null;
        int   intValue = 0;
        while (null != tmpNode)
        {
            if (  (tmpNode instanceof Element) && (tmpNode.getNodeType() == Node.ELEMENT_NODE)  )
            { // only process the elements we know about
                
                tmpElement = (Element) tmpNode;
                tmpNodeName = tmpElement.getNodeName();
                
                // A repeated start or end child overwrites the values read from an earlier one of
                // the same name.
                if ( "start".equals(tmpNodeName) )
                {
                    firstChild = tmpElement.getFirstChild();
                    if (null != firstChild)
                    {
                        stringValue = firstChild.getNodeValue();
                        // The pattern text is trimmed, so leading or trailing whitespace in the
                        // XML never becomes part of the expression.
                        pattern.setStartPatternString(stringValue.trim());
                    }
                    
                    if (tmpElement.hasAttribute("inclusive") )
                    {
                        stringValue = tmpElement.getAttribute("inclusive").trim();
                        if ("false".equalsIgnoreCase(stringValue))
                        {   pattern.setIncludeStartingPattern(false); }
                        else if ("true".equalsIgnoreCase(stringValue))
                        {   pattern.setIncludeStartingPattern(true); }
                    }
                    
                    if ( tmpElement.hasAttribute("contentIndexShift") )
                    {
                        stringValue = tmpElement.getAttribute("contentIndexShift").trim();
                        try
                        {
                            // A non-numeric shift keeps the pattern's current start index; any
                            // integer, including a negative one, goes to the setter unchecked
                            // here.
                            intValue = Integer.parseInt(stringValue);
                            pattern.setContentStartIndex(intValue);
                        }
                        catch (NumberFormatException nfex)
                        { // keep the current index
                        }    
                    }

                    if ( tmpElement.hasAttribute("startOnAny") )
                    {
                        stringValue = tmpElement.getAttribute("startOnAny").trim();
                        if ("false".equalsIgnoreCase(stringValue))
                        {   pattern.setStartOnAnyCharacter(false); }
                        else if ("true".equalsIgnoreCase(stringValue))
                        {   pattern.setStartOnAnyCharacter(true); }
                    }

                    
                } // end of start processing
                else if ( "end".equals(tmpNodeName) )
                {
                    firstChild = tmpElement.getFirstChild();
                    if (null != firstChild)
                    {
                        stringValue = firstChild.getNodeValue();
                        pattern.setEndPatternString(stringValue.trim());
                    }
                    if (tmpElement.hasAttribute("inclusive") )
                    {
                        stringValue = tmpElement.getAttribute("inclusive").trim();
                        if ("false".equalsIgnoreCase(stringValue))
                        {   pattern.setIncludeEndingInPattern(false); }
                        else if ("true".equalsIgnoreCase(stringValue))
                        {   pattern.setIncludeEndingInPattern(true); }
                    }
                    
                    if ( tmpElement.hasAttribute("contentIndexShift") )
                    {
                        stringValue = tmpElement.getAttribute("contentIndexShift").trim();
                        try
                        {
                            intValue = Integer.parseInt(stringValue);
                            pattern.setContentEndIndex(intValue);
                        }
                        catch (NumberFormatException nfex)
                        { // keep the current index
                        }    
                    }
                    
                    if (tmpElement.hasAttribute("takeAllRemaining") )
                    {
                        stringValue = tmpElement.getAttribute("takeAllRemaining").trim();
                        if ("false".equalsIgnoreCase(stringValue))
                        {   pattern.setTakeAllRemaining(false); }
                        else if ("true".equalsIgnoreCase(stringValue))
                        {   pattern.setTakeAllRemaining(true); }
                    }
                    
                    if (tmpElement.hasAttribute("endOnNextPatternMatch") )
                    {
                        stringValue = tmpElement.getAttribute("endOnNextPatternMatch").trim();
                        if ("false".equalsIgnoreCase(stringValue))
                        {   pattern.setEndOnNextPatternMatch(false); }
                        else if ("true".equalsIgnoreCase(stringValue))
                        {   pattern.setEndOnNextPatternMatch(true); }
                    }
                    
                } // end of end processing
            }
            tmpNode = tmpNode.getNextSibling();
        }
        
        // Reads the splitter-wide flag, so it depends on processPickupConfig having applied
        // fullLinePatterns first; a pattern parsed with the flag off keeps no end pattern.
        if (workingConfig.fullLinePatterns() && !pattern.hasEndPattern() )
        {
            // The Java string holds the regular expression \r\n|\n|\r; alternatives are tried left
            // to right, so a CRLF pair is matched as one line end rather than ending at the CR
            // alone.
            pattern.setEndPatternString("\\r\\n|\\n|\\r");
        }
        
        
        return pattern;
    }
    
    /**
     * The component type that createInstance produces.
     */
    public Class<? extends IComponent> getProvidedClass()
    {    return RegExpPatternTextSplitterComponent.class;    }
    
    /**
     * Each call builds a new component and passes it the current workingConfig; before
     * initializeProvider has run, that argument is null.
     */
    public IServiceExtension createInstance()
    {
        RegExpPatternTextSplitterComponent newInstance = new RegExpPatternTextSplitterComponent();
        newInstance.initComponent(workingConfig);
        
        return newInstance;
    }

    /**
     * Returns the live field itself, so changes made through it reach later createInstance calls.
     */
    public IComponentConfiguration getComponentConfiguration()
    {   return workingConfig;   }
}
