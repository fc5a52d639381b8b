/*
 * Supplies a new AnyLocation on each call, typed as the general Location.
 */
package com.bradetec.esb.run;

import com.bradetec.esb.run.impl.AnyLocation;

public class AnyLocationFactory
{
    public static Location createLocation()
    {
        return new AnyLocation();
    }
}
