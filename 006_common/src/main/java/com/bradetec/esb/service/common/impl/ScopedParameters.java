package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQParameters;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Parameters in nested scopes: a name is looked up in the scopes pushed over the parent, the most
 * recently pushed first, then in the parent. Values are substituted with the parser given here,
 * whatever parser the scopes themselves hold.
 */
class ScopedParameters extends AbstractSFCParametersImpl {

    private final SFCParameters parent;
    private final LinkedList scopes = new LinkedList();

    public ScopedParameters(SFCParameters parent, VariableParser parser) {
        this.parent = parent;
        setVariableParser(parser);
    }

    /**
     * Pushes a scope over the current ones.
     */
    public void push(SFCParameters scope) {
        scopes.addFirst(scope);
    }

    public XQParameterInfo getInfo(String paramName) {
        for (Iterator iter = scopes.iterator(); iter.hasNext();) {
            XQParameterInfo info = ((SFCParameters) iter.next()).getInfo(paramName);
            if (info != null) {
                return info;
            }
        }
        return parent.getInfo(paramName);
    }

    /**
     * The XQ parameters of the innermost scope, or of the parent when none has been pushed.
     */
    public XQParameters getXQParameters() {
        return scopes.isEmpty() ? parent.getXQParameters() : ((SFCParameters) scopes.getFirst()).getXQParameters();
    }
}
