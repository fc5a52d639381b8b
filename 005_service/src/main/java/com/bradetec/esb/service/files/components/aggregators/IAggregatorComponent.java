/*
 * Marker type for components that gather run-token segments into one output.
 */
package com.bradetec.esb.service.files.components.aggregators;

import com.bradetec.esb.service.files.components.IComponent;

public interface IAggregatorComponent extends IComponent {

}
