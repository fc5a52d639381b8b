/*
 * Adds a post-action type and a free-text post-action data value to the base file-drop
 * configuration, and keeps both through construction, reset, copying and equality. It also defines
 * the XML element and attribute names that DefaultFileDropProvider reads when it fills a
 * configuration.
 */
package com.bradetec.esb.service.files.components.drop.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.util.ServicesUtil;

/**
 * <p/>
 * Configuration Parameters - in addition to those supported by the superclass
 * {@link com.bradetec.esb.service.files.components.drop.impl.FileDropComponentConfiguration}.
 *
 */
public class DefaultFileDropComponentConfiguration extends FileDropComponentConfiguration
{
    /**
     * Element names read by DefaultFileDropProvider: the outer element, its timeout child and its
     * post-action child, whose type attribute sets postActionType.
     */
    public static final String TAG_DEFAULT_DROP_COMPONENT = "defaultDropComponent";
    public static final String TAG_TIMEOUT_SECONDS        = "timeoutSeconds";
    public static final String TAG_POST_ACTION            = "postAction";
    public static final String ATT_POST_ACTION_TYPE       = "type";
    /**
     * Post-action type values; NONE is the value after construction and after reset.
     */
    public static final String POST_ACTION_TYPE_NONE      = "NONE";
    public static final String POST_ACTION_TYPE_MOVE      = "MOVE";
    public static final String DEFAULT_POST_ACTION_TYPE   = POST_ACTION_TYPE_NONE;

    protected String postActionType;
    protected String postActionData;
    
    /**
     * Runs from the base-class constructor, before this class's field initializers would run; the
     * post-action fields have none, so the values set here survive.
     */
    protected void construct()
    {
        super.construct();

        postActionType = POST_ACTION_TYPE_NONE;
        postActionData = null;
    }

    public void resetToDefaults()
    {
        super.resetToDefaults();
        postActionType = POST_ACTION_TYPE_NONE;
        postActionData = null;
    }

    /**
     * super.getCopy() creates the instance through the createInstance override below, so the cast
     * holds, and copies the base settings; the post-action fields are copied here.
     */
    public IComponentConfiguration getCopy()
    {
        DefaultFileDropComponentConfiguration retValue =
            (DefaultFileDropComponentConfiguration) super.getCopy();

        retValue.setPostActionData( getPostActionData() );
        retValue.setPostActionType( getPostActionType() );

        return retValue;
    }

    protected FileDropComponentConfiguration createInstance()
    {
        DefaultFileDropComponentConfiguration retValue = null;
        try
        {
            // Reflection creates the runtime class, so a subclass copy keeps its own type; if that
            // class cannot be instantiated, e.g. it has no accessible no-arg constructor, a plain
            // DefaultFileDropComponentConfiguration is used instead.
            retValue = ( DefaultFileDropComponentConfiguration ) ( this.getClass().newInstance() );
        }
        catch ( InstantiationException e )
        {
            retValue = new DefaultFileDropComponentConfiguration();
        }
        catch ( IllegalAccessException e )
        {
            retValue = new DefaultFileDropComponentConfiguration();
        }
        
        return retValue;
    }
    
    public String getPostActionType()
    {
        return postActionType;
    }

    public void setPostActionType( String value )
    {
        postActionType = value;
    }

    public String getPostActionData()
    {
        return postActionData;
    }

    public void setPostActionData( String value )
    {
        postActionData = value;
    }
    
    public boolean equals( Object other )
    {
        // Both sides must be this class or a subclass; the base equals then compares filename,
        // directory, charset, drop mode and timeout before the post-action fields are checked.
        if ( ! ( other instanceof DefaultFileDropComponentConfiguration ) )
        {
            return false;
        }
        
        if ( ! super.equals( other ) )
        {
            return false;
        }
        
        DefaultFileDropComponentConfiguration otherConfig = 
            ( DefaultFileDropComponentConfiguration ) other;
        
        ServicesUtil util = ServicesUtil.getDefault();
        
        if ( ! util.compareNullSafeString( otherConfig.getPostActionData(), getPostActionData(), false, true ) )
        {
            return false;
        }
        
        if ( ! util.compareNullSafeString( otherConfig.getPostActionType(), getPostActionType(), true, true ) )
        {
            return false;
        }

        return true;
    }
}
