package com.bradetec.esb.service.files.components.splitters;

import com.bradetec.esb.service.files.components.IComponent;

/**
 * Generic component which allows file sending service to use InputReader and InputStream
 * all splitter (file message part) components should implement this interface 
 *
 */

public interface ISplitterComponent extends IComponent {

	// currently there are no specific changes to the basic IComponent
}
