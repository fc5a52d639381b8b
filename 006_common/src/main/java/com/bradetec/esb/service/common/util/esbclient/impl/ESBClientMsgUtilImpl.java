package com.bradetec.esb.service.common.util.esbclient.impl;

import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.ESBAPIFactory;
import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.esb.mgmtapi.config.IConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IConnectionConfig.ConnectionType;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig.EndpointDestinationType;
import com.bradetec.esb.mgmtapi.config.IEndpointConfigAPI;
import com.bradetec.esb.mgmtapi.config.IJMSConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IJMSEndpointConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfigAPI;
import com.bradetec.esb.mgmtapi.config.IServiceConfig;
import com.bradetec.esb.mgmtapi.config.IServiceConfigAPI;
import com.bradetec.esb.service.common.util.esbclient.ESBClientMsgUtil;
import com.bradetec.esb.service.common.util.esbclient.ESBClientUtilContext;
import com.bradetec.esb.service.common.util.esbclient.ESBClientUtilException;
import com.bradetec.esb.service.common.util.esbclient.ESBClientUtilFactory;
import com.bradetec.esb.service.common.util.esbclient.ESBMessageListener;
import com.bradetec.esb.service.common.util.esbclient.ESBMessageListener.AddressType;
import com.bradetec.esb.service.common.util.esbclient.IReceiveRegistration;
import com.bradetec.esb.service.common.util.message.EsbMsgTypeUtil;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.connector.jms.XQJMSMessageMapper;
import com.bradetec.xqimpl.service.RMEMessage;
import com.bradetec.xqimpl.util.sonicfs.Handler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import progress.message.jclient.ConnectionFactory;
import progress.message.jclient.DeliveryMode;
import progress.message.jclient.Queue;
import progress.message.jclient.Topic;

/** 
 *This class contains methods to connect to MGMT API, to send XQMessage to ESB Address 
 *of type endpoint, service, process and to receive XQMessage from Service Exit Endpoint, 
 * Process Exit Endpoint, Endpoint message source endpoints. 
 */

public class ESBClientMsgUtilImpl implements ESBClientMsgUtil

{
	private static final Logger m_logger = LogManager.getLogger(ESBClientMsgUtilImpl.class);
	private ESBAPI m_api = null;
	private String m_domain = null;
	private String m_url = null;
	private String m_user = null;
	private String m_password = null;
	private IServiceConfigAPI m_serviceApi = null;
	private IProcessConfigAPI m_processApi = null;
	private IEndpointConfigAPI m_endpointApi = null;
	private static volatile ESBAPIFactory m_fact = null;
	private int m_cacheSize = 10;
	private LinkedList m_msgConsumer = new LinkedList(); 
	private ESBClientUtilFactory fact = new ESBClientUtilFactory();
	private IReceiveRegistration receive = fact.getIReceiveRegistration();
	private ReceiveRegistrationImpl rec = new ReceiveRegistrationImpl();


	/**
	 * Any exception from createApiInstances escapes this constructor unchecked, so a failed
	 * connection to the management API leaves no usable instance.
	 */
	public  ESBClientMsgUtilImpl(String domain, String url, String userName, String passWord, int cacheSize)	{
		m_domain = domain;
		m_url = url;
		m_user = userName;
		m_password = passWord;
		try {
			// The JVM accepts a URL stream handler factory only once, so later constructions hit
			// the Error caught below. The handler then keeps reading the domain, url, user and
			// password of the first instance built in the JVM.
			java.net.URL.setURLStreamHandlerFactory( new java.net.URLStreamHandlerFactory(){
				public java.net.URLStreamHandler createURLStreamHandler(String protocol) {
					// java.net.URL caches the handler per protocol, so this branch normally runs
					// once, the first time a sonicfs URL is created.
					if ("sonicfs".equals(protocol)) {
						// construct the SonicFS DOMAIN and other parms - this is not a required step.  extra containers have to
						// overide the properties
						Map map = new HashMap();
						map.put("DOMAIN_NAME", m_domain);
						map.put("user", m_user);
						map.put("password", m_password);
						map.put("java.naming.provider.url", m_url);
						// This sets a JVM-wide system property as a side effect of creating the
						// sonicfs handler, not of constructing this class.
						System.setProperty("com.bradetec.xqimpl.config.isExtraContainer", "true");

						Handler.setOverrideProperties(map);

						// return the properly configured Sonic FS Stream Handler
						return new Handler(); 
					}
					else
						return null; // let the default handlers handle other protocols
				}
			}
					);
		}
		catch (Error e) {
			// trying to setURLStreamHandlerFactory() fails if the URL handlers are already registered - don't worry about it
		}
		// Only 0 or values above 10 replace the default. For example, 25 gives a bound of 25, 0
		// turns caching off, and 5 or -3 keep 10.
		if(cacheSize > 10 || cacheSize == 0){
			m_cacheSize =  cacheSize;
		}

		// This runs after the cache size is set. The cache bound is read on every put, so it
		// follows m_cacheSize as set above.
		createApiInstances();
	}


	private void createApiInstances() throws  ESBClientUtilException
	{
		try{

			// m_fact is static, so each new instance replaces the factory shared by all instances.
			m_fact = ESBAPIFactory.createESBAPIFactory(); 

			m_api = m_fact.createAPI(m_domain, m_url, m_user, m_password);		               
			// This exception is thrown inside the try, so it reaches callers as the cause of the
			// wrapping exception below.
			if (m_api == null) {
				throw new ESBClientUtilException("ESBAPI instance is null " );  
			}
			// Get Api to read service config for different services in domain 
			m_serviceApi = m_api.getServiceConfigAPI();  

			// Get IProcessConfigAPI instance to read BPM configuration for different processes in domain 
			m_processApi = m_api.getProcessConfigAPI();

			// Get IEndpointConfigAPI instance to read JMS Destination for services, processes or configured endpoints
			m_endpointApi = m_api.getEndpointConfigAPI(); 

		}
		catch (Exception e)
		{
			throw new ESBClientUtilException("Failed to create ESBAPI, Service, Process and Endpoint api instances using Connection parameters", e); 
		}
	}       


