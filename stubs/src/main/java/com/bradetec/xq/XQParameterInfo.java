/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQParameterInfo
{
    int STRING_TYPE = 1;
    int XML_TYPE = 2;

    String getName();

    String getValue();

    Object getValueObject();

    String getRef();

    int getType();
}
