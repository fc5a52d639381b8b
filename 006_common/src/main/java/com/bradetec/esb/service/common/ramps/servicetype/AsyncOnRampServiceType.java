/*
 * Runs an asynchronous on-ramp as a service. At init, the injected data source is handed to a new
 * ramp, and a restarter is built from the same init context. Both are started together by doStart.
 * setDataSource must be called before doInit, and doInit before doStart. Synchronous calls are
 * refused.
 */
package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCService;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.ramps.AsyncOnRamp;
import com.bradetec.esb.service.common.ramps.IDataSource;
import com.bradetec.esb.service.common.ramps.ServiceRestarter;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQServiceException;

public class AsyncOnRampServiceType implements SFCService {

	private AsyncOnRamp				asyncOnRamp_;


	private ServiceRestarter		restarter_;

	private IDataSource				dataSource_;

	public final void setDataSource( IDataSource _dataSource ) {
		dataSource_ = _dataSource;
	}

	public void doInit( SFCInitializationContext _ctx ) throws XQServiceException {
		restarter_ = new ServiceRestarter( _ctx );

		asyncOnRamp_ = new AsyncOnRamp( dataSource_ );
		asyncOnRamp_.init( _ctx );
	}

	/**
	 * The null checks let destroy run even if doInit never ran or failed partway, for example when
	 * the ramp's init threw.
	 */
	public void doDestroy() {
		if ( restarter_ != null ) {
			restarter_.destroy();
		}
		if ( asyncOnRamp_ != null ) {
			asyncOnRamp_.destroy();
		}
	}

	public void doService( SFCServiceContext _ctx, XQEnvelope _envelope ) {
	    throw new UnsupportedOperationException( "the async on ramp cannot be used in a synchronous fashion." );
	}

	public void doStart() {
		restarter_.start();

		asyncOnRamp_.start();
	}

	public void doStop() {
		asyncOnRamp_.stop();
	}
}
