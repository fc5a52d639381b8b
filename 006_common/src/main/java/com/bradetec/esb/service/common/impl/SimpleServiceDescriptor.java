package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCServiceDescriptor;
import com.bradetec.esb.service.common.VersionNumber;

/**
 * A descriptor that knows only a name, which also serves as its display name. It has no version
 * (callers fall back to the default) and no copyright.
 */
public class SimpleServiceDescriptor implements SFCServiceDescriptor {

    private final String name;

    public SimpleServiceDescriptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public VersionNumber getVersion() {
        return null;
    }

    public String getCopyright() {
        return "";
    }
}
