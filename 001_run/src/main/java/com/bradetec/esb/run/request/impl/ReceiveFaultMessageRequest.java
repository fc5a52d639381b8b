/*
 * Marks the receive request whose events carry fault replies; the run processes these when the
 * engine's reply outcome is "fault".
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.Run;

public class ReceiveFaultMessageRequest extends ReceiveMessageRequest implements com.bradetec.esb.run.request.ReceiveFaultMessageRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveFaultMessageRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }
}
