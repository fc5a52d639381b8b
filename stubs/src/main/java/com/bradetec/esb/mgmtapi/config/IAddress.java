/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi.config;

public interface IAddress
{
    AddressType getAddressType();

    /** The name of the endpoint, service or process addressed. */
    String getDestinationName();

    /** The kinds of address, with their numeric codes. */
    final class AddressType
    {
        public static final AddressType ENDPOINT = new AddressType(0, "ENDPOINT");
        public static final AddressType SERVICE = new AddressType(1, "SERVICE");
        public static final AddressType PROCESS = new AddressType(2, "PROCESS");
        public static final AddressType REPLY_TO = new AddressType(3, "REPLY_TO");

        private final int m_numericType;
        private final String m_typeName;

        private AddressType(int numericType, String typeName)
        {
            m_numericType = numericType;
            m_typeName = typeName;
        }

        /** The type of that name, or null. */
        public static AddressType valueOf(String typeName)
        {
            AddressType[] all = { ENDPOINT, SERVICE, PROCESS, REPLY_TO };
            for (int i = 0; i < all.length; i++)
            {
                if (all[i].m_typeName.equals(typeName))
                {
                    return all[i];
                }
            }
            return null;
        }

        public int getNumericType()
        {
            return m_numericType;
        }

        public String getTypeName()
        {
            return m_typeName;
        }

        public String toString()
        {
            return m_typeName;
        }
    }
}
