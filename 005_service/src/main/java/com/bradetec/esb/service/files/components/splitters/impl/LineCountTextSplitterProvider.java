/*
 * Builds the configuration that line-count splitter components receive from an XML fragment, and
 * creates those components. initializeProvider creates or resets one working configuration and
 * scans the sibling nodes for lineCountSplitterComponent elements. processComponentConfigNode
 * reads the header, record and trailer counts from the children of each such element.
 * createInstance then initialises every new component with that same working configuration, which
 * stays null until initializeProvider has run.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LineCountTextSplitterProvider implements IComponentProvider
{
    // This provider will use a single Configuration for all subsequent calls to createInstance()...
    protected LineCountSplitterComponentConfiguration workingConfig;
        
    
    public LineCountTextSplitterProvider()
    {
        
    }
    

    /**
     * Method initializeProvider.
     * @param firstConfigChild
     */
    public void initializeProvider(Node firstConfigChild)
    {
        // A second call reuses the existing object and resets it, so any holder of the reference
        // returned by getComponentConfiguration sees the reset and the new values.
        if (null == this.workingConfig)
        {
            this.workingConfig = new LineCountSplitterComponentConfiguration();
        }
        else
        {
            this.workingConfig.resetToDefaults();
        }
        
        Node currentChild = firstConfigChild;
        
        if (null != currentChild)
        {
            // normalize merges adjacent text nodes within the first node's subtree only; later
            // siblings are not normalised.
            currentChild.normalize();
        }
        // Walks the first node and its following siblings; elements with other names are ignored,
        // and when several lineCountSplitterComponent elements appear, later values overwrite
        // earlier ones.
        while (null != currentChild)
        {
            if (currentChild instanceof Element)
            {
                if (currentChild.getNodeType() == Node.ELEMENT_NODE)
                {
                    String nodeName = currentChild.getNodeName();
                    if ("lineCountSplitterComponent".equals(nodeName))
                    {
                        // Read the header, record and trailer line counts...
                        this.processComponentConfigNode(currentChild);
                    }
                }
            }
            currentChild = currentChild.getNextSibling();
        }
    }
    
    protected void processComponentConfigNode(Node componentConfigNode)
    {
        Node tmpNode = componentConfigNode.getFirstChild();
        String tmpNodeName = null;
        String stringValue = null;
        int intValue = 0;
        
        while (null != tmpNode)
        {
            if (tmpNode instanceof Element)
            {
                if (tmpNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    tmpNodeName = tmpNode.getNodeName();
                    if ("headerLineCount".equals(tmpNodeName))
                    {
                        // Only the element's first child is read as the number. A missing child
                        // gives null, and Integer.parseInt rejects null, surrounding whitespace or
                        // non-digits with NumberFormatException, which leaves the previous count
                        // in place.
                        stringValue = (null == tmpNode.getFirstChild()) ? null : tmpNode.getFirstChild().getNodeValue();
                        try
                        {
                            intValue = Integer.parseInt(stringValue);
                            // Negative numbers are stored as given; the component clamps them to
                            // zero when it splits.
                            this.workingConfig.setHeaderLineCount(intValue);
                        }
                        catch (NumberFormatException nfe)
                        {
                            //
                        }
                    }
                    else if ("recordLineCount".equals(tmpNodeName))
                    {
                        stringValue = (null == tmpNode.getFirstChild()) ? null : tmpNode.getFirstChild().getNodeValue();
                        try
                        {
                            intValue = Integer.parseInt(stringValue);
                            this.workingConfig.setRecordLineCount(intValue);
                        }
                        catch (NumberFormatException nfe)
                        {
                            //
                        }
                    }
                    else if ("trailerLineCount".equals(tmpNodeName))
                    {
                        stringValue = (null == tmpNode.getFirstChild()) ? null : tmpNode.getFirstChild().getNodeValue();
                        try
                        {
                            intValue = Integer.parseInt(stringValue);
                            this.workingConfig.setTrailerLineCount(intValue);
                        }
                        catch (NumberFormatException nfe)
                        {
                            //
                        }
                    }
                }
            }
            
            tmpNode = tmpNode.getNextSibling();
        }
    }
    /**
     * Method createInstance.
     * @return IServiceExtension
     */
    public IServiceExtension createInstance()
    {
        // Each call makes a new component but passes it the single shared working configuration.
        LineCountTextSplitterComponent newInstance = new LineCountTextSplitterComponent();
        
        // Initialize all component config and defaults.
        newInstance.initComponent(this.workingConfig);
        
        return newInstance;
    }

    /**
     * Method getProvidedClass.
     * @return Class
     */
    public Class<? extends IComponent> getProvidedClass()
    {
        return LineCountTextSplitterComponent.class;
    }

    public IComponentConfiguration getComponentConfiguration()
    {
        // Null until initializeProvider has run.
        return this.workingConfig;
    }

}
