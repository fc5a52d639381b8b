/*
 * Request that, when processed, has the run send its test message, then raises a
 * SendRunMessageEvent and lets checkSuspend decide whether to pause. The message is handed to the
 * run as its test message as soon as the request is built.
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.LocationContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.event.impl.SendRunMessageEvent;
import com.bradetec.esb.run.impl.Run;
import com.bradetec.xq.XQMessage;

public class SendRunMessageRequest extends EventRequest implements com.bradetec.esb.run.request.SendRunMessageRequest
{
    private static final long serialVersionUID = 3544673966741336887L;

    /**
     * Transient, so it is not written out when the request is serialized.
     */
    protected transient XQMessage m_message;
    
    public SendRunMessageRequest(Run.RunProxy runProxy, Location location, XQMessage msg, Run run)
    {
        super(runProxy, location);
        run.setTestMessage(msg);
        m_message = msg;      
    }

    public XQMessage getMessage()
    {
        return m_message;
    }

    public void process(LocationContext context) throws RunException
    {
        try
        {
            Run run = (Run)context.getLocationData();
            run.sendMsg(this);

            SendRunMessageEvent event = new SendRunMessageEvent( context, this );
            run.sendEvent( event );
            checkSuspend( event );
        }
        catch (RunException e)
        {
            // Rethrown as is so a RunException is not wrapped a second time by the catch below.
            throw e;
        }
        catch (Exception e)
        {
            throw new RunException("Failed to process Request", e);
        }
    }
}
