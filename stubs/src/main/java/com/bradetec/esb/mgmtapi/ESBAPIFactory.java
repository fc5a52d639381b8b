/* Stand-in for the bus host: part of the bus management API (configuration of services, processes and endpoints). */
package com.bradetec.esb.mgmtapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ESBAPIFactory
{
    public static ESBAPIFactory createESBAPIFactory()
    {
        return new ESBAPIFactory();
    }

    /**
     * The management API of the domain, read from the definitions file at the URL given; the
     * user and password are not checked. See ESBAPI for the keys the file holds.
     */
    public ESBAPI createAPI(String domain, String url, String user, String password) throws IOException
    {
        Properties definitions = new Properties();
        InputStream in = new URL(url).openStream();
        try
        {
            definitions.load(in);
        }
        finally
        {
            in.close();
        }
        return new ESBAPI(domain, definitions);
    }
}
