package com.bradetec.esb.service.files.components.splitters;

import com.bradetec.esb.service.files.components.IComponentConfiguration;

/**
 * Configuration components for some splitters may be needed
 * at some point
 */

public interface ISplitterComponentConfiguration extends IComponentConfiguration {

	// currently there are no specific changes to the basic IComponentConfiguration
}
