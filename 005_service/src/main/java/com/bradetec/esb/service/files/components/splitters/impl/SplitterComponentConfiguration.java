/*
 * Base splitter configuration with no settings of its own; subclasses hook into construction
 * through construct, which the constructor always runs, and into resetToDefaults.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.splitters.ISplitterComponentConfiguration;

public class SplitterComponentConfiguration
    implements ISplitterComponentConfiguration
{
    public SplitterComponentConfiguration()
    {
        constructHelper();
    }
    private void constructHelper()
    {
        construct();
    }
    
    /**
     * If derived classes need to override and add their own construction, but never the constructor...
     * This will be called by the constructor.
     */
    protected void construct()
    {
    }

    public IComponentConfiguration getCopy()
    {
        return createInstance();
    }
    
    protected SplitterComponentConfiguration createInstance()
    {
        SplitterComponentConfiguration retValue = null;
        
        // Creates an object of the runtime class through its no-argument constructor, so it
        // carries constructor defaults rather than this object's values; a subclass without an
        // accessible one falls back to the base class.
        try
        {   retValue = (SplitterComponentConfiguration) this.getClass().newInstance();  }
        catch (InstantiationException iEx)
        {   retValue = new SplitterComponentConfiguration(); }
        catch (IllegalAccessException aEx)
        {   retValue = new SplitterComponentConfiguration(); }

        return retValue;
    }
    
    public void resetToDefaults()
    {
    }
}
