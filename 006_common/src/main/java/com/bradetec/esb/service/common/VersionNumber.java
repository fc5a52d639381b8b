package com.bradetec.esb.service.common;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * This is a common representation of a ESB component version.
 * The version number of these components are broken down into
 * 4 numbers: major, minor, build, and point.
 *
 * Backwards compatibility between two version numbers is maintained
 * by relating the major and minor numbers.
 *
 * A service of a certain version is allowed to have installed
 * components that are of the same or lesser minor revision.
 *
 * The following "four" numbers should be provided:
 * 
 * Major revision - A change in major revision number indicates a significant
 *     change in functionality.
 * Minor revision - A change in minor revision number indicates a less significant
 *     change in functionality. It may also mark a release of a major update to the service.
 * Build number - A change in build number indicates that the component has undergone 
 *     a revision cycle. (i.e., numerous minor bug fixes or a number of minor enhancements).
 * Patch number (Point Version) - A change in patch number indicates that the revision made to 
 *     the component is to fix one or two minor bugs.
 * 
 * 
 */
public final class VersionNumber implements Comparable<VersionNumber> 
{
    /** 1.0 build 0, as a useful default */
    private static final VersionNumber DEFAULT = new VersionNumber( 1, 0, 0 );
    
    /**
     * All fields are final, so an instance never changes, and asString can be computed once in the
     * constructor.
     */
    private final int major;
    private final int minor;
    private final int point;
    private final int build;
    private final String asString;

    /** Constructor that takes major, minor, and build, and defaults to patch 0. */
    public VersionNumber( int major, int minor, int build )
    {
        this( major, minor, 0, build);
    }

    /** Constructor that need only be used if there a Patch is being used. */
    public VersionNumber( int major, int minor, int point, int build)
    {
        this.major = major;
        this.minor = minor;
        this.point = point;
        this.build = build;
        if (point > 0) {
            this.asString = this.major + "." + this.minor + "." + this.point + "." + this.build;
        } else {
            this.asString = this.major + "." + this.minor + "." + this.build;
        }
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public int getPoint()
    {
        return point;
    }

    public int getBuild()
    {
        return build;
    }

    /**
     * Return a user-centric string that can be displayed in GUIs.
     * @return user-centric string to display
     */
    public String getDisplayString()
    {
        // As in toString, a point of zero or less is left out. For example, "Version 1.2 Build
        // Number 5".
        if (point > 0) {
            return "Version " + major + "." + minor + "." + point + " Build Number " + build;
        } else {
            return "Version " + major + "." + minor + " Build Number " + build;
        }
    }

    /**
     * Determines the relative ordering of this version with the
     * version passed in, in terms of version (major, minor, point, build).
     * 
     * Return values:
     * - it is "less than" the specified object == &lt; 0
     * - it is "equal" to the specified object == zero
     * - it is "greater than" the specified object == > 0
     */
    public int compareTo( VersionNumber rhs )
    {
        // Fields are compared in the order major, minor, point, build. Only the sign of the result
        // is meaningful, not its size.
        int result = this.major - rhs.major;
        if (result == 0)
        {
            result = this.minor - rhs.minor;
            if (result == 0)
            {
                result = this.point - rhs.point;
                if (result == 0)
                {
                    result = this.build - rhs.build;
                }
            }
        }
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof VersionNumber))
        {
            return false;
        }

        VersionNumber rhs = (VersionNumber)obj;
        
        // This agrees with compareTo() returning zero. The same four fields are compared.
        return this.major == rhs.major
                && this.minor == rhs.minor
                && this.point == rhs.point
                && this.build == rhs.build;
    }

    public int hashCode()
    {
        // asString is built only from the fields that equals() compares, so equal instances always
        // hash the same.
        return asString.hashCode();
    }

    public String toString()
    {
        return asString;
    }

    /**
     * Returns a VersionNumber that can be created from a string that can be 
     * generated by String.valueOf( VersionNumber ).
     * This method will throw a number format exception if the string is
     * not in the form:
     * <version major>.<version minor>.{major patch}.<version build>
     * 
     * @throws IllegalArgumentException if string that is not of form major.minor.point.build
     */
    public static VersionNumber valueOf( String versionStr )
    {
        StringTokenizer st = new StringTokenizer( versionStr, "." );
        int numTokens = st.countTokens();
        
        // StringTokenizer skips empty tokens, so "1..2" counts as two tokens. An empty string
        // gives zero tokens and is rejected here, and a null string throws before this point.
        if ((numTokens == 0) || (numTokens > 4))
        {
            throw new IllegalArgumentException("Version string '" + versionStr + "' is not in the required format: major.minor.point.build");
        }
        int major;
        int minor;
        int point;
        int build;
        
        // Note: the parseInt() call will throw a NumberFormatException
        // (a type of IllegalArgumentException) If it is not a number 
        major = Integer.parseInt( st.nextToken() );
        minor = st.hasMoreTokens() ? Integer.parseInt( st.nextToken() ) : 0;
        point = numTokens > 3 ? (st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0) : 0;
        build = st.hasMoreTokens() ? Integer.parseInt( st.nextToken() ) : 0;

        return new VersionNumber( major, minor, point, build );
    }
    
    /**
     * One instance is shared by all callers. This works because instances cannot be changed.
     */
    public static VersionNumber getDefault()
    {
        return DEFAULT;
    }

	/**
     * Compares two versions by major and minor number only, ignoring point
     * and build numbers, to determine compatibility.
     */
    public static final Comparator<VersionNumber> MAJOR_MINOR_COMPARATOR = new MajorMinorComparator();
    
    private static final class MajorMinorComparator implements Comparator<VersionNumber> {
    	public int compare(VersionNumber v1, VersionNumber v2) {
    	    // main rules for compatibility
    	    int result = v1.major - v2.major;
    	    if ( result == 0 ) {
    	    	result = v1.minor - v2.minor;
    		}
    	    return result;
        }
    }
}
