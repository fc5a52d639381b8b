/*
 * Routes one incoming message for the splitter service. The first component receives a token
 * holding a reader over the text of message part 0, and callbacks from the last component go to a
 * SplitterLastTokenCallbackHandler created in construct. That callback handler is kept in step
 * with the request handler: configureHandler gives it the splitter settings, initializeHandler
 * clears its header content and passes the QoS for each envelope, and resetHandler clears its
 * process info.
 */
package com.bradetec.esb.service.files.splitters;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.files.IComponentCallbackHandler;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.splitters.impl.SplitterReaderRunToken;
import com.bradetec.esb.service.files.impl.MessageRequestHandler;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQPart;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * The SplitterServiceMessageRequestHandler is responsible for performing the routing
 * of a single incoming message envelope for the Splitter Service implementation.
 * 
 */
public class SplitterServiceMessageRequestHandler extends MessageRequestHandler
{
	/**
	 * Receives the last component's callbacks; it is created once in construct and reused for
	 * every envelope.
	 */
	protected IComponentCallbackHandler m_splitterLastCallbackSender;

	
    protected void construct()
    {
    	super.construct();
    	
    	m_splitterLastCallbackSender = new SplitterLastTokenCallbackHandler(this);
    }
	
    public void resetHandler()
	{
		super.resetHandler();
		
		m_splitterLastCallbackSender.clearProcessInfo();
	}
	
	
	public void initializeHandler(XQEnvelope initialEnvelope, SFCInitializationContext initialContext, SFCServiceContext serviceContext)
	{
		super.initializeHandler(initialEnvelope, initialContext, serviceContext);
		
		// Header content is cleared for each new envelope so a header kept from a previous message
		// is not carried into this one.
		if(m_splitterLastCallbackSender instanceof SplitterLastTokenCallbackHandler)
		{
			((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setCurrentHeaderContent(null);
			((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setQoS(getQoS());
		}
	}
	
	/**
	 * The splitter settings are handed on even when the superclass returns false, and the cast
	 * there requires the configuration to implement ISplitterServiceConfigurationBase.
	 */
	public boolean configureHandler(IFileServiceConfiguration  config)
	{
		boolean retValue = super.configureHandler(config);
		setSplitterConfigFrom(config);
		return retValue;
	}
	protected void setSplitterConfigFrom(IFileServiceConfiguration  config)
	{
		((SplitterLastTokenCallbackHandler)m_splitterLastCallbackSender).setSplitterConfig((ISplitterServiceConfigurationBase)config);
	}

	/**
	 * Turns the content of part 0 into a string and wraps it in a BufferedReader over a
	 * StringReader for the splitter's run token. When the message part cannot be read, the
	 * XQMessageException is logged and null is returned.
	 */
	protected IComponentToken createDefaultFirstRunToken()
	{
		logDebug("Entered SplitterServiceMessageRequestHandler.createDefaultFirstRunToken()");
		SplitterReaderRunToken retValue = null;
		XQMessage msg = getCurrentMessage();
		try
		{
			XQPart prt = msg.getPart(0);
			String contents = (prt.getContent()).toString();
			logDebug("Part 0 contents:\n"+contents);
			logDebug("-------End Part contents");
			BufferedReader reader = new BufferedReader(new StringReader(contents));
			retValue = new SplitterReaderRunToken(reader);
		}
		catch(XQMessageException msgXpt)
		{
			logDebug("XQMessageException in SplitterServiceMessageRequestHandler.createDefaultFirstRunToken():"+msgXpt.getMessage());
			m_logger.error(msgXpt);
		}
		
		logDebug("Exiting SplitterServiceMessageRequestHandler.createDefaultFirstRunToken()");
		return retValue;
	}
	
	/**
	 * Delegates to the callback handler, and its boolean result is returned unchanged.
	 */
	protected boolean processCallbackFromLastComponentInSequence(IComponentCallbackToken dispatchToken)
	{
		return m_splitterLastCallbackSender.processCallback(dispatchToken);
	}
}
