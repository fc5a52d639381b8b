package com.bradetec.esb.service.common.util.esbclient;

import com.bradetec.esb.service.common.util.esbclient.impl.ESBClientMsgUtilImpl;
import com.bradetec.esb.service.common.util.esbclient.impl.ReceiveRegistrationImpl;

public class ESBClientUtilFactory
{

    /**
     * Create an instance of ESBClientMsgUtil class
     * 
     * @param domainName
     *            - Name of the ESB domain being targeted.
     * @param brokerUrl
     *            - brokerUrl for your message bus.
     * @param connectionId
     *            - Connection Id of your service.
     * @param connectionPassword
     *            - Password of your Connection.
     * @param cacheSize
     *            - Cache size
     *            
     * @return - ESBClientMsgUtil.
     */
    public ESBClientMsgUtil createClientAPI(String domainName,
                                            String brokerUrl,
                                            String connectionId,
                                            String connectionPassword,
                                            int cacheSize)
    {
        // Each call builds a new client; nothing is cached or shared between calls. cacheSize is
        // passed through unchanged.
        return new ESBClientMsgUtilImpl(domainName, brokerUrl, connectionId, connectionPassword, cacheSize);
    }

    /**
     * Create an instance of IReceiveRegistration class
     *            
     * @return - IReceiveRegistration.
     */
    public IReceiveRegistration getIReceiveRegistration ()
    {
        // Returns a fresh registration, which is given no client or listener here.
        return new ReceiveRegistrationImpl();
    }

}
