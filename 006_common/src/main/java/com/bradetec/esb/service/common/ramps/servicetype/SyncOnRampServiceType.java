/*
 * Serves each message through a newly built synchronous on-ramp, fed by a fresh data source from
 * the injected factory. doInit keeps the init context and creates a restarter, which doStart
 * starts. doStop stops sync ramps registered under the stored service name, so it needs doInit to
 * have run first.
 */
package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCService;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.ramps.AbstractSyncRamp;
import com.bradetec.esb.service.common.ramps.IDataSource;
import com.bradetec.esb.service.common.ramps.ServiceRestarter;
import com.bradetec.esb.service.common.ramps.SyncOnRamp;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

public class SyncOnRampServiceType implements SFCService {

	private SFCInitializationContext initialContext_;

	private ServiceRestarter restarter_;

	private IDataSourceFactory dataSourceFactory_;

	/**
	 * Must be set before the first doService call, which uses the factory for every message.
	 */
	public final void setDataSourceFactory( IDataSourceFactory _dataSourceFactory ) {
		dataSourceFactory_ = _dataSourceFactory;
	}

	public void doInit( SFCInitializationContext _ctx ) throws XQServiceException {
		initialContext_ = _ctx;
		restarter_ = new ServiceRestarter( _ctx );
	}

	public void doDestroy() {
		initialContext_ = null;
		restarter_.destroy();
	}

	public void doService( SFCServiceContext _ctx, XQEnvelope _envelope ) throws XQServiceException {
		// A new ramp for each call means no ramp state is shared between messages.
		SyncOnRamp ramp = new SyncOnRamp( _ctx.getServiceName() );

		IDataSource dataSource = dataSourceFactory_.createDataSource();
		ramp.setDataSource( dataSource );
		ramp.init( _ctx );

		try {
			ramp.service( _ctx, _envelope );
		} catch ( XQMessageException x ) {
			throw new XQServiceException( x );
		}
	}

	public void doStart() {
		restarter_.start();
	}

	public void doStop() {
		AbstractSyncRamp.stop( initialContext_.getServiceName() );
	}

}
