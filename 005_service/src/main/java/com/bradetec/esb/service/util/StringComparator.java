package com.bradetec.esb.service.util;

import java.util.Comparator;

/**
 * Orders strings naturally; a null string comes before any other.
 */
public class StringComparator implements Comparator<String>
{
    public int compare(String first, String second)
    {
        if (first == null || second == null)
        {
            return (first == null ? 0 : 1) - (second == null ? 0 : 1);
        }
        return first.compareTo(second);
    }
}
