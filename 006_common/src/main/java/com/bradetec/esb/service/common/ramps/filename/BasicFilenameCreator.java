package com.bradetec.esb.service.common.ramps.filename;

/**
 * Creates filenames from the prefix, the seed and the suffix.
 */
public final class BasicFilenameCreator extends FilenameCreator
{
    
    /**
     * Constructor
     * 
     * @param _prefix
     * @param _suffix
     */
    public BasicFilenameCreator(String _prefix, String _suffix)
    {
        super(_prefix, _suffix);
    }
    
    /**
     * The result is prefix, seed, then suffix. Prefix "done_", seed "a.txt" and suffix ".bak" give
     * "done_a.txt.bak".
     */
    public String createFileName(String _seed)
    {
        StringBuffer sb = new StringBuffer();
    
        sb.append(getPrefix());
        sb.append(_seed);
        sb.append(getSuffix());

        return sb.toString();
    }

}
