package com.bradetec.esb.service.files.components;

import com.bradetec.esb.service.util.ServicesUtil;
import com.bradetec.xqimpl.util.xml.XMLUtils;

/**
 Class handles the notification mechanism and the data structure (external).
**/
public class ComponentNotificationEvent extends ComponentEvent {

	/** JDK5+ serialVersionUID, increment when contents change. */
	private static final long serialVersionUID = 1L;

	/**
	 * Dispatch is on by default. A caller has to clear this flag to suppress delivery.
	 */
	protected boolean tryToDispatch = true;
	/**
	 * While the encoding is null or blank, the XML declaration carries no encoding attribute.
	 */
	protected String encoding       = null;
	/**
	 * This empty value is replaced in construct(), which the constructor always calls.
	 */
	protected String timestamp      = "";
	protected String eventType      = "";

	/**
	 * XML publish specification:	
	 *  &lt;fileServicesEvent&gt;<br>
	 * 	&lt;eventType&gt;event_type&lt;/eventType&gt;<br>
	 * 	&lt;timestamp&gt;today's timestamp&lt;/timestamp&gt;<br>
	 * 	&lt;START: event type specific elements&gt;<br>
	 * 	... one or more element(s) with the event type specific data<br>
	 * 	&lt;END: event type specific elements&gt;<br>
	 * &lt;/fileServicesEvent&gt;<br>
	 */
	public static final String TAG_ROOT           = "fileServicesEvent";
	public static final String TAG_NOTIFICATION   = "notification";
	public static final String TAG_TIMESTAMP      = "timestamp";
	public static final String TAG_EVENT_TYPE_ID  = "eventTypeId";
	public static final String TAG_EVENT_TYPE     = "eventType";

	/**
	 * The constructor for this event.
	 * @param eventIdIn The identifier for this event.
	 * @param eventTypeIn The type of this event.
	 * @param source The object originated this event (only a container type of {@link IComponent}
	 *  objects should be used, otherwise unexpected results will be generated).
	 */
	public ComponentNotificationEvent(int eventIdIn, String eventTypeIn, IComponent source) {
		super(eventIdIn, source);
		// The event type is assigned before construct() runs, so an override of construct() can
		// already read it.
		eventType = eventTypeIn;
		// This calls an overridable method from inside the constructor. A subclass override runs
		// before the subclass's own field initializers, so any initializer on a field set there
		// would overwrite that value.
		constructHelper();
	}

	/**
	 * Assists the constructors.
	 * Must be called from all constructors.
	 */
	private void constructHelper()
	{
		construct();
	}

	/**
	 * Constructs the internal structure of the object.
	 * Must be called from all other constructors.
	 */
	protected void construct()
	{
		// The timestamp is taken when the event is created, not when it is rendered or sent. Use
		// setTimestampNow() to refresh it.
		timestamp = ServicesUtil.getDefault().getNowStringTimestamp();
	}

	/**
	 * Constructs and returns the XML representation of this notification.
	 * @return The XML notification built according to the file service specification
	 *  defined by the internal data structures.
	 */
	public String getXmlNotification()
	{
		String header  = getXmlHeader();
		String content = getXmlContent();
		String trailer = getXmlTrailer();

		// Pieces are joined in a fixed order. The header ends with the root open tag and a
		// newline, each content line is tab-indented and ends in "\n", and the trailer closes the
		// root. Example: "<?xml
		// version=\"1.0\"?>\n<fileServicesEvent>\n\t<eventType>X</eventType>\n...</fileServicesEvent>".
		return header + content + trailer;
	}

	/**
	 * Constructs and returns the XML representation of the trailer of this notification.
	 * Must be overridden by derived classes if changes to the trailer are needed.
	 * @return The XML notification trailer built according to the file service specification
	 *  defined by the internal data structures.
	 */
	protected String getXmlTrailer()
	{
		// 35 is only an initial capacity; the buffer grows if needed.
		StringBuffer buf = new StringBuffer(35);

		// &lt;/fileServicesEvent&gt;<br>
		// note that there is no new line character at the end for the trailer
		buf.append("</").append(ComponentNotificationEvent.TAG_ROOT).append(">");

		return buf.toString();
	}

