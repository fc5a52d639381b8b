package com.bradetec.esb.service.common.util.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VariableParserImplTest {

    private VariableParserImpl parser() {
        VariableResolverFactoryImpl factory = new VariableResolverFactoryImpl();
        factory.registerResolver("system", new SystemPropertyVariableResolver());
        VariableParserImpl parser = new VariableParserImpl();
        parser.setVariableResolverFactory(factory);
        return parser;
    }

    @Test
    public void systemVariableIsReplacedAndLiteralTextKept() {
        System.setProperty("variable.test.folder", "/data/in");
        assertEquals("dir=/data/in/files", parser().replaceAllVariables("dir=${system:variable.test.folder}/files"));
    }

    @Test
    public void unknownSchemeIsRejected() {
        try {
            parser().replaceAllVariables("${nosuch:x}");
            fail("an unknown scheme must be rejected");
        } catch (IllegalArgumentException expected) {
        }
    }
}
