/*
 * Adapts an XQParameters object to the SFC parameter interface by looking up a parameter's info
 * across the scope codes in PARAM_TYPES, in array order.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;

/**
 * Scans the XQ parameter scopes in order and returns the first matching parameter info.
 * 
 * @see com.bradetec.xq.XQParameters  
 */
class SFCParametersImpl extends AbstractSFCParametersImpl {

    private static final int[] PARAM_TYPES = {1, 2, 3};
        
    private final XQParameters target;

    public SFCParametersImpl(XQParameters xqParams) {
        target = xqParams;
    }

    public XQParameterInfo getInfo(String paramName) {
        XQParameterInfo info;
        // The first scope that returns non-null info wins. If no scope knows the name, the method
        // returns null.
        for (int i = 0; i < PARAM_TYPES.length; ++i) {
            info = target.getInfo(paramName, PARAM_TYPES[i]);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public XQParameters getXQParameters() {
        return target;
    }
}
