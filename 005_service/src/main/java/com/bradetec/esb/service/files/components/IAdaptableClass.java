package com.bradetec.esb.service.files.components;

/**
 * Interface for adaptable classes to support exposing views of their internal 
 * state without requiring a large number of compile time dependencies.  Instances 
 * of {@link IAdaptableClass} can respond to queries for additional capabilities by invoking 
 * the {@link #getAdapter(Class)} method.  The parameter
 * to this method indicates which interface the caller expects to use to access the
 * subsystem specific information.
 * <p>
 * For example, given some adaptable object, <code>IAdaptableClass adaptable</code>,
 * a caller can check to see if the object adapts to a {@link IDispatchableToken} by using
 * <code>{@link IDispatchableToken} dispatchToken = (IDispatchableToken)adaptable.getAdapter(<b>IDispatchableToken.class</b>);</code>.
 * If the adaptable object returns a non-null object, then it has the capability
 * of behaving like a {@link IDispatchableToken}.  If the adaptable object returns
 * null, then the caller knows that the object does not provide {@link IDispatchableToken} capabilities
 * <p>
 * Because the subsystem specific interfaces that might be used as arguments to
 * {@link #getAdapter(Class)} are typically defined in different bundles, providers
 * of IAdaptable objects must not assume the presence of the adapter classes when
 * they supply adaptable objects.  The result is that clients of IAdaptable objects
 * may end up with a null adapter because {@link #getAdapter(Class)} returned null.
 * Clients of adaptable objects must be prepared to deal with this.
 */
public interface IAdaptableClass {
    /**
     * Returns an object which is an instance of the given class
     * associated with this object.  Returns <code>null</code> if
     * no such object can be found.
     */
    public Object getAdapter(Class<IDispatchableToken> adapter);
}
