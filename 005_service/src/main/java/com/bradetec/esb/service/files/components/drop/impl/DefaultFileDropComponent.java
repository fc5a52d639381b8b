/*
 * Writes the content carried by a dispatchable token to one file in a configured directory, then
 * fires a FileDropNotificationEvent naming the file and its location. Initialization accepts only
 * a DefaultFileDropComponentConfiguration. Each run builds the target path from that
 * configuration, creates the directory when needed, applies the drop mode, chooses a charset and
 * turns the content into bytes before writing. Between these stages the run checks for an abort
 * request and simply returns when one is seen. Success and I/O-failure counters come in through
 * setMetrics and must be set before a run reaches them.
 */
package com.bradetec.esb.service.files.components.drop.impl;

import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.IDispatchableToken;
import com.bradetec.esb.service.files.components.drop.IDropComponent;
import com.bradetec.esb.service.files.components.drop.IFileDropComponentConfiguration;
import com.bradetec.esb.service.files.components.impl.BaseComponent;
import com.bradetec.esb.service.util.ServicesUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DefaultFileDropComponent extends BaseComponent implements IDropComponent
{
    protected static final Logger m_logger = Logger.getLogger(DefaultFileDropComponent.class);
    
    /**
     * Token classes this component reports it can run; doRunProcess casts every token it receives
     * to IDispatchableToken.
     */
    private static final Class[] RUN_TOKENS_UNDERSTOOD =
    {
        IDispatchableToken.class,
    };

    // Metrics
    private SFCMetric m_fileDropCount;
    /**
     * Both metrics stay null until setMetrics is called.
     */
    private SFCMetric m_failedFileDropCount;
    
///////////////////////////////////////////////////////////////////////////////////
//  Component contract methods
///////////////////////////////////////////////////////////////////////////////////
    public Class<IComponentToken>[] getUnderstoodRunTokenClasses()
    {
        return RUN_TOKENS_UNDERSTOOD;
    }

///////////////////////////////////////////////////////////////////////////////////
//  Component extensibility points
///////////////////////////////////////////////////////////////////////////////////
    protected void doInitProcess( IComponentConfiguration configuration )
    {
        if ( null == configuration )
        {
            throw new IllegalArgumentException(
                    "IFileProcessConfiguration received in DefaultFileDropComponent.doInitProcess(...) is NULL"
                  );
        }

        // The class check matters because doRunProcess later casts getConfiguration() to
        // DefaultFileDropComponentConfiguration.
        if ( ! ( configuration instanceof DefaultFileDropComponentConfiguration ) )
        {
            throw new IllegalArgumentException(
                    "IFileProcessConfiguration received in DefaultFileDropComponent.doInitProcess(...) "
                    + "MUST be an instanceof DefaultFileDropComponentConfiguration, instead received:"
                    + configuration.getClass().getName()
                 );
        }

        setConfiguration( configuration );
    }

    protected void doRunProcess( IComponentToken token )
    {
        // Abort is checked before each costly step (directory creation, charset lookup,
        // conversion, write), so an aborted run ends quietly without writing or firing an event.
        if ( isAbortRequested() )
        {
            return;
        }

        IDispatchableToken realToken = ( IDispatchableToken ) token;
        
        Object contents = realToken.getContent();
        
        // Null content is an error; an empty file is not written in its place.
        if ( null == contents )
        {
            throw new FileServicesException( "Received NULL contents to write in drop component" );
        }
        
        DefaultFileDropComponentConfiguration config =
                (DefaultFileDropComponentConfiguration) getConfiguration();
        String separator        = getPathSeparator();
        String dir              = config.getDropDirectory();
        File directory            = new File( config.getDropDirectory() );

        // A missing directory is created together with any missing parents, and failure ends the
        // run with an exception.
        if ( ! directory.exists() )
        {
            if ( ! directory.mkdirs() )
            {
                throw new FileServicesException(
                        "Drop directory:" + directory.getAbsolutePath() + " does not exist and failed to create it."
                      );
            }
        }
        else if ( ! directory .isDirectory() )
        {
            // A path that exists but is not a directory is also handed to mkdirs, and a false
            // return is reported as an exception.
            if ( ! directory.mkdirs() )
            {
                throw new FileServicesException(
                        "Drop directory:" + directory.getAbsolutePath()
                        + " is not a Directory and failed to create such a directory."
                      );
            }
        }
            
        // The path is plain concatenation, e.g. dir "/data/out", separator "/" and filename
        // "a.txt" give "/data/out/a.txt".
        String fullPathName  = dir + separator + config.getFilename();

        if ( isAbortRequested() )
        {
            return;
        }
                            
        File targetFile = new File( fullPathName );
                            
        // The same event object serves both the discard notice and the success notice.
        FileDropNotificationEvent statusEvent = new FileDropNotificationEvent( this );

        boolean append = false;
        // In discard mode an existing target is left as it is: the event is still fired, but
        // nothing is written and the drop counter is not incremented. If the file does not exist
        // yet, the run falls through and writes it with append false.
        if ( IFileDropComponentConfiguration.DROP_MODE_DISCARD == config.getDropMode() )
        {
            if ( targetFile.exists() )
            {
                statusEvent.setTimestampNow();
                statusEvent.setFileName( targetFile.getName() );
                statusEvent.setDropLocation( ServicesUtil.getDefault().getPathOnly( targetFile ) );
                fireComponentEvent( statusEvent );
                return;
            }
        }
        else if ( IFileDropComponentConfiguration.DROP_MODE_APPEND == config.getDropMode() )
        {
            // Only append mode passes true to dumpToFile; overwrite and any other mode value pass
            // false.
            append = true;
        }

        // Prefer the charset given in the content type; fall back to the configured one.
        Charset charset = getCharsetFromContentType(realToken.getContentType());
       // getCharsetFromContentType returns null both when there is no charset parameter and when
       // the named one is rejected, so either case falls back to the configured name.
       if (charset == null)
        {
            charset = getCharset(config.getCharset());
        }
        				                  
        if ( isAbortRequested() )
        {
            return;
        }
            
        byte[] byteContents = null;
        // byte[] content is written exactly as received, so the charset only affects String
        // content.
        if ( contents instanceof byte[] )
        {
            byteContents = ( byte[] ) contents;
        }
        else
        {
            byteContents = getByteContentsFrom( contents, charset );
        }

        // getByteContentsFrom converts only String content; any other type, e.g. an Integer,
        // yields null and ends the run here.
        if ( null == byteContents )
        {
            throw new FileServicesException(
                    "Unable to obtain byte[] contents from contents object of class: "
                    + contents.getClass().getName()
                  );
        }

        if ( isAbortRequested() )
        {
            return;
        }
            
        try
        {
            ServicesUtil.getDefault().dumpToFile( fullPathName , byteContents, append );
        } 
        catch ( IOException e )
        {
        	// Only an IOException from the write counts as a failed drop; earlier exceptions, such
        	// as a failed directory creation, leave both counters unchanged.
        	m_failedFileDropCount.incrementValue();
            throw new FileServicesException ( e);
        }
        
        // On success the event carries the bare file name and the directory part of the target
        // path, and the success counter is incremented only after listeners have been notified.
        statusEvent.setTimestampNow();
        statusEvent.setFileName( targetFile.getName() );
        statusEvent.setDropLocation( ServicesUtil.getDefault().getPathOnly( targetFile ) );
        fireComponentEvent( statusEvent );
        m_fileDropCount.incrementValue();
    }
    /**
     * Gets the charset named in the content type, or null if none is given or it is invalid.
     */
    private Charset getCharsetFromContentType(String contentType) {
        Charset charset = null;

        // Splits the content type on ';' into parameters and each parameter on '='. For
        // "text/plain; charset=UTF-8" the tokens are "text/plain" and " charset=UTF-8", and the
        // trimmed name "charset" matches, so "UTF-8" is resolved. The name match is
        // case-sensitive, and the loop keeps going, so a later valid charset parameter replaces an
        // earlier one.
        StringTokenizer stTokenizer = new StringTokenizer(contentType, ";");
        while (stTokenizer.hasMoreTokens()) {
            String childToken = stTokenizer.nextToken();
            StringTokenizer childTokenizer = new StringTokenizer(childToken, "=");
            if (childTokenizer.nextToken().trim().equals(IFileDropComponentConfiguration.TAG_CHARSET) && childTokenizer.hasMoreTokens()) {
                try {
                	charset = Charset.forName(childTokenizer.nextToken().trim());
                }
                catch (IllegalCharsetNameException e) {
                    // A rejected name is logged and leaves charset as it was, which is null or an
                    // earlier match.
                    m_logger.warn("IllegalCharsetNameException:: Invalid charset name provided in Content type, using default charset.");
                    m_logger.warn(e);
                }
                catch(UnsupportedCharsetException ue) {
                	 m_logger.warn("UnsupportedCharsetException:: Charset is not supported, using default charset");
                	 m_logger.warn(ue);
                }

            }
        }
        
        return charset;
    }

	protected void doCleanupProcess()
    {
        // Nothing to do here.
    }
    
///////////////////////////////////////////////////////////////////////////////////////////
//  Support methods for Drop-specific or I/O related methods.
///////////////////////////////////////////////////////////////////////////////////////////
    protected String getStringContentsFrom( Object contents )
    {
        return contents.toString();
    }

    /**
     * Encodes String content with the charset's name, so charset must be non-null here. Non-String
     * content returns null, which the caller turns into an exception.
     */
    protected byte[] getByteContentsFrom( Object contents, Charset charset)
    {
        byte[] byteContent = null;
        if ( contents instanceof String )
        {
            try
            {
            	m_logger.info("Charset Value used:: " + charset);
                byteContent = ( ( String ) contents ).getBytes(charset.name());
            } catch (UnsupportedEncodingException e)
            {
                throw new FileServicesException("Encoding provided by " + charset + "is not supported.", e);
            }
        }
        return byteContent;
    }

    /**
     * Exact matches on "text/xml", "text/plain" and "application/octet-stream" are tried first,
     * then any type ending in "xml", e.g. "application/soap+xml" gives "xml"; anything else gives
     * null.
     */
    protected String getReadModeFromContentType( String contentType )
    {
        String retValue = null;

        if ( "text/xml".equals( contentType ))
        {
            retValue = "xml";
        }
        else if ( "text/plain".equals( contentType ))
        {
            retValue = "text";
        }
        else if ( "application/octet-stream".equals( contentType ))
        {
            retValue = "binary";
        }
        else if ( contentType.endsWith( "xml" ) )
        {
            retValue = "xml";
        }

        return retValue;
    }

    protected static String getPathSeparator()
    {        
        // Uses the JVM's file.separator property, or "/" if it is not set.
        return System.getProperty( "file.separator", "/" );
    }
    
//////////////////////////////////////////////////////////////////////////////
//  Metrics
//////////////////////////////////////////////////////////////////////////////
    public void setMetrics(SFCMetric fileDropCount, SFCMetric failedFileDropCount)
    {
        // doRunProcess increments the first counter after each successful write and the second
        // when the write throws an IOException.
        m_fileDropCount = fileDropCount;
        m_failedFileDropCount = failedFileDropCount;
    }
}
