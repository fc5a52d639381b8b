/*
 * Base for synchronous on- and off-ramps. It holds an error handler and a RetainMessage flag, both
 * set from the init parameters. It also keeps a class-wide registry that maps each service group
 * name to its live instances, so the static stop(name) can signal all of them at once. Subclasses
 * call internalInit first, wrap blocking work in addToBlocking/removeFromBlocking, and poll
 * stopRequested_.
 */
package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.ramps.impl.ErrorHandler;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class for the synchronous, both on-ramp and off-ramp.
 */
public abstract class AbstractSyncRamp {

    /**
     * One handler per instance; internalInit configures it and stop() stops it.
     */
    private final ErrorHandler errorHandler_;
    private boolean retainMessage_ = true;

    /**
     * Shared by all instances and keyed by service group name, with a Set of registered ramps as
     * each value. Every access locks the map itself, so add, remove and group stop never
     * interleave.
     */
    private static final Map BLOCKING_SERVICES = new HashMap();

    private final String serviceGroupName_;

    /** A stop request has been issued. */
    protected volatile boolean stopRequested_;

    protected AbstractSyncRamp(String _serviceGroupName) {
        serviceGroupName_ = _serviceGroupName;
        errorHandler_ = new ErrorHandler();
    }

    protected final ErrorHandler getErrorHandler() {
        return errorHandler_;
    }

    protected final void internalInit(SFCInitializationContext _ctx) throws XQServiceException {

        errorHandler_.init(_ctx.getParameters());

        // Boolean.valueOf yields true only for "true" in any case, so a value like "yes" turns
        // retaining off. With the parameter absent, the default is the current value, which keeps
        // it true.
        retainMessage_ = Boolean.valueOf(_ctx.getParameters().getParameter("RetainMessage",
                String.valueOf(retainMessage_))).booleanValue();
    }

    protected final void removeFromBlocking() {

        synchronized (BLOCKING_SERVICES) {
            // Removing from an unknown group does nothing, and an emptied set stays in the map.
            Set activeInstances = (Set) BLOCKING_SERVICES.get(serviceGroupName_);
            if (null != activeInstances) {
                activeInstances.remove(this);
            }
        }
    }

    protected final void addToBlocking() {

        synchronized (BLOCKING_SERVICES) {
            Set activeInstances = (Set) BLOCKING_SERVICES.get(serviceGroupName_);
            // The set for a group is created lazily, on the first registration.
            if (null == activeInstances) {
                // First instance registered for this service group
                activeInstances = new HashSet();
                BLOCKING_SERVICES.put(serviceGroupName_, activeInstances);
            }
            // Because this is a HashSet, registering the same instance twice leaves one entry.
            activeInstances.add(this);
        }
    }

    /**
     * Calls stop() on every instance registered under the name but does not unregister them; an
     * unknown name is a no-op. The lock is held throughout, so concurrent add or remove calls wait
     * until all stops return.
     */
    public static void stop(String _serviceGroupName) {

        synchronized (BLOCKING_SERVICES) {
            Set activeInstances = (Set) BLOCKING_SERVICES.get(_serviceGroupName);
            if (null != activeInstances) {
                for (Iterator instance = activeInstances.iterator(); instance.hasNext();) {
                    AbstractSyncRamp ramp = (AbstractSyncRamp) instance.next();
                    ramp.stop();
                }
            }
        }
    }

    public final void stop() {
        // The field is volatile, so a thread blocked in a subclass loop sees this write.
        stopRequested_ = true;
        errorHandler_.stop();
    }

    protected final XQMessage handleMessageRetaining(XQMessage _message) throws XQMessageException {

        if (retainMessage_) {
            // Reuse setup at mapping time
            return _message;
        } else {
            // Clear anything that could have been setup previously and rebuild from scratch
            XQMessage newMessage = (XQMessage) _message.clone();
            // The parts are removed from the clone, not from _message, so the message rebuilt for
            // this call starts without parts.
            newMessage.removeAllParts();
            return newMessage;
        }
    }

    /**
     * Starts the retry flag from the JMSRedelivered header, so a redelivered message is treated as
     * a retry. A failure to read the header is rethrown as XQServiceException.
     */
    protected static boolean getInitialRetryValue(XQMessage _msg) throws XQServiceException {
        try {
            return _msg.getBooleanHeader("JMSRedelivered");
        } catch (XQMessageException e) {
            throw new XQServiceException(e);
        }
    }
}
