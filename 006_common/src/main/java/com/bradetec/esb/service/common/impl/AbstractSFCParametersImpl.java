/*
 * Resolves named service parameters to strings, typed values, objects or streams, with optional
 * variable substitution. Each public lookup fetches an XQParameterInfo through getInfo. If that
 * info has a non-empty reference, the value is loaded from the resource it names through the
 * Spring ResourceLoader; otherwise the inline value is used. String results pass through the
 * VariableParser only while substitution is on and a parser is set. The typed getters parse the
 * string result and report bad input as InvalidParameterValueException. The default-value
 * overloads turn SFCServiceException, or a null result, into the caller's default.
 */
package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCParameters;
import com.bradetec.esb.service.common.SFCServiceException;
import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.spring.ResourceUtils;
import com.bradetec.esb.service.common.util.variables.VariableParser;
import com.bradetec.esb.service.common.util.variables.VariableParserImpl;
import com.bradetec.xq.XQParameterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.xml.sax.SAXException;

abstract class AbstractSFCParametersImpl implements SFCParameters, ResourceLoaderAware {

    /**
     * Replaced by a per-name logger when setName gets a non-empty name.
     */
    protected Logger logger = LogManager.getLogger(SFCParameters.class);
    
    protected String name;

    /**
     * Substitution also needs a non-null parser; replaceAllVariables checks both.
     */
    private boolean substitutionEnabled = true;
    
