package com.bradetec.esb.run;

import com.bradetec.xqimpl.Version;
import com.bradetec.xqimpl.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Process-wide singleton that maps a run type string to a RunHandler class named in a properties
 * file. It creates a new handler on every call.
 */
public class RunHandlerFactory
{
    /**
    * The type for creating ESBWS run handlers.
    */
    public static final String ESBWS_TYPE               = "ESBWS"; 
    /**
    * The type for creating ESBDB run handlers.
    */
    public static final String ESBDB_TYPE               = "ESBDB"; 
    /**
    * The type for creating ESB Service run handlers.
    */
    public static final String ESBSERIVCE_TYPE          = "ESBSERVICE"; 
    /**
     * The type for creating ESBXSLT run handlers.
     */
    public static final String ESBXSLT_TYPE             = "ESBXSLT"; 
    /**
     * The type for creating ESBXCBR run handlers.
     */
    public static final String ESBXCBR_TYPE             = "ESBXCBR"; 
    /**
    * The type for creating OSERVER run handlers.
    */
    public static final String OSVR_TYPE                = "OSERVER"; 
    
    /**
     * The type for creating XMLSERVER/Xaction run handlers.
     */
    public static final String XMLSERVER_XACTION_TYPE = "XMLSERVER_XACTION";
    
    /** The type for creating XMLSERVER/XSLT run handlers
     */
    public static final String XMLSERVER_XSLT_TYPE = "XMLSERVER_XSLT";
    
    /** The type for creating XMLSERVER/XQuery run handlers
    */
    public static final String XMLSERVER_XQUERY_TYPE = "XMLSERVER_XQUERY";   

    /**
     * The type for creating BPEL run handlers.
     */
    public static final String BPEL_SCRIPT_TYPE = "ESBPEL";
    
    /**
     * The type for creating BPEL run handlers.
     */
    public static final String BPEL_SERVICE_TYPE = "BPELSRV";

    /**
     * The type for creating ConnectService run handlers.
     */
    public static final String CONNECT_SERVICE_TYPE = "CONNECTSERVICE";
    
    /**
     * Default location of the type-to-class properties. The version segment comes from
     * Version.getMajorMinorVersion(). It is only read if no Properties object is set before the
     * first createRunHandler call.
     */
    private String m_runHandlerPropertyFileURL = "sonicfs:///System/SonicESB/" 
                                               + Version.getMajorMinorVersion() 
                                               + "/dev/RunHandlerFactory.properties";
    private Properties m_runHandlerProps = null;
    private Map m_runHandlerMap = new HashMap();
    
    private static RunHandlerFactory m_runHandlerFactory = null;
    
    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized RunHandlerFactory getInstance()
    {
        if ( m_runHandlerFactory == null )
        {
            m_runHandlerFactory = new RunHandlerFactory();
        }
            
        return m_runHandlerFactory;
    }
    
    private RunHandlerFactory()
    {
        
    }
    
    /**
    * Sets the location of the run handler factory properties file.  This should be a valid
    * URL to a standard Java properties file containing pairs of 'run type' and 'run
    * handler class'.
    * 
    * @param URL The location of the run handler factory properties file.
    */
    public void setRunHandlerFactoryPropertiesURL( String URL ) 
    {
        // Has no effect once properties are loaded, because createRunHandler reads the URL only
        // while m_runHandlerProps is null.
        m_runHandlerPropertyFileURL = URL;
    }
    
    /**
    * Sets the the run handler factory properties to use.  This should be a standard
    * Java Properties object holding pairs of 'run type' and 'run handler class'. Note,
    * this method should be used instead of using the properties file in cases where
    * the RunHandlerFactory singleton is instatiated by a class loader that does not have
    * access to the run handler classes.
    * 
    * @param props The properties to use.
    */
    public void setRunHandlerFactoryProperties( Properties props ) 
    {
        // Null makes the next createRunHandler reload from the URL. The class cache is kept, so
        // types already resolved keep their earlier class.
        m_runHandlerProps = props;
    }
    
    /**
     * Loads the properties on first use and resolves each type's class once, then returns a new
     * instance on every call. An unknown type, a load failure or an instantiation failure all
     * surface as RunException.
     */
    public synchronized RunHandler createRunHandler( String type ) throws RunException
    {
        if ( m_runHandlerProps == null )
        {
            InputStream stream = null;
            try
            {
                stream = URLUtil.getInputStream( new URL( m_runHandlerPropertyFileURL ) );
                
                // A null stream is treated as a load failure.
                if ( stream == null )
                {
                    throw new RunException( "Unable to load properties file at: " + m_runHandlerPropertyFileURL );
                }
                
                Properties properties = new Properties();
                try
                {
                    properties.load( stream );
                }
                catch (IOException e)
                {
                    throw new RunException( e );
                }
                // Assigned only after a successful load, so a failed attempt is retried on the
                // next call.
                m_runHandlerProps = properties;
            }
            catch (MalformedURLException e)
            {
                throw new RunException( e );
            }
            finally 
            {
                try
                {
                    if ( stream != null )
                    {
                        stream.close();
                    }
                }
                catch (IOException e)
                {
                    // Close failures are dropped so they cannot hide a loaded result or an
                    // exception already propagating.
                    ;   //ignored
                }
            }
        }
        
        // The calling thread's context loader resolves handler classes, so they must be visible to
        // it.
        ClassLoader cloader = Thread.currentThread().getContextClassLoader();
        
        Class runHandlerClass = (Class)m_runHandlerMap.get( type );
        
        if ( runHandlerClass == null )
        {
            String classFile = m_runHandlerProps.getProperty( type );
            
            if ( classFile == null )
                throw new RunException( "Run handler undefined for type: " + type );
            
            try
            {
                // Passing false defers static initialisation of the handler class until
                // newInstance.
                runHandlerClass = Class.forName( classFile, false, cloader );
            }
            catch (ClassNotFoundException e)
            {
                throw new RunException( e );
            }
            
            // Cached per type, so later property changes do not affect types already resolved.
            m_runHandlerMap.put( type, runHandlerClass );
        }
        
        try
        {
            // Needs an accessible no-argument constructor. A class that is not a RunHandler fails
            // with an unwrapped ClassCastException.
            return (RunHandler)runHandlerClass.newInstance();
        }
        catch (InstantiationException e)
        {
            throw new RunException( e );
        }
        catch (IllegalAccessException e)
        {
            throw new RunException( e );
        }
    }
}
