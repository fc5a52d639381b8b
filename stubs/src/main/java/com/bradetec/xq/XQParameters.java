/* Stand-in for the bus host: part of the XQ service API that the bus container provides. */
package com.bradetec.xq;

public interface XQParameters
{
    int INIT_SCOPE = 1;
    int DEPLOYMENT_SCOPE = 2;
    int MESSAGE_SCOPE = 3;

    XQParameterInfo getInfo(String name, int scope);

    String getParameter(String name, int scope);

    /** The parameters of every scope by name, as XQParameterInfo values; the highest scope wins. */
    java.util.Map getAllInfo();
}
