package com.bradetec.esb.service.common.ramps.filter;

import com.bradetec.esb.service.common.ramps.IConnectionContext;

/**
 * Interface for filtering objects returned by a data source.
 */
public interface Filter
{
    /**
     * Method for filtering.
     * 
     * @param _initialHandle
     * @param _objects Array of objects to be filtered. 
     * @return A new array with filtered objects.
     */
    public Object[] filter(IConnectionContext _initialHandle, Object[] _objects);
}
