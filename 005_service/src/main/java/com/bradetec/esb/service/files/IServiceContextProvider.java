package com.bradetec.esb.service.files;

import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQServiceContext;

/*
 This interface may be implemented by classes that provide
 services contexts
 */
public interface IServiceContextProvider {

    /*
     * Return the IFileServiceConfiguration instance at the moment
     * the call was made
     */
    public IFileServiceConfiguration getConfiguration();

    
    /**
     * Returns the same type as getInitialContext below. This interface does not say how the two
     * differ.
     */
    public XQInitContext getContext();

    


    /*
     * Return the envelope arrived to the unit of work
     * @return XQEnvelope
     */
    public XQEnvelope getCurrentEnvelope();


    
    /*
     * Return the initial context of the service
     * @return XQInitContext
     */
    public XQInitContext getInitialContext();

    /*
     * Return the service context of the unit of work
     * @return XQServiceContext
     */
    public XQServiceContext getCurrentServiceContext();

 
  
} // end of interface IServiceContextProvider
