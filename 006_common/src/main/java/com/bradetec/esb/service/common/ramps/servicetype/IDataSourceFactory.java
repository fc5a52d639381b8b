/*
 * Creates a fresh data source for each message the sync on-ramp serves.
 */
package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.ramps.IDataSource;

public interface IDataSourceFactory {

	public IDataSource createDataSource();
}
