package com.bradetec.esb.service.files.components.pickup.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentsConstants;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponentConfiguration;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 *
 *  this class expresses the configuration parameter for a file pick up component
 *
 */
public class FilePickupComponentConfiguration implements IFilePickupComponentConfiguration 
{

    protected int      maxFilesToPickup;
    protected String   pickupDirectoryString;
    protected String   filenamePattern;
    protected double   maxFilesize;
    protected int      cleanupAction;
    protected String   contentType;
    protected int      intervalTimeout;
    protected String charset;
    protected boolean useSplitter;
    protected boolean beingUsedForPolling;
    
    protected int minimumSecondsOld;
    
    private String renameSuffix;
    private String moveToDirectory;

    /**
     * default constructor 
     */
    public FilePickupComponentConfiguration()
    {
        construct();
    }


    /**
     * common construction behavior
     */
    public final void construct()
    {
        //init with defaults
        intervalTimeout = DEFAULT_TIMEOUT; //one minute default
        maxFilesToPickup = PICKUP_DEFAULT;
        filenamePattern = DEFAULT_PATTERN;
        // 10485.76, read as kilobytes by getMaxFilesize.
        maxFilesize = DEFAULT_MAX_FILESIZE; //10MB
        cleanupAction = CLEANUP_ACTION_DEFAULT;
        contentType = CONTENT_MIME_TYPE_DEFAULT;
        charset = IComponentsConstants.CHARSET_NAME_SYSTEM_DEFAULT;
        
        renameSuffix = IComponentsConstants.RENAME_SUFFIX;
        useSplitter = false;
        // Empty rather than null, so getPickupDirectoryString never returns null until a setter
        // stores null.
        this.pickupDirectoryString = "";
        beingUsedForPolling = false;
        minimumSecondsOld = 0;
        
    }

    /**
    * 
    * @return int - the maximum number of files that can be picked up at once
    */
    @Override
    public int getFilesToPickup()
    {
        return maxFilesToPickup;
    }
    
    
    /**
    * sets the max number of files that can be picked up at a time
    * 
    * @param maxFiles - the maximum number of files to be picked up at a time
    *   note: any parameter <= 0 will result in no files being picked up - which is a non-valid
    *         configuraiton 
    */
    public void setFilesToPickup(int maxFiles)
    {
            // Stored unchecked, so a value of 0 or below is kept as given.
            maxFilesToPickup = maxFiles;
    }

   
    
    
    /**
    * 
    * @return String - the pattern that is matched against each 
    * filename detected.
    */
    @Override
    public String getFilenamePattern()
    {
        return filenamePattern;
    }
    
    
    /**
     * sets the filename pattern
     * @param pattern
     */
    public void setFilenamePattern(String pattern)
    {
        filenamePattern = pattern;
    }

    /**
    * 
    * @return double - the maximum filesize (in Kilobytes) of the file to be
    * read.
    */
    @Override
    public double getMaxFilesize()
    {
        return maxFilesize;
    }
    
    
    /**
     * sets the max filesize
     * 
     * @param maxfilesize - a double value that is the maximum (number of Kilobytes)
     *   of a file to process. note: any parameter <= 0.0 will result in 0.0
     */
    public void setMaxFilesize(double maxfilesize)
    {
        // Negative sizes are clamped to 0.0 rather than rejected.
        if(maxfilesize <= 0.0)
        {
            maxFilesize = 0.0;
        }
        else
        {
                maxFilesize  = maxfilesize;
        }
    }

    /**
    * 
    * @return int - the behaviour after the file has been successfully
    * picked up.
    */
    @Override
    public int getCleanupAction()
    {
        return cleanupAction;
    }
 
    /**
     * sets the cleanup action 
     * 
     * @param action
     */
    public void setCleanupAction(int action)
    {
    	if (!isValidCleanupAction(action))
    	{
    		throw new IllegalArgumentException( "Invalid cleanupAction value: " + action);
    	}
        cleanupAction = action;
    }
    
    /**
     * Check validity of cleanup
     * 
     * @param action
     * @return true if the action is one of the known cleanup actions (0 to 3)
     */
    protected boolean isValidCleanupAction(int action)
    {
    	// Only the four cleanup actions are accepted. It is protected, so a subclass can widen the
    	// set that setCleanupAction enforces.
    	return ( CLEANUP_ACTION_DELETE == action )
    		|| ( CLEANUP_ACTION_MOVE == action )
    		|| ( CLEANUP_ACTION_RENAME == action )
    		|| ( CLEANUP_ACTION_NONE == action );
    }

