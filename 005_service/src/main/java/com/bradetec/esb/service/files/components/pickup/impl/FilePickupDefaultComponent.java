package com.bradetec.esb.service.files.components.pickup.impl;

import com.bradetec.esb.service.common.metrics.SFCMetric;
import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.components.ComponentEvent;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.IComponentsConstants;
import com.bradetec.esb.service.files.components.SimpleComponentNotificationEvent;
import com.bradetec.esb.service.files.components.impl.BaseComponent;
import com.bradetec.esb.service.files.components.impl.ComponentCallbackToken;
import com.bradetec.esb.service.files.components.impl.ComponentCallbackTokenDispatchable;
import com.bradetec.esb.service.files.components.impl.ComponentStatusNotifications;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponent;
import com.bradetec.esb.service.files.components.pickup.IFilePickupComponentConfiguration;
import com.bradetec.esb.service.files.components.splitters.impl.SplitterReaderRunTokenCallback;
import com.bradetec.esb.service.files.components.splitters.impl.SplitterStreamRunTokenCallback;
import com.bradetec.esb.service.util.ServicesUtil;
import com.bradetec.esb.service.util.StringComparator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * This component picks up files from a directory (or a single file) and dispatches them.
 * 
 * @see com.bradetec.esb.service.files.components.pickup.IFilePickupComponent
 */
public class FilePickupDefaultComponent extends BaseComponent implements IFilePickupComponent
{
	private static final int MAX_BUF_SIZE = 8192;
	/**
	 * Can be shared, since a zero-length array has no elements to change.
	 */
	private static final File[] EMPTY_FILE_ARRAY = new File[0];	
	private SFCMetric filePickUpCount;
	private SFCMetric failedFilePickUpCount;

	private static String ERR_MSG_MOVE_DIR_NOT_EXIST = "File Pickup error: The directory where the files are to be moved don't exist";
	private static String ERR_MSG_MOVE_DIR_NULL = "File Pickup error: The directory where the files are to be moved is null";

	private Date getNow()
	{
		return new Date();
	}
	
	@Override
	protected void doInitProcess(IComponentConfiguration config)
	{
		// Precondition: If config is null throw
		if( null == config)
		{
			throw new NullPointerException("config must not be null");
		}
		if(!(config instanceof IFilePickupComponentConfiguration))
		{
			throw new IllegalArgumentException("config MUST be an instance of IFilePickupConfiguration");
		}
		// Checked here so getCastedConfiguration can cast without a test.
		setConfiguration(config);
	}

	private IFilePickupComponentConfiguration getCastedConfiguration()
	{
		return (IFilePickupComponentConfiguration)getConfiguration();
	}


