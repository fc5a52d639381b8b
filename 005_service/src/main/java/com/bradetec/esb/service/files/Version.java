package com.bradetec.esb.service.files;

import java.io.BufferedWriter;
import java.io.StringWriter;

public final class Version {

	static final short MAJOR_VERSION 		= 10;
	static final byte MINOR_VERSION 		= 0;
	static final byte POINT_VERSION 		= 8;

	static final int BUILD_NUMBER       	= 123;
	static final String REVISION_NUMBER     = "00000000-0000-0000-0000-000000000000";

	static final String PRODUCT_NAME 		= "FileServices";
	static final String PRODUCT_DISPLAY_NAME= "File Services";
	/**
	 * The short and byte parts concatenate as decimal text, giving "10.0.8".
	 */
	static String RELEASE_NAME              = MAJOR_VERSION + "." + MINOR_VERSION + "." + POINT_VERSION;
	static String COPYRIGHT_INFO            = "Copyright (c) 2007-2015 Example Vendor Ltd.";

	public static void main(String[] args)
	{
		System.out.println("MAJOR_VERSION=" + MAJOR_VERSION);
		System.out.println("MINOR_VERSION=" + MINOR_VERSION);
		System.out.println("POINT_VERSION=" + POINT_VERSION);
		System.out.println("BUILD_NUMBER=" + BUILD_NUMBER);
		System.out.println("REVISION=" + REVISION_NUMBER);
	}

   public static String getReleaseName()
	{
		// With the current values this yields "Release 10.0.8 Build Number 123".
		return "Release " + RELEASE_NAME + " Build Number " + BUILD_NUMBER;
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

   public static String getVersion()
	{
		return RELEASE_NAME;
	}

   public static String getMajorMinorVersion()
   {
	// Yields "10.0"; the point version is left out.
	return MAJOR_VERSION + "." +MINOR_VERSION;
   }
   
   public static String getMajorVersion()
	{
		// Concatenating with an empty string turns the numeric constant into its decimal text,
		// e.g. "10".
		return ""+MAJOR_VERSION;	
	}

   public static String getMinorVersion()
	{
		return ""+MINOR_VERSION;
	}

   public static String getPointVersion()
	{
		return ""+POINT_VERSION;
	}

   public static String getBuildNumber()
	{
		return ""+BUILD_NUMBER;
	}

	public static String getProductText()
	{
		StringWriter writer = new StringWriter();

		// The BufferedWriter holds text until it is flushed, so the StringWriter only holds the
		// banner after the flush further down.
		BufferedWriter bw = new BufferedWriter(writer);

		try
		{
				// create the product info text
				bw.newLine();
				bw.newLine();

				// 
				// create the text in heading that has the info about the product
				// version, build, etc.

				bw.write('\t'+getProductDisplayName());
				bw.newLine();

				bw.write('\t'+getReleaseName());
				bw.newLine();

				bw.write('\t'+getCopyrightInfo());
				bw.newLine();

				bw.write("\tAll rights reserved.");

				bw.newLine();
				bw.newLine();

				// Flushing before the buffer is read at the return moves every pending line into
				// the StringWriter.
				bw.flush();
				bw.close();

		}
		catch (Exception e)
		{
			// On failure the trace is printed and any text already flushed is still returned.
			e.printStackTrace();
		}

		return writer.getBuffer().toString();

	}


	public static int getMajorVersionInt()
	{
		return MAJOR_VERSION;
	}

	public static int getMinorVersionInt()
	{
		return MINOR_VERSION;
	}

	public static int getPointVersionInt()
	{
		return POINT_VERSION;
	}

	public static int getBuildNumberInt()
	{
		return BUILD_NUMBER;
	}

	/**
	 * 
	 * @return a string representation of the revision number of this build.
	 */
	public static String getRevisionNumber()
	{
		return String.valueOf(REVISION_NUMBER);
	}
	
}
