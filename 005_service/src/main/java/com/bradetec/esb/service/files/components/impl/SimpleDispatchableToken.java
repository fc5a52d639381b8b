package com.bradetec.esb.service.files.components.impl;

import com.bradetec.esb.service.files.components.IAdaptableClass;
import com.bradetec.esb.service.files.components.IDispatchableToken;
import com.bradetec.esb.service.files.components.aggregators.impl.AggregatorRunToken;

/**
 * The first-run token that carries a message part's content and content type to the first
 * component of a sequence. It has no source component. An aggregator understands it as an
 * aggregator run token of its content: one segment, the last.
 * 
 *
 */
public class SimpleDispatchableToken extends ComponentCallbackTokenDispatchable implements IAdaptableClass {

    @Override
    public Object getAdapter(Class<IDispatchableToken> adapter) {
        if ( !adapter.isAssignableFrom( AggregatorRunToken.class ) ) {
            return null;
        }
        AggregatorRunToken runToken = new AggregatorRunToken();
        runToken.addContentSegment( getContent() );
        runToken.setContentType( getContentType() );
        runToken.setBinaryContent( getContent() instanceof byte[] );
        runToken.setLastSegment( true );
        return runToken;
    }

}
