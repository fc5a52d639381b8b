/*
 * Performs cleanup on the local file system with java.io.File. Delete and rename report their
 * outcome to the log instead of throwing. A rename that File.renameTo refuses falls back to
 * copying the file and then deleting the source.
 */
package com.bradetec.esb.service.common.ramps.cleanup.impl;

import com.bradetec.esb.service.common.ramps.cleanup.ICleanupActions;
import com.bradetec.esb.service.common.ramps.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCleaner implements ICleanupActions
{
        private static final Logger LOGGER = LogManager.getLogger(FileCleaner.class);

    public void deleteFile(String _path) throws IOException
    { 
           File localSystemFilePath = new File(_path);
           // A false result is only logged as an error; no exception reaches the caller.
           boolean successDeleted = localSystemFilePath.delete();
           if (successDeleted) 
           {
                 LOGGER.info("Successfully cleaned the file : " + localSystemFilePath);
             }
          else 
          {
                 LOGGER.error("Failed  cleaning the file : " + localSystemFilePath);
          }
    }

    public void renameFile(String _src, String _dest)throws IOException
    {
        File from = new File(_src);
        File to = new File(_dest);

        if(from.renameTo(to)) {
             LOGGER.info("Successfully cleaned the file : " + _src);
             return;
        }
            
        // rename failed, fall back to copy and delete
        try
        {
            copyFile(from, to);
            // If the copy succeeds but the source cannot be deleted, both files remain and nothing
            // is logged.
            if (from.delete())
            {
                LOGGER.info("Successfully cleaned the file : " + _src);
           }
        }
        catch (IOException e)
        {
            // A failed copy is logged and swallowed, so the caller sees the rename as finished.
            LOGGER.error("Failed  cleaning the file : " + _src);
        }

    }
    
    private static void copyFile(File _src, File _dest) throws IOException
	{
		if (!_src.exists())
			throw new FileNotFoundException(_src.getCanonicalPath());
		if (_dest.exists() && !_dest.isFile())
			throw new IOException("Destination " + _dest.getCanonicalPath() + " is not a file.");
		// Missing parent directories of the destination are created so that the output stream can
		// be opened.
		_dest.getParentFile().mkdirs();
		FileInputStream in = new FileInputStream(_src);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(_dest);
		}
		catch (IOException e)
		{
			// The input stream is closed here because the copy helper that would otherwise receive
			// it is never reached.
			in.close();
			throw e;
		}
		Utils.copyAndCloseStreams(in, out);
	}
}
