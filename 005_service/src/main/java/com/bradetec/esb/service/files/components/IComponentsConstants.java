package com.bradetec.esb.service.files.components;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Interface with constants for the project file processing components. It centralizes the
 *  value of the constants like the ones representing ESB message properties, properties in objects
 *  that implement the {@link IComponentToken} interface.
 * The declared constants are then made available to the classes that have implements-relationships
 *  with this interface. 
 */
public interface IComponentsConstants {

	/** Meta CharSet name <b>CHARSET_NAME_SYSTEM_DEFAULT</b> will use the system default when the encoding is called for */
	public static final String CHARSET_NAME_SYSTEM_DEFAULT = "CHARSET_NAME_SYSTEM_DEFAULT";
	
	/** Default CharSet name  */
	public static final String CHARSET_NAME_DEFAULT = CHARSET_NAME_SYSTEM_DEFAULT;
	
	/** Centralized definition of the {@link FastDateFormat} object to be used, may be optimized for the java 5 formatters. */
	public static final FastDateFormat FAST_DATE_FORMATTER = FastDateFormat.getInstance("yyyy.MM.dd,HH:mm:ss.SS,-Z");

	// 
	// properties
	//
	
	/** String to be prefixed to all the properties. */
	public static final String PROPERTY_PREFIX = "SonicESB_";
	
	/** 
	 * Id of the CharSet Encoding property.
	 * The value associated with this property is assumed to be known by available to 
     *  the runtime. Supported CharSet Encodings may be enumerated by calling
     *  {@link java.nio.charset.Charset#availableCharsets()}.
     */
	public static final String PROPERTY_CHARSET_ENCODING = PROPERTY_PREFIX+"CharsetEncoding";

	/** 
	 * Id of the property that represents the last or only segment indicator.
	 * A boolean property that holds the information about whether the 
     *  is the last one or the only processed object instance for the data delivered to
     *  {@link IComponent#runComponent(IComponentToken)}.
     *<ul>
     * <li> For the case of the opened reader, one is dealing with the case where this property
     *   would need to be true on all the last processed file instance.
     * <li> For the case of the pickup operation, one is dealing with the case where this property
     *   would need to be true on all the last selected segment (segmentation indexes to know about
     *   segmentation projectciones: {@link PROPERTY_SEGMENT_INDEX}, {@link PROPERTY_SEGMENT_INDEX})
     *  (handles the case of 0 or 1 segment each cycle, which covers the segmentation and non-segmentation selection cases).
     * <li> For the case of the writer component, one is dealing with the case where this property
     *   would need to be true on all the last selected segment (segmentation indexes to know about
     *   segmentation projectciones: {@link PROPERTY_SEGMENT_INDEX}, {@link PROPERTY_SEGMENT_INDEX})
     *  (handles the case of 0 or 1 segment each cycle, which covers the segmentation and non-segmentation dispatching cases).
     * <li> For the case of the saver component, it's the same as the writer case...
     * <li> For any other implementation, one should understand the non-segmentation and segmentation cases.
     *</ul>
     */
	public static final String PROPERTY_IS_LAST_OR_ONLY_SEGMENT = PROPERTY_PREFIX+"IsLastOrOnlySegment";

	/** 
	 * Id of the property containing the index of the segment (just like a iterator index, starting from zero).<br>
     * &nbsp;&nbsp;&nbsp; For the case of the opened reader, a number of segment projections exist ({@link PROPERTY_MESSAGE_TYPE}, header, data, trailer, others):<br>
     * <ul>
	 * <li> HEADER: header:  index of the current segment (integer)
	 * <li> RECORD:  single:  index of the current segment (integer)
	 * <li> RECORD:  non-single:  index of the current segment (integer)
	 * <li> TRAILER:  index of the current segment (integer)
	 * <li> OTHER:  index of the current segment (integer) (typically in single projection context)
     * </ul>
     * &nbsp;&nbsp;&nbsp; For the case of any other implementation, one should understand the relation.
     */
	public static final String PROPERTY_SEGMENT_INDEX = PROPERTY_PREFIX+"SegmentIndex";

	// 
	// ESB sub-system properties, including those read from the message headers/properties and those
	//  set into the header/properties attached to the encapsulated JMS message.
	//
	
	/** 
	 * Id of the property used to transport the data retrieval mode.
	 * Data may be retrieved as binary data or as a textual representation (including XML).
	 * Valid values are enumerated in <b> VALUE_READ_MODE_ </b> constants defined below.
	 */
	public static final String PROPERTY_READ_MODE = PROPERTY_PREFIX+"ReadMode"; 

