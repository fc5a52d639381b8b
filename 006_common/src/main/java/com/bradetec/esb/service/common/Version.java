package com.bradetec.esb.service.common;

import java.io.BufferedWriter;
import java.io.StringWriter;

/**
 * This class centralizes access to version information. No
 * other class, application or component is allowed to reference
 * version information directly. Fields and methods should be
 * added to this class to accommodate any need to access to
 * version information.
 * 
 * 
 */
public final class Version
{
	static final short MAJOR_VERSION = 14;
	static final byte MINOR_VERSION = 1;
	static final byte POINT_VERSION = 0;
	static final int PATCH_ID = 0;
	static final int BUILD_NUMBER = 52;
	static final String REVISION_NUMBER = "917949238a2ca5b775b18aa749ba9b6838192d2f";
	
	static final String PRODUCT_NAME = "SFC";
	static final String PRODUCT_DISPLAY_NAME = "Sonic Foundation Classes";
	/**
	 * Built once at class load from the three numbers, e.g. 14, 1 and 0 give "14.1.0"; the field
	 * is not final, so getVersion and getReleaseName return whatever it holds when called.
	 */
	static String FULL_VERSION = MAJOR_VERSION + "." + MINOR_VERSION + "." + POINT_VERSION;
	static String COPYRIGHT_INFO = "Copyright (c) 2005-2026 Example Vendor Ltd.";

	/**
	 * This main is provided so that it is easy to auto-detect
	 * the product version of the build.
	 *
	 */
	public static void main(String args[])
	{
		System.out.println("MAJOR_VERSION=" + MAJOR_VERSION);
		// Minor and point share one line, e.g. "MINOR_VERSION=1.0".
		System.out.println("MINOR_VERSION=" + MINOR_VERSION + "." + POINT_VERSION);
		System.out.println("BUILD_NUMBER=" + BUILD_NUMBER);
		// The REVISION line is printed only when REVISION_NUMBER differs from this fixed string.
		if (!REVISION_NUMBER.equals("00000000-0000-0000-0000-000000000000"))
		{
			System.out.println("REVISION=" + REVISION_NUMBER);
		}
	}
	
	/**
	 * Produces, e.g., "Release 14.1.0 Build Number 52"; the point number is included here, unlike
	 * in getMajorMinorVersion, which gives "14.1".
	 */
	public static String getReleaseName() {
		StringBuilder sb = new StringBuilder();
		sb.append("Release ")
		  .append(FULL_VERSION)
		  .append(" Build Number ")
		  .append( BUILD_NUMBER );
		return sb.toString();
	}
	
	public static String getProductName()
	{
		return PRODUCT_NAME;
	}
	
	public static String getProductDisplayName()
	{
		return PRODUCT_DISPLAY_NAME;
	}
	
	public static String getCopyrightInfo()
	{
		return COPYRIGHT_INFO;
	}
	
	public static String getVersion() {
		return FULL_VERSION;
	}
	
	public static String getMajorMinorVersion()  {
		return getMajorVersion() + "." + getMinorVersion() ;
	}
	
	public static String getMajorVersion()  {
		return Short.toString(MAJOR_VERSION) ;
	}
	
	public static String getMinorVersion()  {
		return Byte.toString(MINOR_VERSION) ;
	}
	
	public static String getPointVersion()  {
		return Byte.toString(POINT_VERSION) ;
	}
	
	public static String getPatchId()  {
		return Integer.toString(PATCH_ID) ;
	}
	
	public static String getBuildNumber()  {
		return Integer.toString(BUILD_NUMBER) ;
	}
	
	public static String getRevisionNumber()  {
		return REVISION_NUMBER ;
	}
	
	/**
	 * Gives two leading blank lines, then four tab-indented lines, then a trailing blank line,
	 * with the platform line separator from newLine.
	 */
	public static String getProductText() {
		 StringWriter writer = new StringWriter();
		 BufferedWriter bw = new BufferedWriter(writer);
         
		 try {
			 bw.newLine();
			 bw.newLine();
			 
			 bw.write('\t' + getProductDisplayName());
			 bw.newLine();
			 
			 bw.write('\t' + getReleaseName());
			 bw.newLine();
			 
			 bw.write('\t' + getCopyrightInfo());
			 bw.newLine();
			 
			 bw.write("\tAll Rights Reserved.");
			 bw.newLine();
			 bw.newLine();
			 
			 bw.flush();
			 bw.close();
         }  catch (Exception x)  {
         }
        // Any exception from the writer is swallowed, and the StringWriter buffer still holds
        // whatever was flushed into it.
        return  writer.getBuffer().toString();
	}
}
