package com.bradetec.esb.service.files.impl;

import com.bradetec.esb.service.files.FileServicesException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Provides document builders for validating the configuration requests
 * sent to the FileServices against their schema files.
 */
public class FSSchemaValidator 
{
	public static final Logger logger = Logger.getLogger(FSSchemaValidator.class.getName());

	public static final String PICKUP_PARSER_TYPE = "pickup";
	public static final String DROP_PARSER_TYPE = "drop";
	public static final String SPLITTER_PARSER_TYPE = "splitter";
	private static final String SCHEMA_PATH = "schema/FileServices/";
	private static final String SCHEMA_LANG_PARAM = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String SCHEMA_LANG_VALUE = "http://www.w3.org/2001/XMLSchema";
	private static final String SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	private static Map<String, DocumentBuilderFactory> docBuilderFactories = new HashMap<String, DocumentBuilderFactory>();	
	private static Map<String, String> schemaNameMap = new HashMap<String, String>();
	
	private static Map<String, byte[]> schemaInByteArray = new HashMap<String, byte[]>();

	private static String[] supportedParsers = {PICKUP_PARSER_TYPE, DROP_PARSER_TYPE, SPLITTER_PARSER_TYPE};
	
	/**
	 * Fills the factory and schema caches once at class load, one entry per type in schemaNameMap.
	 */
	static 
	{
		schemaNameMap.put(PICKUP_PARSER_TYPE, SCHEMA_PATH + "filepickuprequest.xsd");
		schemaNameMap.put(DROP_PARSER_TYPE, SCHEMA_PATH + "dropservicerequest.xsd");
		schemaNameMap.put(SPLITTER_PARSER_TYPE, SCHEMA_PATH + "splitterrequest.xsd");
		initializeValidator();
	}
	
	/**
	 * Construct this class.
	 */
	private FSSchemaValidator() 
	{		
	}
	
	/**
	 * Initialize the DocumentBuilderFactory for each of the supported parsers.  To construct the parser with
	 * a fixed schema, the schema needs to be loaded first. 
	 */
	private static void initializeValidator()
	{	
		Iterator<String> keyIter =  schemaNameMap.keySet().iterator();
		
		while (keyIter.hasNext())
		{
			String parserType = keyIter.next();
			String schemaName = schemaNameMap.get(parserType);

			// Each type gets its own factory because the schema source and validating flag are set
			// on the factory itself.
			docBuilderFactories.put(parserType, createDocBuilderFactory());
			schemaInByteArray.put(parserType, loadSchemaArrays(schemaName));
		}	
	}

	/**
	 * Create the document builder factory.  The schema language will set to W3C XML Schema.
	 * 
	 * @return The factory with some basic attributes setup. 
	 */
	private static DocumentBuilderFactory createDocBuilderFactory()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setAttribute(SCHEMA_LANG_PARAM, SCHEMA_LANG_VALUE);
		dbf.setIgnoringComments(true);
		dbf.setNamespaceAware(true);
		try
		{
			// Refuse DOCTYPE declarations so request documents cannot pull in external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			logger.warn(e.getMessage(), e);
		}
		
		return dbf;
	}
	
	/**
	 * Load the schema content and store the schema in a byte array for later use.
	 * 
	 * @param schemaUrl The xsd file to load relative to the current context classLoader.
	 * @return The byte array containing the schema data.
	 */
	private static byte[] loadSchemaArrays(String schemaUrl)
	{
		// Resolved through the context class loader of the thread that first loads this class.
		InputStream res = Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaUrl);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			byte [] temp = new byte[1024];
			int readbytes = -1;
			while ((readbytes = res.read(temp)) != -1)
			{
				baos.write(temp, 0, readbytes);
			}						
		}
		catch (IOException e)
		{
			// On a read error the bytes read so far are returned, possibly none.
			logger.error(e.getMessage(), e);	
		}
		finally
		{
			try
			{
				res.close();
			}
			catch (IOException e)
			{
				logger.error(e.getMessage(), e);
			}
		}
		
		return baos.toByteArray();
	}
	
	/**
	 * Set the schema to the defined source with a byte array of schema data.
	 * 
	 * @param dbf The factory to set schema on.
	 * @param schemaBytes The byte array of schema data.
	 */
	private static void setSchema(DocumentBuilderFactory dbf, byte[] schemaBytes)
	{
		// A new stream per call lets the cached bytes be read from the start each time.
		ByteArrayInputStream bais = new ByteArrayInputStream(schemaBytes);
		dbf.setAttribute(SCHEMA_SOURCE, bais);
	}
	
	/**
	 * Construct a document builder based on a given type.
	 *
	 * @param parserType The type of document builder to be constructed.
	 * @param isValidating Whether the builder validates against the schema.
	 *
	 */
	public static synchronized DocumentBuilder getParser(String parserType, boolean isValidating) throws ParserConfigurationException
	{
		DocumentBuilder parser = null;

		if (Arrays.asList(supportedParsers).contains(parserType))
		{  
			// The cached factory is shared by every caller of this type; the validating flag and
			// schema set below stay on it for later calls, so they are set and the parser built
			// by one caller at a time.
			DocumentBuilderFactory dbf = docBuilderFactories.get(parserType);
						
			if(dbf == null)
			{
				DocumentBuilderFactory factory = createDocBuilderFactory();
				if(factory != null)
				{
					// No cached factory: return a parser without schema validation
					parser = factory.newDocumentBuilder();
				}
			}
			else
			{
				dbf.setValidating(isValidating);
						
				if (isValidating)
				{
					setSchema(dbf, schemaInByteArray.get(parserType));
					parser = dbf.newDocumentBuilder();
					parser.setErrorHandler(new ValidationErrorHandler());
					parser.setEntityResolver(new FSEntityResolver());
				}
				else
				{  
					parser = dbf.newDocumentBuilder();
				}
			}
		}
		else
		{
			throw new FileServicesException("No support for the specified parser");
		}

		return parser;
	}
	
	/**
	 * Entity resolver that resolves every entity by its file name
	 * from the schema directory on the context class path.
	 */
	private static class FSEntityResolver implements EntityResolver
	{
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
		{
			// Only the last path segment is kept, so "a/b/common.xsd" resolves to
			// "schema/FileServices/common.xsd"; with no slash the whole systemId is used.
			String schemaName = SCHEMA_PATH + systemId.substring(systemId.lastIndexOf('/') + 1);
			return new InputSource(Thread.currentThread().getContextClassLoader().getResourceAsStream(schemaName));
		}
	}
	
	/**
	 * The error handler implementation.  It logs each problem
	 * and passes the exception along to the caller.
	 */	
	private static class ValidationErrorHandler implements ErrorHandler
	{
		/**
		 * Warnings are rethrown as well, so any schema warning aborts the parse.
		 */
		public void warning(SAXParseException anException) throws SAXException
		{
			logger.warn(anException.getMessage(), anException);
			throw anException;
		}
		
		public void error(SAXParseException anException) throws SAXException
		{
			logger.error(anException.getMessage(), anException);
			throw anException;
		}
		
		public void fatalError(SAXParseException anException) throws SAXException
		{
			logger.error(anException.getMessage(), anException);
			throw anException;
		}
	}
	
}
