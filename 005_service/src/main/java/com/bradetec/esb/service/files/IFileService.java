package com.bradetec.esb.service.files;

import com.bradetec.xq.XQServiceEx;

/*
 Common parent of the file services interfaces.

 Defines the names of the configuration properties a file service
 may operate with.
 */
public interface IFileService extends XQServiceEx {
    /**
     * Names of configuration properties. Configurations refer to them by these strings, so
     * changing a value breaks existing configurations.
     */
    public static final String CONFIGURATION_REQUEST_DOCUMENT = "ConfigurationRequestDocument";
    public static final String CONFIGURATION_REQUEST_DOCUMENT_RUNTIME = "ConfigurationRequestDocumentRuntime";
    public static final String CONFIGURATION_REQUEST_DOCUMENT_CONTENT_ID = "CRDContentId";
    public static final String RETAIN_MESSAGE = "RetainMessage";
    public static final String MSG_PART_INDEX = "MsgPartIndex";
    public static final String CRD_VALIDATION = "CRDValidation";
    public static final String POLLING_INTERVAL = "PollingInterval";
    public static final String LOCATION_OVERRIDE = "LocationOverride";
    public static final String BLANK_STRING = "";
    /**
     * Error text used when waiting for files to pick up times out.
     */
    public static final String ERR_PICKUP_TIMEOUT = "Timed out waiting for files to pickup";
}
