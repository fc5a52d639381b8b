package com.bradetec.esb.service.common.impl;

import com.bradetec.esb.service.common.SFCDiagnosticContext;
import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.SFCRuntimeException;
import com.bradetec.esb.service.common.SFCService;
import com.bradetec.esb.service.common.SFCServiceContext;
import com.bradetec.esb.service.common.SFCServiceDescriptor;
import com.bradetec.esb.service.common.SFCServiceException;
import com.bradetec.esb.service.common.VersionNumber;
import com.bradetec.esb.service.common.impl.core.AbstractXQService;
import com.bradetec.esb.service.common.impl.events.SFCServiceLifecycleEvent;
import com.bradetec.esb.service.common.metrics.ContainerMetricsHandler;
import com.bradetec.esb.service.common.metrics.MetricsBuilder;
import com.bradetec.esb.service.common.metrics.MetricsCapable;
import com.bradetec.esb.service.common.metrics.NoOpMetricsHandler;
import com.bradetec.esb.service.common.metrics.NoOpNotificationsHandler;
import com.bradetec.esb.service.common.metrics.NotificationsCapable;
import com.bradetec.esb.service.common.metrics.NotificationsHandler;
import com.bradetec.esb.service.common.metrics.ServiceMetricsHandler;
import com.bradetec.esb.service.common.util.Check;
import com.bradetec.esb.service.common.util.CheckArg;
import com.bradetec.xq.XQEnvelope;
import com.bradetec.xq.XQInitContext;
import com.bradetec.xq.XQLog;
import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQService;
import com.bradetec.xq.XQServiceContext;
import com.bradetec.xq.XQServiceEx;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.config.XQConfigManager;
import com.bradetec.xqimpl.service.ESBSpringUtils;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.config.PropertyResourceConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Must be used by any SFC service and should normally not be overriden. This service utility
 * abstraction class manages both the {@link XQService} life cycle method calls and calls to the
 * service delegate ({@link SFCService}) implemented by users. It also offers both bean
 * lifecycle hooks and setter methods for user-provided service dependencies which can
 * be used to implement specific services in a more simplier manner.<P>
 * 
 * For each service, an application context is created that is the child of the 
 * static shared application context for the container. The children are available
 * as the application context exposed to all the SFC components or system handlers
 * within a service.
 */
