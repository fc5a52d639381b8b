/*
 * Declares the settings a file-drop component reads: target directory and file name, a write
 * timeout, a drop mode and a charset name.
 */
package com.bradetec.esb.service.files.components.drop;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

public interface IFileDropComponentConfiguration extends IComponentConfiguration
{
    public static final int DEFAULT_WRITE_TIMEOUT_SECONDS = 60;
    
    /**
     * Drop modes as DefaultFileDropComponent uses them: append keeps existing content, discard
     * skips the write when the target already exists, and overwrite is the default.
     */
    public static final int DROP_MODE_OVERWRITE         = 0;
    public static final int DROP_MODE_APPEND            = 1;
    public static final int DROP_MODE_DISCARD           = 2;
    
    public static final int DROP_MODE_DEFAULT           = DROP_MODE_OVERWRITE;

    /**
     * Parameter name looked up inside a content type such as "text/plain; charset=UTF-8".
     */
    public static final String TAG_CHARSET = "charset";

    public String getFilename();
    public String getDropDirectory();

    public void setFilename( String value );
    public void setDropDirectory( String value );

    public int  getWriteTimeoutSeconds();
    
    public int getDropMode();
    public void setDropMode( int value );

    void setCharset(String charset);

    String getCharset();
}
