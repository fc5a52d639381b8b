/*
 * Tells the commons-pool keyed pool how to create, check and destroy ramp connections. Each key
 * must be an AbstractKeyedPoolConnectionFactory.PoolKey. A new connection is made through the
 * factory and context the key carries and is activated once at creation. After that, activate and
 * passivate leave it untouched, so it stays open between borrows. Validation defers to
 * IPoolableConnectionContext.validate where the connection offers it, and destruction deactivates
 * the connection and hands it back to the key's factory.
 */
package com.bradetec.esb.service.common.ramps.pools;

import com.bradetec.esb.service.common.ramps.IConnectionContext;

import org.apache.commons.pool2.KeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class KeyedPoolableConnectionFactory
    implements KeyedPooledObjectFactory
{
    private static final Logger LOGGER = LogManager.getLogger( KeyedPoolableConnectionFactory.class );

    public PooledObject makeObject( final Object _key )
        throws Exception
    {
        LOGGER.debug( "Creating new pooled object for key: {}", _key );
        // A wrong key type fails with IllegalArgumentException before any connection is made.
        validateKey( _key );

        final AbstractKeyedPoolConnectionFactory.PoolKey key = (AbstractKeyedPoolConnectionFactory.PoolKey) _key;

        try
        {
            final IConnectionContext connection = key.getFactory().createConnection( key.getContext() );
            // Connecting happens once per pooled object here, not on every borrow.
            connection.activate();

            LOGGER.debug( "Successfully created and activated new connection: {}", connection );

            return new DefaultPooledObject( connection );
        }
        catch ( Exception e )
        {
            LOGGER.error( "Failed to create pooled object for key: {}. Exception: {}", _key, e.getMessage(), e );
            // Rethrown unchanged, so borrowObject passes the factory's own exception on to its
            // caller.
            throw e;
        }
    }

    /**
     * Activation already happened in makeObject, so a borrow adds nothing here.
     */
    public void activateObject( final Object _key, final PooledObject _connection )
        throws Exception
    {
        // no op
    }

    /**
     * A false result makes the pool destroy the object instead of lending or keeping it.
     */
    public boolean validateObject( final Object _key, final PooledObject _connection )
    {
        LOGGER.debug( "Validating pooled object for key: {}, connection: {}", _key, _connection );

        if ( _connection == null )
        {
            LOGGER.warn( "Validation failed: PooledObject is null for key: {}", _key );
            return false;
        }

        final Object obj = _connection.getObject();
        if ( obj == null )
        {
            LOGGER.warn( "Validation failed: Connection object is null for key: {}", _key );
            return false;
        }

        // An exception from validate counts as invalid; an object that cannot validate itself is
        // assumed valid.
        if ( obj instanceof IPoolableConnectionContext )
        {
            final IPoolableConnectionContext poolableConn = (IPoolableConnectionContext) obj;
            boolean isValid = false;

            try
            {
                isValid = poolableConn.validate();
                if ( isValid )
                {
                    LOGGER.debug( "Validation successful for key: {}, connection: {}", _key, obj );
                }
                else
                {
                    LOGGER.warn( "Validation failed for key: {}, connection: {}. validate() returned false", _key, obj );
                }
            }
            catch ( Exception e )
            {
                LOGGER.error( "Validation failed with exception for key: {}, connection: {}. Exception: {}", _key, obj, e.getMessage(), e );
                isValid = false;
            }

            return isValid;
        }

        LOGGER.debug( "Object is not IPoolableConnectionContext, defaulting to valid. Key: {}, Type: {}",
            _key, obj.getClass().getName() );
        return true;
    }

    public void passivateObject( final Object _key, final PooledObject _connection )
        throws Exception
    {
        // no op, pooled connections are kept ready in between uses
    }

    public void destroyObject( final Object _key, final PooledObject _connection )
        throws Exception
    {
        // A null or non-connection object is rejected before the key is checked.
        if ( _connection == null || !(_connection.getObject() instanceof IConnectionContext) )
        {
            throw new IllegalArgumentException( "Not a connection object" );
        }

        validateKey( _key );

        final AbstractKeyedPoolConnectionFactory.PoolKey key = (AbstractKeyedPoolConnectionFactory.PoolKey) _key;
        final IConnectionContext connection = (IConnectionContext) _connection.getObject();
        // Both calls pass true whatever the reason the pool is destroying the object.
        connection.deactivate(true);
        key.getFactory().destroyConnection( connection, true );
    }

    private void validateKey( Object _key )
    {
        if ( !(_key instanceof AbstractKeyedPoolConnectionFactory.PoolKey ))
        {
            throw new IllegalArgumentException( "The key provided is not a pool key from the ramps." );
        }
    }
}
