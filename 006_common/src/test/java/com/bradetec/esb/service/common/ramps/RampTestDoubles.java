/*
 * Supplies the source, sink, mapper, connection and filter that Spring wires into the ramps under
 * test, all sharing static fields with the tests. Tests queue raw items in pending, and
 * Source.produce drains them. The Mapper turns items into text messages and records in cleaned
 * what cleanup receives. The Sink records consumed items, fails while the failure counter is
 * positive, and refuses connections while down is set. The source keeps the ramp it is handed so a
 * test can push data or request a reconnect, and reset must run before each test.
 */
package com.bradetec.esb.service.common.ramps;

import com.bradetec.esb.service.common.SFCInitializationContext;
import com.bradetec.esb.service.common.ramps.filter.Filter;
import com.bradetec.xq.XQMessage;
import com.bradetec.xq.XQMessageException;
import com.bradetec.xq.XQServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A data source and a data sink of the ramp tests, with their connection and mapper; the state is
 * static because Spring creates the instances.
 */
public class RampTestDoubles {

    /**
     * Tests and ramp threads touch these lists at once, hence synchronized lists. pending is
     * filled by tests and drained by produce, cleaned holds what cleanup received, and consumed
     * holds what the sink accepted.
     */
    public static final List<Object> pending = Collections.synchronizedList(new ArrayList<Object>());
    public static final List<Object> cleaned = Collections.synchronizedList(new ArrayList<Object>());
    public static final List<Object> consumed = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Counts createConnection calls on the source, and on the sink while it is not down.
     */
    public static final AtomicInteger connections = new AtomicInteger();
    /** How many consume calls fail before the sink works again. */
    public static final AtomicInteger failures = new AtomicInteger();
    /** While true, the sink cannot be connected to. */
    public static volatile boolean down;
    /**
     * Written by setAsyncRamp and read from test code; volatile makes the latest reference visible
     * across threads.
     */
    public static volatile IAsycnRamp ramp;

    public static void reset() {
        pending.clear();
        cleaned.clear();
        consumed.clear();
        connections.set(0);
        failures.set(0);
        down = false;
        ramp = null;
    }

    /**
     * Activate and deactivate do nothing, since the doubles keep no per-connection state.
     */
    public static class Connection implements IConnectionContext {
        public void activate() {
        }

        public void deactivate(boolean _success) {
        }
    }

    /**
     * Maps each comma-separated text of a raw object to a message with one text part; a message
     * maps to its part's text.
     */
    public static class Mapper implements IMessageMapper {
        public XQMessage[] mapForOnramp(Object[] _sources, IConnectionContext _connection, SFCInitializationContext _context,
                XQMessage _retainedMessage, int _maxNumberOfMessages) throws MappingException {
            List<XQMessage> result = new ArrayList<XQMessage>();
            try {
                // A null source array gives an empty result; the limit and retained-message
                // arguments are not used here.
                for (int i = 0; _sources != null && i < _sources.length; i++) {
                    // Each raw object becomes text and is split on commas, so "1,2" yields two
                    // messages, "1" and "2"; a null item yields "null".
                    for (String text : String.valueOf(_sources[i]).split(",")) {
                        XQMessage msg = _context.getMessageFactory().createMessage();
                        msg.addPart(msg.createPart(text, "text/plain"));
                        result.add(msg);
                    }
                }
            } catch (XQMessageException e) {
                // Only the message text survives into the MappingException.
                throw new MappingException(e.getMessage());
            }
            return result.toArray(new XQMessage[result.size()]);
        }

        public Object[] mapForOfframp(XQMessage _message, IConnectionContext _connection, SFCInitializationContext _context)
                throws MappingException {
            try {
                // The off-ramp hands the sink one object, part 0's content.
                return new Object[] { _message.getPart(0).getContent() };
            } catch (XQMessageException e) {
                throw new MappingException(e.getMessage());
            }
        }

        public void cleanup(IConnectionContext _connectionContext, Object[] _objects) {
            if (_objects != null) {
                // Every object handed back after dispatch is recorded, which the async test
                // compares with what was sent.
                Collections.addAll(cleaned, _objects);
            }
        }
    }

    public static class Source implements IDataSource {
        public void setAsyncRamp(IAsycnRamp _ramp) {
            ramp = _ramp;
        }

        /**
         * A new Mapper each call is harmless because all the state it touches is static.
         */
        public Mapper getMessageMapper() {
            return new Mapper();
        }

        /** Takes what is pending, at most the bundle size when it is positive. */
        public Object[] produce(IConnectionContext _connectionContext, int _dataObjectBundleSize, long _timeout, boolean _wait) {
            // A synchronized list locks on itself, so holding its lock keeps test adds out between
            // copying and clearing the head.
            synchronized (pending) {
                // A bundle size of zero or less takes everything; with pending [a, b, c] and size
                // 2, it returns [a, b] and leaves [c]. Timeout and wait are ignored, so it returns
                // at once, possibly empty.
                int n = _dataObjectBundleSize > 0 ? Math.min(_dataObjectBundleSize, pending.size()) : pending.size();
                List<Object> taken = new ArrayList<Object>(pending.subList(0, n));
                pending.subList(0, n).clear();
                return taken.toArray();
            }
        }

        public IConnectionContext createConnection(SFCInitializationContext _context) throws XQServiceException {
            connections.incrementAndGet();
            return new Connection();
        }

        public void destroyConnection(IConnectionContext _connection, boolean _success) {
        }

        public void addFaultInfo(XQMessage _message, IConnectionContext _connectionCtx, XQServiceException _cause)
                throws XQMessageException {
            // Test.Cause carries the exception text, "sink failed" for a sink failure.
            _message.setHeaderValue("Test.Cause", _cause.getMessage());
        }
    }

    public static class Sink extends Source implements IDataSink {
        public IConnectionContext createConnection(SFCInitializationContext _context) throws XQServiceException {
            // While down, no connection is made and none is counted; otherwise the source's
            // counting applies.
            if (down) {
                throw new XQServiceException("sink is down");
            }
            return super.createConnection(_context);
        }

        public void consume(IConnectionContext _connectionContext, Object[] _objectsToConsume, boolean _retry)
                throws XQServiceException {
            // getAndDecrement checks the value before decrementing: with 2, the calls see 2 and 1
            // and throw, and the third sees 0 and consumes. The counter then keeps going negative,
            // which still passes.
            if (failures.getAndDecrement() > 0) {
                throw new XQServiceException("sink failed");
            }
            Collections.addAll(consumed, _objectsToConsume);
        }
    }

    /** Keeps the objects whose text starts with "keep". */
    public static class KeepFilter implements Filter {
        public Object[] filter(IConnectionContext _initialHandle, Object[] _objects) {
            List<Object> kept = new ArrayList<Object>();
            for (Object o : _objects) {
                // String.valueOf turns a null object into "null", which is dropped; kept objects
                // stay in their input order.
                if (String.valueOf(o).startsWith("keep")) {
                    kept.add(o);
                }
            }
            return kept.toArray();
        }
    }
}
