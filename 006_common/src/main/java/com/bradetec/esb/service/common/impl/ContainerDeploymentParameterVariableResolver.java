package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.esb.service.common.util.variables.VariableFactory;
import com.bradetec.esb.service.common.util.variables.VariableResolver;
import com.bradetec.mf.common.IComponentContext;
import com.bradetec.mf.common.config.IAttributeSet;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An implementation of the {@link com.bradetec.esb.service.common.util.variables.VariableResolver VariableResolver} interface 
 * that is used to resolve container deployment parameter variables. The 
 * variable string's format is the string <em>"container"</em> followed by
 * a colon and a property name.
 */
public class ContainerDeploymentParameterVariableResolver implements VariableResolver, VariableFactory
{
    /**
     * The scheme or initial portion of a container deployment parameter variable string.
     */
    private static final String SCHEME = "container";
    
    /**
     * Logger for tracing and debugging. 
     */
    private static final Logger logger = LogManager.getLogger(VariableResolver.class.getName() + '.' + SCHEME);

        
    /**
     * The <code>IComponentContext</code> instance used to look up the
     * deployment parameters.
     */
    private final IComponentContext componentContext;
    

    /**
     * Construct a <code>ContainerDeploymentParameterVariableResolver</code> without a component context. 
     */
    public ContainerDeploymentParameterVariableResolver()
    {
    	// With no component context, resolve fails its Check.isSet; only getVariable and
    	// createVariable are usable.
    	this.componentContext = null;
    }


    /**
     * Construct a <code>ContainerDeploymentParameterVariableResolver</code>. 
     * 
     * @param 	componentContext	the current component context. 
     */
    public ContainerDeploymentParameterVariableResolver(IComponentContext componentContext)
    {
    	this.componentContext = componentContext;
    }


    
    /**
     * @return the scheme handled by this resolver
     */
    public String getScheme()
    {
        return SCHEME;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.bradetec.esb.service.common.util.variables.VariableResolver#resolve(java.lang.String)
     */
    public String resolve(String variableStr)
    {
        CheckArg.notNull(variableStr, "variableStr");
        
        Check.isSet(componentContext, "componentContext");
        
        // A string not of the form "container:name" throws IllegalArgumentException here.
        ContainerDeploymentParameterVariable variable = 
            (ContainerDeploymentParameterVariable)getVariable(variableStr);

        String name = variable.getPropertyName();
        
        
        // Returns null when there are no deployment parameters or no entry with this name.
        // Example: "container:HOST" looks up the entry named HOST.
        IAttributeSet deploymentParameters = componentContext.getDeploymentParameters();

         if (deploymentParameters != null)
         {
            // Each deployment parameter is itself an attribute set whose value is held under
            // "VALUE".
            IAttributeSet attrSet = (IAttributeSet)deploymentParameters.getAttribute(name);
            if (attrSet != null)
            {
                return (String)attrSet.getAttribute("VALUE");
            }
         }
         
         return null;
    }


    /*
     * (non-Javadoc)
     *
     * @see com.bradetec.esb.service.common.util.variables.VariableFactory#getVariable(java.lang.String)
     */
    public Variable getVariable(String variableStr)
    {
        return new ContainerDeploymentParameterVariable(variableStr);
    }


    /**
     * Creates a variable for the given deployment parameter name.
     */
    public Variable createVariable(String propertyName)
    {
        // Example: "port" gives "container:port". A name that contains a colon produces a string
        // the constructor rejects.
        String variableStr = SCHEME + ":" + propertyName;
        return new ContainerDeploymentParameterVariable(variableStr);
    }
    
    
    
    /**
     * Variable implementation for <code>ContainerDeploymentParameterVariableResolver</code>.
     */
    public static class ContainerDeploymentParameterVariable implements Variable
    {
        private final String propertyName;
        private final String variableStr;

        
        ContainerDeploymentParameterVariable(String variableStr)
        { 
            // StringTokenizer drops empty tokens, so "container::x" is accepted with name x, while
            // "container:" and "a:b:c" are rejected.
            StringTokenizer parts = new StringTokenizer(variableStr, ":");
            if(parts.countTokens()!= 2 || !SCHEME.equals(parts.nextToken()))
            {
                throw new IllegalArgumentException("Malformed message variable string: '" + variableStr + 
                        "'. Expected format is " +  SCHEME + "':param'.");
            }
            propertyName = parts.nextToken();
            this.variableStr = variableStr;
        }

        /** 
         * @return the message variable name of this variable
         */ 
        public String getPropertyName()
        {
            return propertyName;
        }
        
        
        /*
         * (non-Javadoc)
         *
         * @see com.bradetec.esb.service.common.util.variables.VariableFactory.Variable#toString()
         */
        public String toString()
        {
            return variableStr;
        }
    }
    
    
    
}
