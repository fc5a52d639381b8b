package com.bradetec.esb.service.common.util.spring;

import com.bradetec.esb.service.common.SFCRuntimeException;
import com.bradetec.esb.service.common.SFCServiceException;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.core.io.Resource;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility methods for {@link org.springframework.core.io.Resource} instances.
 */
public class ResourceUtils {
    

    /** 
     * Reads the contents of the specified resource and returns it as a byte array.
     * 
     * @param resource The spring resource to read.
     * 
     * @return the contents of the resource as a byte array.
     */
    public static byte[] getContents(Resource resource) throws IOException {
        // A null resource is rejected before any stream is opened.
        CheckArg.notNull(resource, "resource");
    
        InputStream inputStream = null;
        try {
            inputStream = resource.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. An empty resource gives a
            // zero-length array.
            for (int read = bis.read(buffer, 0, 1024); read != -1; read = bis.read(buffer, 0, 1024)) {
                bos.write(buffer, 0, read);
            }
            return bos.toByteArray();
        }
        finally {
            // Closing the underlying stream is enough for the buffered wrapper. It also runs when
            // reading throws.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
    
    /**
     * Parses the contents of the specified resource as XML.
     * 
     * @param resource The resource to parse.
     * 
     * @return the document element of the resource.
     * @throws IOException
     * @throws SAXException
     */
    public static Element parseContents(Resource resource) throws IOException, SAXException {
        CheckArg.notNull(resource, "resource");
    
        InputStream inputStream = null;
        try {
            // The parser is obtained before the stream is opened, so a configuration failure
            // leaves nothing to close.
            DocumentBuilder parser = DOMUtils.getDocumentBuilder();
            inputStream = resource.getInputStream();
            // Only the root element is returned; the document stays reachable through
            // getOwnerDocument.
            return parser.parse(new InputSource(inputStream)).getDocumentElement();
        }
        catch (ParserConfigurationException excp) {
            // Parser setup failures become unchecked; IOException and SAXException reach the
            // caller unchanged.
            throw new SFCRuntimeException(new SFCServiceException("Failed to create parser", excp));
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
}
