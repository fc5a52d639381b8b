package com.bradetec.esb.service.files.components;

import com.bradetec.xqimpl.util.xml.XMLUtils;

/**
 * 
 * @see com.bradetec.esb.service.files.components.ComponentNotificationEvent
 */
public class SimpleComponentNotificationEvent extends ComponentNotificationEvent {

    /**
     * This element name is added inside the root, after the eventType and timestamp elements.
     */
    public static final String TAG_MESSAGE      = "message";

    public static final String DEFAULT_EVENT_TYPE = "MessageNotificationEvent";

    protected String notificationMessage;

    /** JDK5+ serialVersionUID, increment when contents change. */
    private static final long serialVersionUID = 1L;

    /**
     * The constructor for this event.
     * @param evtIdIn The identifier for this event.
     * @param sourceIdIn The object originated this event (only a container type of {@link com.bradetec.esb.service.files.components.IComponent}).
     */
    public SimpleComponentNotificationEvent(int evtIdIn, IComponent sourceIdIn){
        // The parent constructor calls the construct() override below, so the message starts as ""
        // here rather than null.
        super(evtIdIn, DEFAULT_EVENT_TYPE, sourceIdIn);
    }

    /**
     * The constructor for this event.
     * @param evtIdIn The identifier for this event.
     * @param evtTypeIdIn The type id for this event.
     * @param sourceIdIn The object originated this event (object representing the subsystem triggering the event).
     */
    public SimpleComponentNotificationEvent(int evtIdIn, String evtTypeIdIn, IComponent sourceIdIn){
        super(evtIdIn, evtTypeIdIn, sourceIdIn);
    }

    /**
     * Constructs the internal structure of the object.
     * Must be called from all other constructors.
     */
    @Override
    protected void construct(){
        super.construct();
        // This value persists only because the field has no initializer. Adding one would reset
        // the field after this runs.
        notificationMessage = "";
    }

    /**
     * The constructor for this event.
     * @param evtIdIn The identifier for this event.
     * @param sourceIdIn The object originated this event (object representing the subsystem triggering the event).
     * @param notificationMsgIn The notification message
     */
    public SimpleComponentNotificationEvent(int evtIdIn, IComponent sourceIdIn, String notificationMsgIn){
        super(evtIdIn, DEFAULT_EVENT_TYPE, sourceIdIn);
        // This replaces the "" set by construct(). It must not be null, because getXmlContent
        // calls length() on it.
        notificationMessage = notificationMsgIn;
    }

    /**
     * Returns the human-readable notification message.
     * @return The notification message.
     */
    public String getNotificationMessage(){
        return notificationMessage;
    }

    /**
     * Sets up the human-readable notification message.
     * @param notificationMsgIn The notification message.
     */
    public void setNotificationMessage(String notificationMsgIn){
        notificationMessage = notificationMsgIn;
    }

    /**
     * Constructs and returns the XML representation of the main contents of this notification.
     * @return The XML notification contents built according to the file service specification
     * defined by the internal data structures.
     * Overrides the default implementation by ComponentNotificationEvent
     * to add a message field.
     */
    @Override
    protected String getXmlContent(){
        // Parent content comes first, so the message element always follows eventType and
        // timestamp.
        String parentContent = super.getXmlContent();

        final String msg = getNotificationMessage();

        // Initial capacity is both lengths plus 60 for the tags and whitespace. It is only a size
        // hint, because escaping can make the message longer.
        StringBuffer buf = new StringBuffer(parentContent.length()+msg.length()+60);
        buf.append(parentContent);

        //	&lt;message&gt;notification human-readable message&lt;/message&gt;<br>
        buf.append("\t<")
        .append(SimpleComponentNotificationEvent.TAG_MESSAGE)
        .append(">")
        .append(XMLUtils.escapeElementContent(getNotificationMessage()))
        .append("</").append(SimpleComponentNotificationEvent.TAG_MESSAGE).append(">\n");

        return buf.toString();
    }

}