public abstract class AbstractSFCServiceImpl extends AbstractXQService
        implements
            XQServiceEx,
            SFCServiceDescriptor,
            SFCService,
            ApplicationContextAware
{

    private final Logger logger = LogManager.getLogger(getClass());
    /**
     * Starts as a placeholder descriptor named "unspecified", so name, version and display lookups
     * work before setServiceDescriptor is called.
     */
    private SFCServiceDescriptor serviceDescriptor = new SimpleServiceDescriptor("unspecified");
    private SFCInitializationContext initContext;
    private SFCServiceContextFactory contextFactory;
    private MetricsBuilder metricsBuilder = new MetricsBuilder();
    /**
     * The handlers default to no-op implementations, so metric and notification registration in
     * init never receives a null handler when none is injected.
     */
    private ContainerMetricsHandler containerMetricsHandler = new NoOpMetricsHandler();
    private ServiceMetricsHandler serviceMetricsHandler = new NoOpMetricsHandler();
    private NotificationsHandler notificationsHandler = new NoOpNotificationsHandler();
    private MetricsCapable defaultMetricsProvider;
    private NotificationsCapable defaultNotificationsProvider;
    private SFCDiagnosticContextFactory diagnosticContextFactory = new SFCDiagnosticContextFactoryImpl();
    /**
     * Defaults to this instance; setServiceDelegate(null) restores this default, so the field is
     * never null.
     */
    private SFCService serviceDelegate = this;

    // Diagnostic context properties extracted once from the init context
    private Properties initContextProperties;

    // The shared parent application context
    private static ApplicationContext sharedApplicationContext;

    // The service-level Spring application context
    private ApplicationContext applicationContext;

    // A set of all the threads actively servicing requests.
    private final Set activeListeners = new HashSet();

    // When true, no application contexts are created. Only set from test cases
    private boolean disableApplicationContexts = false;

    ////////////////////////////////////////////////////////////////////////////
    // Service lifecycle implementation
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Init the service. Takes the init context parameters and
     * creates a service init context. Creates the shared container-wide application
     * context (the parent), then creates the service specific (child) application context.
     *  Then allows
     * for a single call to (optionally) override to type {@link #doInit(SFCInitializationContext)}.
     */
    public final void init(XQInitContext xqInitContext) throws XQServiceException
    {
        CheckArg.notNull(xqInitContext, "xqInitContext");
        try
        {
            // Builds the application context first so that the lifecycle events fired below have a
            // context to publish to. It is skipped when one was injected or contexts are disabled.
            initializeApplicationContext(xqInitContext);
            // Requires setInitializationContext to have been called already; otherwise Check.isSet
            // fails before anything is logged.
            updateInitContext(xqInitContext);
            // The diagnostic properties are extracted from initContext once and cached for every
            // later lifecycle call, so this must run after the XQ init context is attached.
            setThreadContext(); // always set thread context on entry/exit from SFC code
            writeStartupMessage();
            SFCDiagnosticContext.writeToLog();
            initContext.getParameters().writeToLog();
            // Metrics and notifications are registered only here, before the delegate's doInit;
            // providers set after init are never registered.
            initMetricsAndNotifications();
            Check.isSet(serviceDelegate, "serviceDelegate");
            
            fireLifecycleEvent(SFCServiceLifecycleEvent.BEFORE_DO_INIT);
            serviceDelegate.doInit(initContext);
            fireLifecycleEvent(SFCServiceLifecycleEvent.AFTER_DO_INIT);
        }
        // convert catchable runtime exceptions to checked exceptions
        catch(SFCRuntimeException excp)
        {
            // The cause must be an SFCServiceException; the cause is unwrapped so the container
            // sees the checked exception. Any other cause type fails this cast.
            throw (SFCServiceException)excp.getCause();
        }
        // pass checked exceptions through
        // there may be runtime exceptions - may not catch -- thus just finally to unset diagnostic context
        // from this thread
        catch(XQServiceException excp)
        {
            throw excp;
        }
        catch(RuntimeException excp)
        {
            throw excp;
        }
        finally
        {
            // Clears the diagnostic context whether init succeeds or fails, so it does not stay on
            // the container thread.
            unsetThreadContext();
        }
    }
    
    /** 
     * Override in subclass to perform init logic. This is called by the {@link #init(XQInitContext)} 
     * method. Specify checked exceptions
     * only when there are recoverable errors and the caller can do something useful with them.<P>
     * 
     * This method does nothing.
     * 
     * @param initContext service initialization context.
     * @throws XQServiceException if a recoverable exception occurs
     */
    public void doInit(SFCInitializationContext initContext) throws XQServiceException
    {
        // nothing
    }

    /**
     * Attaches the container's init context to the injected SFC init context.
     */
    private void updateInitContext(XQInitContext xqInitContext)
    {
        Check.isSet(this.initContext, "initContext");
        this.initContext.setXQInitContext(xqInitContext);
    }
    
    
    /**
     * Starts the service. Wraps the {@link #doStart()} call. Once this returns, the service
     * will begin handling requests. Specify checked exceptions only when there  errors from which
     * the service can recover.
     */
    public final void start()
    {
        try
        {
            setThreadContext(); // always set thread context on entry/exit from SFC code
            fireLifecycleEvent(SFCServiceLifecycleEvent.BEFORE_DO_START);
            serviceDelegate.doStart();
            fireLifecycleEvent(SFCServiceLifecycleEvent.AFTER_DO_START);
        }
        // convert any checked exceptions to runtime exceptions - we lose the ability to catch by
        // the container
        catch(XQServiceException excp)
        {
            // start() declares no checked exceptions, so the delegate's XQServiceException reaches
            // the container only as the cause of this RuntimeException.
            throw new RuntimeException(excp);
        }
        // there may be runtime exceptions - may not catch -- thus just finally to unset diagnostic context
        // from this thread
        catch(RuntimeException excp)
        {
            throw excp;
        }
        finally
        {
            unsetThreadContext();
        }

    }

    /** To be optionally overriden in subclass to perform start logic. The default is to do nothing. Once
     * this returns, the service receives calls to handle messages.
     *
     * @throws XQServiceException when a recoverable error occurs.
     */
    public void doStart() throws XQServiceException
    {
        // nothing
    }

    /**
     * Stops the service. Causes any further messages to not be processed - thus any threads still actively
     * servicing input messages will continue to let the service process their messages.
     *
     */
    public final void stop()
    {
        try
        {
            setThreadContext(); // always set thread context on entry/exit from SFC code
            fireLifecycleEvent(SFCServiceLifecycleEvent.BEFORE_DO_STOP);
            serviceDelegate.doStop();
            fireLifecycleEvent(SFCServiceLifecycleEvent.AFTER_DO_STOP);
        }
        // convert any checked exceptions to runtime exceptions - we lose the ability to catch by
        // the container
        catch(XQServiceException excp)
        {
            // Same wrapping as start(); callers must inspect the cause.
            throw new RuntimeException(excp);
        }
        // there may be runtime exceptions - would not catch -- thus just finally to unset diagnostic context
        // from this thread
        catch(RuntimeException excp)
        {
            throw excp;
        }
        finally
        {
            unsetThreadContext();
        }
    }

    /**
     * To be optionally overriden in subclass to perform stop logic. The default is to do nothing.
     *
     * @throws XQServiceException when an error occurs; it is rethrown wrapped in a runtime exception.
     */
    public void doStop() throws XQServiceException
    {
        // nothing
    }

    /**
     * Only checked exceptions are wrapped here; runtime exceptions from doDestroy pass through
     * unchanged after the finally block.
     */
    public final void destroy()
    {
        try
        {
            setThreadContext(); // always set thread context on entry/exit from SFC code
            fireLifecycleEvent(SFCServiceLifecycleEvent.BEFORE_DO_DESTORY);
            serviceDelegate.doDestroy();
            fireLifecycleEvent(SFCServiceLifecycleEvent.AFTER_DO_DESTORY);
        }
        // convert any checked exceptions to runtime exceptions - we lose the ability to catch by
        // the container
        catch(XQServiceException excp)
        {
            throw new RuntimeException(excp);
        }
        finally
        {
            unsetThreadContext();
        }
    }

    /**
     * Implemented in subclass to destroy the service. This is the point at which resources
     * can be release - however, a little care should be taken as this is not guaranteed to be called
     * at all. If the container crashes, destroy may never be called.
     * @throws XQServiceException a recoverable error occurs during destroy.
     */
    public void doDestroy() throws XQServiceException
    {
        // nothing
    }

    /**
     * Listener threads can call this concurrently. Each call records its thread, builds a
     * per-message context, and restores the thread's earlier diagnostic context afterwards instead
     * of clearing it.
     */
    public final void service(XQServiceContext xqContext) throws XQServiceException
    {
        CheckArg.notNull(xqContext, "xqContext");
        trackThread();
        // contextFactory has no default and must be injected through setServiceContextFactory.
        SFCServiceContext context = contextFactory.createServiceContext(xqContext);
        // Keeps the thread's previous diagnostic properties so that the finally block can put them
        // back.
        Properties previousContext = setThreadContext(context);
        try
        {
            SFCDiagnosticContext.writeToLog();
            context.getParameters().writeToLog();
            writeServiceMessage(context);
            ///////////////////
            // CALL DELEGATE
            ////////////////
            serviceDelegate.doService(context, context.getMessageEnvelope());
        }
        // convert catchable runtime exceptions to checked exceptions
        catch(SFCRuntimeException excp)
        {
            // As in init, the cause must be an SFCServiceException or this cast fails.
            throw (SFCServiceException)excp.getCause();
        }
        // pass checked exceptions through
        // there may be runtime exceptions - may not catch -- thus just finally to unset diagnostic context
        catch(XQServiceException excp)
        {
            throw excp;
        }
        catch(RuntimeException excp)
        {
            throw excp;
        }
        finally
        {
            setThreadContext(previousContext);
            // Runs even when the delegate throws, so the thread always leaves activeListeners once
            // the try block is entered.
            releaseThread();
        }

    }

    /**
     * Creates an application event and publishes it, if an application context is bound.
     */
    private void fireLifecycleEvent(int eventType) 
    {
        // Events are published only when a context is bound. After doNotCreateApplicationContexts
        // with no injected context, they are dropped.
        if(applicationContext != null)
        {
            applicationContext.publishEvent(new SFCServiceLifecycleEvent(this, eventType));
        }
    }

    /**
     * 
     * The counterpart to {@link #service(com.bradetec.xq.XQServiceContext)}.
     * @param context the service context for the current message
     * @param envelope the message envelope being handled
     */
    public abstract void doService(SFCServiceContext context, XQEnvelope envelope) throws XQServiceException;

    protected void writeStartupMessage()
    {
        VersionNumber version = getVersion();
        if(version == null)
        {
            version = VersionNumber.getDefault();
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n\t").append(getDisplayName());
        buffer.append("\n\t").append(version.getDisplayString());
        
        String copyright = getCopyright();
        if(copyright != null && copyright.length() > 0)
        {
            buffer.append("\n\t").append(copyright);
        }
        
        buffer.append("\n");

        logger.info(buffer);
    }
    
    /**
     * Builds the message only when debug is enabled, because this runs for every message. Example:
     * "Handling message as step 'S' of process 'P' on listener 2 of 4."
     */
    protected void writeServiceMessage(SFCServiceContext context)
    {
        if(!logger.isDebugEnabled())
        {
            return;
        }
        
        StringBuffer msg = new StringBuffer("Handling message");
        if(context.isInProcess())
        {
            msg.append(" as step '").append(context.getProcessStepName());
            msg.append("' of process '").append(context.getProcessName());
            msg.append("'");
        }
        msg.append(" on listener ").append(context.getCurrentListener());
        msg.append(" of ").append(initContext.getNumberOfListeners());
        msg.append(".");
        logger.debug(msg);
    }

    /**
     * The default providers register first, then the service itself if it implements
     * MetricsCapable or NotificationsCapable. Both use the same builder and handlers.
     */
    private void initMetricsAndNotifications()
    {
        if(defaultMetricsProvider != null)
        {
            logger.debug("Initializing default metrics.");
            defaultMetricsProvider.initializeContainerMetrics(metricsBuilder, containerMetricsHandler);
            defaultMetricsProvider.initializeServiceMetrics(metricsBuilder, serviceMetricsHandler);
        }
        if(defaultNotificationsProvider != null)
        {
            logger.debug("Initializing default notifications.");
            defaultNotificationsProvider.initializeNotifications(notificationsHandler);
        }
        if(this instanceof MetricsCapable)
        {
            logger.debug("Initializing custom metrics.");
            ((MetricsCapable)this).initializeContainerMetrics(metricsBuilder, containerMetricsHandler);
            ((MetricsCapable)this).initializeServiceMetrics(metricsBuilder, serviceMetricsHandler);
        }
        if(this instanceof NotificationsCapable)
        {
            logger.debug("Initializing custom notifications.");
            ((NotificationsCapable)this).initializeNotifications(notificationsHandler);
        }
        logger.debug("Metrics and notifications registration period has ended.");
    }

    
    ////////////////////////////////////////////////////////////////////////////
    // SFCService implementation
    ////////////////////////////////////////////////////////////////////////////

    public String getName()
    {
        Check.isSet(serviceDescriptor, "serviceDescriptor");
        return serviceDescriptor.getName();
    }
    
    public String getDisplayName()
    {
        Check.isSet(serviceDescriptor, "serviceDescriptor");
        return serviceDescriptor.getDisplayName();
    }

    public VersionNumber getVersion()
    {
        Check.isSet(serviceDescriptor, "serviceDescriptor");
        return serviceDescriptor.getVersion();
    }

    public String getCopyright()
    {
        Check.isSet(serviceDescriptor, "copyright");
        return serviceDescriptor.getCopyright();
    }

    ////////////////////////////////////////////////////////////////////////////
    // private implementation
    ////////////////////////////////////////////////////////////////////////////

    private void trackThread()
    {
        // activeListeners is a plain HashSet, so every access is synchronized on the set itself.
        synchronized(activeListeners)
        {
            activeListeners.add(Thread.currentThread());
        }
    }

    private void releaseThread()
    {
        synchronized(activeListeners)
        {
            activeListeners.remove(Thread.currentThread());
        }
    }

    private Properties setThreadContext(Properties props)
    {
        return SFCDiagnosticContext.set(props);
    }

    /**
     * Extracts the init-context properties on first use and reuses them afterwards. Later changes
     * to initContext are not reflected.
     */
    private Properties setThreadContext()
    {
        if(initContextProperties == null)
        {
            Check.isSet(initContext, "initContext");
            Check.isSet(diagnosticContextFactory, "diagnosticContextFactory");

            initContextProperties = diagnosticContextFactory.extractProperties(initContext);
        }
        return setThreadContext(initContextProperties);
    }

    /**
     * Unlike the init-context properties, these are extracted fresh for every message and never
     * cached.
     */
    private Properties setThreadContext(SFCServiceContext serviceContext)
    {
        return setThreadContext(diagnosticContextFactory.extractProperties(serviceContext));
    }

    /**
     * Removes the diagnostic context entirely. Lifecycle methods use this, while service()
     * restores the earlier context instead.
     */
    private void unsetThreadContext()
    {
        SFCDiagnosticContext.remove();
    }

    
    
    /**
     * Creates the per-service child of the shared container context. Does nothing when contexts
     * are disabled or one was injected through setApplicationContext, so an injected context is
     * never replaced.
     */
    private void initializeApplicationContext(XQInitContext xqInitContext)
    {
        // if we already have an application context set by setting it ourselves
        // to an override instance just do nothing
        // If we are testing and we know we never want to create an app context, ignore
        if(disableApplicationContexts || applicationContext != null)
        {
            return;
        }
        
        initializeSharedApplicationContext(xqInitContext.getLog());
        
        GenericApplicationContext ctx =
            ESBSpringUtils.createApplicationContext("ESBServiceApplicationContext_");

        // The parent link lets service-level beans resolve the container-level beans.
        ctx.setParent(sharedApplicationContext);
        ////////////////////////////
        // Create the property placeholder configurer
        ///////////////////////////
        PropertyResourceConfigurer propertyProcessor = new PropertyPlaceholderConfigurer();
        // Exposes SonicXQ.ServiceName and SonicXQ.ServiceType as placeholders for bean
        // definitions. Integer.MIN_VALUE is Spring's highest order priority, so this configurer
        // runs before other ordered post-processors.
        propertyProcessor.setProperties(getServiceProperties(xqInitContext.getParameters()));
        propertyProcessor.setOrder(Integer.MIN_VALUE); // should be high priority
        ctx.getBeanFactory().registerSingleton("servicePropertyConfigurer", propertyProcessor);


        /////////////////////////////
        // Create the XQService factory instance - a hack to allow deferred setting of the service
        /////////////////////////////
        ctx.getBeanFactory().registerSingleton("xqServiceFactory",
                new Object()
                {
                    // This instance is not registered as a bean itself; bean definitions obtain it
                    // through this factory method.
                    public XQService getService()
                    {
                        return AbstractSFCServiceImpl.this;
                    }
                }
            );

        ////////////////////////////
        // Create the XQParameters instance for the service
        /////////////////////////
        ctx.getBeanFactory().registerSingleton("initParameters", xqInitContext.getParameters());


        
        //////////////////////////////////////////////////////////////
        // Configure the application context with beans from classpath - any mixins
        //////////////////////////////////////////////////////////////
        ESBSpringUtils.readBeanConfigurationsFromClassPath("classpath*:config/esb/serviceAppContext.xml", ctx);
        
        //////////////////////
        // Refresh context - ready to use
        /////////////////////
        ctx.refresh();

        // Assigned only after refresh succeeds, so a failed refresh leaves applicationContext null
        // and a later init tries to create it again.
        applicationContext = ctx;
    }

    private Properties getServiceProperties(XQParameters params)
    {
        Properties props = new Properties();
        // If getParameter returns null, Properties.put throws NullPointerException and init fails.
        props.put("SonicXQ.ServiceName", params.getParameter("SonicXQ.ServiceName",
                1));
        props.put("SonicXQ.ServiceType", params.getParameter("SonicXQ.ServiceType", 1));
        return props;
    }


    /**
     * Built once and shared by every service instance; later calls return at once. The XQLog
     * registered is therefore the one from the first service to initialize.
     */
    private static synchronized void initializeSharedApplicationContext(XQLog xqLog)
    {
        /////////////////////////////////////////////////
        // If we've already created the parent context, exit
        /////////////////////////////////////////////////
        if(sharedApplicationContext != null)
        {
            return;
        }

        //////////////////////
        // Create the generic context
        /////////////////////
        GenericApplicationContext ctx =
            ESBSpringUtils.createApplicationContext("ESBSharedApplicationContext");

        ////////////////////////////////////////////////
        // Register the XQLog and XQConfigManager instances
        ///////////////////////////////////////////////
        ctx.getBeanFactory().registerSingleton("xqLog", xqLog);
        ctx.getBeanFactory().registerSingleton("xqConfigManager", XQConfigManager.getInstance(null));
        ctx.getBeanFactory().registerSingleton("containerComponentContext",
                XQConfigManager.getInstance(null).getComponentContext());


        ////////////////////////////////////////////////////////
        // Configure the application context with beans from classpath - used for container level code
        ///////////////////////////////////////////////////////
        ESBSpringUtils.readBeanConfigurationsFromClassPath("classpath*:config/esb/containerAppContext.xml", ctx);
        ctx.refresh();

        synchronized(AbstractSFCServiceImpl.class)
        {
            sharedApplicationContext = ctx;
        }
    }

    
    ////////////////////////////////////////////////////////////////////
    // Injected instance methods
    ///////////////////////////////////////////////////////////////////
    public void setInitializationContext(SFCInitializationContext initContext)
    {
        CheckArg.notNull(initContext, "initContext");
        this.initContext = initContext;
    }

    public void setServiceContextFactory(SFCServiceContextFactory contextFactory)
    {
        CheckArg.notNull(contextFactory, "contextFactory");
        this.contextFactory = contextFactory;
    }

    public void setContainerMetricsHandler(ContainerMetricsHandler metricsHandler)
    {
        CheckArg.notNull(metricsHandler, "metricsHandler");
        this.containerMetricsHandler = metricsHandler;
    }

    public void setServiceMetricsHandler(ServiceMetricsHandler metricsHandler)
    {
        CheckArg.notNull(metricsHandler, "metricsHandler");
        this.serviceMetricsHandler = metricsHandler;
    }

    public void setNotificationsHandler(NotificationsHandler notificationsHandler)
    {
        CheckArg.notNull(notificationsHandler, "notificationsHandler");
        this.notificationsHandler = notificationsHandler;
    }

    public void setServiceDescriptor(SFCServiceDescriptor serviceDescriptor)
    {
        CheckArg.notNull(serviceDescriptor, "serviceDescriptor");
        this.serviceDescriptor = serviceDescriptor;
    }

    public void setDiagnosticContextFactory(SFCDiagnosticContextFactory diagnosticContextFactory)
    {
        CheckArg.notNull(diagnosticContextFactory, "diagnosticContextFactory");
        this.diagnosticContextFactory = diagnosticContextFactory;
    }

    /**
     * Null is accepted and means no default metrics are registered.
     */
    public void setDefaultMetricsProvider(MetricsCapable defaultMetricsProvider)
    {
        this.defaultMetricsProvider = defaultMetricsProvider;
    }

    public void setDefaultNotificationsProvider(NotificationsCapable defaultNotificationsProvider)
    {
        this.defaultNotificationsProvider = defaultNotificationsProvider;
    }

    public void setMetricsBuilder(MetricsBuilder metricsBuilder)
    {
        this.metricsBuilder = metricsBuilder;
    }

    ////////////////////////////////////////////////
    // Injected Spring interfaces
    ////////////////////////////////////////////////
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        // A context set here must arrive before init; initializeApplicationContext then skips its
        // own creation.
        this.applicationContext = applicationContext;
    }

    public void setServiceDelegate(SFCService delegate)
    {
        this.serviceDelegate = delegate != null ? delegate : this;
    }



    ////////////////////////////////////////////////////////////////////
    // Special methods for unit test code
    /////////////////////////////////////////////////////////////////////

    
    /**
     * For the test case to call.
     * Must be called before init is called.
     */
    public final void doNotCreateApplicationContexts()
    {
        // Must be called before init. Afterwards, no contexts are created and lifecycle events are
        // not published unless a context is injected.
        this.disableApplicationContexts = true;
    }

    
}