	/**
	 * Provide access to the component's file pickup implementation with the methods
	 * specified by the IComponent interface. 
	 * @see com.bradetec.esb.service.files.components.IComponent#runProcess(IComponentToken)
	 */
	@Override
	protected void doRunProcess(IComponentToken runToken)
	{
		// Get the lockable object for the directory that is the target of this component
		String lockString = getCastedConfiguration().getPickupDirectoryString();

		// QUICK ABORT CHECK
		if(this.isAbortRequested())
			return;


		// Ensure that no other simultaneous access is
		// being attempted for this directory
		Object lockObject = FilePickupLocksManager.getDefault().getLockableObjectForDirectoryOrUrl(lockString);
		// Listing, dispatch and cleanup all happen while holding the lock object for this
		// directory string. Another run using the same object therefore cannot list a file before
		// its cleanup action has run.
		synchronized(lockObject)
		{
			/*
			 * At this point we must obtain whatever files that this component can pickup, open them one at a time and
			 * dispatch them as individual documents.
			 */

			// Get a list of all the files that can be processed
			File[] files = this.getFilesForProcessing();

			// No files, just drop out
			if(files.length == 0)
			{
				// An empty list also comes from an abort during the wait, or from a timeout in
				// polling mode; no finish callback is sent in those cases.
				return;
			}
			// Initialize total files picked up to zero
			// As each file is succesfully picked up, increment this count. This will be
			// sent out as the completionAction counter
			int totalFilesPickedUp = 0;

			// Get a StringBuffer in which to keep any errors that occur during the process
			// If not every file was picked up and this buffer has any contents, we will throw
			// this buffer as a FileServicesException (unless the component is used for polling).
			StringBuffer errors = new StringBuffer();

			// iterate through files
			for (File file : files)
			{
				// QUICK ABORT CHECK
				if(this.isAbortRequested())
					return;

				// declare the current file's FileInputStream floating
				// in the following block so a finally clause can close the stream
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);
					try
					{

						// If the component is set to use a splitter, then this code routes text and binary files
						// to different processing streams.  Text and other content is processed one way, binary
						// files are processed the other.  Once pickup is completed, the cleanup action is run.

						// Create the properties to be passed onto the processing components
						Map<String, String> props = this.getNewProperties();
						this.putFileProperties(file, props);

						// has dispatched file
						boolean successfulPick;

						IFilePickupComponentConfiguration config = this.getCastedConfiguration();
						// Routing is by configured content type, never by file contents. Only
						// application/octet-stream, in any case, takes a binary path.
						if(config.getUseSplitter())
						{
							if("application/octet-stream".equalsIgnoreCase(config.getContentType()))
							{
								// Stream splitter is being used and the file is binary
								successfulPick = this.pickupBinaryForSplitter(fis, props, config);
							}
							else
							{
								// Reader splitter is being used and contents are NOT binary
								successfulPick = this.pickupTextForSplitter(fis, props, config);
							}
						}
						else
						{
							// We get here if no splitter is used
							if("application/octet-stream".equalsIgnoreCase(config.getContentType()))
							{
								// Standalone and the file is binary
								successfulPick = this.pickupContentsBinaryStandalone(fis, props, config, (int)file.length());
							}
							else
							{
								// Standalone and the file is not binary
								successfulPick = this.pickupContentsTextStandalone(fis, props, config);
							}
						}
						

						// Before we go to the next file, close this one.
						closeFile(fis);

						// If the file was successfully picked up, call the
						// indicated cleanup operation.
						// successfulPick is the result of the work callback.
						if(successfulPick)
						{
							// The stream was closed just above, so the file is not held open while
							// it is deleted, renamed or moved; some platforms refuse those on an
							// open file. A false successfulPick skips cleanup, adds nothing to
							// errors and leaves the file in place, so it is offered again on the
							// next run.
							if(doCleanupActionForFile(file))
							{
								// successful pickup
								this.handleSuccess(file);
								totalFilesPickedUp++;
							}
							else
							{
								// In this case, the file cleanup operation is a failure.
								// Rather than reject the entire pickup operation, we log
								// the error (allowed to add to errors), rename the file
								// and continue with the remaining files.
								this.handleCleanupFailure(file, errors);
							}
						}
					}
					// A FileServicesException is reported and rethrown;
					// any other exception is reported and the file renamed
					catch (FileServicesException e) {
						this.handleDispatchFailure(file, e, errors);
						// Rethrowing ends the whole run: remaining files are not attempted, this
						// file is not renamed to .fail and no finish callback is sent. The
						// FileServicesException from moveFile and from a short binary read also
						// arrive here.
						throw e;
					}
					catch (Exception e)
					{
						// Any other exception, including an IOException from reading, is recorded
						// and the file is renamed so it is not listed again; the loop then moves
						// on to the next file.
						this.handleDispatchFailure(file, e, errors);

						// We didn't stop the pickup so we rename file to ".fail".
						this.renameFileToFailExtension(file);
					}
				} // try(fis...
				catch (IOException e) {
					// Only the FileInputStream constructor reaches this catch. An IOException
					// thrown while reading or dispatching is caught by the inner handler first, so
					// an unopenable file is logged as a warning, counted as failed and not
					// renamed.
					this.handleFileOpenFailure(file, e, errors);
				}

				finally
				{
					// This second close is harmless: closing an already closed FileInputStream
					// does nothing, and closeFile ignores null and IOException.
					closeFile(fis);
				}
			}

			// Analyze the error buffer.  If errors occurred and not every file
			// was picked up, we will raise this error.
			// Do NOT throw the error if we are using the component as a polling
			// component (whatever error occured is already handled appropriately)
			if(errors.length() > 0 && files.length > 0 && totalFilesPickedUp != files.length && !this.getCastedConfiguration().isBeingUsedForPolling())
			{
				// Thrown only when errors exist and at least one file was not counted. For
				// example, 3 files with 2 picked up and 1 cleanup failure throws. In polling mode
				// the errors are only logged and the finish callback still runs.
				throw new FileServicesException("Errors encountered picking up files. Causes are:\n" + errors.toString());
			}

			// QUICK ABORT CHECK
			if(this.isAbortRequested())
				return;

