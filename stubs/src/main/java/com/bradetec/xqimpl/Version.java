/* Stand-in for the bus host: part of the bus container's implementation that the project calls. */
package com.bradetec.xqimpl;

public final class Version
{
    private static final int MAJOR = 14;
    private static final int MINOR = 1;

    private Version()
    {
    }

    /** The bus's version as major.minor. */
    public static String getMajorMinorVersion()
    {
        return MAJOR + "." + MINOR;
    }
}
