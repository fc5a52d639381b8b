package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;

/**
 * Tokens sent back to container to provide info.
 */
public class ComponentCallbackToken extends ComponentToken implements IComponentCallbackToken {
    
    /**
     * Null when the no-argument constructor is used, until setSourceComponent is called.
     */
    protected IComponent sourceComponent;
    
    /**
     * Default constructor provides no source.
     */
    public ComponentCallbackToken() {
    }
    
    /**
     * Sets up property.
     * @param sourceComponent
     */
    public ComponentCallbackToken(final IComponent sourceComponent) {
        // Assigned after the superclass constructor has already run construct().
        this.sourceComponent = sourceComponent;
    }

    /**
     * Gets the component that called the callback.
     */
    @Override
    public IComponent getSourceComponent() {
        return this.sourceComponent;
    }

    /**
     * Sets the component that will be calling the callback.
     * @param value The component itself.
     */
    @Override
    public void setSourceComponent(IComponent value) {
        this.sourceComponent = value;
    }

}
