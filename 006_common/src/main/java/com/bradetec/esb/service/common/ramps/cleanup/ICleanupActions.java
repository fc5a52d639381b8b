package com.bradetec.esb.service.common.ramps.cleanup;

/**
 * Actions performed when cleaning up a processed file.
 */
public interface ICleanupActions
{

    public void deleteFile(String _path) throws Exception;
    
    /**
     * _dest is the full target path. CleanupInfo uses this method for both rename and move.
     */
    public void renameFile(String _src, String _dest) throws Exception;
    

}
