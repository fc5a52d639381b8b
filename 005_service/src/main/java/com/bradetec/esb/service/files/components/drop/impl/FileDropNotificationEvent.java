/*
 * Notification fired by DefaultFileDropComponent after a drop, carrying the dropped file's name
 * and its directory. Its XML form is the parent event's content followed by a fileName element and
 * a dropLocation element.
 */
package com.bradetec.esb.service.files.components.drop.impl;

import com.bradetec.esb.service.files.components.ComponentNotificationEvent;
import com.bradetec.esb.service.files.components.IComponent;
import com.bradetec.esb.service.files.components.impl.ComponentStatusNotifications;
import com.bradetec.xqimpl.util.xml.XMLUtils;

public class FileDropNotificationEvent extends ComponentNotificationEvent
{
    private static final long   serialVersionUID = 1L;
    public  static final String EVENT_TYPE       = "FileDrop";
    public  static final String TAG_DROP_LOCATION = "dropLocation";
    public  static final String TAG_FILENAME      = "fileName";
    
    protected String fileName;
    protected String dropLocation;
    
    public FileDropNotificationEvent( IComponent source )
    {
        // Passes the file-dropped notification id and the "FileDrop" type to the parent event.
        super( ComponentStatusNotifications.ID_FILE_DROPPED, EVENT_TYPE, source );
    }
    
    protected void construct()
    {
        super.construct();
        // Sets both fields to empty strings after the parent's own setup.
        fileName       = "";
        dropLocation = "";
    }
    
    protected String getXmlContent()
    {
        String  parentContent = super.getXmlContent();
        
        // The 60 extra characters only set the initial buffer size, and the buffer grows as
        // needed. For fileName "out.txt" the first piece appended is a tab, then
        // <fileName>out.txt</fileName> and a newline, with each value passed through
        // XMLUtils.escapeElementContent.
        StringBuffer buf = new StringBuffer( parentContent.length() + 60 );
        buf.append( parentContent );
        buf.append( "\t<" ).append( TAG_FILENAME ).append( '>' )
                .append( XMLUtils.escapeElementContent( getFileName() ) )
                .append( "</" ).append( TAG_FILENAME ).append( ">\n" );
        buf.append( "\t<" ).append( TAG_DROP_LOCATION ).append( '>' )
                .append( XMLUtils.escapeElementContent( getDropLocation() ) )
                .append( "</" ).append( TAG_DROP_LOCATION ).append( ">\n" );
        
        return buf.toString();
        
    }

    public String getFileName()
    {
        return fileName;
    }
    
    public void setFileName( String value )
    {
        this.fileName = value;
    }
    
    public String getDropLocation()
    {
        return dropLocation;
    }
    
    public void setDropLocation( String value )
    {
        this.dropLocation = value;
    }    
}
