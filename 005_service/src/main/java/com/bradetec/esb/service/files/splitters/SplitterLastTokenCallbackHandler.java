/*
 * Collects split file segments (header, record and trailer tokens) passed to processCallback and
 * turns batches of them into ESB messages. processCallback reads each token's SonicESB_MessageType
 * property to sort it, and keeps records in the shared pending list until the configured batch
 * size or the last segment is reached. It then calls sendPendingTokens, which empties the list
 * after every send. sendPendingTokens asks fillAddressSets whether all pending tokens share one
 * destination set. If they do, dispatchCommonAddressing puts every token into one message as
 * separate parts; otherwise dispatchIndependentAddressing sends one message per token. Header
 * content from the most recent header token is kept in a field and attached to later messages.
 */
package com.bradetec.esb.service.files.splitters;

import com.bradetec.esb.service.files.IComponentCallbackHandler;
import com.bradetec.esb.service.files.IDestinationAddress;
import com.bradetec.esb.service.files.IFileServiceConfiguration;
import com.bradetec.esb.service.files.IServiceContextProvider;
import com.bradetec.esb.service.files.ISplitterServiceConfigurationBase;
import com.bradetec.esb.service.files.components.IAdaptableClass;
import com.bradetec.esb.service.files.components.IComponentCallbackToken;
import com.bradetec.esb.service.files.components.IDispatchableToken;
import com.bradetec.esb.service.files.impl.DestinationAddress;
import com.bradetec.xq.XQAddress;
import com.bradetec.xq.XQAddressNotFoundException;
import com.bradetec.xq.XQDispatch;
import com.bradetec.xq.XQDispatchException;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQEnvelopeFactory;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQMessageFactory;
import com.bradetec.xq.XQQualityofService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xqimpl.util.xml.XMLUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SplitterLastTokenCallbackHandler  implements IComponentCallbackHandler {

	/**
	 * Returned as the default destinations, so a lookup with no result yields an empty array
	 * rather than null.
	 */
	private static final IDestinationAddress[] EMPTY_DESTINATIONS_ARRAY = new IDestinationAddress[0];

	/**
	 * Read by processCallback and both dispatch methods; the one-argument constructor leaves it
	 * null when the owner's configuration is not a splitter configuration, so it must be set
	 * before the first callback.
	 */
	protected ISplitterServiceConfigurationBase m_splitterConfig;
	/**
	 * Source of the configuration, init context, current envelope and current service context for
	 * every lookup in this class.
	 */
	protected IServiceContextProvider m_ownerServiceContextProvider;
	/**
	 * Tokens waiting to be sent, in arrival order; positions line up with the address sets that
	 * fillAddressSets builds, one per token.
	 */
	protected List<IComponentCallbackToken> m_pendingTokens;

	/**
	 * Header text, XML-wrapped when configured, from the most recent header token; null until a
	 * header arrives, when headers are not included, or after clearProcessInfo.
	 */
	protected String m_currentHeaderContent;
    /**
     * Guards m_isAbortRequested for setAbortRequested and isAbortRequested.
     */
    protected Object m_abortLock;
    protected boolean m_isAbortRequested;
    /**
     * Quality of service for every dispatch; getQoS falls back to AT_LEAST_ONCE if this is null.
     */
    protected XQQualityofService m_QoS;
	
	/**
	 * Takes the splitter settings from the owner's configuration, but only when that configuration
	 * implements ISplitterServiceConfigurationBase.
	 */
	public SplitterLastTokenCallbackHandler(IServiceContextProvider owner){
		construct();
		
		m_ownerServiceContextProvider = owner;
		IFileServiceConfiguration sConfig = m_ownerServiceContextProvider
				.getConfiguration();
		if (sConfig instanceof ISplitterServiceConfigurationBase) {
			m_splitterConfig = (ISplitterServiceConfigurationBase) sConfig;
		}
	}
		
	/**
	 * Uses the given splitter settings directly instead of the owner's configuration.
	 */
	public SplitterLastTokenCallbackHandler(IServiceContextProvider owner,
			ISplitterServiceConfigurationBase splitterConfig) {

		construct();
		
		m_ownerServiceContextProvider = owner;
		this.m_splitterConfig = splitterConfig;
	}
		
    /**
     * Shared setup run first by both constructors: a new lock, a cleared abort flag, the default
     * QoS, a synchronized pending list and no header. Being final, subclasses cannot change what
     * the constructors run.
     */
    protected final void construct(){
    	m_abortLock = new Object();
    	setAbortRequested(false);
    	m_QoS = XQQualityofService.AT_LEAST_ONCE;
    	m_pendingTokens = Collections.synchronizedList(new LinkedList<IComponentCallbackToken>());
    	m_currentHeaderContent = null;
    }
	
    public IFileServiceConfiguration getServiceConfiguration(){
    	return getOwnerServiceContextProvider().getConfiguration();
    }
    
    public XQInitContext getContext(){
    	return getOwnerServiceContextProvider().getContext();
    }
	
	/**
	 * Returns the result of any send it triggers, or true when the token is only queued or
	 * dropped. The message type defaults to RECORD when the property is missing or not a String,
	 * and comparisons trim it and ignore case, so " header " counts as HEADER.
	 */
	@Override
	public boolean processCallback(IComponentCallbackToken dispatchToken) {

		// Each new callback clears any earlier abort request.
		setAbortRequested(false);
		logDebug("Entered LineCountTextSplitterService.workCallback(...)");
		String messageType = "RECORD";
		Object o = dispatchToken
				.getTokenProperty("SonicESB_MessageType");

		if (o instanceof String) {
			messageType = ((String) o).trim();
		}

		
		List<IComponentCallbackToken> pendingTokensList = getPendingTokens();
		boolean retValue = true;



		if ("HEADER".equalsIgnoreCase(messageType)) {
			logDebug("HEADER");
			// A new header replaces the previous one; when headers are not included, it stays null
			// and the dispatch methods use an empty header instead.
			this.m_currentHeaderContent = null;

			if (m_splitterConfig.getIncludeHeaderInMessages()) {
				IDispatchableToken dToken = getDispatchableTokenFrom(dispatchToken);
				
				boolean doWrap = m_splitterConfig.wrapInXML();
				if (doWrap) {
					// Binary content is never wrapped, even when XML wrapping is configured.
					doWrap = canWrapInXML(dToken.getContentType());
				}

				Object tmpContent = "";
				if (doWrap) {
					// The raw property value is passed here, not the trimmed messageType, and
					// getXMLWrappedContent compares it exactly.
					String mType = (String) dispatchToken
							.getTokenProperty(
									"SonicESB_MessageType");

					tmpContent = getXMLWrappedContent(
							dToken.getContent().toString(), mType);
				} else {
					tmpContent = dToken.getContent();
				}

				this.m_currentHeaderContent = tmpContent.toString();
			}

			// Queued behind any records still pending, so a send puts the header after them in the
			// same batch.
			pendingTokensList.add(dispatchToken);

			if (m_splitterConfig.sendHeader()) {
				retValue = sendPendingTokens();
			} else {
				// Only the header is taken back, so records still pending before it go out with
				// the next batch.
				pendingTokensList.remove(dispatchToken);
				retValue = true;
			}

		} else if ("TRAILER".equalsIgnoreCase(messageType)) {
			logDebug("TRAILER");
			// Records still pending are flushed first, so the trailer goes out in its own send.
			if (!pendingTokensList.isEmpty()) {
				logDebug("There is at least one pending token");
				IComponentCallbackToken lastPendingToken = pendingTokensList
						.get(pendingTokensList.size() - 1);
				String mType = "RECORD";
				o = lastPendingToken
						.getTokenProperty("SonicESB_MessageType");

				if (o instanceof String) {
					mType = ((String) o).trim();
				}

				// Only the last pending token is checked; when it is itself a trailer nothing is
				// flushed here.
				if (!"TRAILER".equalsIgnoreCase(mType)) {
					logDebug("Pending token not a trailer, send pending tokens now");
					retValue = sendPendingTokens();
				} else {
					logDebug("Pending token is also trailer, so don't send yet");
				}
			}

			// Either branch sets the returned value, replacing the result of any flush above; when
			// trailers are not sent, whatever is still pending is discarded.
			if (m_splitterConfig.sendTrailer()) {
				logDebug("Add and send trailer token");
				pendingTokensList.add(dispatchToken);
				retValue = sendPendingTokens();
			} else {
				pendingTokensList.clear();
				retValue = true;
			}

		} else {
			logDebug("Not header, not trailer, then RECORD, add to pending list");
			// Only the String value true of SonicESB_IsLastOrOnlySegment forces a flush below; a
			// value of another type, such as a Boolean, does not.
			pendingTokensList.add(dispatchToken);
			// Records are batched until getRecords() tokens are pending. For example, with 3 the
			// records go out after the 3rd, 6th and so on. A value of 0 or 1 sends every record
			// alone. Leftover records go out with the last segment, or with the next trailer or
			// header flush.
			if (pendingTokensList.size() >= m_splitterConfig.getRecords()
					|| "true".equals(dispatchToken.getTokenProperty("SonicESB_IsLastOrOnlySegment"))) {
				logDebug("pending tokens: " + pendingTokensList.size()
						+ " >= configRecords: " + m_splitterConfig.getRecords()
						+ ", thus send pending tokens NOW" );
				retValue = sendPendingTokens();
			}

		}

		return retValue;
	}

	/**
	 * Empty, so every debug message in this class is discarded unless a subclass overrides it.
	 */
	protected void logDebug(String text) {
	}

	public List<IComponentCallbackToken> getPendingTokens() {
		return this.m_pendingTokens;
	}

	/**
	 * Returns false when nothing is pending, otherwise the result of the chosen dispatch method.
	 * The list is cleared after dispatch whatever the result, so failed tokens are not kept for
	 * another attempt.
	 */
	protected boolean sendPendingTokens() {
		logDebug("Entered sendPendingTokens()");
		List<IComponentCallbackToken> pendingTokensList = getPendingTokens();

		if (null == pendingTokensList) {
			logDebug("null == pendingTokensList, Exiting sendPendingTokens()");
			return false;
		} else if (pendingTokensList.isEmpty()) {
			logDebug("pendingTokensList.isEmpty(), Exiting sendPendingTokens()");
			return false;
		}

		boolean retValue = true;
				
		// Filled by fillAddressSets with one array per pending token when content mappings exist,
		// or a single array otherwise.
		List<IDestinationAddress[]> addressSets = new LinkedList<IDestinationAddress[]>();
		
		boolean independentAddressing = fillAddressSets(addressSets, getServiceConfiguration());
		
		IDestinationAddress[] tmpAddressSet = null;
		// The first token's set; common addressing sends the whole batch to it.
		if( !addressSets.isEmpty() ){
			tmpAddressSet = addressSets.get(0);
		}
		
		if( independentAddressing ){
			logDebug("INDEPENDENT ADDRESSING (messages might have different destinations, using one envelope per message)");
			retValue = dispatchIndependentAddressing( m_splitterConfig, addressSets);
		} else {
			logDebug("COMMON ADDRESSING (all messages go to the same destinations, using one envelope)");
			retValue = dispatchCommonAddressing(m_splitterConfig, tmpAddressSet);
		}

		logDebug("Clearing pending tokens list");
		pendingTokensList.clear();

		logDebug("Exiting sendPendingTokens(), returning: " + String.valueOf(retValue));
		return retValue;
	}
	
	/**
	 * Falls back to the default destinations when the configuration returns null or an empty
	 * array. With the defaults here that is an empty array, which the dispatch methods route to a
	 * default outbox envelope.
	 */
	protected IDestinationAddress[] getDestinationAddressesFor( IComponentCallbackToken callbackToken ){
		
		
		IFileServiceConfiguration config = getServiceConfiguration();
		IDestinationAddress[] destinations =  config.getDestinationsForToken(callbackToken);

		if (null == destinations ){
			destinations = getDefaultExitEndpointDestinations();
		}else if (destinations.length <= 0) {
			destinations = getDefaultExitEndpointDestinations();
		}
		
		return destinations;
	}
	
	protected IDestinationAddress[] getDefaultExitEndpointDestinations(){
		return EMPTY_DESTINATIONS_ARRAY;
	}
	
	// A null set and an empty set are treated as equal
	protected boolean sameAddressSet( IDestinationAddress[] addressSet1, IDestinationAddress[] addressSet2 ){
		// Beyond the null and empty cases, compares the two sets ignoring order. Example: [A, B]
		// and [B, A] give true; [A, A] and [A, B] have equal lengths, but s1 holds only A, so
		// containsAll is false.
		if( null == addressSet1 ){
			if( null == addressSet2 ){
				return true;
			}else{
				if( addressSet2.length <= 0 ){
					return true;
				}else{
					return false;
				}
			}
		}
		
		if( null == addressSet2 ){
			if( addressSet1.length <= 0 ){
				return true;
			}else{
				return false;
			}
		}
		
		if( addressSet1.length != addressSet2.length ){
			return false;
		}
		
		// Addresses are matched through ADDRESS_COMPARATOR rather than equals, and entries it
		// ranks equal collapse into one.
		Set s1 = new TreeSet( IDestinationAddress.ADDRESS_COMPARATOR );
		Set s2 = new TreeSet( IDestinationAddress.ADDRESS_COMPARATOR );
		
		for( int i=0; i<addressSet1.length; i++ ){
			s1.add(addressSet1[i]);
			s2.add(addressSet2[i]);
		}
		
		return s1.containsAll( s2 );
	}
	
	/**
	 * Needs at least one pending token, since it reads get(0). It adds a single set when no
	 * content mappings are configured or only one token is pending; otherwise it adds one set per
	 * token in list order. Returns true once any token's set differs from its predecessor's.
	 * Example: sets X, X, Y give [X, X, Y] and true; X, X, X give [X, X, X] and false.
	 */
	protected boolean fillAddressSets( List<IDestinationAddress[]> addressSets, IFileServiceConfiguration pickupConfig ){
		
		boolean independentAddressing = false;
		
		List<IComponentCallbackToken> pendingTokensList = getPendingTokens();
		IComponentCallbackToken token = pendingTokensList.get(0);
		IComponentCallbackToken prevToken = null;
		IDestinationAddress[] tmpAddressSet = null;
		if (pickupConfig.getContentDestinationMappings().isEmpty()
				|| 1 == pendingTokensList.size() ) {
			logDebug("No mappings, just fixed addresses");
			tmpAddressSet = getDestinationAddressesFor(token);
			addressSets.add(tmpAddressSet);
		} else {
			logDebug("At least ONE mapping"); 

			IDestinationAddress[] prevAddressSet = null;
			boolean calculatedAddress = false;
			
			for (final Iterator<IComponentCallbackToken> iter = pendingTokensList.iterator(); iter.hasNext();) {
				token = iter.next();
				

				if (null != prevToken) {
					calculatedAddress = false;

					// A new address set is only looked up when the properties change. Tokens with
					// the same properties as their predecessor reuse its set while addressing is
					// still common, so every token keeps the set at its own index.
					if( !independentAddressing  && 
						!sameProperties(token, prevToken) ){
									
						tmpAddressSet = getDestinationAddressesFor(token);

						if( sameAddressSet(prevAddressSet, tmpAddressSet) ) {
							// Matching contents reuse the earlier array, so common addressing
							// keeps one shared set.
							tmpAddressSet = prevAddressSet;
						} else {
							calculatedAddress = true;
							independentAddressing = true;
						}
						
						addressSets.add(tmpAddressSet);
					} else if( !independentAddressing ) {
						// Same properties as the predecessor, so its set is reused with no lookup.
						addressSets.add(prevAddressSet);
					}

					// once addressing is independent, every further token gets its own address set
					if (independentAddressing && !calculatedAddress) {
						tmpAddressSet = getDestinationAddressesFor(token);
						addressSets.add(tmpAddressSet);
					}
				} else {
					// The first token always gets a fresh lookup.
					tmpAddressSet = getDestinationAddressesFor(token);
					addressSets.add(tmpAddressSet);
				}
				
				prevToken = token;
				prevAddressSet = tmpAddressSet;
			}
		}
	
		return independentAddressing;
	}
	
	/**
	 * True when both tokens have the same number of keys and each key of token1 maps to an equal
	 * value in token2; equals is called on token1's value.
	 */
	protected boolean sameProperties( IComponentCallbackToken token1, IComponentCallbackToken token2 ) {
		Set keysToken1 = token1.getExistingPropertyKeys();
		Set keysToken2 = token2.getExistingPropertyKeys();
		
		if( keysToken1.size() != keysToken2.size() ){
			return false;
		}
		String tmpKey = null;
		Object value1 = null;
		Object value2 = null;
		
		for( Iterator<String> iter=keysToken1.iterator(); iter.hasNext();){
			tmpKey = iter.next();

			value1 = token1.getTokenProperty(tmpKey);
			value2 = token2.getTokenProperty(tmpKey);
			
			if( ! value1.equals(value2) ){
				return false;
			}
		}
		
		return true;			
	}	
	
	/**
	 * One message per pending token, each with its own envelopes. Tokens that can't be turned into
	 * IDispatchableToken are skipped. An XQMessageException or a failed dispatch makes this return
	 * false; dispatch failures are logged and the loop moves on.
	 */
	protected boolean dispatchIndependentAddressing( ISplitterServiceConfigurationBase splitterConfig, List<IDestinationAddress[]> addressSets ){
		
		boolean retValue = true;
		// Always true here, so a token with no destinations and no failed addresses falls back to
		// a default outbox envelope.
		boolean defaultToOutbox = true;
		// Once any dispatch fails this stays false for the rest of the loop, while later tokens
		// are still sent.
		boolean dispatched = true;
		
		List<IComponentCallbackToken> pendingTokensList = getPendingTokens();	
		XQMessageFactory messageFactory = getContext()
				.getMessageFactory();
		
		try {

			String headerContent = this.m_currentHeaderContent;
			// When headers are included but none has arrived, an empty header is used, wrapped as
			// an empty header element when wrapping is on, without the binary check.
			if (splitterConfig.getIncludeHeaderInMessages() && null == headerContent) {
				headerContent = "";
				if (splitterConfig.wrapInXML()) {
					headerContent = this.getXMLWrappedContent(headerContent,
							"HEADER");
				}
			}
			
			int tokenCount = pendingTokensList.size();
			// addressSets normally has one entry per token; a shorter list leaves later tokens
			// with null destinations, which go to the default outbox envelope.
			int destinationArrayCount = addressSets.size();
			
			for(int tokenIndex = 0; tokenIndex < tokenCount; tokenIndex++ ){
			
				IComponentCallbackToken token = pendingTokensList.get(tokenIndex);
				IDispatchableToken dToken = getDispatchableTokenFrom(token);
				
				if (null == dToken) {
					continue;
				}
								

				Object tmpContent = null;
				String tmpType = null;

				XQMessage message = messageFactory.createMessage();
				
				boolean doWrap = splitterConfig.wrapInXML();
				if (doWrap) {
					String contentType = dToken.getContentType();
					doWrap = canWrapInXML(contentType);
					if( !doWrap ){
						logDebug("invalid content type for XML wrapping: " + contentType);
					}
				}

				String messageType = (String) token
						.getTokenProperty("SonicESB_MessageType");
				
				if( doWrap ){
					tmpContent = this.getXMLWrappedContent(dToken.getContent()
							.toString(), messageType);
				} else {
					tmpContent = dToken.getContent();
				}
				
				
				// Wrapped content is always sent as text/xml; unwrapped content keeps the token's
				// own content type.
				tmpType = (doWrap) ? "text/xml" : dToken.getContentType();				
				message.addPart(message.createPart(tmpContent, tmpType));

				// Copies each non-null token property into the message headers, so type and
				// segment values travel with each message.
				setHeaderPropertiesFromToken(dToken, message);
				
				if (splitterConfig.getIncludeHeaderInMessages()) {
					message.setHeaderValue(
							"SonicESB_RecordHeader",
							headerContent);
				}
				
				IDestinationAddress[] destinations = null;
				
				if (tokenIndex < destinationArrayCount) {
					destinations = addressSets.get(tokenIndex);
				}
				
				XQEnvelopeFactory envFactory = getContext().getEnvelopeFactory();
				XQEnvelope outboxEnvelope = null;
				XQEnvelope dispatchEnvelope = null;
				int destinationCount = 0;
				int badAddressCount = 0;
	
				if (destinations != null) {
					for (IDestinationAddress destination : destinations) {
						// All exit destinations share one default envelope, however many there
						// are.
						if (destination.isExit()) {
							if (outboxEnvelope == null) {
								outboxEnvelope = envFactory
										.createDefaultEnvelope();
							}
							destinationCount++;
						} else {
							XQAddress address = null;
							try {
								// Resolved against the owner's current envelope; a lookup failure
								// counts as a bad address instead of stopping the loop.
								address = DestinationAddress.createAddressFor(destination, getContext(), getCurrentEnvelope() );
							} catch (XQAddressNotFoundException e1) {
								logDebug("could not generate address for destination: "
										+ destination.toString()
										+ " Exception:" + e1);
								e1.printStackTrace();
							}
	
							if (address != null) {
								if (dispatchEnvelope == null) {
									dispatchEnvelope = envFactory.createTargetedEnvelope(address);
								} else {
									dispatchEnvelope.addAddress(address);
								}
	
								destinationCount++;
							} else {
								badAddressCount++;
							}
						}
					}
				}
	
				// Nothing to add when an envelope already exists. With no destinations at all the
				// outbox is used; if every address failed, no envelope is built for this token and
				// dispatched keeps its value.
				if (outboxEnvelope != null || dispatchEnvelope != null) {
				} else if (badAddressCount == 0) {
					if (defaultToOutbox) {
						outboxEnvelope = envFactory.createDefaultEnvelope();
					} else {
						logDebug("cannot send messages: no destinations specified");
					}
				} else {
					logDebug("cannot send messages: no valid destinations specified");
				}
	
				if (outboxEnvelope != null) {
					outboxEnvelope.setMessage(message);
					if (dispatchEnvelope != null) {
						// The targeted envelope gets message.clone() rather than the reference
						// that the outbox envelope holds.
						message = (XQMessage) message.clone();
					}
				}
	
				if (dispatchEnvelope != null) {
					dispatchEnvelope.setMessage(message);
				}
	
				XQDispatch dispatcher = getContext().getDispatcher();
				XQServiceContext serviceContext = m_ownerServiceContextProvider
						.getCurrentServiceContext();
	
				try {
					// Inside a service context the outbox envelope goes to addOutgoing and is
					// cleared, so it is not also dispatched below.
					if (serviceContext != null && outboxEnvelope != null) {
						serviceContext.addOutgoing(outboxEnvelope);
						outboxEnvelope = null;
					}
					
					if (outboxEnvelope != null) {
						logDebug("no service context for outbox envelope - dispatching instead");
						dispatcher.dispatch(outboxEnvelope, getQoS());
					}
	
					if (dispatchEnvelope != null) {
						dispatcher.dispatch( dispatchEnvelope, getQoS() );
					}
				} catch (XQDispatchException e) {
					logDebug("FAILED to dispatch:" + e);
					e.printStackTrace();
					dispatched = false;
				}
				
			}
			
			retValue = dispatched;
		} catch (XQMessageException e) {
			e.printStackTrace();
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Builds one message with one part per pending token and sends it to one destination set.
	 * Returns false on a message setup error, or when no envelope could be built because the given
	 * addresses failed to resolve; otherwise true unless dispatch throws XQDispatchException.
	 */
	protected boolean dispatchCommonAddressing( ISplitterServiceConfigurationBase splitterConfig, IDestinationAddress[] destinations ){
		boolean defaultToOutbox = true;
		boolean retValue = false;
		
		Object tmpContent = null;
		String tmpType = null;
		String messageType = null;

		XQMessageFactory messageFactory = getContext()
				.getMessageFactory();
		XQMessage message = messageFactory.createMessage();

		try {

			// Same empty-header fallback as the per-token path when headers are included but none
			// has arrived.
			String headerContent = this.m_currentHeaderContent;
			if (splitterConfig.getIncludeHeaderInMessages() && null == headerContent) {
				headerContent = "";
				if (splitterConfig.wrapInXML()) {
					headerContent = this.getXMLWrappedContent(headerContent,
							"HEADER");
				}
			}
				
			List<IComponentCallbackToken> pendingTokensList = getPendingTokens();
			
			logDebug( "About to iterate through pending tokens: " + pendingTokensList.size() + " :");
			
			for (IComponentCallbackToken token : pendingTokensList) {
				logDebug( "A token");

				IDispatchableToken dToken = getDispatchableTokenFrom(token);

				if (null == dToken) {
					logDebug("Internal Error: Unable to get DispatchableToken, skipping token");
					continue;
				}

				boolean doWrap = splitterConfig.wrapInXML();
				if (doWrap) {
					String contentType = dToken.getContentType();
					doWrap = canWrapInXML(contentType);
					if( !doWrap ){
						logDebug("invalid content type for XML wrapping: " + contentType);
					}
				}

				if (doWrap) {
					messageType = (String) token
							.getTokenProperty("SonicESB_MessageType");
					tmpContent = this.getXMLWrappedContent(dToken.getContent()
							.toString(), messageType);
				} else {
					tmpContent = dToken.getContent();
				}

				tmpType = (doWrap) ? "text/xml" : dToken.getContentType();

				message.addPart(message.createPart(tmpContent, tmpType));

				// Each token's properties are copied in turn, so for a key carried by several
				// tokens the last token's value stays on the message.
				setHeaderPropertiesFromToken(dToken, message);

				if (splitterConfig.getIncludeHeaderInMessages()) {
					message.setHeaderValue(
							"SonicESB_RecordHeader",
							headerContent);
				}

				
				logDebug("Added part to message: Type:" + tmpType + ", Content:\n" + tmpContent );
				logDebug("----End content");
			}

			// Overrides two copied headers: SegmentIndex comes from the first token and
			// IsLastOrOnlySegment from the last. Example: tokens with SegmentIndex 4, 5 and 6
			// leave 6 after the loop, and this call sets 4.
			setSpecialMessagePropertiesFromPendingTokens(message);
			
		} catch (XQMessageException e1) {
			logDebug("Fatal error during message set up");
			logDebug("XQMessageException: " + e1.getMessage() );
			e1.printStackTrace();
			return false;
		}
		XQEnvelopeFactory envFactory = getContext().getEnvelopeFactory();
		XQEnvelope outboxEnvelope = null;
		XQEnvelope dispatchEnvelope = null;
		int destinationCount = 0;
		int badAddressCount = 0;

		// Same routing as the per-token path, done once for the whole batch: exits share a default
		// envelope, other destinations share one targeted envelope.
		if (destinations != null) {
			for (IDestinationAddress destination : destinations) {
				if (destination.isExit()) {
					if (outboxEnvelope == null) {
						outboxEnvelope = envFactory
								.createDefaultEnvelope();
					}
					destinationCount++;
				} else {
					XQAddress address = null;
					try {
						address = DestinationAddress.createAddressFor(destination, getContext(), getCurrentEnvelope() );
					} catch (XQAddressNotFoundException e1) {
						logDebug("could not generate address for destination: "
								+ destination.toString());
						e1.printStackTrace();
					}

					if (address != null) {
						if (dispatchEnvelope == null) {
							dispatchEnvelope = envFactory.createTargetedEnvelope(address);
						} else {
							dispatchEnvelope.addAddress(address);
						}

						destinationCount++;
					} else {
						badAddressCount++;
					}
				}
			}
		}

		// If every given address failed to resolve, the batch is not sent and false is returned.
		if (outboxEnvelope != null || dispatchEnvelope != null) {
		} else if (badAddressCount == 0) {
			if (defaultToOutbox) {
				outboxEnvelope = envFactory
						.createDefaultEnvelope();
			} else {
				logDebug("cannot send messages: no destinations specified");
				return false;
			}
		} else {
			logDebug("cannot send messages: no valid destinations specified");
			return false;
		}

		if (outboxEnvelope != null) {
			outboxEnvelope.setMessage(message);
			if (dispatchEnvelope != null) {
				message = (XQMessage) message.clone();
			}
		}

		if (dispatchEnvelope != null) {
			dispatchEnvelope.setMessage(message);
		}

		XQDispatch dispatcher = getContext().getDispatcher();
		XQServiceContext serviceContext = m_ownerServiceContextProvider
				.getCurrentServiceContext();

		try {
			// Inside a service context the outbox envelope goes to addOutgoing and is cleared, so
			// it is not dispatched twice.
			if (serviceContext != null && outboxEnvelope != null) {
				serviceContext.addOutgoing(outboxEnvelope);
				outboxEnvelope = null;
			}

			if (outboxEnvelope != null) {
				logDebug("no service context for outbox envelope - dispatching instead");
				dispatcher.dispatch(outboxEnvelope, getQoS());
			}

			if (dispatchEnvelope != null) {
				dispatcher.dispatch(dispatchEnvelope, getQoS());
			}
			
			// Reached only when no XQDispatchException was thrown; handing the envelope to
			// addOutgoing counts as success.
			retValue = true;
		} catch (XQDispatchException e) {
			logDebug("FAILED to dispatch");
			e.printStackTrace();
		}
		return retValue;
	}
	
	/**
	 * Used as the context when non-exit destinations are resolved into addresses.
	 */
	public XQEnvelope getCurrentEnvelope(){
		return getOwnerServiceContextProvider().getCurrentEnvelope();
	}
	
	/**
	 * Returns the token itself when it implements IDispatchableToken, else the adapter it offers,
	 * else null; both dispatch paths skip tokens that yield null.
	 */
	protected IDispatchableToken getDispatchableTokenFrom(
			IComponentCallbackToken token) {
		IDispatchableToken dToken = null;
		if (token instanceof IDispatchableToken) {
			dToken = (IDispatchableToken) token;
		} else if (token instanceof IAdaptableClass) {
			Object o = ((IAdaptableClass) token)
					.getAdapter(IDispatchableToken.class);

			if (o instanceof IDispatchableToken) {
				dToken = (IDispatchableToken) o;
			}
		}
		return dToken;
	}

	/**
	 * Only the content type binary, in any case, blocks wrapping; null and every other type pass.
	 */
	protected boolean canWrapInXML(String contentType) {
		return !"binary".equalsIgnoreCase(contentType);
	}

	/**
	 * Picks the element by exact, case-sensitive match on the type, with record for anything else.
	 * Example: content x with type TRAILER gives the XML declaration, a newline, splitSegment,
	 * then a newline and tab, then trailer wrapping the escaped x, then the closing splitSegment.
	 */
	protected String getXMLWrappedContent(String unwrappedContent,
			String messageType) {
		StringBuffer retValue = new StringBuffer(
				"<?xml version=\"1.0\"?>\n<splitSegment>");

		if ("HEADER".equals(messageType)) {
			retValue.append("\n\t<"
					+ "header" + ">"
					+ XMLUtils.escapeElementContent(unwrappedContent) + "</"
					+ "header" + ">");
		} else if ("TRAILER".equals(messageType)) {
			retValue.append("\n\t<"
					+ "trailer" + ">"
					+ XMLUtils.escapeElementContent(unwrappedContent) + "</"
					+ "trailer" + ">");
		} else {
			retValue.append("\n\t<"
					+ "record" + ">"
					+ XMLUtils.escapeElementContent(unwrappedContent) + "</"
					+ "record" + ">");
		}

		retValue.append("</splitSegment>");

		return retValue.toString();
	}

	/**
	 * Sets a message header for each property key with a non-null value; a null key set sets
	 * nothing, and a key that fails is logged while the rest are still set.
	 */
	protected void setHeaderPropertiesFromToken(IDispatchableToken dispatchToken,
			XQMessage message) {
		Set keySet = dispatchToken.getExistingPropertyKeys();

		logDebug( "About to set header properties on message");
		if (null != keySet) {
			String tmpKey = null;
			Object tmpValue = null;
			
			for(Iterator<String> keys = keySet.iterator();keys.hasNext();){
				tmpKey = keys.next();
				tmpValue = dispatchToken.getTokenProperty(tmpKey);
				if (null != tmpValue) {
					logDebug("Property " + tmpKey + ", value: "
							+ tmpValue.toString() );
					try {
								message.setHeaderValue(tmpKey, tmpValue);
							} catch (XQMessageException e) {
								logDebug("UNABLE TO SET HEADER: " + e);
							}
				} else {
					logDebug("Property " + tmpKey + ", value: NULL" );
				}
			}
		}
		logDebug( "Done to set header properties on message");
	}

	/**
	 * Does nothing when the message is null or nothing is pending. A header is set only when the
	 * chosen token can be made dispatchable and its value passes isValidMessageHeader.
	 */
	protected void setSpecialMessagePropertiesFromPendingTokens(
			XQMessage message) {
		
		if (null == message) {
			logDebug("null == message, Exiting setSpecialMessagePropertiesFromPendingTokens()");
			return;
		}

		List<IComponentCallbackToken> pendingTokensList = getPendingTokens();

		if (null == pendingTokensList) {
			logDebug("null == pendingTokensList, Exiting setSpecialMessagePropertiesFromPendingTokens()");
			return;
		} else if (pendingTokensList.isEmpty()) {
			logDebug("pendingTokensList.isEmpty(), Exiting setSpecialMessagePropertiesFromPendingTokens()");
			return;
		}

		IDispatchableToken firstToken = null;
		IDispatchableToken lastToken = null;
		IComponentCallbackToken token = null;

		token = pendingTokensList.get(0);

		firstToken = getDispatchableTokenFrom(token);

		token = pendingTokensList
				.get(pendingTokensList.size() - 1);

		lastToken = getDispatchableTokenFrom(token);

		Object tmpValue = null;
		if (null != firstToken) {
			tmpValue = firstToken
					.getTokenProperty("SonicESB_SegmentIndex");

			if (this.isValidMessageHeader(tmpValue)) {
				try {
							message.setHeaderValue(
									"SonicESB_SegmentIndex",
									tmpValue);
						} catch (XQMessageException e1) {
							logDebug("" + e1);
							e1.printStackTrace();
						}
			}
		}

		if (null != lastToken) {
			tmpValue = lastToken
					.getTokenProperty("SonicESB_IsLastOrOnlySegment");
			if (this.isValidMessageHeader(tmpValue)) {
				try {
							message.setHeaderValue(
									"SonicESB_IsLastOrOnlySegment",
									tmpValue);
						} catch (XQMessageException e1) {
							logDebug("" + e1);
							e1.printStackTrace();
						}
			}
		}
	}

	/**
	 * Only String, Integer, Double, Float and Boolean pass; a Long value or null is rejected, and
	 * the header is left unset.
	 */
	protected boolean isValidMessageHeader(Object headerValue) {
		if (null == headerValue) {
			return false;
		}
		return ((headerValue instanceof String)
				|| (headerValue instanceof Integer)
				|| (headerValue instanceof Double)
				|| (headerValue instanceof Float) || (headerValue instanceof Boolean));
	}

	public ISplitterServiceConfigurationBase getSplitterConfig() {
		return m_splitterConfig;
	}

	public void setSplitterConfig(
			ISplitterServiceConfigurationBase splitterConfig) {
		m_splitterConfig = splitterConfig;
	}


	public IServiceContextProvider getOwnerServiceContextProvider() {
		return m_ownerServiceContextProvider;
	}

	public void setOwnerServiceContextProvider(
			IServiceContextProvider ownerServiceContextProvider) {
		this.m_ownerServiceContextProvider = ownerServiceContextProvider;
	}


	/**
	 * Drops pending tokens without sending them and forgets the header, so the next batch starts
	 * with no header content.
	 */
	@Override
	public void clearProcessInfo() {
		getPendingTokens().clear();
		m_currentHeaderContent = null;
	}

	public String getCurrentHeaderContent() {
		return m_currentHeaderContent;
	}

	public void setCurrentHeaderContent(String currentHeaderContent) {
		this.m_currentHeaderContent = currentHeaderContent;
	}

	/**
	 * Only sets the flag; the next processCallback clears it again on entry.
	 */
	@Override
	public void abort() {
		setAbortRequested(true);
	}
	
    /**
     * Reads the flag under m_abortLock, the same lock setAbortRequested uses.
     */
    protected boolean isAbortRequested()
    {
        synchronized (m_abortLock)
        {
            return m_isAbortRequested;
        }
    }

    protected void setAbortRequested(boolean isAbortRequested) {
        synchronized (m_abortLock)
        {
            m_isAbortRequested = isAbortRequested;
        }
    }
    
    /**
     * Falls back to AT_LEAST_ONCE when the field is null, so after setQoS(null) the next dispatch
     * still has a quality of service.
     */
    public XQQualityofService getQoS(){
    	if( null == m_QoS ){
    		m_QoS = XQQualityofService.AT_LEAST_ONCE;
    	}
    	return m_QoS;
    }
    
    public void setQoS(XQQualityofService qoS) {
		this.m_QoS = qoS;
	}
}