	/**
	 * Constructs and returns the XML representation of the main contents of this notification.
	 * Any derived classes will need to override accordingly even if the type of generated XML is the same.
	 * @return The XML notification contents built according to the file service specification
	 *  defined by the internal data structures.
	 */
	protected String getXmlContent()
	{
		// Both values pass through XMLUtils.escapeElementContent, so markup characters in the type
		// or timestamp cannot break the document.
		StringBuffer header  = new StringBuffer(60);

		// &lt;eventType&gt;event_type&lt;/eventType&gt;<br>

		header.append("\t<").append(ComponentNotificationEvent.TAG_EVENT_TYPE).append(">")
		.append(XMLUtils.escapeElementContent(getEventType()))
		.append("</").append(ComponentNotificationEvent.TAG_EVENT_TYPE).append(">\n");

		// 	&lt;timestamp&gt;today's timestamp&lt;/timestamp&gt;<br>
		header.append("\t<").append(ComponentNotificationEvent.TAG_TIMESTAMP).append(">")
		.append(XMLUtils.escapeElementContent(getTimestamp()))
		.append("</").append(ComponentNotificationEvent.TAG_TIMESTAMP).append(">\n");

		return header.toString();
	}


	/**
	 * Constructs and returns the XML representation of the header of this notification.
	 * Must be overridden by derived classes if changes to the header are needed.
	 * @return The XML notification header built according to the file service specification
	 *  defined by the internal data structures.
	 */
	protected String getXmlHeader()
	{
		StringBuffer header  = new StringBuffer(60);

		//		&lt;?xml version="1.0" encoding="XYZ"?&gt;<br>
		//		&lt;fileServicesEvent&gt;<br>

		header.append("<?xml version=\"1.0\"");
		// The attribute is written only for a non-null value that is not blank after trimming. An
		// empty or all-space encoding gives a declaration without one.
		if (null != encoding && ! "".equals(encoding.trim())) {
			header.append(" encoding=\""+getEncoding()+"\"");
		}
		header.append("?>\n")
		.append("<").append(ComponentNotificationEvent.TAG_ROOT).append(">\n");

		return header.toString();
	}

	/**
	 * Returns true if this notification should be delivered via the ESB messaging bus.
	 * @return True if the notification should be sent (when one is requested).
	 */
	public boolean isTryToDispatch()
	{
		// True unless setTryToDispatch(false) was called.
		return tryToDispatch;
	}

	/**
	 * Sets the notification dispatching flag.
	 * @param tryToDispatchIn The flag will be considered when asking for notification dispatching.
	 */
	public void setTryToDispatch(boolean tryToDispatchIn)
	{
		tryToDispatch = tryToDispatchIn;
	}

	/**
	 * Returns this notification character encoding.
	 * @return The notification character encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * Sets this notification character encoding.
	 * @param characterEncodingIn The notification character encoding (value
	 *  assigned to the &lt;code&gt;encoding&lt;code&gt; variable).
	 */
	public void setEncoding(String characterEncodingIn)
	{
		encoding = characterEncodingIn;
	}

	/**
	 * Returns the timestamp of this notification as a String.
	 * @return The notification timestamp (String representation).
	 */
	public String getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Sets this notification timestamp.
	 * @param timestampIn String representation of a timestamp to be
	 *  assigned the notification (value assigned to the &lt;code&gt;timestamp&lt;code&gt; variable).
	 */
	public void setTimestamp(String timestampIn)
	{
		// The value is not checked for format. It is written into the XML escaped but otherwise
		// unchanged.
		timestamp = timestampIn;
	}

	/**
	 * Sets this notification timestamp to the current time.
	 */
	public void setTimestampNow()
	{
		timestamp = ServicesUtil.getDefault().getNowStringTimestamp();
	}

	/**
	 * Returns the notification event type.
	 * For non-predefined event types, the event type should have a prefix of on underscore ('_')
	 * to avoid conflicts with future predefined event types. A good prefix approach (cutomizable to each use case) is to
	 * utilize a string as follows: "_EVT[file|ftp|email][YearMonth/Timestamp/Sequence#/etc.][usecase|user|ns specific prefix].[message|bo|jmt name]"
	 * @return The notification event type, a String, possibly customized.
	 */
	public String getEventType()
	{
		return eventType;
	}

	/**
	 * Sets this notification eventType.
	 * For non-predefined event types, the event type should have a prefix of on underscore ('_')
	 * to avoid conflicts with future predefined event types. A good prefix approach (cutomizable to each use case) is to
	 * utilize a string as follows: "_EVT[file|ftp|email][YearMonth/Timestamp/Sequence#/etc.][usecase|user|ns specific prefix].[message|bo|jmt name]"
	 * @param eventTypeIn The notification event type, a String, possibly customized.
	 */
	public void setEventType(String eventTypeIn)
	{
		eventType = eventTypeIn;
	}
}
