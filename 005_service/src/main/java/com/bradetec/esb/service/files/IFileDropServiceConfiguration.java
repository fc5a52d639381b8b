package com.bradetec.esb.service.files;

import com.bradetec.esb.service.files.components.drop.IFileDropComponentConfiguration;

/*
 This interface defines the set of methods and attributes
 of every File Drop Service configuration instance used to process
 drop Componennt XmL configuration, including
  defined destinations, etc.
 */
public interface IFileDropServiceConfiguration extends IFileServiceConfiguration {
    
  /**
   * Naming modes for setFilenameMode and setDirectoryNameMode. Both default to NAME_MODE_FIXED
   * (0).
   */
  public static final int NAME_MODE_FIXED = 0;
  public static final int NAME_MODE_FROM_HEADER = 1;
  public static final int NAME_MODE_GENERATED_PATTERN_WITH_TIMESTAMP = 2;

  public static final int NAME_MODE_DEFAULT_FILENAME = NAME_MODE_FIXED;
  public static final int NAME_MODE_DEFAULT_DIRECTORY_NAME = NAME_MODE_FIXED;
    
  /**
   * Drop modes as strings, and below as the ints that getDropMode and setDropMode use.
   * Implementations map between the two. The default is OVERWRITE.
   */
  public static final String DROP_MODE_OVERWRITE_STRING = "OVERWRITE";
  public static final String DROP_MODE_APPEND_STRING = "APPEND";
  public static final String DROP_MODE_DISCARD_STRING = "DISCARD";

  public static final String DROP_MODE_DEFAULT = DROP_MODE_OVERWRITE_STRING;

  public static final int FILENAME_MODE_FIXED = NAME_MODE_FIXED;
  public static final int FILENAME_MODE_FROM_HEADER = NAME_MODE_FROM_HEADER;
  public static final int FILENAME_MODE_GENERATE = NAME_MODE_GENERATED_PATTERN_WITH_TIMESTAMP;
  public static final int DIR_MODE_FIXED = NAME_MODE_FIXED;
  public static final int DIR_MODE_FROM_HEADER = NAME_MODE_FROM_HEADER;

  public static final int DROP_MODE_OVERWRITE = IFileDropComponentConfiguration.DROP_MODE_OVERWRITE;
  public static final int DROP_MODE_APPEND = IFileDropComponentConfiguration.DROP_MODE_APPEND;
  public static final int DROP_MODE_DISCARD = IFileDropComponentConfiguration.DROP_MODE_DISCARD;
  public static final String DROP_MODE_OVERWRITE_NAME = DROP_MODE_OVERWRITE_STRING;
  public static final String DROP_MODE_APPEND_NAME = DROP_MODE_APPEND_STRING;
  public static final String DROP_MODE_DISCARD_NAME = DROP_MODE_DISCARD_STRING;


  public String getFilename();

  public String getDirectoryName();


  public void setFilenameMode(int nameMode);

  public void setDirectoryNameMode(int nameMode);

  public int getDirectoryNameMode();

  public int getFilenameMode();


  public int getDropMode();

  public void setDropMode(int dropMode);


  public String getCharset();

  public void setCharset(String charset);

  
} // end of public interface IFileDropServiceConfiguration extends IFileServiceConfiguration
