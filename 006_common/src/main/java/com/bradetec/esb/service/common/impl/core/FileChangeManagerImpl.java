package com.bradetec.esb.service.common.impl.core;

import com.bradetec.mf.common.config.IFSElementChange;
import com.bradetec.xqimpl.service.XQContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches only sonicfs urls outside the workspace. Notifications are forwarded to the XQ
 * container, and each external handler is wrapped only once.
 */
public class FileChangeManagerImpl implements FileChangeManager
{

    private static final String SONICFS = "sonicfs:///";
   
    private static final String SONICFS_WORKSPACE = SONICFS + "workspace";
    

    /**
     * A map used to keep the handler associated with an external FileChangeHandler so
     * it can be reference counted. All methods accessing this member are synchronized.
     * <p>
     * The map will contain entries whose key is an external FileChangeHandler and whose
     * value is the DelegatingHandler wrapping it.
     */
    private final Map xqHandlers = new HashMap();
    
    
    /**
     * Constructor.
     */
    public FileChangeManagerImpl() {
    }
    
    
    /**
     * @see FileChangeManager#supportsChangeNotifications(String)
     */
    public boolean supportsChangeNotifications(String fileUrl)
    {
        if (fileUrl == null) {
            return false;
        }

        if (fileUrl.startsWith(SONICFS)) {
            return !(fileUrl.startsWith(SONICFS_WORKSPACE));
        }

        return false;
    }


    /**
     * @see FileChangeManager#registerFileChangeInterest(String, FileChangeHandler)
     */
    public synchronized void registerFileChangeInterest(String fileUrl, FileChangeHandler handler)
    {
        // There is one wrapper per external handler, shared across urls, so the container receives
        // the same object on unregister as on register. Registering h for urls a and b leaves its
        // count at 2.
        DelegatingHandler xqHandler = (DelegatingHandler) xqHandlers.get(handler);
        if (xqHandler == null) {
            xqHandler = new DelegatingHandler(handler);
            xqHandlers.put(handler, xqHandler);
        }
        else {
            xqHandler.addReference();
        }
        
        XQContainer.registerFileChangeInterest(fileUrl, xqHandler);
    }


    /**
     * @see FileChangeManager#unregisterFileChangeInterest(String, FileChangeHandler)
     */
    public synchronized void unregisterFileChangeInterest(String fileUrl, FileChangeHandler handler)
    {
        // The map entry is dropped only when the count reaches zero. In the example above,
        // unregistering a leaves h at count 1.
        DelegatingHandler xqHandler = (DelegatingHandler) xqHandlers.get(handler);
        if (xqHandler != null) {
            
            // remove one reference
            xqHandler.removeReference();
            
            // only if zero references, remove the handler from the map
            if (!xqHandler.hasReferences()) {
                xqHandlers.remove(handler);
            }

        }
        
        XQContainer.unregisterFileChangeInterest(fileUrl, xqHandler);
    }

    
    /**
     * Internal class used to delegate from an XQ container FileChangeHandler
     * to an external FileChangeHandler.
     */
    private final static class DelegatingHandler implements com.bradetec.xqimpl.util.FileChangeHandler {
        private final FileChangeHandler target;
        /**
         * Starts at 1 because the first registration creates the wrapper.
         */
        private int refCount = 1;
        
        DelegatingHandler(FileChangeHandler target) {
            this.target = target;
        }
        
        /**
         * @see com.bradetec.xqimpl.util.FileChangeHandler#handleFileChange(IFSElementChange)
         */
        public void handleFileChange(IFSElementChange fileChange) {
            // The external handler receives the change's logical path.
            target.handleFileChange(fileChange.getLogicalPath());
        }

        void addReference() {
            refCount++;
        }

        void removeReference() {
            refCount--;
        }

        boolean hasReferences() {
            return refCount > 0;
        }

    }

}
