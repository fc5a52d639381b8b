package com.bradetec.esb.service.common;

/**
 * The service descriptor provides details about a service type
 * for interested parties such as the ENC. It basically tells the
 * display name and the version of a service type.
 *
 * The name information here is the same as gets called the service type.
 * 
 */
public interface SFCServiceDescriptor {
    
    /**
     * Every service type needs a unambiguous name. This is the name that is used
     * for the service type in the container, display and parameter definitions.
     * 
     * @return unambiguous service type name, i.e. "Hello World"
     */
    public String getName();
    
    /**
     * Every service type needs a display name, that tells the user what the service 
     * does. This is the string that comes out in the ENC, and other displays. 
     * 
     * @return display name of service type, i.e. "Prints hello world to an output device"
     */
    public String getDisplayName();

    /**
     * The version of the service type, made of major, minor, point and build numbers.
     * 
     * Major revision - A change in major revision number indicates a significant
     *     change in functionality.
     * Minor revision - A change in minor revision number indicates a less significant
     *     change in functionality. It may also mark a release of a major update to the service.
     * Build number - A change in build number indicates that the component has undergone 
     *     a revision cycle. (i.e., numerous minor bug fixes or a number of minor enhancements).
     * 
     * @return version as determined by developer, i.e. 1.2.3
     */
    public VersionNumber getVersion();
    
    /**
     * Every service needs a copyright, so that a traceable entity can be held 
     * accountable for it.
     * 
     * @return copyright of this service
     */
    public String getCopyright();

}
