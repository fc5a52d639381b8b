/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi;

import com.bradetec.esb.mgmtapi.config.IAddress;
import com.bradetec.esb.mgmtapi.config.IConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;
import com.bradetec.esb.mgmtapi.config.IEndpointConfigAPI;
import com.bradetec.esb.mgmtapi.config.IJMSConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IJMSEndpointConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfig;
import com.bradetec.esb.mgmtapi.config.IProcessConfigAPI;
import com.bradetec.esb.mgmtapi.config.IServiceConfig;
import com.bradetec.esb.mgmtapi.config.IServiceConfigAPI;
import com.bradetec.xq.XQQualityofService;

import java.util.Properties;

/**
 * The configuration of one domain, from definitions such as:
 * <pre>
 * service.S.entry=S.Entry                      (and process.P.entry, .exit, .fault, .rme)
 * service.S.exit=ENDPOINT:S.Exit,REPLY_TO:     (addresses TYPE:name, comma separated)
 * service.S.fault=ENDPOINT:S.Fault
 * service.S.rme=ENDPOINT:S.RME
 * endpoint.S.Entry.destination=q.S.Entry
 * endpoint.S.Entry.type=queue                  (queue or topic)
 * endpoint.S.Entry.connection=local
 * endpoint.S.Entry.qos=AT_LEAST_ONCE           (priority and ttl too; defaults AT_LEAST_ONCE, 4, 0)
 * connection.local.brokerURLs=vm://esb?broker.persistent=false
 * connection.local.user=                       (and password)
 * </pre>
 */
public class ESBAPI implements IServiceConfigAPI, IProcessConfigAPI, IEndpointConfigAPI
{
    private final String m_domain;
    private Properties m_definitions;

    ESBAPI(String domain, Properties definitions)
    {
        m_domain = domain;
        m_definitions = definitions;
    }

    public IServiceConfigAPI getServiceConfigAPI()
    {
        return this;
    }

    public IProcessConfigAPI getProcessConfigAPI()
    {
        return this;
    }

    public IEndpointConfigAPI getEndpointConfigAPI()
    {
        return this;
    }

    /** Ends the API; its configuration can no longer be read. */
    public void dispose()
    {
        m_definitions = null;
    }

    private String get(String key)
    {
        if (m_definitions == null)
        {
            throw new IllegalStateException("The management API of domain " + m_domain + " has been disposed");
        }
        return m_definitions.getProperty(key);
    }

    public IServiceConfig getServiceConfig(String name)
    {
        return get("service." + name + ".entry") == null ? null : new Flow("service." + name);
    }

    public IProcessConfig getProcess(String name)
    {
        return get("process." + name + ".entry") == null ? null : new Flow("process." + name);
    }

    public IEndpointConfig getEndpoint(String name)
    {
        return get("endpoint." + name + ".destination") == null ? null : new Endpoint(name);
    }

    public IConnectionConfig getConnectionConfig(String name)
    {
        return get("connection." + name + ".brokerURLs") == null ? null : new Connection(name);
    }

    private IAddress address(String spec)
    {
        int colon = spec.indexOf(':');
        final IAddress.AddressType type = IAddress.AddressType.valueOf(spec.substring(0, colon).trim());
        final String name = spec.substring(colon + 1).trim();
        return new IAddress()
        {
            public AddressType getAddressType()
            {
                return type;
            }

            public String getDestinationName()
            {
                return name;
            }

            public String toString()
            {
                return type + ":" + name;
            }
        };
    }

    private IAddress[] addresses(String key)
    {
        String list = get(key);
        if (list == null || list.trim().length() == 0)
        {
            return new IAddress[0];
        }
        String[] specs = list.split(",");
        IAddress[] result = new IAddress[specs.length];
        for (int i = 0; i < specs.length; i++)
        {
            result[i] = address(specs[i]);
        }
        return result;
    }

    /** A service or a process: its entry endpoint and the addresses it sends to. */
    private final class Flow implements IServiceConfig, IProcessConfig
    {
        private final String m_prefix;

        Flow(String prefix)
        {
            m_prefix = prefix;
        }

        public IEndpointConfig getEntryEndpointConfig()
        {
            return getEndpoint(get(m_prefix + ".entry"));
        }

        public IAddress getFaultAddress()
        {
            IAddress[] fault = addresses(m_prefix + ".fault");
            return fault.length == 0 ? null : fault[0];
        }

        public IAddress getRejectedMessageAddress()
        {
            IAddress[] rme = addresses(m_prefix + ".rme");
            return rme.length == 0 ? null : rme[0];
        }

        public IAddress[] getExitAddresses()
        {
            return addresses(m_prefix + ".exit");
        }
    }

    private final class Endpoint implements IEndpointConfig, IJMSEndpointConfig
    {
        private final String m_name;

        Endpoint(String name)
        {
            m_name = name;
        }

        private String setting(String key, String defaultValue)
        {
            String value = get("endpoint." + m_name + "." + key);
            return value == null ? defaultValue : value.trim();
        }

        public String getName()
        {
            return m_name;
        }

        public EndpointDestinationType getDestinationType()
        {
            return "topic".equalsIgnoreCase(setting("type", "queue")) ? JMS_TOPIC : JMS_QUEUE;
        }

        public String getConnection()
        {
            return setting("connection", null);
        }

        public Object getAdapter()
        {
            return this;
        }

        public IAddress getAsAddress()
        {
            return address("ENDPOINT:" + m_name);
        }

        public String getDestinationName()
        {
            return setting("destination", null);
        }

        public XQQualityofService getQOSLevel()
        {
            return XQQualityofService.valueOf(setting("qos", "AT_LEAST_ONCE"));
        }

        public int getPriority()
        {
            return Integer.parseInt(setting("priority", "4"));
        }

        public long getTimeToLive()
        {
            return Long.parseLong(setting("ttl", "0"));
        }
    }

    private final class Connection implements IConnectionConfig, IJMSConnectionConfig
    {
        private final String m_prefix;

        Connection(String name)
        {
            m_prefix = "connection." + name + ".";
        }

        public ConnectionType getConnectionType()
        {
            return JMS;
        }

        public Object getAdapter(ConnectionType type)
        {
            return type == JMS ? this : null;
        }

        public String getBrokerURLs()
        {
            return get(m_prefix + "brokerURLs");
        }

        public String getUserName()
        {
            return get(m_prefix + "user");
        }

        public String getPassword()
        {
            return get(m_prefix + "password");
        }
    }
}
