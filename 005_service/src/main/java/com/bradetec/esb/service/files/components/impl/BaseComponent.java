package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.ComponentEvent;
import com.bradetec.esb.service.files.components.IAdaptableClass;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallback;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentListener;
import com.bradetec.esb.service.files.components.IComponentToken;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * BaseClass to manage listener-specific tasks such as callbacks and token handling.
 * 
 *
 */
public abstract class BaseComponent implements IComponent {
    
    /**
     * ID for this component.
     */
    private String componentId;
    
    /**
     * Object to handle file process event listeners.
     */
    private Set<IComponentListener> listeners = null;
    
    /**
     * Object to handle callbacks to container.
     */
    private IComponentCallback callbackObject;
    
    private IComponentConfiguration configuration;
    
    /**
     * locked when changing isAbortRequested
     */
    private Object abortLock;
    
    /**
     * have we been requested to abort?
     */
    private boolean isAbortRequested;

    /**
     * object to log errors from the components
     */
    private Logger logHandler;
    
    /**
     * Default list of understood token classes. The null entry lets a null run token be
     * understood, and IComponentToken.class accepts every non-null token as it is.
     */
    private static final Class[] UNDERSTANDS_ALL_RUN_TOKENS;
    
    static {
        UNDERSTANDS_ALL_RUN_TOKENS = new Class[2];
        UNDERSTANDS_ALL_RUN_TOKENS[0] = null;
        UNDERSTANDS_ALL_RUN_TOKENS[1] = IComponentToken.class;
    }
    
    /**
     * Sets up the logger, the abort flag, the listener set and the default id.
     * 
     */
    public BaseComponent() {
        super();
        
        this.logHandler = Logger.getLogger( getClass() );
        this.abortLock = new Object();
        // Must come after abortLock is created, because the setter synchronizes on it and would
        // fail on a null lock.
        setAbortRequested( false );
        // A HashSet ignores a listener added twice, and it notifies listeners in no fixed order.
        this.listeners = new HashSet<IComponentListener>();
        this.componentId = "UNDEFINED_ID";
    }
    
    /**
     * This method does the work unique to a specific type of listener.
     * 
     * @param configuration FileProcessor-specific configuration.
     */
    protected abstract void doInitProcess(final IComponentConfiguration configuration);

    /**
     * This method does the work unique to a specific type of listener.
     * 
     * @param runToken token for this run
     */
    protected abstract void doRunProcess(final IComponentToken runToken);

    /**
     * This method does the work unique to a specific type of listener.
     */
    protected abstract void doCleanupProcess();
    
    /**
     * Static method called to do the work of getUnderstoodRunToken.
     * 
     * @param runToken token to assess
     * @param understandableClasses classes the caller understands; a null entry stands for a null token
     * @return A converted token if the given one is an adaptable class, else a reference to the 
     * given token, else null if a null entry applies, else IComponentToken.NOT_UNDERSTANDABLE_TOKEN
     */
    private static final IComponentToken getUnderstoodRunTokenStatic( final IComponentToken runToken, final Class[] understandableClasses ) {
        
        // A null or empty list understands nothing, so null is returned. This is the same result
        // as an understood null token.
        if ( null == understandableClasses ) {
            // no classes listed...
            return null;
        }
        if ( 0 >= understandableClasses.length ) {
            // empty list
            return null;
        }
        // A null token is understood only when the list holds a null entry. Otherwise it is
        // reported as NOT_UNDERSTANDABLE_TOKEN.
        if ( null == runToken ) {
            // what if null is what we understand?
            for ( Class understandableClass : understandableClasses ) {
                if ( null == understandableClass ) {
                    return null;
                }
            }//endfor
            // otherwise...
            return IComponentToken.NOT_UNDERSTANDABLE_TOKEN;
        }

        Object adaptedClass = null;
        boolean understandsNull = false;
        
        // Entries are tried in list order and the first match wins, so a class reached by
        // adaptation early in the list beats a direct match later on. With the default {null,
        // IComponentToken.class}, a non-null token is returned itself at the second entry.
        for ( Class understandableClass : understandableClasses ) {
            
            if ( null != understandableClass && understandableClass.isAssignableFrom( runToken.getClass() ) ) {
                return runToken;
            } else if ( runToken instanceof IAdaptableClass ) {
                // A null entry only counts for adaptable tokens here. A plain token that matches
                // no class is not understood, even if the list holds null.
                if ( null == understandableClass ) {
                    // what if null is what we understand?
                    understandsNull = true;
                    continue;
                } else {
                    adaptedClass = ((IAdaptableClass)runToken).getAdapter( understandableClass );
                    // An adapter result that is not an IComponentToken, including null, is ignored
                    // and the next entry is tried.
                    if ( adaptedClass instanceof IComponentToken ) {
                        return ((IComponentToken)adaptedClass);
                    }
                }
            } 
        }//endfor
        
        // Reached only when no class matched or adapted. The token then maps to null, just like a
        // null token.
        if ( understandsNull ) {
            return null;
        }
        
        return IComponentToken.NOT_UNDERSTANDABLE_TOKEN;
    }

    // Event ids: 1/2 init begin/complete, 3/4 run begin/complete, 5/6 cleanup begin/complete.

