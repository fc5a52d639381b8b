package com.bradetec.esb.service.files;

import java.util.Comparator;

/*
 This interface defines the basic set of methods and attributes
 of every destination address entity

 VALID_ADDRESS_TYPES could be one of the following :
         TYPE_SERVICE:  "service" - message must be sent to a service
         TYPE_PROCESS:  "process" - message must be sent to a process
         TYPE_ENDPOINT: "endpoint" - message must be sent to an endpoint
         TYPE_REPLY_TO: "reply_to" - message must be sent to the reply-to address of the message
         TYPE_OUTBOX:   "exit" - message must be sent to the exit endpoint
 */
public interface IDestinationAddress {
    // Orders addresses by trimmed name and then by lower-cased type
    public static final Comparator<IDestinationAddress> ADDRESS_COMPARATOR = new Comparator<IDestinationAddress>() {
        @Override
        public int compare(IDestinationAddress o1, IDestinationAddress o2) {
            // Both names and types must be non-null, or this throws NullPointerException.
            IDestinationAddress a1 = o1;
            IDestinationAddress a2 = o2;

            // The name is trimmed but keeps its case; the type is trimmed and lower-cased.
            // Example: name "A", type " Endpoint " gives "A:endpoint".
            String s1 = a1.getName().trim() + ":" + a1.getType().trim().toLowerCase();
            String s2 = a2.getName().trim() + ":" + a2.getType().trim().toLowerCase();

            // Returns 0 for addresses whose types differ only in case or surrounding spaces, so
            // sorted sets keep only one of them.
            return (s1.compareTo(s2));
        }
    };

    public static final String TYPE_PROCESS = "process";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_ENDPOINT = "endpoint";
    public static final String TYPE_REPLY_TO = "reply_to";
    /**
     * The outbox type's value is "exit", not "outbox".
     */
    public static final String TYPE_OUTBOX = "exit";
    /**
     * The undefined type and name are empty strings and are not in VALID_ADDRESS_TYPES.
     */
    public static final String TYPE_UNDEFINED = "";

    public static final String TYPE_DEFAULT_EXIT_ENDPOINT = "TYPE_DEFAULT_EXIT_ENDPOINT";
    public static final String TYPE_DEFAULT_FAULT_ENDPOINT = "TYPE_DEFAULT_FAULT_ENDPOINT";
    public static final String NAME_UNDEFINED = "";
    /**
     * Lists the five routable types. The undefined value and the two default-endpoint markers
     * above are excluded.
     */
    public static final String[] VALID_ADDRESS_TYPES = new String[]{
        TYPE_SERVICE,
        TYPE_PROCESS,
        TYPE_ENDPOINT,
        TYPE_REPLY_TO,
        TYPE_OUTBOX
    };

    /*
     * Name of the destination.
     */
    public String getName();


    /*
     * Type of the destination, in order to choose the proper resolver.
     * It could be one of the IDestinationAddress.VALID_ADDRESS_TYPES:
     * "service", "process", "endpoint", "reply_to", "exit"
     */
    public String getType();


    /*
     * Returns true if a given address is related to
     * the exit endpoint
     */
    public boolean isExit();

    /*
     * Returns the copy of current IDestinationAddress object
     */
    public IDestinationAddress getCopy();
}
