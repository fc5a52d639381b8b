/*
 * Marker type for components that write dispatched content to files.
 */
package com.bradetec.esb.service.files.components.drop;

import com.bradetec.esb.service.files.components.IComponent;

public interface IDropComponent extends IComponent
{
}
