/*
 * Marks the receive request whose events carry rejected replies; the run processes these for any
 * reply outcome other than "exit" or "fault".
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.Run;

public class ReceiveRMEMessageRequest extends ReceiveMessageRequest implements com.bradetec.esb.run.request.ReceiveRMEMessageRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveRMEMessageRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }
}
