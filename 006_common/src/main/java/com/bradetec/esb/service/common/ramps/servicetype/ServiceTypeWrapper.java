/*
 * Builds a per-service Spring application context at init and takes the real service from it.
 * doInit loads bean definitions, registers this wrapper as the xqServiceFactory bean and
 * refreshes. A bean wired during refresh must call setServiceDelegate, or init fails. The delegate
 * is then initialised, and destroy closes the local context.
 */
package com.bradetec.esb.service.common.ramps.servicetype;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCService;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.impl.AbstractSFCServiceImpl;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQParameterInfo;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.service.ESBSpringUtils;
import com.bradetec.xqimpl.util.spring.SonicResourceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ServiceTypeWrapper extends AbstractSFCServiceImpl {

	private static final Logger LOGGER = LogManager.getLogger( ServiceTypeWrapper.class );

	public static final String SPRING_BEAN_SERVICE_FACTORY_NAME = "xqServiceFactory";

	public static final String PARAM_SPRING_CONFIG = "springConfig";

	private ApplicationContext parentContext_;
	private AbstractApplicationContext localContext_;

	private SFCService serviceDelegate_;

	public void doInit( SFCInitializationContext _ctx ) throws XQServiceException {
		LOGGER.debug( "doInit..." );

		// The context is named after the service; a service named Orders gets Ramps_Orders.
		GenericApplicationContext ctx = ESBSpringUtils.createApplicationContext( "Ramps_" + _ctx.getServiceName(),
				new SonicResourceLoader() );

		// A parent set through setApplicationContext before init lets local beans refer to beans
		// of that outer context.
		if ( null != parentContext_ ) {
			ctx.setParent( parentContext_ );
		}

		// The classpath fallback is used when the parameter is absent, when it loads no
		// definitions, or when loading it throws. For example, service type X reads
		// classpath*:config/esb/X-applicationContext.xml.
		if ( !readBeanConfigFromParam( _ctx, ctx ) ) {
			ESBSpringUtils.readBeanConfigurationsFromClassPath( "classpath*:config/esb/" + _ctx.getServiceTypeName() + "-applicationContext.xml", ctx );
		}

		// Registered before refresh so that bean definitions can refer to this wrapper by name
		// while being wired.
		registerSelfAsBeanFactory( ctx );

		ctx.refresh();
		localContext_ = ctx;

		dumpSingletons( ctx );

		// Calls the base version directly, because this class overrides writeStartupMessage with
		// an empty body.
		super.writeStartupMessage();

		// Only a bean calling setServiceDelegate during refresh can have set this.
		if ( null == serviceDelegate_ ) {
			throw new IllegalStateException( "Configuring from spring did not succeed in setting the service delegate." );
		}

		serviceDelegate_.doInit( _ctx );

		LOGGER.debug( "doInit done." );
	}

	protected void writeStartupMessage() {
	}

	/**
	 * Returns true only when the springConfig parameter exists and loading from its ref yields at
	 * least one bean definition. The value is used instead when the ref is null. A store exception
	 * counts as failure.
	 */
	private boolean readBeanConfigFromParam( SFCInitializationContext _ctx, GenericApplicationContext _context ) {
		boolean success = false;

		XQParameterInfo param = _ctx.getParameters().getInfo( PARAM_SPRING_CONFIG );
		if ( null != param ) {
			// try to obtain the resource by the ref
			// if not successful, try by the value
			String configLocation = param.getRef();
			if ( configLocation == null ) {
				configLocation = param.getValue();
			}
			XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader( _context );
			try {
				success = reader.loadBeanDefinitions( configLocation ) > 0;
			} catch ( BeanDefinitionStoreException bdsx ) {
				success = false;
			}
		}

		return success;
	}

	/**
	 * Logs the singleton names of this context, then recurses through each parent that is an
	 * AbstractApplicationContext.
	 */
	private void dumpSingletons( AbstractApplicationContext _ctx ) {
		StringBuffer stringBuffer = new StringBuffer( "Listing singletons for Spring application context" );
		stringBuffer.append( _ctx.getDisplayName() );
		stringBuffer.append( '\n' );
		String[] singletonNames = _ctx.getBeanFactory().getSingletonNames();
		for ( int i = 0; i < singletonNames.length; ++i ) {
			stringBuffer.append( "\tFound singleton with name " ).append( singletonNames[i] ).append( '\n' );
		}
		LOGGER.debug( stringBuffer.toString() );

		ApplicationContext parent = _ctx.getParent();
		if ( parent instanceof AbstractApplicationContext ) {
			dumpSingletons( (AbstractApplicationContext)parent );
		}
	}

	private void registerSelfAsBeanFactory( GenericApplicationContext _ctx ) {
		_ctx.getBeanFactory().registerSingleton( SPRING_BEAN_SERVICE_FACTORY_NAME, this );
	}

	/**
	 * Closing the local context destroys its singletons; the parent context is left open.
	 */
	public void doDestroy() throws XQServiceException {
		if ( null != localContext_ ) {
			localContext_.close();
		}

		LOGGER.debug( "doDestroy" );
	}

	protected void finalize() throws Throwable {
		doDestroy();
		super.finalize();
	}

	public void doService( SFCServiceContext _context, XQEnvelope _envelope ) throws XQServiceException {
		// Note that the serviceDelegate is called instead of this.
		// This method is just here to allow us to extend AbstractSFCServiceImpl.
		throw new IllegalStateException( "This should never be called. Rather the " +
				"serviceDelegate will handle it. This method is just here to satisfy " +
				"the abstract class requirements." );
	}

	/**
	 * Keeps its own copy of the delegate so doInit can check it and forward initialisation.
	 */
	public void setServiceDelegate( SFCService _serviceDelegate ) {
		super.setServiceDelegate( _serviceDelegate );
		serviceDelegate_ = _serviceDelegate;
	}

	/**
	 * The context is remembered as the parent of the per-service context that doInit builds.
	 */
	public void setApplicationContext( ApplicationContext _applicationContext ) {
		super.setApplicationContext( _applicationContext );
		parentContext_ = _applicationContext;
	}

	public final Object getInstance() {
		return this;
	}

}
