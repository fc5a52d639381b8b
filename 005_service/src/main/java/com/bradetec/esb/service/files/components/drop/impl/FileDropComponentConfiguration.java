package com.bradetec.esb.service.files.components.drop.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.drop.IFileDropComponentConfiguration;
import com.bradetec.esb.service.util.ServicesUtil;

/**
 * Holds the drop settings. Subclasses extend it by overriding construct, createInstance, getCopy
 * and equals, each calling the superclass version.
 */
public class FileDropComponentConfiguration implements IFileDropComponentConfiguration
{
    protected String filename;
    protected String dropDirectory;
    protected int    writeTimeoutSeconds;
    protected int    dropMode;
    protected String charset;
    
    public FileDropComponentConfiguration()
    {
        constructHelper();
    }
    
    // This is here to insulate against subclass virtual usage of an instance variable.
    //
    private void constructHelper()
    {
        construct();
    }

    /**
     * Overrides must call super.construct() to keep these defaults.
     */
    protected void construct()
    {
        filename = null;
        dropDirectory = null;
	// Marker value standing for the system default charset.
        charset = "CHARSET_NAME_SYSTEM_DEFAULT";
        writeTimeoutSeconds = DEFAULT_WRITE_TIMEOUT_SECONDS;
        dropMode = DROP_MODE_DEFAULT;
    }

    /** 
     * Returns a DEEP COPY of this instance, callers have the 
     * right to change any of the values in place, and may safely 
     * set the result of this call in the components initial configuration
     * to configure the behavior of this component. 
     * 
     * @return A new instance of a IComponentConfiguration which
     *         has the same values as this object, but is
     *         disconnected from the original source configuration,
     *         so either the original or the copy may be changed
     *         and not change the other.
     */
    public IComponentConfiguration getCopy()
    {
        // Strings are shared rather than duplicated. They are immutable, so the copy is still
        // independent.
        FileDropComponentConfiguration retValue = createInstance();
        retValue.setDropDirectory   ( getDropDirectory()    );
        retValue.setFilename        ( getFilename()         );
        retValue.setCharset         ( getCharset()          );
        retValue.setWriteTimeoutSeconds    ( getWriteTimeoutSeconds() );
        retValue.setDropMode        ( getDropMode()         );
        return retValue;        
    }
    
    protected FileDropComponentConfiguration createInstance()
    {
        FileDropComponentConfiguration retValue = null;
        try
        {
            // getClass().newInstance keeps the runtime type, so a copy made for a subclass is not
            // cut down to this class.
            retValue = ( FileDropComponentConfiguration ) ( this.getClass().newInstance() );
        }
        catch ( InstantiationException e )
        {
            retValue = new FileDropComponentConfiguration();
        }
        catch ( IllegalAccessException e )
        {
            retValue = new FileDropComponentConfiguration();
        }
        
        return retValue;
    }
    
    public void resetToDefaults()
    {
        filename            = null;
        dropDirectory       = null;
	// Marker value standing for the system default charset.
        charset = "CHARSET_NAME_SYSTEM_DEFAULT";
        writeTimeoutSeconds = DEFAULT_WRITE_TIMEOUT_SECONDS;
        dropMode = DROP_MODE_DEFAULT;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getDropDirectory()
    {
        return dropDirectory;
    }

    public void setDropDirectory(String value)
    {
        this.dropDirectory = value;
    }
    
    public String getFilename()
    {
        return filename;
    }
    
    public void setFilename( String value )
    {
        this.filename = value;
    }

    public int getWriteTimeoutSeconds()
    {
        return writeTimeoutSeconds;
    }
    
    public void setWriteTimeoutSeconds( int value )
    {
        writeTimeoutSeconds = value;
    }
    
    public int getDropMode()
    {
        return dropMode;
    }
    
    public void setDropMode( int value )
    {
        dropMode = value;
    }

    /**
     * Accepts any IFileDropComponentConfiguration, not only this class. Filename and directory use
     * one set of compareNullSafeString flags, and charset uses another.
     */
    public boolean equals( Object other )
    {
        if ( other == this )
        {
            return true;
        }
        
        ServicesUtil util = ServicesUtil.getDefault();

        if ( other instanceof IFileDropComponentConfiguration)
        {
            IFileDropComponentConfiguration otherConfig =
                ( IFileDropComponentConfiguration ) other;

            if ( ! util.compareNullSafeString( otherConfig.getFilename(), getFilename(), false, true ) )
            {
                return false;
            }
            
            if ( ! util.compareNullSafeString( otherConfig.getDropDirectory(), getDropDirectory(), false, true ) )
            {
                return false;
            }
            
            if ( ! util.compareNullSafeString( otherConfig.getCharset(), getCharset(), true, true ) )
            {
                return false;
            }
            
            if ( otherConfig.getDropMode() != getDropMode() )
            {
                return false;
            }

            if ( otherConfig.getWriteTimeoutSeconds() != getWriteTimeoutSeconds() )
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        
        return true;
    }
}