    /**
     * Used until Spring calls setResourceLoader. DefaultResourceLoader treats a plain path without
     * a prefix as a class path resource.
     */
    private ResourceLoader resourceLoader = new DefaultResourceLoader();
    private VariableParser variableParser = new VariableParserImpl();

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#contains(java.lang.String) *
     */
    public boolean contains(final String paramName) {
        // True whenever info exists, even if its value is empty or null.
        final XQParameterInfo info = this.getInfo(paramName); 
        return info != null;
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getParameter(java.lang.String) *
     */
    public String getParameter(final String paramName) throws SFCServiceException {
        final XQParameterInfo info = this.getInfo(paramName);
        return this.getParameter(info);
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getParameterObject(java.lang.String) *
     */
    public Object getParameterObject(final String paramName) throws SFCServiceException {
        final XQParameterInfo info = this.getInfo(paramName);
        return this.getParameterObject(info);
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getReference(java.lang.String) *
     */
    public String getReference(final String paramName) {
        final XQParameterInfo info = this.getInfo(paramName);
        return this.getReference(info);
    }
    
    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getParameter(java.lang.String, java.lang.String) *
     */
    public String getParameter(final String paramName, final String defaultValue) {
        // Only SFCServiceException is caught, so other runtime exceptions, such as those from
        // variable substitution or an unsupported reference type, still reach the caller.
        String result = null;
        
        try {
            result = this.getParameter(paramName);
        } catch (final SFCServiceException excp) {
            this.logger.trace("Failed to get value for parameter '" + paramName + "', returning default", excp);
        }
        
        return (result != null ? result : defaultValue);
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getParameterObject(java.lang.String, java.lang.Object) *
     */
    public Object getParameterObject(final String paramName, final Object defaultValue)    {
        Object result = null;
        
        try {
            result = this.getParameterObject(paramName);
        } catch (final SFCServiceException excp) {
            this.logger.trace("Failed to get value for parameter '" + paramName + "', returning default", excp);
        }
        
        return (result != null ? result : defaultValue);
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getBooleanParameter(java.lang.String) *
     */
    public boolean getBooleanParameter(final String paramName) throws SFCServiceException  {
        final String result = this.getParameter(paramName);
        // Boolean(String) gives true only for "true" in any case. A missing parameter (null) or
        // any other text gives false rather than an exception.
        return (new Boolean(result)).booleanValue();
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getByteParameter(java.lang.String) *
     */
    public byte getByteParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            // Byte(null) throws NumberFormatException, so a missing parameter also ends here.
            // Out-of-range text such as "200" fails the same way.
            return (new Byte(result)).byteValue();
        } catch (final NumberFormatException ex) {
            throw new InvalidParameterValueException(paramName, result, byte.class);
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getDoubleParameter(java.lang.String) *
     */
    public double getDoubleParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            // Double(null) throws NullPointerException rather than NumberFormatException, which is
            // why both are caught here and in the float getter.
            return (new Double(result)).doubleValue();
        } catch (final NumberFormatException | NullPointerException ex) {
            throw new InvalidParameterValueException(paramName, result, double.class);
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getFloatParameter(java.lang.String) *
     */
    public float getFloatParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            return (new Float(result)).floatValue();
        } catch (final NumberFormatException | NullPointerException ex) {
            throw new InvalidParameterValueException(paramName, result, float.class);
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getIntParameter(java.lang.String) *
     */
    public int getIntParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            // Only whole decimal numbers in int range parse; "12.5" or "3000000000" throws and
            // becomes InvalidParameterValueException.
            return (new Integer(result)).intValue();
        } catch (final NumberFormatException ex) {
            throw new InvalidParameterValueException(paramName, result, int.class);
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getLongParameter(java.lang.String) *
     */
    public long getLongParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            return (new Long(result)).longValue();
        } catch (final NumberFormatException ex) {
            throw new InvalidParameterValueException(paramName, result, long.class);
        }
     }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#getShortParameter(java.lang.String) *
     */
    public short getShortParameter(final String paramName) throws SFCServiceException {
        final String result = this.getParameter(paramName);
        
        try {
            return (new Short(result)).shortValue();
        } catch (final NumberFormatException ex) {
            throw new InvalidParameterValueException(paramName, result, short.class);
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#readReference(java.lang.String) *
     */
    public InputStream readReference(final String paramName) throws SFCServiceException {
        // The reference comes back already substituted. If there is none, the result is null
        // rather than an exception.
        final String reference = this.getReference(paramName);
        
        if (reference == null) {
            return null;
        }

        final Resource resource = this.resourceLoader.getResource(reference);
        
        try {
            // A fresh stream is opened on each call and returned open; closing it is the caller's
            // job.
            return resource.getInputStream();
        } catch (final IOException excp) {
            throw new InvalidParameterReferenceException(paramName, reference, excp);
        }
    }
    
    /**
     * Retrieves the parameter value from the resource named by the reference
     * of the passed in info. 
     *  
     * @param info The param to retrieve value for.
     * @return The contents of the resource referenced by the param.
     * @throws SFCServiceException
     */
    private String getParameterFromReference(final XQParameterInfo info) throws SFCServiceException {
        // Callers reach this only when the raw reference is non-empty, but substitution may still
        // return null, which yields a null value.
        final String ref = this.replaceAllVariables(info.getRef());
        if (null == ref) {
            return null;
        }
        
        try {
            final Resource resource = this.resourceLoader.getResource(ref);
            
            final byte[] data = ResourceUtils.getContents(resource);
            
            // Decodes with the platform default charset, so non-ASCII content depends on the JVM's
            // settings.
            return new String(data);
        } catch (final IOException excp) {
            throw new InvalidParameterReferenceException(info.getName(), ref, excp);
        }
    }
    
    @SuppressWarnings("deprecation")
    private Object getParameterObjectFromReference(final XQParameterInfo info) throws SFCServiceException {
        // Any type other than 1 or 2 falls through to the IllegalArgumentException below, which
        // the default-value overloads do not catch.
        switch (info.getType()) {
            // string parameter
            case 1: {
                return getParameterFromReference(info);
            }
        
            // XML parameter, parsed into a document
            case 2: {
                final String ref = this.replaceAllVariables(info.getRef());
                if (null == ref) {
                    return null;
                }
        
                try {
                    final Resource resource = this.resourceLoader.getResource(ref);
                    
                    // An unreadable resource becomes InvalidParameterReferenceException; content
                    // that is not well-formed XML becomes ParameterParseException.
                    return ResourceUtils.parseContents(resource);
                } catch (final IOException excp) {
                    throw new InvalidParameterReferenceException(info.getName(), ref, excp);
                } catch (final SAXException excp) {
                    throw new ParameterParseException(info.getName(), ref, excp);
                }
            }
        }
        
        throw new IllegalArgumentException("Unsupported parameter type: " + info.getType()); 
    }


    /**
     * Gets the parameter value from the specified wrapper. Will retrieve parameter value from the
     * reference of the passed in info if it is provided.
     */
    protected String getParameter(final XQParameterInfo info) throws SFCServiceException {
        // Unknown names arrive here as null info, so a missing parameter reads as null rather than
        // throwing.
        if (null == info) {
            return null;
        }

        // A reference wins over an inline value when both are present.
        if (isReference(info)) {
            return this.getParameterFromReference(info);
        }
        
        final String value = info.getValue();

        return this.replaceAllVariables(value);
    }

    protected Object getParameterObject(final XQParameterInfo info) throws SFCServiceException {
        if (null == info) {
            return null;
        }

        if (isReference(info)) {
            return this.getParameterObjectFromReference(info);
        }
        
        Object value = info.getValueObject();
        
        // Non-string objects are returned as stored, without substitution.
        if (value instanceof String) {
            // If the object is of type string then replace all variables within it. 
            value = this.replaceAllVariables((String) value);
        }

        return value;
    }

    protected String getReference(final XQParameterInfo info) {
        if (null == info) {
            return null;
        }

        final String ref = this.getRawReference(info);

        return this.replaceAllVariables(ref);
    }

    /**
     * Uses the unsubstituted reference, so a reference whose variables expand to nothing is still
     * treated as a reference.
     */
    protected boolean isReference(final XQParameterInfo info) {
        return this.getRawReference(info) != null;
    }

    /**
     * Gets the raw reference value without applying variable replacement on the result.
     */
    protected String getRawReference(final XQParameterInfo info) {
        if (null == info) {
            return null;
        }

        final String ref = info.getRef();
        
        // An empty reference counts as no reference, so the inline value is used instead.
        if (ref != null && ref.length() != 0) {
            return ref;
        } else {
            return null;
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#writeToLog() *
     */
    public void writeToLog() {
        this.writeToLog(this.logger, Level.INFO);
    }

    public void writeToLog(final Logger logger, final Level level) {
        // Checking the level first avoids resolving every parameter when nothing would be written.
        if (logger.isEnabled(level)) {

            final MessageFormat pattern = new MessageFormat("Parameter: {0} = {1}");

            final Map map = this.getXQParameters().getAllInfo();

            for (final Iterator iter = map.values().iterator(); iter.hasNext();) {
                final XQParameterInfo info = (XQParameterInfo) (iter.next());
                final String name = info.getName();
                Object val = "<unknown>";
                
                // Referenced parameters are not read for logging; the raw, unsubstituted reference
                // is shown instead.
                if (this.isReference(info)) {
                    val = "<from file: " + info.getRef() + ">";
                } else {
                    try {
                        // Tries the string form first and falls back to the object form for
                        // parameters that give no string value.
                        val = this.getParameter(name);
                        if (val == null) {
                            val = this.getParameterObject(name);
                        }
                    } catch (final SFCServiceException | IllegalStateException excp) {
                        // On failure (or a message variable with no message, as at init) the
                        // "<unknown>" placeholder is kept, so one bad parameter does not stop the
                        // rest from being logged.
                        logger.trace("Unable to log parameter value", excp);
                    }
                }

                // MessageFormat formats a Number argument by locale, so an integer value 1234 may
                // print as "1,234".
                logger.log(level, pattern.format(new Object[] { name, val }));
            }
        }
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#enableSubstitution() *
     */
    public void enableSubstitution() {
        // The flag is set only after this check on the parser passes, so if the check throws, the
        // flag keeps its previous value.
        Check.isSet(this.variableParser, "variableParser");
        
        this.substitutionEnabled = true;
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#disableSubstitution() *
     */
    public void disableSubstitution() {
        this.substitutionEnabled = false;
    }

    /*
     * @see com.bradetec.esb.service.common.SFCParameters#isSubstitutionEnabled() *
     */
    public boolean isSubstitutionEnabled() {
        return this.substitutionEnabled;
    }

    private String replaceAllVariables(final String content) {
        // With the flag on but no parser, content is returned unchanged.
        if (this.substitutionEnabled && this.variableParser != null) {
            return this.variableParser.replaceAllVariables(content);
        } else {
            return content;
        }
    }

    /*
     * @see org.springframework.context.ResourceLoaderAware#setResourceLoader(org.springframework.core.io.ResourceLoader) *
     */
    public void setResourceLoader(final ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void setName(final String name) {
        this.name = name;
        // A null or empty name is still stored, but the current logger is kept.
        if (name != null && name.length() > 0) {
            this.logger = LogManager.getLogger(SFCParameters.class.getName() + "." + name);
        }
    }

    /**
     * @param variableParser The variableParser to set.
     */
    public final void setVariableParser(final VariableParser variableParser) {
        // A null parser also switches substitution off. Setting a non-null parser later does not
        // switch it back on; enableSubstitution must be called for that.
        if (variableParser == null) {
            this.disableSubstitution();
        }
        
        this.variableParser = variableParser;
    }

    /**
     *  Thrown when a parameter value cannot be converted into an appropriate
     *  object on a get<X>Parameter() method.
     *  
     */
    @SuppressWarnings("deprecation")
    private class InvalidParameterValueException extends SFCServiceException {
        /**
         * The message includes the raw value, so a missing parameter shows as 'null'.
         */
        public InvalidParameterValueException(final String paramName, final String value, final Class expectedType) {
            super("Invalid parameter '" + paramName + "'. Cannot convert value '" + value + "' to " 
                    + expectedType.getName() + ".");
        }
    }
    
    /**
     * Thrown when the reference of a parameter cannot be read.
     */
    @SuppressWarnings("deprecation")
    private class InvalidParameterReferenceException extends SFCServiceException {
        public InvalidParameterReferenceException(final String paramName, final String reference, final Throwable cause) {
            super("Failed to read reference '" + reference + "' for parameter '" + paramName + "'", cause);
        }
    }

    /**
     * Thrown when the contents of a parameter reference cannot be parsed.
     */
    @SuppressWarnings("deprecation")
    private class ParameterParseException extends SFCServiceException {
        public ParameterParseException(final String paramName, final String reference, final Throwable cause) {
            super("Failed to parse contents of reference '" + reference + "' for parameter '" + paramName + "'", cause);
        }
    }
}
