package com.bradetec.esb.run.request.impl;

import com.bradetec.esb.run.Location;
import com.bradetec.esb.run.RemoteRunContext;
import com.bradetec.esb.run.RunException;
import com.bradetec.esb.run.impl.Run;

/**
 * A step into request. The engine's steps do not nest, so it stops at the next step
 * reached, as the other step requests do.
 */
public class StepIntoRequest extends StepRequest
{
    private static final long serialVersionUID = 1L;

    public StepIntoRequest(Run.RunProxy runProxy, RemoteRunContext remoteRunContext, Location location) throws RunException
    {
        super(runProxy, remoteRunContext, location);
    }
}