	/** 
	 * Id of the property used to transport the type of the delivered message.
	 * Valid values are available in constants starting with "<b> MESSAGE_TYPE_VALUE_ </b>".
	 * The application meaning of it is the same in the case of HEADER/TRAILER, following a record-oriented
	 *  terminology for which a header or trailer contain a set of values common to individual records
	 *  following the header.
	 */
	public static final String PROPERTY_MESSAGE_TYPE = PROPERTY_PREFIX+"MessageType"; 

	/** 
	 * Id of the property used to transport the record header, this is currently used for one-to-n newline delimited messaging.
	 */
	public static final String PROPERTY_RECORD_HEADER = PROPERTY_PREFIX+"RecordHeader"; 

	/* 
	 * File picked up
	 */

	public static final String PROPERTY_NUMBER_OF_FILES_PICKEDUP = PROPERTY_PREFIX+"TotalFilesPickedUp";
	/**
	 * Every key is PROPERTY_PREFIX plus a suffix, so this one is "SonicESB_FullPath". The suffix
	 * differs from the constant's name, and only the string value is matched when a token's key
	 * set is searched. These are compile-time constants, so classes that use them hold copies of
	 * the values. Changing a value or the prefix takes effect in those classes only after they are
	 * recompiled.
	 */
	public static final String PROPERTY_FILE_PATH = PROPERTY_PREFIX+"FullPath";
	/**
	 * The key value is "SonicESB_FileName". It is a separate key from the full path, so a token
	 * can contain one without the other.
	 */
	public static final String PROPERTY_FILE_NAME = PROPERTY_PREFIX+"FileName";
	/**
	 * The key value is "SonicESB_FileSize". No value type is fixed here; getTokenProperty returns
	 * an Object, and null when the key was never added.
	 */
	public static final String PROPERTY_FILE_SIZE = PROPERTY_PREFIX+"FileSize";
	/**
	 * Id of the property containing the information of the last modified time of a delivered file.
	 * The last modification date is a reliable way of indicating to a process when the file data is ready to be processed.
	 */
	public static final String PROPERTY_FILE_LAST_MODIFIED_TIMESTAMP = PROPERTY_PREFIX+"FileLastModified";
	/**
	 * The key value is "SonicESB_FilePickupTimestamp". It is a separate key from the last-modified
	 * one above, so the time of pickup and the file's own modification time are carried
	 * independently.
	 */
	public static final String PROPERTY_FILE_PICKUP_TIMESTAMP = PROPERTY_PREFIX+"FilePickupTimestamp";
	
	// values for read modes

	/** TEXT retrieval mode value (String type token property). */
	public static final String VALUE_READ_MODE_TEXT = "text"; 

	/** BINARY retrieval mode value (String type token property). */
	public static final String VALUE_READ_MODE_BINARY = "binary"; 

	/** XML retrieval mode value (String type token property). */
	public static final String VALUE_READ_MODE_XML = "xml"; 

	/** Default read mode. */
	public static final String VALUE_READ_MODE_DEFAULT = VALUE_READ_MODE_TEXT; 

	// values for all message types
	//
	
	/** Value to match message types, starts in *, which denotes the match to any. */
	public static final String MESSAGE_TYPE_ALL_ANY = "*";

	// values for different message types
	//

	/** Value for a header of a multi-message data delivery. */
	public static final String MESSAGE_TYPE_VALUE_HEADER = "HEADER";

	/** Value for a trailer of a multi-message data delivery. */
	public static final String MESSAGE_TYPE_VALUE_TRAILER = "TRAILER";

	/** Value for a record message of a multi-message data delivery. */
	public static final String MESSAGE_TYPE_VALUE_RECORD = "RECORD";
	 
	/** 
	 * Value for a multi-record message of a multi-message data delivery.
	 * Multi record messages are delivered in an optimistic fashion with multiple records
     *  in a single object. A solution to always know if it is multi-record or single record
     *  message is in pickup or write components to populate the corresponding properties
     *  of the {@link IComponentToken} passed to the callback methods.
     */
	public static final String MESSAGE_TYPE_VALUE_MULTIRECORD = "MULTIRECORD";
	 
	/** Value for any other (non-specified) type of message of a multi-message data delivery. */
	public static final String MESSAGE_TYPE_VALUE_OTHER = "OTHER";
	 
	/** Default message type is a record type. */
	public static final String MESSAGE_TYPE_VALUE_DEFAULT = MESSAGE_TYPE_VALUE_RECORD;

	/**
	 * The suffix given to a file when it is renamed.
	 */
	public static final String RENAME_SUFFIX = "delivered";
}
