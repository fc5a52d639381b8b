package com.bradetec.esb.service.common;

/**
 * <p>The class defines the data constants such as, timer names, container property names, etc.</p>
 * 
 */

public final class SFCServiceConstants  {

    // no instances
    private SFCServiceConstants() {
    }

    /**
     * ${major.version}.${minor.version} of the ESB
     */
    public static final String ESB_MAJOR_MINOR =  com.bradetec.xqimpl.Version.getMajorMinorVersion();

   
    /**
     * Default locations for the beans configuration files, these files
     * defines the ESB container core instantiation/initialization process,
     * as well as the common service beans.
     */
    public static final String[] BEAN_CONFIG_LOCATIONS = {
        "classpath:com/bradetec/esb/service/common/impl/core/esbContainerConfig.xml",
        "classpath:com/bradetec/esb/service/common/impl/sfcServiceConfig.xml"
    };
    
    /**
     * Extension for configuration properties files, these files
     * are based on the service type name.
     */
    public static final String PROPERTIES_SUFFIX = ".properties";
    
    /**
     * Used for locating URLs based on properties file
     * The trailing slash must be here
     */
    public static final String PROPERTIES_ROOT_PATH = "/System/SonicESB/properties/servicetypes/";
    
    // metrics
    public static final String METRIC_ENVELOPES_RECEIVED = "esb.service.common.envelopesReceived";
    /**
     * These strings are the external identifiers of the metrics. Renaming one breaks anything that
     * looks it up by name, and the names must stay unique.
     */
    public static final String METRIC_ENVELOPES_RECEIVED_PER_SEC= "esb.service.common.envelopesReceivedPerSecond";
    public static final String METRIC_SERVICE_FAULTED_COUNT = "esb.service.common.serviceFaultedCount";
    public static final String METRIC_SERVICE_FAILED_COUNT = "esb.service.common.serviceFailedCount";
    public static final String METRIC_AVERAGE_EXECUTION_TIME = "esb.service.common.averageExecutionTime";  
    public static final String METRIC_AVERAGE_THREAD_USAGE = "esb.service.common.averageThreadUtilization";
    
	//notifications
    public static final String NOTIF_STARTED = "service.Started";
    /**
     * Each operation has a success and an error notification name, and both share the "service."
     * prefix.
     */
    public static final String NOTIF_START_ERR = "service.StartError";
    
    public static final String NOTIF_STOPPED = "service.Stopped";
    public static final String NOTIF_STOP_ERR = "service.StopError";

}
