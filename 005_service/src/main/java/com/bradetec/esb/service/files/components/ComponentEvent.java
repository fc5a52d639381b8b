package com.bradetec.esb.service.files.components;

import java.util.EventObject;

/**
 ** Class handles the notification mechanism and and the data structure (internal).
 **/
public class ComponentEvent extends EventObject {

	/** JDK5+ serialVersionUID, increment whenever variables change type. */
	private static final long serialVersionUID = 1L;

	/** 
	 * Constant for an undefined/null event id.
	 */
	public static final int EVENT_ID_UNDEFINED = 0;

	/** 
	 * Constant for the event id 'init started'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#initComponent(IComponentConfiguration)} starts.
	 */
	public static final int EVENT_ID_INIT_STARTED = 1;

	/** 
	 * Constant for the event id 'init completed'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#initComponent(IComponentConfiguration)} has completed.
	 */
	public static final int EVENT_ID_INIT_COMPLETED = 2;

	/** 
	 * Constant for the event id 'run started'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#runComponent(IComponentToken)} starts.
	 */
	public static final int EVENT_ID_RUN_STARTED = 3;

	/** 
	 * Constant for the event id 'run completed'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#runComponent(IComponentToken)} has completed.
	 */
	public static final int EVENT_ID_RUN_COMPLETED = 4;

	/** 
	 * Constant for the event id 'cleanup started'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#cleanupComponentRun()} starts.
	 */
	public static final int EVENT_ID_CLEANUP_STARTED = 5;

	/** 
	 * Constant for the event id 'cleanup completed'.
	 * Standard implementations of {@link IComponent} will fire this event when the {@link IComponent#cleanupComponentRun()} has completed.
	 */
	public static final int EVENT_ID_CLEANUP_COMPLETED = 6;

	/** 
	 * Constant to be used as offset for custom event ids.
	 */ 
	public static final int CUSTOM_EVENT_ID_START_NUMBER = 100;

	/**
	 * The identifier for the current event.
	 */
	protected int eventId = EVENT_ID_UNDEFINED;

	/**
	 * The constructor for this event.
	 * @param eventIdIn The identifier for this event.
	 * @param source The object originated this event (only a container type of {@link IComponent}
	 *  objects should be used, otherwise unexpected results will be generated).
	 */
	public ComponentEvent(int eventIdIn, final IComponent source) {
		// EventObject rejects a null source with IllegalArgumentException, so every event has a
		// component source when it is built.
		super(source);
		// The id is not checked. Values 1 to 6 are the lifecycle ids, 0 is undefined, and custom
		// ids are meant to start at 100.
		eventId = eventIdIn;
	}

	/**
	 * Gets the source component of this event (the {@link IComponent} returned by {@code getSource()}).
	 * @return Casted component source of this event.
	 */
	public IComponent getSourceCasted() {
		// EventObject keeps its source in a transient field. After deserialization getSource() is
		// null, and so is this result.
		return (IComponent)getSource();
	}

	/**
	 * Gets the current id of this event.
	 * @return The event id (identifier).
	 */
	public int getEventId()
	{
		return eventId;
	}

}
