package com.bradetec.esb.service.common.util.esbclient;

/**
 * The method unRegisterMessageListeners() is invoked when the caller is done
 * and wants to unregister all the listeners. The caller may have invoked
 * the various registrations more than once (e.g. to listen to message bus messages
 * for more than one address).
 */
public interface IReceiveRegistration
{
    /**
     * Unregister the messageListener registered by the caller.
     * The caller may have invoked it multiple times.
     */
    public void unRegisterMessageListeners() throws ESBClientUtilException;
}