			// Hit the completion callback
			this.doFinishCallback(totalFilesPickedUp);

		}
	}


	private void closeFile(FileInputStream fis)
	{
		try
		{
			/**
			 * Guard against null fis, due to error path where
			 * it could never have been intialized 
			 */
			if (null != fis)
			{
				fis.close();
			}
		} catch (IOException e)
		{
			// We ignore the exception since there is nothing we can do about it if the
			// file cannot be closed.
		}
	}


	private void handleCleanupFailure(File file, StringBuffer errors)
	{
		// In this case, the file cleanup operation is a failure.
		// Rather than reject the entire pickup operation, we log
		// the error (allowed to add to errors) and rename the file.
		String errorMessage =
			"Cleanup operation failed on file: " +
			file.getAbsolutePath() +
			", File may be corrupt. Will attempt to rename to " +
			getFailNewName(file);

		this.logError(errorMessage);

		// Send the status event
		SimpleComponentNotificationEvent fileFailedStatusEvent=
			new SimpleComponentNotificationEvent(ComponentStatusNotifications.ID_FILE_PICKUP_FILE_FAILED,
				ComponentStatusNotifications.EVENT_TYPE_PICKUP_FILE_FAILED, this);
		fileFailedStatusEvent.setNotificationMessage(errorMessage);
		fileFailedStatusEvent.setTimestampNow();
		this.fireComponentEvent(fileFailedStatusEvent);

		this.renameFileToFailExtension(file);

		this.failedFilePickUpCount.incrementValue();
		errors.append(errorMessage).append('\n');
	}

	
	private File[] getFilesForProcessing()
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();

		int maxFiles = config.getFilesToPickup();

		// get list of files to process
		File[] files = getFiles(maxFiles);

		// timeout in milliseconds
		long timeout = (long) config.getIntervalTimeout() * 1000L;

		// if no timeout and no files, throw error
		if ((0L == timeout) && ( 0 == files.length) )
		{
			// throw not initiated by a poll
			this.notifyAndThrowTimeout(config);
		}

		// if timeout and no files we wait timeout seconds for files to show up
		if ((timeout > 0L) && (files.length <= 0))
		{
			// Waits in one-second steps, firing event 100 before each wait and listing again after
			// it. Abort is checked around every step, so a stop request returns an empty array
			// without throwing.
			boolean timeoutExpired = false;
			long startTime = System.currentTimeMillis();
			long currentTime = 0L;

			// create a waiting-for-file notification event to be fired by this component
			ComponentEvent e = new ComponentEvent(100, this);

			// check for timeout and files
			while ((files.length <= 0) && (!timeoutExpired))
			{
				// QUICK ABORT CHECK
				if(this.isAbortRequested())
					return new File[0];

				this.fireComponentEvent(e);

				// let's wait 1 seconds then check again
				doWait(1000);

				// QUICK ABORT CHECK
				if(this.isAbortRequested())
					return new File[0];

				files = getFiles(maxFiles);

				// QUICK ABORT CHECK
				if(this.isAbortRequested())
					return new File[0];

				currentTime = System.currentTimeMillis();

				// Checked only after a wait and a new listing, so with a 5 second timeout the last
				// listing happens after about 6 seconds. In polling mode notifyAndThrowTimeout
				// returns, timeoutExpired ends the loop and the possibly empty list is returned.
				if ((currentTime - startTime) > timeout)
				{
					// notify giving up waiting for file
					if (0 >= files.length)
					{
						// Fired, and the timeout thrown, only when the wait ends with nothing found.
						ComponentEvent e2 = new ComponentEvent(200, this);
						this.fireComponentEvent(e2);

						this.notifyAndThrowTimeout(config);
					}
					// timeout
					timeoutExpired = true;
				}
			}
		}

		// With a timeout of 0, no files and polling on, this returns an empty array, because
		// notifyAndThrowTimeout throws only outside polling.
		return files;
	}


	private final Map<String, String> getNewProperties()
	{
		return new TreeMap<String, String>(new StringComparator());
	}


	private void notifyAndThrowTimeout(IFilePickupComponentConfiguration config)
	{
		// throw not initiated by a poll
		if (!config.isBeingUsedForPolling())
		{
			// create a timeout notification event to be fired by this component
			SimpleComponentNotificationEvent statusEvent=
			new SimpleComponentNotificationEvent(ComponentStatusNotifications.ID_FILE_PICKUP_TIMED_OUT,
				ComponentStatusNotifications.EVENT_TYPE_PICKUP_TIMED_OUT, this);
			statusEvent.setTimestampNow();
			statusEvent.setNotificationMessage("Timed out waiting for files to pickup");
			// fire event
			this.fireComponentEvent(statusEvent);
			throw new FileServicesException("Timed out waiting for files to pickup");
		}
	}



	private boolean pickupContentsTextStandalone(FileInputStream urlStream, Map<String, String> props, IFilePickupComponentConfiguration config
	) throws IOException
	{
		InputStreamReader reader = null;
		BufferedReader buff = null;
		Charset charset = getCharset(config.getCharset());
		String charsetName = charset.name();
		// ReadMode is xml for any content type ending in "xml" (case-sensitive), for example
		// application/xml; every other type gives text.
		props.put("SonicESB_CharsetEncoding", charsetName);

		// Set read mode, based on the type of content
		if ("text/xml".equals(config.getContentType()))
		{
			props.put("SonicESB_ReadMode","xml");
		} else
		if (config.getContentType().endsWith("xml"))
		{
			props.put("SonicESB_ReadMode","xml");
		} else
		{
			// Set the readmode to text to indicate that the content is not xml
			props.put("SonicESB_ReadMode","text");
		}
		
		try
		{
						
			reader = new InputStreamReader( urlStream, charset );
			buff = new BufferedReader(reader);
			char [] tmpChar = new char[MAX_BUF_SIZE];

			// Read the whole contents into a buffer
			int charsRead = 0;
			StringBuffer strBuf = new StringBuffer();
			boolean eof = false;

			while(!eof)
			{
				charsRead = buff.read(tmpChar, 0, tmpChar.length);
				// Any count of 0 or less ends the loop; read returns -1 at end of stream. The
				// whole file is held in memory before dispatch.
				if(charsRead > 0)
				{
					strBuf.append(tmpChar, 0, charsRead);
					continue;
				}
				eof = true;
			}
			return this.dispatchStringBuffer(strBuf, props);
		}
		
		finally
		{
			try
			{
				if(null != buff)
					buff.close();
			}
			catch(IOException e)
			{
				// Nothing to do
			}
		}
	}

	private boolean pickupContentsBinaryStandalone(
			FileInputStream urlStream, Map<String, String> props,
			IFilePickupComponentConfiguration config, int fileLength) throws IOException
	{

		// Set the ReadMode
		props.put("SonicESB_ReadMode","binary");

		// Create the byte array to read the entire file into memory.
		byte[] byteArray = new byte[fileLength];

		// Read in the entire thing
		int totalBytesRead = urlStream.read(byteArray, 0, fileLength);

		// An exception is thrown if the # read does not correspond
		// to the expected length
		if(totalBytesRead != fileLength)
		{
			// A single read must return exactly the length measured at dispatch. A file that
			// changed size since then, or a short read, fails here, and this exception stops the
			// run.
			throw new FileServicesException("The number of bytes read from the file (" + totalBytesRead + ") differs from the current length (" + fileLength + ").");
		}

		// Dispatch it
		return this.dispatchByteArray(byteArray, props);
	}

	// This is a text file but it is using the splitter code...
	private boolean pickupTextForSplitter(FileInputStream urlStream, Map<String, String> props,
										  IFilePickupComponentConfiguration config)
	{
		InputStreamReader reader = null;
		BufferedReader buff = null;
		Charset charset = getCharset(config.getCharset());
		String charsetName = charset.name();
		props.put("SonicESB_CharsetEncoding", charsetName);

		// Set read mode, based on the type of content
		if ("text/xml".equals(config.getContentType()))
		{
			props.put("SonicESB_ReadMode", "xml");
		} else
			if (config.getContentType().endsWith("xml"))
			{
				props.put("SonicESB_ReadMode", "xml");
			} else
			{
				// Set the readmode to text to indicate that the content is not xml
				props.put("SonicESB_ReadMode", "text");
			}

		try
		{
			// The reader is closed in finally as soon as workCallback returns, so the splitter
			// must consume it within the callback.
			reader = new InputStreamReader( urlStream, charset );
			buff = new BufferedReader(reader);

			// Use the splitter's Reader calllback
			return this.dispatchReader(buff, props);
		}
		finally
		{
			try
			{
				if(null != buff)
					buff.close();
			}
			catch(IOException e)
			{
				// Nothing to do
			}
		}
	}

	private boolean pickupBinaryForSplitter(FileInputStream urlStream, Map<String, String> props,
			IFilePickupComponentConfiguration config)
	{
		BufferedInputStream buff = null;

		// Stores the configured charset string as given; the text paths store the name of the
		// resolved Charset instead.
		props.put("SonicESB_CharsetEncoding", config.getCharset());
		// Set the ReadMode
		props.put("SonicESB_ReadMode","binary");

		try
		{
			// Closed in finally once workCallback returns, so the splitter must consume the stream
			// within the callback.
			buff = new BufferedInputStream(urlStream);

			// Use the splitter's Stream calllback
			return this.dispatchStream(buff, props);
		}
		finally
		{
			try
			{
				if(null != buff)
					buff.close();
			}
			catch(IOException e)
			{
				// Nothing to do
			}
		}
	}

	
	private void handleFileOpenFailure(File file, Exception e, StringBuffer errors)
	{
		// This is a file that could not be opened for
		// some reason.  Log it as a warning
		String tmpMessage = "Unable to open file for reading. File: " +
		file.getAbsolutePath() + " Cause: " + e.getMessage();
		this.logWarning(tmpMessage);
		this.failedFilePickUpCount.incrementValue();
		errors.append(tmpMessage).append('\n');
	}
	
	private void handleSuccess(File file)
	{
		// Fire the file pick up event
		FilePickupNotificationEvent statusEvent=
			new FilePickupNotificationEvent(this);
		statusEvent.setTimestampNow();
		statusEvent.setFileName(file.getName());
		statusEvent.setPickupDirectory(ServicesUtil.getDefault().getPathOnly(file));
		this.fireComponentEvent(statusEvent);
		filePickUpCount.incrementValue();
	}

	
	private void handleDispatchFailure(File file, Exception e, StringBuffer errors)
	{
		String errorMessage =
			"Pickup operation failed on file: " +
			file.getAbsolutePath() +
			", File may be corrupt. Will attempt to rename to " +
			getFailNewName(file) +
			"\nException Message:" +
			e.getMessage();

		// Log the error
		this.logError(errorMessage);

		// Send an error status message
		SimpleComponentNotificationEvent fileFailedStatusEvent=
			new SimpleComponentNotificationEvent(ComponentStatusNotifications.ID_FILE_PICKUP_FILE_FAILED,
				ComponentStatusNotifications.EVENT_TYPE_PICKUP_FILE_FAILED, this);
		fileFailedStatusEvent.setNotificationMessage(errorMessage);
		fileFailedStatusEvent.setTimestampNow();
		this.fireComponentEvent(fileFailedStatusEvent);

		this.failedFilePickUpCount.incrementValue();
		errors.append(errorMessage).append('\n');
	}


	private void putFileProperties(File file, Map<String, String> props)
	{
		// add filename
		if (file.exists() && file.isFile())
		{
			Date lastModified = new Date(file.lastModified());
			props.put("SonicESB_FileName", file.getName());
			props.put("SonicESB_FileLastModified", IComponentsConstants.FAST_DATE_FORMATTER.format(lastModified));
			props.put("SonicESB_FullPath", file.getAbsolutePath());
			props.put("SonicESB_FileSize", String.valueOf(file.length()) );
		}
		else
		{
			// For a file that has vanished, name and path are still set, but last-modified and
			// size are empty strings.
			props.put( "SonicESB_FileName", file.getName() );
			props.put( "SonicESB_FileLastModified", "" );
			props.put( "SonicESB_FullPath", file.getAbsolutePath() );
			props.put( "SonicESB_FileSize", "" );
		}


		// add timestamp
		props.put("SonicESB_FilePickupTimestamp", IComponentsConstants.FAST_DATE_FORMATTER.format(getNow()));
	}

	
	private String getFailNewName(File file)
	{
		// Example: /in/a.xml becomes /in/a.xml_ followed by the current timestamp and .fail.
		return file.getAbsolutePath() + "_" + ServicesUtil.getDefault().getNowStringTimestamp() + ".fail";
	}

	
	private void renameFileToFailExtension(File file)
	{
		String newName = getFailNewName(file);
		File newFile = new File(newName);

		try
		{
			// check the file
			if(!file.exists())
				return;

			if(!file.isFile())
				return;

			// rename it
			if(!file.renameTo(newFile))
				this.logWarning("Unable to rename file " + file.getAbsolutePath() + " to " + newName);
		}
		catch(Exception e)
		{
			// If we can't rename it, we can't do anything
			this.logWarning("Unable to rename file " + file.getAbsolutePath() + " to " + newName);
		}
	}

	
	private boolean dispatchStringBuffer(StringBuffer fileContents, Map<String, String> properties)
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();

		// get the contentType
		String contentType = config.getContentType();
		if(null == contentType) 
		{
			contentType = "text/plain";
		}
		else
		{
			// A missing or CONTENT_TYPE_UNDEFINED type is sent as text/plain; the byte path uses
			// application/octet-stream instead.
			if("CONTENT_TYPE_UNDEFINED".equalsIgnoreCase(contentType.trim()))
				contentType = "text/plain";
		}

		// Create the token
		ComponentCallbackTokenDispatchable token = new ComponentCallbackTokenDispatchable();
		token.setContent(fileContents.toString());
		token.setContentType(contentType);

		token.setSourceComponent(this);
		token.copyProperties(properties);

		// call work callback
		return this.getCallbackObject().workCallback(token);
	}

	
	private boolean dispatchReader(BufferedReader buff, Map<String, String> properties)
	{
		SplitterReaderRunTokenCallback token = new SplitterReaderRunTokenCallback(buff, this);
		token.copyProperties(properties);
		return this.getCallbackObject().workCallback(token);
	}

	private boolean dispatchStream(BufferedInputStream buff, Map<String, String> properties)
	{
		SplitterStreamRunTokenCallback token = new SplitterStreamRunTokenCallback(buff, this);
		token.copyProperties(properties);
		return this.getCallbackObject().workCallback(token);
	}
	
	
	private boolean dispatchByteArray(byte[] fileContents, Map<String, String> properties)
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();

		// get the contentType
		String contentType = config.getContentType();
		if(null == contentType) 
		{
			contentType = "application/octet-stream";
		}
		else
		{
			if("CONTENT_TYPE_UNDEFINED".equalsIgnoreCase(contentType.trim()))
				contentType = "application/octet-stream";
		}

		// Create the token
		ComponentCallbackTokenDispatchable token = new ComponentCallbackTokenDispatchable();

		token.setContent(fileContents);
		token.setContentType(contentType);

		token.setSourceComponent(this);
		token.copyProperties(properties);

		// call work callback
		return this.getCallbackObject().workCallback(token);
	}

	/**
	 * Runs the logic associated with the cleanup property of the pickup operation.
	 * It can be deletion, renaming, moving, or nothing.
	 * @return true if the cleanup operation succeeded; false is the operation failed
	 */
	private boolean doCleanupActionForFile(File file)
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();

		// See what the user wants to do about cleanup
		switch(config.getCleanupAction())
		{
			// Any other value returns false, which the caller handles as a cleanup failure and
			// renames the file to .fail.
			case IFilePickupComponentConfiguration.CLEANUP_ACTION_DELETE:
				return deleteFile(file);
			case IFilePickupComponentConfiguration.CLEANUP_ACTION_RENAME:
				return renameFile(file);
			case IFilePickupComponentConfiguration.CLEANUP_ACTION_MOVE:
				return moveFile(file);
			case IFilePickupComponentConfiguration.CLEANUP_ACTION_NONE:
				// No cleanup action; treated as a success
				return true;
		}
		return false;
	}

	private boolean renameFile(File file)
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();
		String renameSuffix = config.getRenameSuffix();
		
		if (file.exists())
		{
			// Example: suffix "done" turns /in/a.xml into /in/a.xml.done, which isAlreadyPickedUp
			// excludes on later runs.
			String dest = file.getAbsolutePath() + "." + renameSuffix;
            
			File newFile = new File(dest);
			return file.renameTo(newFile);
		}
		else
		{
			//file does not exist
			return false;
		}
	}

	private boolean moveFile(File file)
	{
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();
		String moveToDirString = config.getMoveToDirectorty();
		if(moveToDirString != null && !moveToDirString.equals(""))
		{
			File moveToDir = new File(moveToDirString);
			// This exception reaches the dispatch catch in doRunProcess and stops the whole run.
			// An unwritable directory only returns false and counts as a cleanup failure.
			if (!moveToDir.exists())
				throw new FileServicesException(ERR_MSG_MOVE_DIR_NOT_EXIST + " :" + moveToDirString + " don't exist");

			if (file.exists() && moveToDir.exists() && moveToDir.canWrite() )
			{
				File movedFile = new File(moveToDirString,file.getName());

				// If the file already exists in the target directory, delete it first;
				// otherwise the rename may fail on some file systems.
				if (movedFile.exists()) 
				{
					// An existing file of the same name in the target is deleted first, so a move
					// overwrites it. If that delete fails, the rename below decides the result.
					this.deleteFile(movedFile);
				}

				return file.renameTo(movedFile);
			}
			else
			{
				return false;
			}
		}
		else  //moveToDirString null
		{
			throw new FileServicesException(ERR_MSG_MOVE_DIR_NULL);
		}
	}

	private boolean deleteFile(File file)
	{
		// Check to see if the file exists -- if not,
		// the operation didn't fail.
		if(!file.exists())
			return true;

		return file.delete();
	}

	private void doWait(long milliseconds)
	{
		try
		{
			// An interrupt is swallowed and the interrupt flag cleared, so the wait loop keeps
			// going until timeout or abort.
			Thread.sleep(milliseconds);
		}
		catch(InterruptedException ex)
		{}
	}

	private void doFinishCallback(int totalFilesPickedUp)
	{
		ComponentCallbackToken token = new ComponentCallbackToken();
		token.setSourceComponent(this);
		token.setProperty("SonicESB_TotalFilesPickedUp", String.valueOf(totalFilesPickedUp));
		this.getCallbackObject().finishCallback(token);
	}

	/**
	 * Provide access to the component's file pickup implementation with the methods
	 * specified by the IComponent interface.
	 * @see com.bradetec.esb.service.files.components.IComponent#cleanupProcess()
	 */
	@Override
	protected void doCleanupProcess()
	{
		// the pickup component does not use any resources
	}

	private boolean isFileOldEnough(File file, int minSecondsOld)
	{
		boolean retVal = true;

		// see if they specified a minimum age for picking up a file
		if(minSecondsOld > 0)
		{
			// get the last modified time of the file
			long lastModified = file.lastModified();
			long currentTime = System.currentTimeMillis();

			// see how many milliseconds old it is
			long millisecondsOld = currentTime - lastModified;
			// A modification time at or after now counts as not old enough whenever a minimum age
			// is set.
			if(millisecondsOld <= 0)
				millisecondsOld = 0;

			// if the file is too new, don't pick it up
			if(millisecondsOld > 0)
			{
				// Example: with minSecondsOld 5, a file modified 3000 ms ago gives 3000 < 5000 and
				// is skipped until a later run.
				if(millisecondsOld < (minSecondsOld * 1000))
					retVal = false;
			}
			else
			{
				retVal = false;
			}
		}

		return retVal;
	}

	private boolean isFileTooLong(File file, long maxSize)
	{
		// Both conditions are needed: a maxSize of 0 or below means no limit. A file that is too
		// large is renamed to .fail here, so this check has a side effect and is not a pure
		// filter.
		if(file.length() > maxSize && maxSize > 0)
		{
			String newName = getFailNewName(file);

			String tmpMessage = "File '" + file.getAbsolutePath() + "' is larger than max size defined or just too big, skipped. Will attempt to rename to " + newName;
			this.logWarning(tmpMessage);

			// Send the status event
			SimpleComponentNotificationEvent fileTooLargeStatusEvent=
				new SimpleComponentNotificationEvent(ComponentStatusNotifications.ID_FILE_PICKUP_SKIPPED_FILE,
					ComponentStatusNotifications.EVENT_TYPE_PICKUP_SKIPPED_FILE, this);
			fileTooLargeStatusEvent.setNotificationMessage(tmpMessage);
			fileTooLargeStatusEvent.setTimestampNow();
			this.fireComponentEvent(fileTooLargeStatusEvent);

			this.renameFileToFailExtension(file);

			return true;
		}
		else
		{
			return false;
		}
	}

	private long getMaxFilesSizeBytes(IFilePickupComponentConfiguration config)
	{
		/*
		Very large values are capped at Long.MAX_VALUE
		to avoid overflow when converting to bytes.
		*/
		long maxFileSize;
		// Any setting above Long.MAX_VALUE / 1000 is capped instead of overflowing the cast. Units
		// are thousands of bytes: 64 gives 64000. A value of 0 or below turns the size check off.
		if(config.getMaxFilesize() > Long.MAX_VALUE / 1000.0)
		{
			maxFileSize = Long.MAX_VALUE;
		}
		else
		{
			// Convert kbytes to bytes...
			maxFileSize = (long)(config.getMaxFilesize() * 1000.0);
		}
		return maxFileSize;
	}

	private File[] getFiles(int maxFiles)
	{
		// get config
		IFilePickupComponentConfiguration config = this.getCastedConfiguration();

		// get directory name
		String dir = config.getPickupDirectoryString();

		int minSecondsOld = 0;
		if (config instanceof FilePickupComponentConfiguration) {
			minSecondsOld = ((FilePickupComponentConfiguration) config).getMinimumSecondsOld();
		}
		// get the File object associated with the directory name
		File directory = new File(dir);

		// make sure the directory exists
		if(!directory.exists())
		{
			String msg = "File Pickup error: requested directory does not exist: " + dir;
			// The missing-directory error is logged only outside polling, but it is thrown in both
			// modes.
			if(!config.isBeingUsedForPolling())
				this.logError(msg);
			throw new FileServicesException(msg);
		}

		// make sure we can read the directory
		if(!directory.canRead())
		{
			String msg = "File Pickup error: requested directory cannot be read: " + dir;
			this.logError(msg);
			throw new FileServicesException(msg);
		}

		// Compute this only once since we will access it every iteration
		long maxFileSize = this.getMaxFilesSizeBytes(config);

		// Return collection
		List<File> filesList = new ArrayList<File>();

		// See if we were pointed to a file - if so, we'll pickup only that file
		if(directory.isFile())
		{
			// Unlike the directory case, a single configured file is not checked for readability
			// or for the rename suffix. If it is empty or too new, it is only logged and is
			// checked again on every run.
			File file = directory;

			if(!matchesPattern(file))
			{
				String msg = "File not picked up: the requested file does not match pattern - " + file.getAbsolutePath();
				this.logWarning(msg);
				return EMPTY_FILE_ARRAY;
			}

			if(!isFileOldEnough(file, minSecondsOld))
			{
				String msg = "File not picked up: the requested file has been modified less than " + minSecondsOld +
				" seconds ago - " + file.getAbsolutePath();
				this.logWarning(msg);
				return EMPTY_FILE_ARRAY;
			}

			if (file.length() == 0)
			{
				String msg = "File not picked up: the requested file is empty - " + file.getAbsolutePath();
				this.logWarning(msg);
				return EMPTY_FILE_ARRAY;
			}

			// Renames the file to a .fail file if it is too large
			// and then skips the file
			if(isFileTooLong(file, maxFileSize))
			{
				return EMPTY_FILE_ARRAY;
			}
		
			// add to the list to be processed
			filesList.add(file);
		}
		else
		if (directory.isDirectory())
		{

			// get a list of files in the directory
			File[] files = directory.listFiles();
			
			// Couldn't get list, throw FileServicesException
			if (null == files)
			{
				// listFiles returns null on an I/O error even after the canRead check has passed.
				String msg = "File Pickup error: requested directory cannot be read: " + dir;
				this.logError(msg);
				throw new FileServicesException(msg);
			}

			// count tracks accepted files only, so maxFiles caps the returned list, not the
			// entries examined; 0 or below means no cap. The order is whatever listFiles returns,
			// and Java does not specify that order.
			int count = 0;

			// If 0 files to pickup, we want to pickup all files
			if(maxFiles <= 0)
				maxFiles = Integer.MAX_VALUE;

			// Iterate through files
			for (int i = 0; i < files.length && count < maxFiles; i++)
			{
				// Retrieve file
				File file = files[i];

				// This is not a file
				if(!file.isFile())
					continue;

				// This doesn't match the desired pattern
				if(!matchesPattern(file))
					continue;

				// Can't read this file
				if(!file.canRead())
					continue;

				// check to see if the file is too new,
				// if so, do not pick it up
				if(!isFileOldEnough(file, minSecondsOld))
					continue;

				// file length 0...ignore
				if (file.length() <= 0)
				{
					String msg = "File skipped: requested file is empty - " + file.getAbsolutePath();
					this.logWarning(msg);
					continue;
				}
				// Renames the file to a .fail file if it is too large
				// and then skips the file.
				if(isFileTooLong(file, maxFileSize))
				{
					// The size check comes before the suffix check, so an oversized file that
					// already carries the rename suffix is still renamed to .fail.
					continue;
				}
			
				// if it is already picked up,then skip it
				if(isAlreadyPickedUp(file.getName()))
				{
					this.logWarning(file.getName() + " already picked up.");
					continue;
				}

				// add file to collection
				filesList.add(file);

				count++;
			}
		}
		File[] retVal = new File[filesList.size()];
		filesList.toArray(retVal);
		return retVal;
	}

	private boolean isAlreadyPickedUp(String fileName) 
	{
		// check for "." extension
		int indexOfDot = fileName.lastIndexOf('.');
		// Only the text after the last dot counts, compared case-sensitively. With suffix "done",
		// "a.xml.done" is skipped but "a.done.xml" is not.
		if(indexOfDot != -1)
		{
			// get the file's extension
			String extension = fileName.substring(indexOfDot + 1);
			
			// see if extension matches special suffix for picked up file
			if(extension.equals(this.getCastedConfiguration().getRenameSuffix()))
			   return true;
		}

		// It does not have the extension that matches the suffix
		// (or does not have any extension at all in which case it
		// cannot match anyway)
		return false;
	}

	private String getRegExpPattern(String xmlPattern)
	{
		// The configured pattern is used as a regular expression unchanged
		return xmlPattern;
	}

	private boolean matchesPattern(File file)
	{
		String xmlPattern = getCastedConfiguration().getFilenamePattern();

		// A lone "*", with surrounding spaces ignored, matches every name. Any other value is a
		// Java regular expression that must match the whole name: ".*\.xml" matches "a.xml", but
		// "xml" matches only a file named exactly xml.
		if("*".equals(xmlPattern.trim()))
			return true;

		String pattern = getRegExpPattern(xmlPattern);

		boolean retValue = false;

		if(Pattern.matches(pattern, file.getName()))
		{
			retValue = true;
		}
		return retValue;
	}

	public void setMetrics(SFCMetric filePickUpCount,SFCMetric failedFilePickUpCount)
	{
		// Both metrics are incremented without null checks, so this must be called before the
		// first run.
		this.filePickUpCount = filePickUpCount;
		this.failedFilePickUpCount = failedFilePickUpCount;
	}
	
}
