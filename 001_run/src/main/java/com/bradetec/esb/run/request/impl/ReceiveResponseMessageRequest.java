/*
 * Marks the receive request whose events carry responses; the run processes these when the
 * engine's reply outcome is "exit".
 */
package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.impl.Run;

public class ReceiveResponseMessageRequest extends ReceiveMessageRequest implements com.bradetec.esb.run.request.ReceiveResponseMessageRequest
{
    private static final long serialVersionUID = 1L;

    public ReceiveResponseMessageRequest(Run.RunProxy runProxy, Location location)
    {
        super(runProxy, location);
    }
}