    @Override
    public IComponentConfiguration getCopy()
    {
        // The new instance has already run construct(), so every field below overwrites a default.
        // Strings are shared by reference.
        FilePickupComponentConfiguration retValue = createInstance();

        // This goes through the validating setter. It cannot throw, because cleanupAction only
        // ever holds 0 or the values the setter accepted.
        retValue.setCleanupAction(cleanupAction);
        retValue.setIntervalTimeout(getIntervalTimeout());
        if(null != filenamePattern)
        {
            retValue.filenamePattern = filenamePattern;
        }
        else
        {
            retValue.filenamePattern = null;
        }
        retValue.maxFilesToPickup = maxFilesToPickup;
        retValue.maxFilesize = maxFilesize;
        retValue.pickupDirectoryString = pickupDirectoryString;
        retValue.setContentType(getContentType());
        retValue.setCharset(getCharset());
        retValue.setUseSplitter(getUseSplitter());

        retValue.setBeingUsedForPolling( this.isBeingUsedForPolling() );
        retValue.setPickupDirectoryString( getPickupDirectoryString() );
        
        retValue.setMinimumSecondsOld( getMinimumSecondsOld() );
        retValue.setRenameSuffix( getRenameSuffix() );
        retValue.setMoveToDirectory( getMoveToDirectorty() );
        
        return retValue;
    }


    
    
    
    /**
     * the content type for messages originating from the file pickup
     * 
     * @return the content type
     */
    @Override
    public String getContentType()
    {
        return contentType;
    }
    
    
    /**
     * sets the content type for messages originating from the file pickup
     * 
     * @param ctype - the content type the message will be set with 
     */
    public void setContentType(String ctype)
    {
        contentType = ctype;
    }

    protected FilePickupComponentConfiguration createInstance()
    {
        FilePickupComponentConfiguration retValue = null;
        try
        {
            // Reflection creates the runtime class, so a subclass copy keeps its type. This needs
            // an accessible no-argument constructor. If that fails, the fallback is the base
            // class, and any subclass-only fields are not copied.
            retValue = (FilePickupComponentConfiguration)this.getClass().newInstance();
        }
        catch(java.lang.InstantiationException e)
        {
            retValue = new FilePickupComponentConfiguration();
        }
        catch(java.lang.IllegalAccessException e)
        {
            retValue = new FilePickupComponentConfiguration();
        }

        return retValue;
    }


    @Override
    public int getIntervalTimeout()
    {
        return intervalTimeout;
    }


    public void setIntervalTimeout(int timeout)
    {
        // Zero and negative values are both stored as 0. The value is in seconds, so the default
        // of 60 is one minute.
        if(timeout <= 0)
        {
            intervalTimeout = 0;
        }
        else
        {
            intervalTimeout = timeout;  //time in seconds 
        }
    }

    @Override
    public void resetToDefaults()
    {
        //init with defaults
        intervalTimeout = DEFAULT_TIMEOUT; //one minute default
        maxFilesToPickup = PICKUP_DEFAULT;
        filenamePattern = DEFAULT_PATTERN;
        // Only these fields are reset. Charset, splitter, polling flag, rename suffix and move-to
        // directory keep their current values.
        maxFilesize = DEFAULT_MAX_FILESIZE; //10MB
        cleanupAction = CLEANUP_ACTION_DEFAULT;
        contentType = CONTENT_MIME_TYPE_DEFAULT;
        pickupDirectoryString = "";
        
        minimumSecondsOld = 0;
    
    }

	@Override
	public String getCharset() {
		return charset;
	}
	
	public void setCharset(String charset)
	{
		this.charset = charset;
	}
	
	public Charset getCharsetObject()
	{
		// Returns null when the name is not a supported charset, so callers must handle a null
		// result.
		Charset ch = null;
		try{
			if(! Charset.isSupported(charset))
				return null;
			
			ch = Charset.forName(charset);
		}catch(IllegalCharsetNameException e){
			return null;
		}catch(UnsupportedCharsetException e){
			return null;
		}
		return ch;
	}

	
	/**
	 * Check the setting for message splitter
	 */
	@Override
	public boolean getUseSplitter() {
		return useSplitter;
	}

	@Override
	public void setUseSplitter( boolean splitter )
	{
		useSplitter = splitter;		
	}

	@Override
	public String getPickupDirectoryString() 
	{
		return pickupDirectoryString;
	}

	@Override
	public void setPickupDirectoryString(String pickupDirectoryString) 
	{
		this.pickupDirectoryString = pickupDirectoryString;
	}

	@Override
	public boolean isBeingUsedForPolling() 
	{
		return beingUsedForPolling;
	}


	@Override
	public void setBeingUsedForPolling(boolean flag) 
	{
		beingUsedForPolling = flag;
	}
	
	/**
	 * Min age for file to be processed 
	 * @return the minimum age in seconds
	 */
	public int getMinimumSecondsOld() 
	{
		return minimumSecondsOld;
	}

	public void setMinimumSecondsOld(int seconds ) 
	{
		// Stored unchecked, and negative values are kept.
		minimumSecondsOld = seconds;
	}
    
    public void setRenameSuffix( final String suffix)
    {
    	renameSuffix = suffix;
    }
    
    @Override
    public String getRenameSuffix()
    {
    	return renameSuffix;
    }

	public void setMoveToDirectory(String moveToDir) 
	{
		moveToDirectory = moveToDir;		
	}

	@Override
	public String getMoveToDirectorty() 
	{
		return moveToDirectory;
	}

}
