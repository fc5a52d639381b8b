/*
 * Builds DefaultFileDropComponent instances from an XML description. initializeProvider resets or
 * creates one working configuration and applies each defaultDropComponent element found among the
 * given node and its following siblings. Only the timeoutSeconds and postAction children are read,
 * so the other settings keep their defaults. createInstance then initializes each new component
 * with that same working configuration, which getComponentConfiguration also returns and equals
 * compares.
 */
package com.bradetec.esb.service.files.components.drop.impl;

import com.bradetec.esb.service.extensions.IServiceExtension;
import com.bradetec.esb.service.files.IComponentProvider;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A factory for FileDropComponent implementations.
 * 
 */
public class DefaultFileDropProvider implements IComponentProvider
{
    /**
     * Created on the first initializeProvider call and reused after that; null before then.
     */
    protected DefaultFileDropComponentConfiguration workingConfig;
    
    public DefaultFileDropProvider()
    {
        super();
    }

    //////////////////////////////////////////////////////////////////////////
    //  IServiceExtensionProvider support
    //////////////////////////////////////////////////////////////////////////

    public void initializeProvider( Node node )
    {
        // Resetting keeps the same object instead of replacing it, so a caller that already got it
        // from getComponentConfiguration sees the new values.
        if ( null == workingConfig )
        {
            workingConfig = new DefaultFileDropComponentConfiguration();
        }
        else
        {
            workingConfig.resetToDefaults();
        }

        // The walk starts at the given node itself and moves through its next siblings, not its
        // children; only this first node is normalized.
        Node currentChild = node;
                
        if ( null != currentChild )
        {
            currentChild.normalize();
        }
        
        while ( null != currentChild )
        {
            if ( ( currentChild instanceof Element ) )
            {
                // Every <defaultDropComponent> sibling is applied to the working configuration.
                if ( currentChild.getNodeType() == Node.ELEMENT_NODE )
                {
                    if ( DefaultFileDropComponentConfiguration.TAG_DEFAULT_DROP_COMPONENT.equals( currentChild.getNodeName() ) )
                    {
                        // Siblings are applied in document order, so a later element's values
                        // overwrite an earlier one's.
                        processComponentConfigNode( currentChild );
                    }
                }
            }

            currentChild = currentChild.getNextSibling();
        }
    }

    protected void processComponentConfigNode( Node componentConfigNode )
    {
        // Reads the direct children of one defaultDropComponent element; unknown elements, text
        // and comments are skipped.
        Node tmpNode = componentConfigNode.getFirstChild();
        String tmpNodeName = null;

        String stringValue = null;
        int intValue       = 0;
        while(null != tmpNode)
        {
            if ( tmpNode instanceof Element )
            {
                if (tmpNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    tmpNodeName = tmpNode.getNodeName();
                    if ( DefaultFileDropComponentConfiguration.TAG_TIMEOUT_SECONDS.equals( tmpNodeName ) )
                    {
                        // Only the first child node is read, which is normally the text inside the
                        // element.
                        stringValue = ( null == tmpNode.getFirstChild() ) ? null : tmpNode.getFirstChild().getNodeValue();

                        try
                        {
                            // Negative numbers are clamped, e.g. "-5" becomes 0. Missing text,
                            // surrounding spaces such as " 30", or a non-number throws
                            // NumberFormatException and leaves the previous timeout in place.
                            intValue = Integer.parseInt( stringValue );
                            if ( intValue < 0 )
                            {
                                intValue = 0;
                            }
                            workingConfig.setWriteTimeoutSeconds( intValue );
                        }
                        catch ( NumberFormatException e )
                        {
                            // ignore it.
                        }
                    }
                    else if ( DefaultFileDropComponentConfiguration.TAG_POST_ACTION.equals( tmpNodeName ) )
                    {
                        stringValue = ( null == tmpNode.getFirstChild() ) ? null : tmpNode.getFirstChild().getNodeValue();
                        // An empty postAction element sets the data to null.
                        workingConfig.setPostActionData( stringValue );

                        // Without a type attribute the type keeps its earlier value, which is NONE
                        // after a reset.
                        if (  ( ( Element ) tmpNode ).hasAttribute( DefaultFileDropComponentConfiguration.ATT_POST_ACTION_TYPE ) )
                        {
                            String att = ( ( Element ) tmpNode ).getAttribute( DefaultFileDropComponentConfiguration.ATT_POST_ACTION_TYPE );
                            workingConfig.setPostActionType( att );
                        }
                    }
                }
            }
        
            tmpNode = tmpNode.getNextSibling();
        }
    }

    public Class<? extends IComponent> getProvidedClass()
    {
        return DefaultFileDropComponent.class;
    }

    /**
     * Each component receives workingConfig itself; no copy is made here, and the field is null
     * until initializeProvider has run.
     */
    public IServiceExtension createInstance()
    {
        DefaultFileDropComponent newInstance = new DefaultFileDropComponent();
        newInstance.initComponent( workingConfig );

        return newInstance;
    }

    public IComponentConfiguration getComponentConfiguration()
    {
        return workingConfig;
    }

    public boolean equals( Object other )
    {
        if ( other == this )
        {
            return true;
        }

        if ( ! ( other instanceof DefaultFileDropProvider ) )
        { 
            return false;
        }
        
        DefaultFileDropProvider otherProvider = ( DefaultFileDropProvider ) other;
        
        // Two providers are equal when both configurations are null or when the two configurations
        // are equal.
        boolean retValue = false;
        if ( null == workingConfig )
        {
            if ( null == otherProvider.workingConfig )
            {
                retValue = true;
            }
            else
            {
                retValue = false;
            }
        }
        else
        {
            if ( null == otherProvider.workingConfig )
            {
                retValue = false;
            }
            else
            {
                retValue = workingConfig.equals( otherProvider.workingConfig );
            }
        }
        
        return retValue;
    }
}
