/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQHeader
{
    java.util.Iterator getKeys();

    String getValue(String key);

    void setValue(String key, String value);

}
