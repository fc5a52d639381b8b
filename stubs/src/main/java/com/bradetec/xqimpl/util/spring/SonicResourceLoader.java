/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl.util.spring;

import com.bradetec.xqimpl.util.sonicfs.Handler;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/** A Spring resource loader that also resolves the bus file store scheme, sonicfs:///path. */
public class SonicResourceLoader extends DefaultResourceLoader
{
    private static final String SCHEME = "sonicfs://";

    public Resource getResource(String location)
    {
        if (location.startsWith(SCHEME))
        {
            return new FileSystemResource(Handler.toFile(location.substring(SCHEME.length())));
        }
        return super.getResource(location);
    }
}
