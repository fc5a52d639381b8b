package com.bradetec.esb.service.common;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * The SFC diagnostic context is a set of named properties that is put into the 
 * logger as it is being communicated across many components. 
 * 
 */
public class SFCDiagnosticContext {

	/**
	 * thread local variable that associates the SFCDiagnosticContext with a 
	 * specific thread.
	 */
	private static class ThreadLocalProperties extends InheritableThreadLocal {

		/**
		 * Override childValue() to return a clone of the parent's properties
		 * for the child's properties 
		 */
		protected Object childValue(Object parentValue) {
			// A child thread gets its own copy, so later changes on either side stay separate.
			// After remove() the parent holds null, and the child inherits null too.
			if (parentValue != null) {
				return ((Properties) parentValue).clone();
			}
			return null;
		}
		
		/**
		 * Get the current thread's properties
		 * 
		 * @return the current thread's properties
		 */
		public Properties getProperties() {
			return (Properties) super.get();
		}

		/**
		 * Override initialValue() to return a new, empty properties
		 */
		protected Object initialValue() {
			// This runs only when the thread has no entry yet. After remove() stores null, get()
			// returns null rather than a new empty Properties.
			return new Properties();
		}
	}
	
	/** hold the diagnostic properties per thread */
	private static ThreadLocalProperties threadProperties = new ThreadLocalProperties();
	
	/** Log4j 2 logger */
	private static Logger logger = LogManager.getLogger(SFCDiagnosticContext.class);
	
    /**
     * Assign the specified properties to the SFCDiagnosticContext of the calling
     * thread.
     * 
     * @param props The properties to assign; if empty or null, the 
     * properties are removed.
     *  
     * @return The previous properties (may be null if none.)
     */
    public static Properties set(Properties props) {
    	// The old keys are cleared from the Log4j ThreadContext before any new ones are added, so
    	// keys missing from props do not linger. Null or empty props leave the context null.
    	Properties previous = remove();
    	
    	if (props != null && props.size() > 0) {
    		threadProperties.set(props);
    		addToMDC();
    	}
		
		return previous;
    }

    /**
     * Get the properties associated with the calling thread's
     * SFCDiagnosticContext. 
     * 
     * @return The thread's properties.
     */
    public static Properties get() {
    	return threadProperties.getProperties();
    }

    /**
     * Remove the properties associated with the calling thread's
     * SFCDiagnosticContext.
     * 
     * @return The thread's properties.
     */
    public static Properties remove() {
    	// This must run before the value is nulled, because it finds the keys to remove through
    	// asMap().
    	removeFromMDC();
    	Properties props = threadProperties.getProperties();
    	threadProperties.set(null);
    	return props;
    }
    
    /**
     * Convert the calling threads properties to a Log4j 2 Thread Context
     */
    private static void addToMDC() {
    	Map map = asMap();
    	Iterator it = map.keySet().iterator();
    	while (it.hasNext()) {
			String key = (String)it.next();
			String value = (String)map.get(key);
			if (value != null) {
				ThreadContext.put(key, (String)map.get(key));
			}
		}
    }
    
    /**
     * Remove the calling threads properties from the Log4j 2 Thread Context
     */
    private static void removeFromMDC() {
    	Map map = asMap();
    	Iterator it = map.keySet().iterator();
    	while (it.hasNext()) {
			String key = (String)it.next();
			ThreadContext.remove(key);
		}
    }
    
    
    /**
     * Return a map (&lt;String&gt;name : &lt;String&gt;value pairs) containing an
     * unmodifiable view of the calling thread's diagnostic context.
     * 
     * @return An unmodifiable map of the calling thread's diagnostic context, 
     * or an empty map if undefined.
     */
	public static Map asMap() {
		Map map = threadProperties.getProperties();
		// The value is null after remove(). An empty map is returned instead, so callers can
		// iterate without a null check.
		return (map != null) ? Collections.unmodifiableMap(map) : Collections.EMPTY_MAP;
	}
	
	
	/**
	 * Write the diagnostic context to the logger.
	 */
	public static void writeToLog() {
		// When debug is off, no pattern is built and nothing is iterated.
		if (logger.isEnabled(Level.DEBUG)) {
			MessageFormat pattern = new MessageFormat("Diagnostic Context: {0} = {1}");
			
			Properties props = threadProperties.getProperties();
			// the properties are null after remove()
			if (props == null) {
				return;
			}
			Iterator iter = props.keySet().iterator();
			
			while (iter.hasNext()) {
				String key = (String) iter.next();
				logger.debug(pattern.format(new Object[] {key, props.get(key)}));
			}
		}
	}
	
}
