/*
 * Pairs one component with its configuration in a mutable holder. Either field may be null, since
 * the no-argument constructor leaves both unset and the setters accept any value.
 */
package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;

/**
 * Pairs a component with its configuration.
 */
public class ComponentEntry
{

	/**
	 * Protected, so subclasses may read or replace it without going through the setters.
	 */
	protected IComponent component;
	protected IComponentConfiguration componentConfiguration;
	
	
	/**
	 * Leaves both fields null until the setters are called.
	 */
	public ComponentEntry()
	{
		// default constructor
	}
	
	/**
	 * Constructor
	 * @param component
	 * @param componentConfiguration
	 */
	public ComponentEntry(IComponent component,
		IComponentConfiguration componentConfiguration)
	{
		this.component = component;
		this.componentConfiguration = componentConfiguration;
	}

	public IComponent getComponent() {
		return component;
	}

	public void setComponent(IComponent component) {
		this.component = component;
	}

	public IComponentConfiguration getComponentConfiguration() {
		return componentConfiguration;
	}

	public void setComponentConfiguration(IComponentConfiguration componentConfiguration) {
		this.componentConfiguration = componentConfiguration;
	}

}
