/*
 * Holds one file's cleanup settings, filled in through setters, and applies them in perform
 * through an ICleanupActions implementation. The file is deleted, renamed inside its own
 * directory, or moved to the destination directory. A move is carried out as a rename to a new
 * directory. Renaming builds the new name with a FilenameCreator subclass that is loaded by class
 * name on first use and then kept. Any action other than the three recognised names, including the
 * default "none", makes perform do nothing.
 */
package com.bradetec.esb.service.common.ramps.cleanup;

import com.bradetec.esb.service.common.ramps.filename.FilenameCreator;
import com.bradetec.xq.XQServiceException;

import java.lang.reflect.Constructor;

/**
 * Class which encapsulates the file cleanup information, which includes behavior for
 * deleting files, moving them to another directory, and renaming them.
 */
public final class CleanupInfo
{
    /**
     * Action names are compared case-sensitively with equals, so "Move" or "DELETE" counts as no
     * action.
     */
    public static final String MOVE   = "move";
    public static final String RENAME = "rename";
    public static final String DELETE = "delete";
    public static final String NONE   = "none";

    
    private String cleanupAction_ = NONE;
    private String destination_   = "";
    private String class_         = "";
    private String prefix_        = "";
    private String suffix_        = "";
    /**
     * Created lazily on the first rename and reused afterwards, so a class name, prefix or suffix
     * set after that first rename no longer takes effect.
     */
    private FilenameCreator renameFileCreator_;
    
    
    public String getClassName()
    {
        return class_;
    }
    
    public void setClassName(String _class)
    {
        class_ = _class;
    }
    
    public void setCleanupAction(String _cleanupAction)
    {
        this.cleanupAction_ = _cleanupAction;
    }

    public boolean isDelete()
    {
        return DELETE.equals(cleanupAction_);
    }

    public boolean isMove()
    {
        return MOVE.equals(cleanupAction_);
    }

    public boolean isRename()
    {
        return RENAME.equals(cleanupAction_);
    }
        
    public String getDestination()
    {
        return destination_;
    }

    public void setDestination(String _destination)
    {  
        destination_ = _destination;
    }

    public String getPrefix()
    {
        return prefix_;
    }

    public void setPrefix(String _prefix)
    {
        prefix_ = _prefix;
    }

    public String getSuffix()
    {
        return suffix_;
    }

    public void setSuffix(String _suffix)
    {
        suffix_ = _suffix;
    }

    
    public void perform(ICleanupActions _cleanupAction, String _path) throws Exception
    {
        if (isDelete())
        {
            _cleanupAction.deleteFile(_path);
        }
        else if (isRename())
        {
            String renamePath = getRenamedPath(_path);
            
            _cleanupAction.renameFile(_path, renamePath);
        }
        else if (isMove())
        {
            String movePath = getDestination();
            
            // A move with a null or empty destination is skipped without error, and the file stays
            // where it is.
            if (null != movePath && movePath.length() > 0)
            {
                movePath = getMovedPath(_path, movePath);
            
                _cleanupAction.renameFile(_path, movePath);
            }
        }
    }
    
    private String getRenamedPath(String _path) throws XQServiceException
    {
        initRenameFileCreator();
            
        // For "/in/a.txt" the index is 3, the seed is "a.txt" and the directory part is "/in/".
        // With a BasicFilenameCreator whose prefix is "p_" and suffix is ".done", the result is
        // "/in/p_a.txt.done".
        int index = _path.lastIndexOf("/");
        // Get filename String value from file path; a path with no "/" is a file name alone
        String renameFilename = renameFileCreator_.createFileName(_path.substring(index+1));

        return _path.substring(0, index+1) + renameFilename;
    }
    
    private static String getMovedPath(String _oldPath, String _newPath)
    {
        // For "/in/a.txt" and destination "/out" the result is "/out/a.txt": only the file name is
        // kept, joined to the destination with one added "/".
        int index = _oldPath.lastIndexOf("/");
        return _newPath + "/" + _oldPath.substring(index+1);
    }

    private void initRenameFileCreator() throws XQServiceException
    {
        if (null == renameFileCreator_) {
            String ftpFileCreatorClass = getClassName();
            // The fields start as empty strings, so these checks fail only when a setter was given
            // null. An empty class name passes here and fails later in Class.forName.
            if (ftpFileCreatorClass == null) {
                throw new XQServiceException("Rename File Creator Class not found in instance definition");
            }
            
            String ftpFileCreatorPrefix = getPrefix();
            
            if (ftpFileCreatorPrefix == null) {
                throw new XQServiceException("Rename File Prefix not found in instance definition");
            }            

            String ftpFileCreatorSuffix = getSuffix();
            
            if (ftpFileCreatorSuffix == null) {
                throw new XQServiceException("Rename File Suffix not found in instance definition");
            }            

            renameFileCreator_ = loadFileCreator(
             ftpFileCreatorClass, ftpFileCreatorSuffix, ftpFileCreatorPrefix);
        }
    }
    
    /**
     * The class needs a public constructor taking two Strings, and it receives the prefix first
     * and the suffix second, the reverse of this method's parameter order. Any failure, including
     * a class that is not a FilenameCreator, is wrapped in one XQServiceException.
     */
    public static FilenameCreator loadFileCreator(
     String _className, String _suffix, String _prefix) throws XQServiceException
{
        Class[] conArgs = { String.class, String.class };
        
        try
        {
            Class fileCreatorClass = Class.forName(_className);
            Constructor constructor = fileCreatorClass.getConstructor(conArgs);
                
            Object[] creatorArgs = { _prefix, _suffix };
            return (FilenameCreator) constructor.newInstance(creatorArgs);
        }
        catch (Exception e)
        {
            throw new XQServiceException("Could not load  file creator.", e);
        }
    }    


       
}
