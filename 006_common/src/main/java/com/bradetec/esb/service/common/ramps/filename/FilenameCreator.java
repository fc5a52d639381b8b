/*
 * Base for filename builders: it stores a prefix and a suffix fixed by the constructor and leaves
 * createFileName, which turns a seed into a name, to subclasses.
 */
package com.bradetec.esb.service.common.ramps.filename;

/**
 * Creates filenames based on various seed values.
 */
public abstract class FilenameCreator
{
    
    private final String suffix_;
    private final String prefix_;
    
    
    /**
     * Constructor
     * 
     * @param _prefix
     * @param _suffix
     */
    public FilenameCreator(String _prefix, String _suffix)
    {
        suffix_ = _suffix;
        prefix_ = _prefix;
    }
    
    /**
     * CleanupInfo passes the file name taken from the end of the path as the seed.
     */
    public abstract String createFileName(String _seed);
        
    public final String getSuffix()
    {
        return suffix_;
    }
    
    public final String getPrefix() {

        return prefix_;

    }   


}
