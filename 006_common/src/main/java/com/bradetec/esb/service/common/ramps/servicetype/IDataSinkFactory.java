/*
 * Creates a fresh data sink for each message the sync off-ramp serves.
 */
package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.ramps.IDataSink;

public interface IDataSinkFactory {

	public IDataSink createDataSink();
}