    @Override
    public final void initComponent(final IComponentConfiguration configuration) {

        // Clears any abort left over from an earlier cycle. runComponent and cleanupComponentRun
        // do not clear it.
        setAbortRequested( false );
        
        // If the do-method throws, the matching complete event is never fired.
        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_INIT_STARTED, this ) );
        doInitProcess( configuration );
        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_INIT_COMPLETED, this ) );
    }
    
    @Override
    public final void runComponent( final IComponentToken runToken ) {

        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_RUN_STARTED, this ) );
        doRunProcess( runToken );
        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_RUN_COMPLETED, this ) );
        
    }
    
    @Override
    public final void cleanupComponentRun() {
        
        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_CLEANUP_STARTED, this ) );
        doCleanupProcess();
        fireComponentEvent( new ComponentEvent( ComponentEvent.EVENT_ID_CLEANUP_COMPLETED, this ) );
    }
    
    /**
     * Assesses the given token and returns a usable (castable) version of it, if it is understandable.
     * 
     * @param token token to assess
     */
    @Override
    public final IComponentToken getUnderstoodRunToken( final IComponentToken token ) {

        // Subclasses change which tokens are understood by overriding
        // getUnderstoodRunTokenClasses, not this final method.
        return getUnderstoodRunTokenStatic( token, getUnderstoodRunTokenClasses() );
    }    

    //----------------------------------------------------------------------
    // Listener and Event Stuff
    //----------------------------------------------------------------------

    @Override
    public final void addComponentListener(final IComponentListener listener) {
        listeners.add( listener );

    }

    @Override
    public final void removeComponentListener(final IComponentListener listener) {
        listeners.remove( listener );

    }

    @Override
    public final void fireComponentEvent(final ComponentEvent fileProcessEvent) {
        // Listeners must not add or remove listeners from inside the callback, because changing
        // the set during this loop throws ConcurrentModificationException.
        for ( final IComponentListener listener : listeners ) {
            listener.fileProcessEventOccurred( fileProcessEvent );
        }

    }

    //----------------------------------------------------------------------
    // Callback Stuff
    //----------------------------------------------------------------------

    @Override
    public final void setCallbackObject(IComponentCallback callbackObject) {
        this.callbackObject = callbackObject;
    }

    /**
     * Gets the current callback object.
     * @return Current callback object.
     */
    public final IComponentCallback getCallbackObject() {
        return callbackObject;
    }

    /**
     * Gets the current Configuration object.
     * @return Current Configuration object.
     */
    @Override
    public final IComponentConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Sets the current configuration object.
     * 
     * @param configurationObject The configuration object to be used.
     */
    public final void setConfiguration(final IComponentConfiguration configurationObject) {
        this.configuration = configurationObject;
    }

    /**
     * @return the componentId
     */
    @Override
    public final String getComponentId() {
        return componentId;
    }

    /**
     * @param componentId the componentId to set
     */
    @Override
    public final void setComponentId(String componentId) {
        this.componentId = componentId;
    }
    
    /**
     * As default, every one of these components understands all tokens.
     * Override this for custom tokens.
     */
    public Class<IComponentToken>[] getUnderstoodRunTokenClasses() {
        // The shared static array is returned directly. Changing it would affect every instance
        // that does not override this method.
        return UNDERSTANDS_ALL_RUN_TOKENS;
    }
    
    @Override
    public void abort() {
        setAbortRequested( true );
    }
    
    //----------------------------------------------------------------------
    // Abort Tools
    //----------------------------------------------------------------------
    
    /**
     * Check to see if the component should abort because of a client request.
     * 
     * @return true if an abort was requested
     */
    protected final boolean isAbortRequested() {
        // The flag is read and written under abortLock so that a value set by one thread is seen
        // by another.
        synchronized ( abortLock ) {
            return isAbortRequested;
        }
    }

    /**
     * Set the flag which, when checked by the component implementation, should determine whether
     * components stop trying to operate.
     * 
     * @param value new state of abort flag
     */
    protected final void setAbortRequested(final boolean value) {
        synchronized ( abortLock ) {
            isAbortRequested = value;
        }
    }
    
    //----------------------------------------------------------------------
    // Logging Tools
    //----------------------------------------------------------------------
    
    /**
     * Handy log method
     * 
     * @param text text of entry
     */
    public final void logDebug(final String text) {
        if ( null != this.logHandler ) {
            this.logHandler.debug( text );
        }
    }
    
    /**
     * Handy log method
     * 
     * @param text text of entry
     */
    public final void logInformation(final String text) {
        if ( null != this.logHandler ) {
            this.logHandler.info( text );
        }
    }
    
    /**
     * Handy log method
     * 
     * @param text text of entry
     */
    public final void logWarning(final String text) {
        if ( null != this.logHandler ) {
            this.logHandler.warn( text );
        }
    }
    
    /**
     * Handy log method
     * 
     * @param text text of entry
     */
    public final void logError(final String text) {
        if ( null != this.logHandler ) {
            this.logHandler.error( text );
        }
    }
    
    //----------------------------------------------------------------------
    // Charset Tools
    //----------------------------------------------------------------------
    
    /**
     * Helper tool for making a charset object.
     * 
     * @param charsetName If null, CHARSET_NAME_SYSTEM_DEFAULT or not usable, the system default is used.
     * 
     * @return Charset object
     */
    public Charset getCharset(String charsetName) {
        // A null name falls back to the system default, the same as the named marker.
        if (null == charsetName) {
            charsetName = "CHARSET_NAME_SYSTEM_DEFAULT";
        }
        
        // The marker match ignores case and surrounding spaces, but forName gets the untrimmed
        // name. A padded real name therefore fails and falls back to the default.
        if ( ! "CHARSET_NAME_SYSTEM_DEFAULT".equalsIgnoreCase( charsetName.trim())) {
            try {
                return Charset.forName( charsetName );
            } catch ( final IllegalCharsetNameException e ) {
                // allow execution to continue on
            } catch ( final UnsupportedCharsetException e ) {
                // allow execution to continue on
            }
        }
        
        // Used for null, the marker, and any illegal or unsupported name. file.encoding is read
        // again on each call.
        return Charset.forName( System.getProperty("file.encoding") );
    }
}
