package com.bradetec.esb.service.common.ramps.filename;

/**
 * Creates filenames made unique by the current time.
 */
public final class RandomFilenameCreator extends FilenameCreator
{
    
    /**
     * Constructor
     * 
     * @param _prefix
     * @param _suffix
     */
    public RandomFilenameCreator(String _prefix, String _suffix)
    {
        super(_prefix, _suffix);
    }
    
    /**
     * The current time in milliseconds goes between seed and suffix: seed "a.txt", time 123 and
     * suffix ".bak" give "a.txt123.bak" after the prefix. The same seed within the same
     * millisecond gives the same name.
     */
    public String createFileName(String _seed)
    {
        StringBuffer sb = new StringBuffer();
    
        sb.append(getPrefix());
        sb.append(_seed);
        //----------------------------------------------------
        // adding uniqueness
        sb.append(System.currentTimeMillis());
        //----------------------------------------------------
        sb.append(getSuffix());
        return sb.toString();
    }

}
