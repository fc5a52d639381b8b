/*
 * Receives MessageHandlerEvent notifications from handlers it was added to via
 * addMessageRequestHandlerListener.
 */
package com.bradetec.esb.service.files.impl;

public interface IMessageRequestHandlerListener
{

    public void messageRequestHandlerEventOccurred(MessageHandlerEvent event);
}
