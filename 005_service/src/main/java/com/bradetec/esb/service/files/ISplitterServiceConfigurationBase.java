package com.bradetec.esb.service.files;

/*
 This interface defines the set of methods and attributes
 of every splitter Service configuration instance used to process
 orgiginal Componennt XmL configuration

 The getters are declared in ISplitterServiceConfigurationGetters,
 the setters here.
 */
public interface ISplitterServiceConfigurationBase extends ISplitterServiceConfigurationGetters{
    
    /**
     * Paired with the getters: headerSent with sendHeader, trailerSent with sendTrailer.
     */
    public void setHeaderSent(boolean headerSent);

    public void setTrailerSent(boolean trailerSent);

    public void setWrapInXML(boolean wrapInXML);

    /**
     * Sets the count returned by getRecords.
     */
    public void setRecords(int recordsCount);
    
    public void setIncludeHeaderInMessages(boolean includeHeaderInMessages);


} // end of public interface ISplitterServiceConfigurationBase
