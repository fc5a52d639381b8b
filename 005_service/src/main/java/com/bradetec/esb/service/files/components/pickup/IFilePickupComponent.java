package com.bradetec.esb.service.files.components.pickup;

import com.bradetec.esb.service.files.components.IComponent;

/**
 * Marker interface for file pickup components.
 */
public interface IFilePickupComponent extends IComponent {
}
