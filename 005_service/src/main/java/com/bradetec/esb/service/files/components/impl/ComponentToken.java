package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.IComponentToken;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Basic token holding properties sorted by their string keys.
 * 
 *
 */
public class ComponentToken implements IComponentToken {
    
    protected static final Comparator<String> STRING_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            // A null key throws NullPointerException here, so property ids must never be null.
            return first.toString().compareTo( second.toString() );
        }
    };

    protected Map<String, Object> properties;
    
    /**
     * Calls construct() to set up the state.
     */
    public ComponentToken() {
        super();
        // Runs construct() before any subclass field initializers. Overrides must not depend on
        // subclass fields and must call super.construct().
        constructHelper();
    }
    
    /**
     * Constructs helper method.
     */
    private void constructHelper() {
        this.construct();
    }
    
    /**
     * Should be overridden to reflect state change for different instances of this class.
     */
    protected void construct() {
        this.properties = new TreeMap<String, Object>( STRING_COMPARATOR );
    }
    
    /**
     * @see IComponentToken#getTokenProperty(String)
     */
    @Override
    public Object getTokenProperty( final String propertyId ) {
        return this.properties.get( propertyId );
    }

    /**
     * Sets up properties.
     * 
     * @param id Property identifier.
     * @param value Value to be used for the identifier.
     */
    public void setProperty(final String id, final String value) {
        this.properties.put( id, value );
    }
    
    /**
     * @see IComponentToken#getExistingPropertyKeys()
     */
    @Override
    public Set<String> getExistingPropertyKeys() {
        // properties is null only if an overriding construct() skipped super.construct().
        if ( null == this.properties ) {
            return Collections.emptySet();
        } else {
            // Returns the live, sorted key view, so removing a key through it removes the
            // property.
            return this.properties.keySet();
        }
    }
    
    /**
     * Helper for copying a map into this token
     */
    public void copyProperties(final Map<String, String> propertiesSet) {
        this.properties.putAll( propertiesSet );
    }

}
