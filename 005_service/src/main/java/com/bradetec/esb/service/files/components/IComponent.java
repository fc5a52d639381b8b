package com.bradetec.esb.service.files.components;

import com.bradetec.esb.service.extensions.IServiceExtension;

/**
 * Provides the interface for the abstraction of a file processing component
 *  and the lifecycle notification framework for the components. It abstracts three fundamental
 *  steps in the lifecycle of a component: initialization, execution and cleanup.
 * <p>
 * The standard is that any matter pertaining to a configuration be passed to this interface's
 *  implementations by parameters (passed to the methods in this interface).
 * <p>
 * Another important concept, when a component is initialized a parameterized callback object
 *  must be passed, through which on work needed during the {@link #runComponent(IComponentToken)} 
 * operation, may be delivered.
 * <p>
 * During the execution of each one of the lifecycle steps, there are several notifications
 *  sent via the standard Java events mechanism. When a listener has been added via the
 *  {@code addComponentListener()} method, for each life cycle step there will be at least two notifications:
 * The "xxx started" notification on the start of the step.
 * The "yyy completed" notification on the end of the step.
 * If an error occurs, the behaviour of the subsystem will depend on the mode the subsystem is running:
 * &nbsp;&nbsp;&nbsp; run-to-completion: the action will not complete and an error will be notified
 * &nbsp;&nbsp;&nbsp; run-to-exception: the action will not complete and an exception will be thrown by the subsystem
 * Notifications sent regard to the lifecycle steps of the 3 stages. See {@link ComponentEvent} for details
 *  of the fields of notifications and the event ids as well. The requirement described in the interface
 *  above apply here as well: all file processing components-related information should go in the
 *  instances of the objects passed to the {@code fireComponentEvent()} methods (e.g. configuration, callback object and run status)
 */
public interface IComponent extends IServiceExtension {
	
	/** The undefined component id-constant. To be used with {@link IComponent#setComponentId(String)}. */
	public static final String UNDEFINED_ID = "UNDEFINED_ID";

	/**
	 * Sets this component an assigned unique identifier by an external manager (recommended: caller should
	 *  use {@code java.util.UUID.toString()} to generate one).
	 * <p>
	 * Intended to be used by abstraction layers to correlate log entries and events with specific instances
	 *  of components.
	 * @param id The unique id to be associated with this component by an external manager.
	 */
	 public void setComponentId(String id);
	
	/**
	 * Gets this component's assigned unique identifier. Value may be 
	 *  {@link IComponent#UNDEFINED_ID} if this component was not initialized.
	 * @return The instance id, {@link IComponent#UNDEFINED_ID} or null.
	 */
	 public String getComponentId();

	/**
	 * Performs the initialization of the component and allocates a configuration object.
	 * <p>
	 * No processing is intended to be performed in this phase, but all the pre-requisites to the
	 *  processing; e.g. advanced connection to external systems or pre-populating caches.
	 * <p>
	 * The parameters should be specific to this layer, such that no external classes need to be imported.
	 * <p>
	 * Note: if there have been components initialized before, the current initialization should
	 *  create a new configuration object instance (either keeping or overriding the configuration 
	 *  of previous runs).
	 * <p>
	 * Notifications to be sent are: {@code INIT_STARTED} and {@code INIT_COMPLETED}.
	 * @param paramConfigIn The configuration object to be copied (under certain conditions, like
	 *  changing {@link IComponent#UNDEFINED_ID} to real {@link IComponent} id).
	 */
	public void initComponent(final IComponentConfiguration paramConfigIn);
	
	/**
	 * Performs the base operations of this component. The callback object allocated in this method should be allocated 
	 *  before this method is invoked. A default behavior is to invoke the callback object with the work received
	 *  as parameter. Notifications to be sent are: {@code RUN_STARTED} and {@code RUN_COMPLETED}.
	 * <p>
	 * The parameter should be specific to this layer, such that no external classes need to be imported.
	 * <p>
	 * Note: if there have been components ran before, the current initialization should
	 *  not create a new configuration object instance, but must use the existing one.
	 * <p>
	 * To be used in conjunction with a token that represents a unit of work that the {@link IComponent} will
	 *  carry out. A default behavior for concrete implementations is to invoke a callback 
	 *  {@code IComponentCallback.workCallback()} and if it returns true, ask for the {@code IComponentCallback} object
	 *  to finish the work operation {@code IComponentCallback.finishCallback()}.
	 * @param tokenIn The {@link IComponentToken} with the data of the work to be carried out.
	 */
	public void runComponent(final IComponentToken tokenIn);

	/**
	 * Performs the cleanup  of the component. Notifications to be sent are: {@code CLEANUP_STARTED} 
	 *  and {@code CLEANUP_COMPLETED}.
	 * Note: The current initialization should, by default, discard the current listeners and add the listeners of the previous cycle.
	 * Note: Calling this method should never throw an exception, since it would be hard to predict
	 *  the application logic following the call.
	 */
	public void cleanupComponentRun();

	/**
	 * Adds a listener to be notified of changes in the component (initialization execution and cleanup phases).
	 * Listener objects should implement the  {@link IComponentListener} interface.
	 * If the same listener is added for multiple times, a warning should be logged and no double notifications should be generated.
	 * @param listenerIn The {@link IComponentListener} to receive component notifications.
	 */
	public void addComponentListener(IComponentListener listenerIn);
	
	/**
	 * Removes a listener from the listener list.
	 * Listener objects should implement the {@link IComponentListener} interface.
	 * @param listenerIn The {@link IComponentListener} to be removed from the notification group.
	 */	
	public void removeComponentListener(IComponentListener listenerIn);

	/**
	 * Fires a component event notification of a specific type to the listeners.
	 * Listener objects should implement the {@link IComponentListener} interface.
	 * @param evtIn The event to be fired (notified) to the listeners. May not be null.
	 */	
	public void fireComponentEvent(ComponentEvent evtIn);

	/**
	 * Sets the current callback object, to which works should be dispatched.
	 * @param callbackObjectIn The callback object associated to this component.
	 */	
	public void setCallbackObject(IComponentCallback callbackObjectIn);
	
	/**
	 * Returns a reference to the configuration object. May return null if the component was
	 *  not initialized.
	 * @return The current state of the configuration object.
	 */
	public IComponentConfiguration getConfiguration();

	/**
	 * Returns the given token as understood by this component.
	 * Components will have different semantics for the properties in the token, for instance,
	 *  the pickup and the saver components may be chained (any implementation of {@link IComponent}
	 *  could be, but some refer to write-oriented and read-oriented components).
	 * Returned value must not be null.
	 * For concrete implementations, when the token could not be understood, a
	 *  {@link IComponentToken#NOT_UNDERSTANDABLE_TOKEN} must be returned.
	 * @param tokenIn The token to be used to decide for this component.
	 * @return {@link IComponentToken#NOT_UNDERSTANDABLE_TOKEN} if the token could not to be handled, the understood token.
	 */
	public IComponentToken getUnderstoodRunToken(final IComponentToken tokenIn);
	
	/**
	 * Stops the current processing of the component.
	 * Note: the current cycle when abort is requested will finish.
	 * The next cycle in case of a event periodic processing etc. will not be run.
	 * Note: For certain components, the abort may not occur in real time.
	 */
	public void abort();

}
