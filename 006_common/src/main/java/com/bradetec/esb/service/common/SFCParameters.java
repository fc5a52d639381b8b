package com.bradetec.esb.service.common;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;

import java.io.InputStream;

/**
 * This interface represents the parameters that the ESB container delivers to each service instance. 
 * The parameters represent the configuration that the administrator has transparently defined between
 * the service instance that acts a consumer and a service instance that acts as a producer.  
 * 
 */
public interface SFCParameters
{			
	/** 
	 * Set the name for the parameters. This name is helpful for debugging.
	 * @param name name of the container config
	 */
	public void setName(String name);
	
	/**
	 * 
	 * @param parameterName
	 * @return true if the parameter with the given name is present in the parameters.
	 */
	public boolean contains(String parameterName);
	
	/**
	 * 
	 * @param parameterName
	 * @return XQParameterInfo associated with this parameter, or null if no info
	 */
	public XQParameterInfo getInfo(String parameterName);
    
    /** 
     * Get the parameter with the given name. If the parameter is missing, then
     * the method throws an exception. The intent behind this case is that it is okay for the parameter
     * not to be present in case the service instance is not required to have that parameter specified for it; 
     * but in case a service instance requires a specific parameter, then the default case is an error.
     * 
     * @param parameterName the name of the parameter
     * @return the value of the parameter for the given instance
     * @throws SFCServiceException if the parameter is missing; 
     * 		or if applying variable substitution throws a variable parser exception
     */
    public String getParameter ( String parameterName ) throws SFCServiceException;
    
    /** 
     * Get the parameter with the given name. If the parameter is missing, then
     * the method throws an exception. The intent behind this case is that it is okay for the parameter
     * not to be present in case the service instance is not required to have that parameter specified for it; 
     * but in case a service instance requires a specific parameter, then the default case is an error.
     * 
     * @param parameterName the name of the parameter
     * @return the value of the parameter for the given instance
     * @throws SFCServiceException if the parameter is missing
     */
    public Object getParameterObject ( String parameterName ) throws SFCServiceException;
    
    /** 
     * Get the parameter with the given name. If the parameter is missing, a default value is returned and 
     * no exception is thrown. 
     * 
     * @param parameterName the name of the parameter
     * @param defaultValue the default value to use
     * @return the value of the parameter for the given instance or the default value in case of a
     * 			missing parameter
     */
    public String getParameter ( String parameterName, String defaultValue );
    
    /** 
     * Get the parameter with the given name. If the parameter is missing, a default value is returned and 
     * no exception is thrown. 
     * 
     * @param parameterName the name of the parameter
     * @param defaultValue the default value to use
     * @return the value of the parameter for the given instance or the default value in case of a
     * 			missing parameter
     */
    public Object getParameterObject ( String parameterName, Object defaultValue );
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public boolean getBooleanParameter ( String parameterName )	throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public int getIntParameter ( String parameterName ) throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public short getShortParameter ( String parameterName )	throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public long getLongParameter  ( String parameterName )  throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public double getDoubleParameter ( String parameterName ) throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public float getFloatParameter  ( String parameterName ) throws SFCServiceException;
    
    /** 
     * @param parameterName the name of the parameter
     * @return the value of the parameter
     * @throws SFCServiceException 
     */
    public byte getByteParameter ( String parameterName ) throws SFCServiceException;

    /**
     * get the parameter value it's a reference facilite flavour, 
     * thus intent is to handle big values but not mandatory. 
     * Behaviour should be the same than getParam
     * 
     * @param parameterName the name of the parameter
     * @return the value of the reference parameter
     */
    public String getReference(String parameterName);

    /**
     * read the reference value,
     * useful if reference is larger than String
     * all variable should be resolved if the enableSubstitution is call before the call
     * disableSusbstitution must be called after having read the content
     * this method is stateful, so te stream won't be flushed unless 
     * the other substitution related method are called.
     * 
     * @param parameterName the name of the parameter
     * @return the reference InputStream
     */
    public InputStream readReference(String parameterName) throws SFCServiceException;
    
    /**
     * Dump the list of parameters into the logger under debug level. 
     */
    public void writeToLog();
    
    /**
     * enable the substitution of the content of this facility
     */
    public void enableSubstitution();
    
    /**
     * disable the substitution of the content of this facility
     */
    public void disableSubstitution();

    /**
     * is the substitution enabled, if not all the call are done with
     * the store value instead of the substituted one, all name/value pair are 
     * them self substituted (if possible...)
     * 
     * @return true if substitution enabled false otherwise
     */
    public boolean isSubstitutionEnabled();
 	
	/**
	 * get the underlying XQParameters
	 * @return the XQParameters
	 */
	public XQParameters getXQParameters();    

}
