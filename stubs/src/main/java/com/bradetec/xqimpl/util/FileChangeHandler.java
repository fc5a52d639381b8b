/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.util;

import com.bradetec.mf.common.config.IFSElementChange;

/** Told when a file of the bus file store that it registered for changes. */
public interface FileChangeHandler
{
    void handleFileChange(IFSElementChange change);
}
