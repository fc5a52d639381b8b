package com.bradetec.esb.service.common.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for writing values to the log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * Renders a map as <code>label: key1=value1, key2=value2</code>; a null map has no entries.
     */
    public static String mapToDelimitedString(String label, Map map) {
        StringBuffer buf = new StringBuffer(label).append(':');
        if (map != null) {
            String delimiter = " ";
            for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                buf.append(delimiter).append(entry.getKey()).append('=').append(entry.getValue());
                delimiter = ", ";
            }
        }
        return buf.toString();
    }
}
