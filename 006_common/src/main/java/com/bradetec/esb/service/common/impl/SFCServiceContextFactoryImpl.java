package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.esb.service.common.util.variables.VariableParserImpl;
import com.bradetec.esb.service.common.util.variables.VariableResolverFactory;
import com.bradetec.xq.XQServiceContext;

class SFCServiceContextFactoryImpl implements SFCServiceContextFactory {
    
    private final SFCInitializationContext initContext;
    private final VariableResolverFactory variableResolverFactory;
    
    public SFCServiceContextFactoryImpl(SFCInitializationContext initContext, VariableResolverFactory variableResolverFactory) {
        this.initContext = initContext;
        this.variableResolverFactory = variableResolverFactory;
    }
    
    public SFCServiceContext createServiceContext(XQServiceContext xqServiceContext) {

    	// A fresh parser is created for each message, so the variable resolver bound below serves
    	// only this one context.
    	VariableParser parser = new VariableParserImpl();

        // push new incoming scope between service and init contexts
        ScopedParameters params = new ScopedParameters(
            initContext.getParameters(), parser);
        params.setName("service");
        params.push(new SFCParametersImpl(xqServiceContext.getParameters()));

         // let factory produce a new instance that will be tied to the new service context
        ContextAwareVariableResolverFactory factory = new ContextAwareVariableResolverFactory(variableResolverFactory);
        // The SFCServiceContextImpl constructor installs this same factory again and also calls
        // setContext on it.
        parser.setVariableResolverFactory(factory);

 		SFCServiceContextImpl newContext = new SFCServiceContextImpl(
            initContext, params, parser, factory);
        // This must run before the context is returned. Until then, the context has no XQ context
        // and no incoming envelope, and its delegating getters would throw.
        newContext.setXQServiceContext(xqServiceContext);
        // tie the new service context to the variable resolver factory (creates forward reference)
        factory.setContext(newContext);

        return newContext;
    }
	
}