	public void sendMsgToEsbAddress(IAddress esbAddress, XQMessage msg, IAddress esbReplyToAddress ) throws ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Send XQMessage to ESBAddress ");
		ctx.setAddress(esbAddress);

		// ctx.setAddress runs before this check, so a null address is recorded in the context of
		// the error.
		if(esbAddress == null) {
			throw new ESBClientUtilException("ESB Address is null",ctx) ;
		}
		if(msg == null) {
			throw new ESBClientUtilException("XQMessage is null " ,ctx) ;
		}

		sendToAddress(esbAddress, msg, esbReplyToAddress);
	}

	public void sendMsgToEsbService( String serviceName, XQMessage msg, IAddress esbReplyToAddress ) throws ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Send XQMessage to an ESB Service");
		ctx.setServiceName(serviceName);

		if(serviceName == null) {
			throw new ESBClientUtilException("Service Name is null ",ctx) ;
		}
		if(msg == null) {
			throw new ESBClientUtilException("XQMessage is null",ctx) ;
		}

		checkServiceApi(ctx);

		IServiceConfig endptServConfig = m_serviceApi.getServiceConfig(serviceName);
		if(endptServConfig == null){
			throw new ESBClientUtilException(" Unable to retrieve Service Endpoint Configuration with  this Service Name as it is null") ;
		}
		IEndpointConfig endptConfig = endptServConfig.getEntryEndpointConfig();
		checkEndptConfigValidity(endptConfig, ctx);
		sendMsgToEntryEndpoint(endptConfig, msg, esbReplyToAddress);   		         
	}

	public void sendMsgToEsbProcess( String processName, XQMessage msg, IAddress esbReplyToAddress) throws ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Sending XQMessage to an ESB Process");
		ctx.setProcessName(processName);

		if(processName == null) {
			throw new ESBClientUtilException("Process Name is null" ,ctx) ;
		}			

		if(msg == null) {
			throw new ESBClientUtilException("XQMessage is null ",ctx) ;
		}

		// A null process API is the marker left by cleanUp().
		if( m_processApi == null) {
			throw new ESBClientUtilException("ESBAPI instance is disposed(cleaned up) so process api instance is null" ,ctx);
		}

		IProcessConfig endptProcConfig = m_processApi.getProcess(processName);
		if(endptProcConfig == null){
			throw new ESBClientUtilException("Unable to retrieve Process Endpoint Configuration with this Process Name as it is null") ;
		}
		IEndpointConfig endptConfig = endptProcConfig.getEntryEndpointConfig();
		checkEndptConfigValidity(endptConfig, ctx);
		sendMsgToEntryEndpoint(endptConfig, msg, esbReplyToAddress);   		    
	}

	public void sendMsgToEsbEndPoint( String endpointName, XQMessage msg, IAddress esbReplyToAddress ) throws ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Send XQMessage to an ESB Endpoint");
		ctx.setEndpointName(endpointName);

		if(endpointName == null) {
			throw new ESBClientUtilException(" Endpoint Name is null ",ctx) ;
		}
		if(msg == null) {
			throw new ESBClientUtilException(" Message is null ",ctx) ;
		}

		// The endpoint is looked up by name to get its address, then looked up again by that
		// address's destination name.
		IAddress addr = validateEndPointGetAddress(ctx, endpointName);
		IEndpointConfig endptConfig = checkAddressGetAndValidateEndPointConfig(addr, ctx);
		sendMsgToEntryEndpoint(endptConfig, msg, esbReplyToAddress);   		  		   
	}

	/**
	 * ESBClientUtilException is thrown here without a throws clause, so it is unchecked. The catch
	 * (Exception) blocks in callers wrap it again.
	 */
	private void checkEndptConfigValidity(IEndpointConfig endptConfig, ESBClientUtilContext ctx)
	{
		if(endptConfig == null){
			throw new ESBClientUtilException("Endpoint Configuration is null",ctx) ;
		}
	}

	private void sendToAddress(IAddress addr, XQMessage msg, IAddress replyTo) throws ESBClientUtilException
	{
		try{
			// Endpoint (0), service (1) and process (2) address types are routed. Any other type
			// returns without sending and without an error.
			switch( addr.getAddressType().getNumericType())
			{
			case 0:	// endpoint
				sendMsgToEsbEndPoint(addr.getDestinationName(), msg, replyTo) ;
				break ;
			case 1: // service
				sendMsgToEsbService(addr.getDestinationName(), msg, replyTo) ;
				break ;
			case 2: // process
				sendMsgToEsbProcess(addr.getDestinationName(), msg, replyTo) ;
				break ;
			}

		}
		catch (Exception e) { 
			throw new ESBClientUtilException("Not able to send Message to given ESB Address", e);   
		} 
	}

	/**
	 * This function is used to create Connection Session pair using the Connection parameters
	 * @param brokerUrl - url of the broker
	 * @param brokeruserName - broker user name
	 * @param brokerpassWord - broker password
	 * @return SessionRecord - SessionRecord instance that holds Connection Session pair
	 * @throws  ESBClientUtilException
	 */
	private SessionRecord createSessionRecord(String brokerUrl, String brokeruserName, String brokerpassWord) throws  ESBClientUtilException
	{

		ESBClientUtilContext ctx = new ESBClientUtilContext("Create Connection using broker url, broker username and broker password");
		ctx.setBrokerurl(brokerUrl);
		ctx.setUsername(brokeruserName);
		ctx.setPassword(brokerpassWord);
		Connection conn = null;
		Session session= null;  
		try   {      

			SessionRecord sessionRecNew = new SessionRecord();

			ConnectionFactory  cf= new ConnectionFactory(brokerUrl, brokeruserName, brokerpassWord);

			// Every connection built here is made fault tolerant, whatever the factory default is.
			if( !cf.getFaultTolerant() ){
				cf.setFaultTolerant( new Boolean(true) );
			}

			// create the connection using JMS ConnectionFactory instance
			conn = cf.createConnection();
			if(conn == null){
				throw new ESBClientUtilException("Connection is null") ;
			}
			sessionRecNew.setConnection(conn);

			// start the connection
			conn.start();

			// create the non-transacted session type
			session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			if(session == null){
				throw new ESBClientUtilException("Session is null") ;
			}
			sessionRecNew.setSession(session);
			return sessionRecNew;

		}
		catch (Exception e)
		{
			throw new ESBClientUtilException("Connection  failed.", e, ctx);
		}
	}  

	/**
	 * This function is used to send XQMessage to ESB addresss using the Endpoint Configuration
	 * @param endptConfig - ESB Endpoint configuration to which message is to be sent
	 * @param esbReplyToAddress - replyto address to which the message is consumed
	 * @param xqMessage - XQMessage  to be sent/published to the desired ESB address
	 * @return void - returns nothing
	 * @throws ESBClientUtilException
	 */          

	private void sendMsgToEntryEndpoint(IEndpointConfig endptConfig, XQMessage xqMessage, IAddress esbReplyToAddress) throws ESBClientUtilException 
	{
		MessageProducer msgProducer =  null; 
		int deliveryMode = 0;
		try{
			IJMSEndpointConfig jmsEndptConfig = (IJMSEndpointConfig)endptConfig.getAdapter();
			if(jmsEndptConfig == null){
				throw new ESBClientUtilException("Endpoint Configuration is null") ;
			}
			// The producer may come from the cache and be shared with earlier sends to the same
			// key.
			msgProducer =  getMessageProducer(endptConfig, jmsEndptConfig, xqMessage, esbReplyToAddress);

			// The reply-to header must be set on the XQMessage before translation, so that it is
			// carried into the JMS message.
			assignReplyTo(jmsEndptConfig, xqMessage, esbReplyToAddress);

			Message jmsMsg = (Message) XQJMSMessageMapper.create().translateInput( xqMessage, null );
			if( jmsMsg == null){
				throw new ESBClientUtilException("Not able to convert XQMessage to Message") ;
			}

			// BEST_EFFORT maps to NON_PERSISTENT and BEST_EFFORT_DISCARDABLE maps to DISCARDABLE.
			// Both clear the undelivered flags. Any other QoS is PERSISTENT with both flags set to
			// true.
			if ( jmsEndptConfig.getQOSLevel().equals(XQQualityofService.BEST_EFFORT)) {
				deliveryMode = DeliveryMode.NON_PERSISTENT;
				jmsMsg.setObjectProperty("JMS_SonicMQ_preserveUndelivered", null);
				jmsMsg.setObjectProperty("JMS_SonicMQ_notifyUndelivered", null);
			}
			else if ( jmsEndptConfig.getQOSLevel().equals(XQQualityofService.BEST_EFFORT_DISCARDABLE)) {
				deliveryMode = DeliveryMode.DISCARDABLE;
				jmsMsg.setObjectProperty("JMS_SonicMQ_preserveUndelivered", null);
				jmsMsg.setObjectProperty("JMS_SonicMQ_notifyUndelivered", null);
			}

			else  {   // default is PERSISTENT
				deliveryMode = DeliveryMode.PERSISTENT;
				jmsMsg.setBooleanProperty("JMS_SonicMQ_preserveUndelivered", true);
				jmsMsg.setBooleanProperty("JMS_SonicMQ_notifyUndelivered", true);
			}

			// The delivery mode, priority and time to live are given on every send, because a
			// cached producer is keyed without QoS and the send sets these headers itself.
			msgProducer.send(jmsMsg, deliveryMode, jmsEndptConfig.getPriority(), jmsEndptConfig.getTimeToLive());
		} 
		catch (Exception e) { 
			throw new ESBClientUtilException("Not able to send Message to Destination using Endpoint Configuration", e);   
		} 	 
	} 

	/**
	 * This function is used to create Message Producer using the destination, Session, EndpointConfiguration
	 * @param endptConfig - The Endpoint Configuration for which message producer is to be created
	 * @param jmsConfig - JMS Endpoint Configuration
	 * @param xqMessage - XQMessage  to be sent to the desired ESB address
	 * @param esbReplyToAddress - replyto address to which the message is consumed
	 * @return MessageProducer- MessageProducer instance to publish to an ESB address
	 * @throws ESBClientUtilException
	 */
	private MessageProducer getMessageProducer( IEndpointConfig endptConfig, IJMSEndpointConfig jmsConfig, XQMessage xqMessage, IAddress esbReplyToAddress) throws  ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Create MessageProducer based on Destination type from Endpoint Configuration");
		ctx.setEndpointConfig(endptConfig);
		MessageProducer msgProducer = null;
		Session session= null;
		try{
			EndpointDestinationType destType = endptConfig.getDestinationType();
			// Connection settings come from the endpoint's connection config, so endpoints on one
			// broker with one user share a session record.
			IConnectionConfig iconnConfig = m_endpointApi.getConnectionConfig(endptConfig.getConnection());
			ConnectionType connType = iconnConfig.getConnectionType();
			IJMSConnectionConfig connConfig  = (IJMSConnectionConfig)iconnConfig.getAdapter(connType);

			ctx.setOperation("Create MessageProducer key  using Destination Name, EndpointDestinationType, Broker url and Broker user name. ");
			// The endpoint name, not the JMS destination name, is passed as destName.
			String producerKey  = getCacheKey(endptConfig.getName(), destType, connConfig.getBrokerURLs(), connConfig.getUserName());

			// With the map in access order, this get also marks the entry as most recently used.
			msgProducer = (MessageProducer) mProducerCache.get(producerKey);                 

			if(msgProducer == null) {

				// On a cache miss the session record is reused or created, and cached by broker
				// URL and user.
				SessionRecord sessionRecord = createSessionRecordPopulateCache(ctx, connConfig);

				ctx.setOperation("Session Record exists, so get Session instance from it");
				session = sessionRecord.getSession();

				msgProducer = createMsgProdUsingDest(destType, session, jmsConfig, xqMessage, esbReplyToAddress);
				// With cache size 0, every send builds a new session record and producer, and
				// neither is kept in a map.
				if(m_cacheSize > 0){  // if caching is enabled, add the newly created producer to the cache map
					ctx.setOperation("LRU caching for MessageProducer enabled, as cache size > 0");
					// The producer is registered with its session record before caching, so
					// evicting the session record closes the producer as well.
					sessionRecord.addMessageProducer(msgProducer);
					mProducerCache.put(producerKey, msgProducer);
				}
			}

			return msgProducer;
		}
		catch(Exception e){
			throw new ESBClientUtilException("Not able to create Message Producer", e, ctx); 
		}
	} 

	/**
	 * This function is used to create Message Producer using the destination type, session, JMSEndpointConfiguration
	 * @param destType - Destination type: JMS (Queue or Topic)
	 * @param session - JMS Session
	 * @param jmsConfig - JMS Endpoint Configuration
	 * @param xqMessage - XQMessage  to be sent to the desired ESB address
	 * @param esbReplyToAddress - replyto address to which the message is consumed 
	 * @return MessageProducer- MessageProducer instance to send/publish to an ESB address
	 * @throws ESBClientUtilException
	 */
	private MessageProducer createMsgProdUsingDest( EndpointDestinationType destType, Session session, IJMSEndpointConfig jmsConfig, XQMessage xqMessage, IAddress esbReplyToAddress) throws ESBClientUtilException
	{
		Destination destination = null;
		MessageProducer msgProducer = null;
		IEndpointConfig endptConf = null;
		try{
			// destType is compared by reference against the two IEndpointConfig constants. Any
			// other value is rejected.
			if (destType == IEndpointConfig.JMS_QUEUE){
				destination =  (Destination) session.createQueue(jmsConfig.getDestinationName());
			} else if (destType == IEndpointConfig.JMS_TOPIC){
				destination =  (Destination) session.createTopic(jmsConfig.getDestinationName());
			} else{ 
				throw new ESBClientUtilException( "Unknown Destination type:" + destType);
			}

			if(destination == null){
				throw new ESBClientUtilException("Destination is null") ;
			}

			msgProducer = session.createProducer(destination); 

			if(msgProducer == null){
				throw new ESBClientUtilException("Message Producer is null") ;
			}

			return msgProducer;
		}
		catch (Exception e) { 
			throw new ESBClientUtilException("Not able to create Message Producer using Session on the Destination from Destination Type", e);   
		} 	 
	}

	/**
	 * This function is used to set the header in xqmsg for replyto using JMS_Destination
	 * @param jmsConfig - The JMS Endpoint Configuration
	 * @param xqMessage - XQMessage  to be sent to the desired ESB address
	 * @param esbReplyToAddress - replyto address to which the message is consumed
	 * @throws ESBClientUtilException
	 */

	private void assignReplyTo(  IJMSEndpointConfig jmsConfig, XQMessage xqMessage, IAddress esbReplyToAddress) throws ESBClientUtilException
	{
		Object value = null;
		IEndpointConfig endptConf = null;
		Destination dest = null;
		EndpointDestinationType destType = jmsConfig.getDestinationType();
		try {
			// A null reply-to address leaves the message headers untouched.
			if ( esbReplyToAddress != null ) {
				// The type names ENDPOINT, SERVICE and PROCESS are matched exactly. For any other
				// name endptConf stays null, and the call fails with the wrapped "Not able to set
				// ReplyTo" exception.
				if(esbReplyToAddress.getAddressType().getTypeName().equals("ENDPOINT")){
					endptConf =  m_endpointApi.getEndpoint(esbReplyToAddress.getDestinationName());
				} else if(esbReplyToAddress.getAddressType().getTypeName().equals("SERVICE")){
					IServiceConfig serviceConfig = m_serviceApi.getServiceConfig(esbReplyToAddress.getDestinationName());
					endptConf =   serviceConfig.getEntryEndpointConfig();
				} else if (esbReplyToAddress.getAddressType().getTypeName().equals("PROCESS")){
					IProcessConfig processConfig = m_processApi.getProcess(esbReplyToAddress.getDestinationName());
					endptConf =   processConfig.getEntryEndpointConfig();
				}

				EndpointDestinationType destinationType = endptConf.getDestinationType();      

				IJMSEndpointConfig jmsEndptConfig = (IJMSEndpointConfig)endptConf.getAdapter();

				// The reply destination is a provider Queue or Topic built by name, not one
				// created on a session.
				if (destinationType == IEndpointConfig.JMS_QUEUE){
					value =  new Queue(jmsEndptConfig.getDestinationName());
				} else if (destinationType == IEndpointConfig.JMS_TOPIC){
					value =  new Topic(jmsEndptConfig.getDestinationName());
				} else{ 
					throw new ESBClientUtilException( "Unknown Destination type:" + destType);
				}

				if(value == null){
					throw new ESBClientUtilException("Destination is null, so cannot set ReplyTo header in XQMessage") ;
				}

				xqMessage.setHeaderValue("JMSReplyTo", value);
			}

		}
		catch(Exception e){
			throw new ESBClientUtilException("Not able to set ReplyTo",e); 
		}
	}    


	/**
	 * This function is used to create a unique key based on destination, broker end point url and broker username
	 * @param destName - Destination Name
	 * @param destType - Destination Type
	 * @param endpointUrl - url of the connecting broker
	 * @param userName - username used to connect to broker
	 * @return  String- unique key based on destination, broker end point url and broker username used to connect to the broker
	 */
	private String getCacheKey ( String destName, EndpointDestinationType destType, String endpointUrl, String userName)                                                      
	{
		StringBuffer sbMsgProducer = new StringBuffer();
		sbMsgProducer.append(destName).append(endpointUrl).append(userName).append(destType.getName());

		return sbMsgProducer.toString();              
	}               

	/**
	 * This function is used to create a unique key based on broker end point url and broker username
	 * @param brokerUrl - url of the connecting broker
	 * @param userName - username used to connect to broker
	 * @return  String - key based on broker endpoint url and broker username used to connect to the broker
	 */
	private String getSessionCacheKey (String brokerUrl, String userName)                                                      
	{
		StringBuffer sbSession = new StringBuffer();
		sbSession.append(brokerUrl).append(userName);
		return sbSession.toString() ;             
	} 

	/**
	 * Inner class holds the connection ,session and messageproducer 
	 */
	class SessionRecord
	{

		/**
		 * There is one record per session key. msgProducer holds the producers created on this
		 * session, and they are closed when the record is evicted.
		 */
		protected Connection connection = null;
		Session session = null;
		Session listenerSession = null;
		protected LinkedList msgProducer = new LinkedList();
		LinkedList msgConsumer = new LinkedList(); 

		void setConnection(Connection conn){
			connection = conn;
		}
		void setSession(Session sess){
			session = sess;
		}
		void addMessageProducer(MessageProducer msgProd){
			msgProducer.add(msgProd);
		}

		Connection getConnection(){
			return connection ;
		} 
		Session getSession(){
			return session ;
		}

		/**
		 * The session this record's consumers share, made on first use. It is apart from the
		 * sending session because the delivery thread owns a session with a listener. Closing the
		 * connection closes it.
		 */
		synchronized Session getListenerSession() throws JMSException {
			if (null == listenerSession) {
				listenerSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			}
			return listenerSession;
		}

		LinkedList getMsgProducer(){
			return   msgProducer;
		}
	}


	/**
	 * This function is used to receive XQMessage from service exit endpoint - message /fault/reject
	 * @param serviceName - service name of the service to which listener is connected
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
	 * @param esbAddressReplyTo - replyto address to which the message is consumed
     * @return IReceiveRegistration- object holding the consumer list
	 * @throws ESBClientUtilException
	 */
	public IReceiveRegistration registerForReceiveFromService(String serviceName, ESBMessageListener esbListener, IAddress esbAddressReplyTo ) throws ESBClientUtilException
	{
		// A new consumer list is started, so it holds only the consumers created by this call.
		m_msgConsumer = new LinkedList(); 
		ESBClientUtilContext ctx = new ESBClientUtilContext("Receive Message from an  ESB Service Exit  Endpoint");
		ctx.setServiceName(serviceName);

		if(serviceName == null) {
			throw new ESBClientUtilException("Name of service exit endpoint is null " ,ctx) ;
		}
		if(esbListener == null){
			throw new ESBClientUtilException("ESBMessageListener instance is null" ,ctx) ;
		}

		checkServiceApi(ctx);

		IServiceConfig endptServConfig = m_serviceApi.getServiceConfig(serviceName);
		if(endptServConfig == null){
			throw new ESBClientUtilException(" Unable to retrieve Service Exit Endpoint Configuration with  this Service Name, as it is null") ;
		}

		// Consumers are created in the order fault, reject, then each exit. Each one is tagged so
		// that the adapter passes only the matching kind of message.
		IAddress addr = endptServConfig.getFaultAddress();
		if(addr != null) { // message consumer for Fault case

			receiveFromExitEsbAddress(addr, esbListener, ESBMessageListener.SERVICE_FAULTED_MESSAGE, esbAddressReplyTo);
		}

		addr = endptServConfig.getRejectedMessageAddress();
		if(addr != null) { // message consumer for Reject case 
			receiveFromExitEsbAddress(addr, esbListener,ESBMessageListener.SERVICE_REJECTED_MESSAGE, esbAddressReplyTo);
		}
		// Every exit address gets its own consumer, even when exit addresses share an endpoint.
		IAddress[] iaddress= endptServConfig.getExitAddresses();
		for(int i=0; i<iaddress.length; i++)
		{
			receiveFromExitEsbAddress(iaddress[i], esbListener, ESBMessageListener.SERVICE_EXIT_MESSAGE, esbAddressReplyTo);
		}
		return configReceiveMsgConsumer();
	}
	private void checkServiceApi(ESBClientUtilContext ctx)
	{
		if( m_serviceApi == null) {
			throw new ESBClientUtilException("ESBAPI instance is disposed(cleaned up) so service api instance is null ",ctx);
		}
	}
	/**
	 * This function is used to receive XQMessage from process exit endpoint - completed /fault/reject
	 * @param processName - process name of the process to which listener is connected
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
	 * @param esbAddressReplyTo - replyto address to which the message is consumed
     * @return IReceiveRegistration- object holding the consumer list
	 * @throws ESBClientUtilException
	 */
	public IReceiveRegistration registerForReceiveFromProcess(String processName, ESBMessageListener esbListener, IAddress esbAddressReplyTo) throws ESBClientUtilException
	{
		m_msgConsumer = new LinkedList(); 
		ESBClientUtilContext ctx = new ESBClientUtilContext("Receive Message from an  ESB Process Exit  Endpoint");
		ctx.setProcessName(processName);

		if(processName == null) {
			throw new ESBClientUtilException("Name of process exit endpoint is null ",ctx) ;
		}
		if(esbListener == null){
			throw new ESBClientUtilException("ESBMessageListener is null",ctx) ;
		}
		if( m_processApi == null) {
			throw new ESBClientUtilException("ESBAPI instance is disposed(cleaned up) so process api instance is null ",ctx);
		}

		IProcessConfig endptProcConfig = m_processApi.getProcess(processName);
		if(endptProcConfig == null){
			throw new ESBClientUtilException(" Unable to retrieve Process Exit Endpoint Configuration with  this Process Name, as it is null") ;
		}

		IAddress addr = endptProcConfig.getFaultAddress();
		if(addr != null) { // message consumer for Fault case

			receiveFromExitEsbAddress(addr, esbListener, ESBMessageListener.PROCESS_FAULTED_MESSAGE, esbAddressReplyTo);
		}

		addr = endptProcConfig.getRejectedMessageAddress();
		if(addr != null) { // message consumer for Reject case 
			receiveFromExitEsbAddress(addr, esbListener, ESBMessageListener.PROCESS_REJECTED_MESSAGE, esbAddressReplyTo);
		}
		IAddress[] iaddress = endptProcConfig.getExitAddresses();
		for(int i=0; i<iaddress.length; i++)
		{
			receiveFromExitEsbAddress(iaddress[i], esbListener,ESBMessageListener.PROCESS_EXIT_MESSAGE, esbAddressReplyTo);
		}	   
		return configReceiveMsgConsumer();
	}
	/**
	 * This function is used to receive XQMessage from an endpoint - message source
	 * @param endpointName - endpoint name of the endpoint to which listener is connected
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
     * @return IReceiveRegistration- object holding the consumer list
	 * @throws ESBClientUtilException
	 */
	public IReceiveRegistration registerForReceiveFromEndpoint(String endpointName, ESBMessageListener esbListener) throws ESBClientUtilException						                                 
	{
		// Only endpoint and service types are handled by receivefromAddress, so this path always
		// goes through the endpoint lookup.
		m_msgConsumer = new LinkedList(); 
		ESBClientUtilContext ctx = new ESBClientUtilContext("Receive Message from an  ESB Exit Endpoint");
		ctx.setEndpointName(endpointName);

		if(endpointName == null) {
			throw new ESBClientUtilException("Name of exit endpoint is null " ,ctx) ;
		}
		if(esbListener == null){
			throw new ESBClientUtilException("ESBMessageListener is null",ctx) ;
		}

		IAddress addr = validateEndPointGetAddress(ctx, endpointName);
		IEndpointConfig endptConfig = checkAddressGetAndValidateEndPointConfig(addr, ctx);
		receiveMessage(endptConfig, esbListener, ESBMessageListener.OTHER_ADDRESS, addr);
		return configReceiveMsgConsumer();
	}
	private IAddress   validateEndPointGetAddress(ESBClientUtilContext ctx, String endpointName)
	{
		if( m_endpointApi == null) {
			throw new ESBClientUtilException("ESBAPI instance is disposed(cleaned up) so endpoint api instance is null ",ctx);
		}
		return m_endpointApi.getEndpoint(endpointName).getAsAddress();
	}

	private IEndpointConfig  checkAddressGetAndValidateEndPointConfig(IAddress addr, ESBClientUtilContext ctx)
	{
		if(addr == null){
			throw new ESBClientUtilException("ESBAddress is null and so unable to retrieve Endpoint Configuration with this Endpoint Name ") ;
		}

		IEndpointConfig endptConfig = m_endpointApi.getEndpoint(addr.getDestinationName());
		checkEndptConfigValidity(endptConfig, ctx);
		return endptConfig;
	}     

	/**
	 * This function is used to receive XQMessage from an ESB address
	 * @param esbAddress - IAddress instance
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
     * @return IReceiveRegistration- object holding the consumer list
	 * @throws ESBClientUtilException
	 */
	public IReceiveRegistration registerForReceiveFromESBAddress(IAddress esbAddress, ESBMessageListener esbListener) throws ESBClientUtilException
	{
		m_msgConsumer = new LinkedList(); 
		if(esbAddress == null) {
			throw new ESBClientUtilException("Name of ESB Address is null ") ;
		}
		if(esbListener == null) {
			throw new ESBClientUtilException("ESBMessageListener is null") ;
		}
		receivefromAddress(esbAddress, esbListener); 
		return configReceiveMsgConsumer();
	}


	private IReceiveRegistration configReceiveMsgConsumer()
	{
		// Every registration call returns its own registration, pointed at this call's consumers.
		rec = new ReceiveRegistrationImpl();
		rec.setList(m_msgConsumer);
		receive = rec;
		return receive;
	} 

	/**
	 * This function is used to receive XQMessage from an ESB address - Endpoint or Service
	 * @param addr - IAddress instance
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
	 * @return void - returns nothing
	 * @throws ESBClientUtilException
	 */

	private void receivefromAddress(IAddress addr, ESBMessageListener esbListener)
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Receive Message from given ESB Address");
		ctx.setAddress(addr);

		try{
			switch( addr.getAddressType().getNumericType())
			{
			// Endpoint and service (0 and 1) are handled. Any other address type registers nothing
			// and raises no error.
			case 0:	// endpoint
				ctx.setOperation("to receive message from the Endpoint ESBAddress");
				IEndpointConfig endpointConfig = m_endpointApi.getEndpoint(addr.getDestinationName());
				checkEndptConfigValidity(endpointConfig, ctx);
				receiveMessage(endpointConfig, esbListener, ESBMessageListener.OTHER_ADDRESS, addr);
				break ;
			case 1: // service
				ctx.setOperation("to receive message from the Service ESBAddress -service entry endpoint");
				IServiceConfig serviceConfig = m_serviceApi.getServiceConfig(addr.getDestinationName());
				IEndpointConfig endpointConfig1 = serviceConfig.getEntryEndpointConfig();
				checkEndptConfigValidity(endpointConfig1, ctx);
				// A service address listens on the service's entry endpoint, tagged as an exit, so
				// the adapter drops RME and fault messages.
				receiveMessage(endpointConfig1, esbListener,ESBMessageListener.SERVICE_EXIT_MESSAGE, addr);
				break ;
			} 
		}
		catch (Exception e) { 
			throw new ESBClientUtilException("Not able to receive Message from given ESBAddress",e, ctx);   
		}
	}

	/**
	 * This function is used to receive XQMessage from an Exit ESB address - Endpoint (Fault/Reject) or ReplyTo
	 * @param addr - IAddress instance
	 * @param esbListener - ESBMessageListenerinstance used to handle incoming message
	 * @return void - returns nothing
	 * @throws ESBClientUtilException
	 */
	private void receiveFromExitEsbAddress(IAddress addr, ESBMessageListener esbListener, AddressType addressType, IAddress esbAddressReplyTo) throws  ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Receive Message from given Exit ESB Address");
		ctx.setAddress(addr);
		ctx.setReplyToAddr(esbAddressReplyTo);

		try{

			switch( addr.getAddressType().getNumericType())
			{
			// Only endpoint (0) and reply-to (3) are handled. Other exit address types register
			// nothing.
			case 0:	// endpoint
				ctx.setOperation("to receive message from endpoint ");
				checkAndReceiveMessage(addr, ctx, esbListener, addressType);

				break ;

			case 3:	// reply-to
				// A REPLY_TO exit needs the caller's reply-to address, because the config gives no
				// destination for it.
				if(esbAddressReplyTo == null){
					throw new ESBClientUtilException( "Not able to receive Message from REPLY_TO as replyto address provided is null " ,ctx) ;
				}
				// Only ENDPOINT and SERVICE reply-to addresses get a consumer. Any other type name
				// falls through silently.
				if(esbAddressReplyTo.getAddressType().getTypeName().equals("ENDPOINT")){
					ctx.setOperation("to receive message from REPLY_TO, if replyto ESBAddress is an Endpoint");
					checkAndReceiveMessage(esbAddressReplyTo, ctx, esbListener, addressType);
				} else if(esbAddressReplyTo.getAddressType().getTypeName().equals("SERVICE")){
					ctx.setOperation("to receive message from REPLY_TO, if replyto ESBAddress is a Service");
					IServiceConfig serviceConfig = m_serviceApi.getServiceConfig(esbAddressReplyTo.getDestinationName());
					IEndpointConfig endpointConfig = serviceConfig.getEntryEndpointConfig();
					checkEndptConfigValidity(endpointConfig, ctx);
					receiveMessage(endpointConfig, esbListener, addressType, esbAddressReplyTo);
				}
				break ;
			} 
		}
		catch(Exception e){
			throw new ESBClientUtilException("Not able to receive  Message from the Exit ESB Address",e, ctx);
		}
	}

	private void checkAndReceiveMessage(IAddress esbAddressReplyTo, ESBClientUtilContext ctx,
			ESBMessageListener esbListener,AddressType addressType)
	{
		IEndpointConfig endpointConfig = m_endpointApi.getEndpoint(esbAddressReplyTo.getDestinationName());
		checkEndptConfigValidity(endpointConfig, ctx);
		receiveMessage(endpointConfig, esbListener, addressType, esbAddressReplyTo);	
	}



	private void receiveMessage( IEndpointConfig endptConfig, ESBMessageListener esbListener, AddressType addrType, IAddress addr) throws  ESBClientUtilException
	{
		try{
			IJMSEndpointConfig jmsEndptConfig = (IJMSEndpointConfig)endptConfig.getAdapter();

			if(jmsEndptConfig == null){
				throw new ESBClientUtilException("JMS Endpoint Configuration is null") ;
			}

			ESBJMSMessageAdapter listenerAdapter = new ESBJMSMessageAdapter(esbListener, addrType, addr);
			MessageConsumer messageConsumer = getMessageConsumer(endptConfig, jmsEndptConfig);
			// The consumer is added to the list before its listener is attached.
			m_msgConsumer.add(messageConsumer);
			// The connection is already started, so delivery may begin as soon as this returns.
			messageConsumer.setMessageListener(listenerAdapter);

		} 
		catch (Exception e) { 
			throw new ESBClientUtilException("Not able to receive Message from Destination using Endpoint Configuration",e);   
		} 	 
	}


	/**
	 * This function is used to create Message Consumer using the destination, Session, EndpointConfiguration
	 * @param endptConfig - The Endpoint Configuration for which message consumer is to be created
	 * @param jmsConfig - JMS Endpoint Configuration
	 * @return MessageConsumer- MessageConsumer instance to consume/listen message from an ESB address
	 * @throws ESBClientUtilException
	 */
	private MessageConsumer getMessageConsumer( IEndpointConfig endptConfig, IJMSEndpointConfig jmsConfig) throws  ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("Create MessageConsumer based on Destination type from Endpoint Configuration");
		ctx.setEndpointConfig(endptConfig);
		MessageConsumer msgConsumer = null;
		Session session = null;

		try {
			EndpointDestinationType destType = endptConfig.getDestinationType();
			IConnectionConfig iconnConfig = m_endpointApi.getConnectionConfig(endptConfig.getConnection());
			ConnectionType connType= iconnConfig.getConnectionType();
			IJMSConnectionConfig connConfig  = (IJMSConnectionConfig)iconnConfig.getAdapter(connType);

			// msgConsumer is always null here, so a new consumer is created on every call. Only
			// the session record is reused.
			if(msgConsumer == null) {

				SessionRecord sessionRecord = getSessionRecord(connConfig, ctx);
				ctx.setOperation("SessionRecord exists, so get its listener Session from it");
				session = sessionRecord.getListenerSession(); 
				msgConsumer = createMsgConsumerUsingDest(destType, session, jmsConfig);
			}
			return msgConsumer;
		} catch( Exception e) {
			throw new ESBClientUtilException("Not able to create MessageConsumer instance",e, ctx);
		}
	} 


	private SessionRecord getSessionRecord(IJMSConnectionConfig connConfig, ESBClientUtilContext ctx)
	{
		// Consumers use the same session cache as producers, so one connection can carry both.
		return createSessionRecordPopulateCache(ctx, connConfig);
	}
	private SessionRecord createSessionRecordPopulateCache(ESBClientUtilContext ctx, IJMSConnectionConfig connConfig)
	{
		ctx.setOperation("Get Session key using broker url and broker username");
		String sessionKey = getSessionCacheKey( connConfig.getBrokerURLs(), connConfig.getUserName());
		SessionRecord sessionRecord = (SessionRecord) mSessionCache.get(sessionKey);	
		if(sessionRecord == null) {
			ctx.setOperation("Session Record  doesn't exist so create Session ");
			sessionRecord = createSessionRecord(connConfig.getBrokerURLs(), connConfig.getUserName(), connConfig.getPassword());
			// With cache size 0 the session record is not kept, so each consumer gets its own
			// connection.
			if(m_cacheSize> 0){  // if caching is enabled, add the newly creates connection session pair to the cache map 
				ctx.setOperation("LRU caching for SessionRecord enabled, as cache size > 0");
				mSessionCache.put(sessionKey, sessionRecord);
			}
		}
		return sessionRecord;
	}

	/**
	 * This function is used to create Message Consumer using the destination type, session, JMSEndpointConfiguration
	 * @param destType - Destination type: JMS (Queue or Topic)
	 * @param session - JMS Session
	 * @param jmsConfig - JMS Endpoint Configuration
	 * @return MessageConsumer- MessageConsumer instance to receive/listen message from an ESB address
	 * @throws ESBClientUtilException
	 */
	private MessageConsumer createMsgConsumerUsingDest( EndpointDestinationType destType,  Session session, IJMSEndpointConfig jmsConfig) throws ESBClientUtilException
	{
		Destination destination = null;
		MessageConsumer msgConsumer = null;

		try{
			if (destType == IEndpointConfig.JMS_QUEUE){
				destination =  (Destination) session.createQueue(jmsConfig.getDestinationName());
			} else if (destType == IEndpointConfig.JMS_TOPIC){
				destination =  (Destination) session.createTopic(jmsConfig.getDestinationName());
			} else{ 
				throw new ESBClientUtilException( "Unknown Destination type:" + destType);
			}

			if(destination == null) {
				throw new ESBClientUtilException("Destination is null") ;
			}

			msgConsumer = session.createConsumer(destination); 

			if(msgConsumer == null){
				throw new ESBClientUtilException("MessageConsumer is null") ;
			}

			return msgConsumer;
		}

		catch(Exception e) { 
			throw new ESBClientUtilException("Not able to create Message Consumer using Session on the Destination from Destination Type",e );   
		} 
	}

	/**
	 * This adapter bridges JMS deliveries to the ESBMessageListener. It filters each message by
	 * the address type it was registered with.
	 */
	class ESBJMSMessageAdapter implements MessageListener {

		private XQMessage   xqMsg = null; 
		private ESBMessageListener listener = null ; 
		private AddressType addrType= null;
		private IAddress iaddress = null;

		ESBJMSMessageAdapter (  ESBMessageListener listener, AddressType messageType, IAddress addr){  
			this.listener = listener ;
			addrType = messageType;
			iaddress = addr;
		}

		/**
		 * All exceptions are swallowed below. Under AUTO_ACKNOWLEDGE, untranslatable or filtered
		 * messages are acknowledged and not redelivered.
		 */
		public void onMessage( Message msg ){
			try {
				xqMsg = XQJMSMessageMapper.create().translateOutput(msg, null);
				boolean rmeMsg = RMEMessage.isRME(xqMsg);
				boolean faultMsg = EsbMsgTypeUtil.isFault(xqMsg);

				// Rejected addresses pass only RME messages, and faulted addresses pass only fault
				// messages. Exit addresses pass messages that are neither RME nor fault. An
				// address type for which none of the three checks holds delivers nothing.
				if(addrType.isRejected()){
					if(rmeMsg){
						listener.onMessage( xqMsg, addrType, iaddress );
					}
				} else if (addrType.isFaulted()){
					if(faultMsg){
						listener.onMessage( xqMsg, addrType, iaddress );
					}
				} else if ( addrType.isExited()){
					if(!rmeMsg && !faultMsg){
						listener.onMessage( xqMsg, addrType, iaddress );
					}
				}
			}  
			catch( Exception e ){     
				// messages that cannot be translated or handled are dropped, and reported
				m_logger.error("Received message could not be translated or handled", e);
			}

		}

	}    

	/**
	 * This function is used to cleanup  resources used by the API instance
	 * @return void - returns nothing
	 */
	public void cleanUp() throws ESBClientUtilException
	{
		ESBClientUtilContext ctx = new ESBClientUtilContext("To cleanup  resources used by the API instance.");
		ctx.setOperation("To dispose api instances and clear cachemaps");

		try {
			// Closing each cached connection also closes its sessions, producers and consumers.
			for (Iterator it = mSessionCache.values().iterator(); it.hasNext();) {
				((SessionRecord) it.next()).getConnection().close();
			}
			// The null API fields are what the send and register methods test to report a disposed
			// instance.
			mProducerCache = null;
			mSessionCache = null;
			m_serviceApi = null;
			m_processApi = null;
			m_endpointApi = null;
			m_msgConsumer = null;

			// dispose() runs last. If it throws, the fields above are already null.
			m_api.dispose();

		} 
		catch (Exception e) { 
			throw new ESBClientUtilException("Failed to cleanup used resources",e, ctx);   
		}
	}

	/**
	 * LRU cache for Message Producers, bounded by m_cacheSize
	 */
	private Map mProducerCache = new LinkedHashMap(m_cacheSize, .75F, true)
	{
		private static final long serialVersionUID = 1L;

		// Both caches are built from field initializers that run before the constructor body.
		// Their initial capacity is therefore always 10, while the bound checked here is the
		// current m_cacheSize. Access order makes the eldest entry the least recently used one.
		protected boolean removeEldestEntry(Map.Entry eldest) 
		{
			boolean cacheMap = false;
			if(size() > m_cacheSize){
				try{
					MessageProducer msgProd = (MessageProducer)eldest.getValue();
					// The producer is closed before it is dropped from the map.
					msgProd.close();
					cacheMap = true;
				}
				catch(Exception e){

					// LinkedHashMap calls this after inserting the new entry. Throwing here keeps
					// both the new entry and the eldest one, and the put fails.
					throw new ESBClientUtilException("Not able to close and remove least recently used MessageProducer from cache",e);
				}
			}
			return cacheMap ;
		}
	};

	/**
	 * LRU cache for Session Record instances, bounded by m_cacheSize
	 */
	private Map mSessionCache = new LinkedHashMap(m_cacheSize, .75F, true)
	{
		private static final long serialVersionUID = 2L;

		protected boolean removeEldestEntry(Map.Entry eldest) 
		{
			boolean cacheMap = false;

			// The eldest record is evicted only after the map grows past m_cacheSize. For example,
			// with a bound of 10 the eleventh broker and user pair evicts the least recently used
			// one.
			if(size() > m_cacheSize){

				try{
					SessionRecord sessRec = (SessionRecord)eldest.getValue();
					LinkedList producerList = sessRec.getMsgProducer();
					// Resources are closed child first: producers, then the session, then the
					// connection.
					for(int i =0; i < producerList.size(); i++) {
						MessageProducer msgProd = (MessageProducer)producerList.get(i);
						msgProd.close();
					}
					// The closed producers leave the producer cache too, so later sends make new ones.
					mProducerCache.values().removeAll(producerList);


					sessRec.getSession().close();
					sessRec.getConnection().close();
					cacheMap = true;
				}
				catch(Exception e){

					// As with the producer cache, a failed close leaves the eldest record in the
					// map and fails the put that triggered it.
					throw new ESBClientUtilException("Not able to close and remove least recently used SessionRecord instance from cache",e);
				}
			}		    
			return cacheMap ; 
		}
	};     
}
