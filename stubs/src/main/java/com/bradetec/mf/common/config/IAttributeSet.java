/* Stand-in for the bus host: part of the management framework API that the bus container provides. */
package com.bradetec.mf.common.config;

public interface IAttributeSet
{
    Object getAttribute(String name);
}
