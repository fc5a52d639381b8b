/*
 * Keeps a list of JMS message consumers and closes them all in one call. The list is supplied
 * through setList, and unRegisterMessageListeners walks it in index order, closing each entry
 * before clearing the list.
 */
package com.bradetec.esb.service.common.util.esbclient.impl;

import com.bradetec.esb.service.common.util.esbclient.ESBClientUtilException;
import com.bradetec.esb.service.common.util.esbclient.IReceiveRegistration;

import java.util.LinkedList;

import javax.jms.MessageConsumer;

public class ReceiveRegistrationImpl implements IReceiveRegistration {	
	public LinkedList list;

	public void setList(LinkedList list) {
		this.list=list;
	}
   
	public LinkedList getList() {
		return this.list;
	}
   
	/**
	 * Closes all registered MessageConsumers and clears the list.
	 * 
	 * @throws ESBClientUtilException
	 */
	public void unRegisterMessageListeners() throws ESBClientUtilException {
		MessageConsumer messageConsumer;
        try {
        	// An empty list is left untouched. A null list fails here, and that error is wrapped
        	// like any other.
        	if (this.getList().size()>0) {	                
	            for(int i=0; i < this.getList().size(); i++) {
	            	// Every entry must be a MessageConsumer. Any other type raises a
	            	// ClassCastException that is wrapped below, and the list is then not cleared.
	            	messageConsumer = (MessageConsumer)list.get(i);
	            	messageConsumer.close();
	            }
	            this.list.clear();
        	}
		}
		catch (Exception ex) {
			throw new ESBClientUtilException("Not able to unregister MessageListeners created by the MessageConsumers", ex);
		}
	}
}
