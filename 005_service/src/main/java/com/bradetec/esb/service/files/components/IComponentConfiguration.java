package com.bradetec.esb.service.files.components;

/**
 * Provides the interface for a component configuration object.
 * A component configuration may be composed in any way the implementations, ideally it should
 *  be designed in such a way that all concerns regarding the configuration of a component that realizes
 *  this interface should be taken care here.
 */
public interface IComponentConfiguration {

	/**
	 * Gets a copy of this object. This operation is intended to be used separate the concerns
	 *  of {@link IComponent#getConfiguration()} from {@link IComponent#runComponent(IComponentToken)}.
	 * @return A copy of this object (never null).
	 */
	public IComponentConfiguration getCopy();

	/**
	 * Resets the configuration to the beginning such that it may be reused. Methods in this interface
	 *  must be such that will remove the configuration contents while holding the same original assigned values.
	 */
	public void resetToDefaults();
	
}
