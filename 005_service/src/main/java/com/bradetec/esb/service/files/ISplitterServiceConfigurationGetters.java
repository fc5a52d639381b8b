package com.bradetec.esb.service.files;

/*
 This interface defines the set of "getXXX()" methods and attributes
 of every splitter Service configuration instance used to process
 orgiginal Componennt XmL configuration
 */
interface ISplitterServiceConfigurationGetters {
    
    /**
     * This interface is package-private. Other packages reach these getters through
     * ISplitterServiceConfigurationBase or ISplitterServiceConfiguration.
     */
    public int getRecords();


    public boolean sendHeader();

    public boolean sendTrailer();

    public boolean wrapInXML();


    public boolean getIncludeHeaderInMessages();
    

} // end of public interface ISplitterServiceConfigurationGetters
