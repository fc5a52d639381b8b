package com.bradetec.esb.service.files.components.pickup.impl;

import com.bradetec.esb.service.files.components.ComponentNotificationEvent;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.impl.ComponentStatusNotifications;
import com.bradetec.xqimpl.util.xml.XMLUtils;

/**
 * Fired when a file is picked up by the file pickup component 
 */
public class FilePickupNotificationEvent extends ComponentNotificationEvent {
	
	private static final long serialVersionUID = 1L;

	public static final String EVENT_TYPE = "FilePickup";
	
	public static final String TAG_PICKUP_DIRECTORY = "pickupDirectory";
	public static final String TAG_FILENAME = "fileName";
	
	protected String fileName;

	protected String pickupDirectory;
	
	/**
	 * Construct an instance from specified arguments.
	 * The typeString is set to "FilePickup" 
	 * 
	 * @param source back reference to the source component (IComponent)
	 */
	public FilePickupNotificationEvent(IComponent source) {
		super(ComponentStatusNotifications.ID_FILE_PICKED_UP, EVENT_TYPE, source);
	}

	
	/**
	 * Both fields start as empty strings, so the XML holds empty elements rather than null when no
	 * name or directory was set.
	 */
	protected void construct(){
		super.construct();
		fileName = "";
		pickupDirectory = "";
	}
	
	/**
	 * Return notification XML content. This is the XML that
	 * will be sent when the implementation for writing the notifications
	 * is be used. See {@link ComponentNotificationEvent#getXmlContent()}
	 * @return XML content for this notification 
	 */
	protected String getXmlContent() {
		String parentContent = super.getXmlContent();
		// The extra 60 characters are only an initial capacity guess for the two added elements;
		// the buffer grows if the content is longer.
		StringBuffer buf = new StringBuffer(parentContent.length()+60);
		
		buf.append(parentContent);

		// append specific content
		buf.append("\t<").append(TAG_FILENAME).append(">");
		// Escaping keeps characters such as < and & in file or directory names from breaking the
		// notification XML.
		buf.append(XMLUtils.escapeElementContent(getFileName()));
		buf.append("</").append(TAG_FILENAME).append(">\n");
		
		buf.append("\t<").append(TAG_PICKUP_DIRECTORY).append(">");
		buf.append(XMLUtils.escapeElementContent(getPickupDirectory()));
		buf.append("</").append(TAG_PICKUP_DIRECTORY).append(">\n");
		return buf.toString();
	}


	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPickupDirectory() {
		return pickupDirectory;
	}
	public void setPickupDirectory(String pickupDirectory) {
		this.pickupDirectory = pickupDirectory;
	}
}
