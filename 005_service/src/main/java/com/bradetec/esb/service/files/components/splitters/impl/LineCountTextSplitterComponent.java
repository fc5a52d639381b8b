/*
 * Splits text read from a reader into fixed-size line groups and hands each group to the
 * component's callback as a token. doRunProcess routes an ISplitterReaderRunToken to
 * doSplitFromReader. That method reads the configured header lines first. It then either batches
 * body lines into RECORD segments, or batches them into TRAILER segments, or keeps the final
 * trailer lines in a sliding window while earlier lines flow into RECORD segments. Each batch goes
 * through sendWorkCallbackLines, which copies the run token's properties, adds the segment type,
 * index, last-segment flag and read mode, and joins the lines into the content. doSplitFromReader
 * casts the stored configuration to LineCountSplitterComponentConfiguration, which doInitProcess
 * checks before storing it.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.FileServicesException;
import com.bradetec.esb.service.files.components.IComponentCallback;
import com.bradetec.esb.service.files.components.IComponentConfiguration;
import com.bradetec.esb.service.files.components.IComponentToken;
import com.bradetec.esb.service.files.components.impl.BaseComponent;
import com.bradetec.esb.service.files.components.impl.ComponentCallbackTokenDispatchable;
import com.bradetec.esb.service.files.components.splitters.ISplitterComponent;
import com.bradetec.esb.service.files.components.splitters.ISplitterReaderRunToken;
import com.bradetec.esb.service.util.LineRead;
import com.bradetec.esb.service.util.ServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Set;

/**
 * The Default implementation for a file component that works
 * as a "best-effort" line-count-based file splitter.
 *  
 */
public class LineCountTextSplitterComponent extends BaseComponent
                                            implements ISplitterComponent
{
    /**
     * Only reader run tokens are listed here; doRunProcess rejects any other token type with
     * IllegalArgumentException.
     */
    private final static Class [ ] RUN_TOKENS_UNDERSTOOD = new Class[] { ISplitterReaderRunToken.class };

    protected String defaultLineTerminationSequence = "\n";
    
    
    public LineCountTextSplitterComponent()
    {
    }
      
        
    public Class<IComponentToken> [ ] getUnderstoodRunTokenClasses()
    {
        return RUN_TOKENS_UNDERSTOOD;
    }

    
    /**
     * Rejects any configuration that is not a LineCountSplitterComponentConfiguration, so the cast
     * in doSplitFromReader succeeds for configurations stored through this method.
     */
    protected void doInitProcess(IComponentConfiguration config)
    {
        if (false == (config instanceof LineCountSplitterComponentConfiguration))
        {
            throw new IllegalArgumentException("IFileProcessConfiguration received in LineCountTextSplitterProcess.doInitProcess(...) MUST be an instanceof ILineCountSplitterProcessConfiguration");
        }
        
        // Store off our configuration.
        setConfiguration(config);
    }
    
    protected void doRunProcess(IComponentToken runToken)
    {
        if (runToken instanceof ISplitterReaderRunToken)
        {
            this.doSplitFromReader((ISplitterReaderRunToken) runToken);
        }
        else
        {
            throw new IllegalArgumentException("IFileProcessRunToken used as input to LineCountTextSplitterProcess.doRunProcess(...) MUST be an instance of ISplitterReaderRunToken");
        }
    }

    protected void doCleanupProcess()
    {
    }
    
    
    /**
     * Every line read in doSplitFromReader goes through this method, so a subclass can override it
     * to change how lines are read; the previous LineRead is passed back in on each call, and a
     * null result ends the input.
     */
    protected LineRead readLineFrom(Reader bufReader, LineRead prevLine) throws IOException
    {
        return ServicesUtil.getDefault().readLineFrom(bufReader, prevLine);
    }
    
    
    // Splits the reader's lines into header, record and trailer segments,
    // dispatching each segment through the callback object.

    protected void doSplitFromReader(ISplitterReaderRunToken token)
    {
        Reader reader = token.getInputReader();
        // Segment indexes start at 0 and rise by one per dispatched segment, counted across
        // header, record and trailer segments alike.
        int segmentIndex = 0;
        
        BufferedReader bufReader = null;
        // A reader that is already buffered is used as is; otherwise it is wrapped, and both
        // references are closed before each return below.
        if (reader instanceof BufferedReader)
        {
            bufReader = (BufferedReader) reader;
        }
        else
        {
            bufReader = new BufferedReader(reader);
        }
        
        // An abort requested before any reading closes the readers and returns without dispatching
        // anything.
        if (this.isAbortRequested())
        {
            try
            {
                if (null != bufReader)
                {
                    bufReader.close();
                }
                if (null != reader)
                {
                    reader.close();
                }
            }
            catch (IOException ioe)
            {
                //
            }
            return;
        }
        
        LineCountSplitterComponentConfiguration config = (LineCountSplitterComponentConfiguration) this.getConfiguration();
        
        // Negative counts from the configuration are clamped to zero, so a negative value behaves
        // like an absent section.
        int headerCount = config.getHeaderLineCount();
        if (headerCount < 0)
            headerCount = 0;

        int recordCount = config.getRecordLineCount();
        if (recordCount < 0)
            recordCount = 0;
        
        int trailerCount = config.getTrailerLineCount();
        if (trailerCount < 0)
            trailerCount = 0;

        String [ ] headerLines = new String[headerCount];
        for (int i = 0; i < headerLines.length; i++)
            headerLines[i] = null;
        
        // Starting value passed as the previous line to the first read.
        LineRead line = new LineRead(null, -1);
        
        int nextLineIndex = 0;
        boolean isLastSegment = false;
        
		// Set just before an IOException is rethrown, so the finally blocks close the readers only
		// on failure; on success the readers stay open for the later sections and the final close.
		boolean exception = false;

        if (this.isAbortRequested())
        {
            try
            {
                if (null != bufReader)
                {
                    bufReader.close();
                }
                if (null != reader)
                {
                    reader.close();
                }
            }
            catch (IOException ioe)
            {
                //
            }
            return;
        }
        
        // Handle reading our (possible) header lines first...
        if (headerCount > 0)
        {
            // Handles reading the header lines.
            int remainingHeaderLines = headerCount;

			// Reads up to headerCount lines. For headerCount 3 and a two-line input, slots 0 and 1
			// are filled, slot 2 stays null, and the loop ends when the read returns null.
			try
			{
				while (null != (line = this.readLineFrom(bufReader, line)))
				{
					headerLines[nextLineIndex] = line.content;
					remainingHeaderLines--;
	
					// Breaks right after the last header line is stored, so no body line is
					// consumed here; the index only advances while another header line is still
					// expected.
					if (remainingHeaderLines <= 0)
						break;
					else
					{
					    nextLineIndex++;
					}
	
					// This abort check sits after the break, so it runs only between header lines,
					// not after the last one.
					if (this.isAbortRequested())
					{
					    try
					    {
					        if (null != bufReader)
					        {
					            bufReader.close();
					        }
					        if (null != reader)
					        {
					            reader.close();
					        }
					    }
					    catch (IOException ioe)
					    {
					        //
					    }
					    return;
					}
				}
			}
			catch (IOException ioe)
			{
			    // A read failure is rethrown as FileServicesException after the finally block
			    // closes both readers.
			    exception = true;
				// File is invalid...report it.
				throw new FileServicesException(ioe);
			}
			finally
			{
		        if (exception)
		        {
		            try
		            {
		                if (null != bufReader)
		                {
		                    bufReader.close();
		                }
		                if (null != reader)
		                {
		                    reader.close();
		                }
		            }
		            catch (IOException ioe2)
		            {
		                //
		            }
		        }
			}

            // The header is the last segment when input ran out during the header (line is null)
            // or when the last header line read has eofAfterContent set.
            if (null == line)
                isLastSegment = true;
            else
                isLastSegment = line.eofAfterContent;
    
            if (this.isAbortRequested())
            {
                try
                {
                    if (null != bufReader)
                    {
                        bufReader.close();
                    }
                    if (null != reader)
                    {
                        reader.close();
                    }
                }
                catch (IOException ioe)
                {
                    //
                }
                return;
            }
            
            // only send a header segment if at least one header
            // line was read
            if (remainingHeaderLines < headerCount)
            {
                // A header segment is sent only when at least one header line was read, so empty
                // input dispatches nothing; header slots that were never filled stay null and are
                // skipped when the content is joined.
                sendWorkCallbackLines(headerLines, "HEADER", isLastSegment, segmentIndex++, token);
            }
            
            // Returning here stops the body code from reading further, and leaves the header
            // flagged last as the only segment dispatched.
            if (isLastSegment)
            {
                // we're done...
                try
                {
                    if (null != bufReader)
                    {
                        bufReader.close();
                    }
                    if (null != reader)
                    {
                        reader.close();
                    }
                }
                catch (IOException ioe)
                {
                    //
                }
                return;
            }
        } // END if (headerCount > 0)
        
        if (this.isAbortRequested())
        {
            try
            {
                if (null != bufReader)
                {
                    bufReader.close();
                }
                if (null != reader)
                {
                    reader.close();
                }
            }
            catch (IOException ioe)
            {
                //
            }
            return;
        }
        
        // Handles reading the body lines.
        
        nextLineIndex = 0;
        
        // Chooses one of three body modes; when both the record and trailer counts are zero, no
        // body line is read and only the header, if any, is dispatched.
        if (trailerCount > 0)
        {
            if (recordCount > 0)
            {
                // Trailer and record lines...
                String [ ] recordBuffer = new String[recordCount];
                String [ ] trailerBuffer = new String[trailerCount];
                
                for (int i = 0; i < recordBuffer.length; i++)
                    recordBuffer[i] = null;
                
                for (int i = 0; i < trailerBuffer.length; i++)
                    trailerBuffer[i] = null;
                
                int nextRecordLineIndex = 0;
                // trailerBuffer fills with the first trailerCount body lines; once full it acts as
                // a sliding window holding the most recent lines, so whatever is left in it at end
                // of input becomes the trailer.
                boolean trailerBufferFull = false;
                
                // Shift and read as necessary...
				try
				{
					while ((line = this.readLineFrom(bufReader, line)) != null)
					{
						if (this.isAbortRequested())
						{
						    try
						    {
						        if (null != bufReader)
						        {
						            bufReader.close();
						        }
						        if (null != reader)
						        {
						            reader.close();
						        }
						    }
						    catch (IOException ioe)
						    {
						        //
						    }
							return;
						}
	
						// Once the window is full, each new line pushes the oldest window line
						// into the record batch, and a full batch is sent with the last flag false
						// because the trailer still follows. With recordCount 2, trailerCount 1
						// and body lines A to E: A fills the window, B pushes A, C pushes B and
						// sends RECORD A B, D pushes C, E pushes D and sends RECORD C D, leaving E
						// for the trailer.
						if (trailerBufferFull)
						{
						    recordBuffer[nextRecordLineIndex] = trailerBuffer[0];
						    nextRecordLineIndex++;
		                    if (nextRecordLineIndex == recordCount)
		                    {
		                        // It's time to send off the record
		                        // lines that we have right now...
				                sendWorkCallbackLines(recordBuffer, "RECORD", false, segmentIndex++, token);
				                nextRecordLineIndex = 0;
		                        for (int i = 0; i < recordBuffer.length; i++)
		                            recordBuffer[i] = null;
		                    }
		                    
		                    // Shifts the window left by one and puts the new line at the end,
		                    // keeping the lines in input order.
		                    for (int i = 0; i < trailerCount-1; i++)
						    {
		                        trailerBuffer[i] = trailerBuffer[i+1];
						    }
						    trailerBuffer[trailerCount-1] = line.content;
						    continue;
						}
						
						trailerBuffer[nextLineIndex] = line.content;
						nextLineIndex++;
						if (nextLineIndex == trailerCount)
						{
						    trailerBufferFull = true;
						}
					} // END while
					
					// If we got here, we're out of lines!
					if (this.isAbortRequested())
					{
					    try
					    {
					        if (null != bufReader)
					        {
					            bufReader.close();
					        }
					        if (null != reader)
					        {
					            reader.close();
					        }
					    }
					    catch (IOException ioe)
					    {
					        //
					    }
						return;
					}
					
					// Send any remaining records and trailers as required.
					if (trailerBuffer[0] != null)
					{
					    // The trailers are the last segment here.
					    if (recordBuffer[0] != null)
					    {
					        // If there were at least *SOME* record lines to be sent...
			                sendWorkCallbackLines(recordBuffer, "RECORD", false, segmentIndex++, token);
					    }
					    
		                // Leftover record lines, fewer than recordCount, go out first with the
		                // last flag false, then the window goes out as the final TRAILER; if the
		                // body had fewer lines than trailerCount, the trailer is sent short and
		                // its null slots are skipped.
		                sendWorkCallbackLines(trailerBuffer, "TRAILER", true, segmentIndex++, token);
					}
					else if (recordBuffer[0] != null)
					{
					    // There were no trailer lines to begin with. Check for 
					    // only RECORD lines
		                sendWorkCallbackLines(recordBuffer, "RECORD", true, segmentIndex++, token);
					}
				}
				catch (IOException ioe)
				{
                    exception = true;
				    throw new FileServicesException(ioe);
				}
				finally
				{
			        if (exception)
			        {
			            try
			            {
			                if (null != bufReader)
			                {
			                    bufReader.close();
			                }
			                if (null != reader)
			                {
			                    reader.close();
			                }
			            }
			            catch (IOException ioe2)
			            {
			                //
			            }
			        }
				}
            }
            else // NO RECORD DATA; TRAILER DATA ONLY
            {
                // Trailer, but NO record lines...
                String [ ] trailerBuffer = new String[trailerCount];
                
                for (int i = 0; i < trailerBuffer.length; i++)
                    trailerBuffer[i] = null;
	            
				try
				{
					// Trailer-only mode cuts the body into TRAILER segments of trailerCount lines
					// each.
					while ((line = this.readLineFrom(bufReader, line)) != null)
					{
						if (this.isAbortRequested())
						{
						    try
						    {
						        if (null != bufReader)
						        {
						            bufReader.close();
						        }
						        if (null != reader)
						        {
						            reader.close();
						        }
						    }
						    catch (IOException ioe)
						    {
						        //
						    }
							return;
						}
	
						trailerBuffer[nextLineIndex] = line.content;
						nextLineIndex++;
						if (nextLineIndex == trailerCount)
						{	
							// A full batch takes its last flag from eofAfterContent of its final
							// line; when that is set, slot 0 is cleared so the send after the loop
							// does not repeat the batch.
							sendWorkCallbackLines(trailerBuffer, "TRAILER", line.eofAfterContent, segmentIndex++, token);
							
							if (line.eofAfterContent)
							{
							    trailerBuffer[0] = null;
							    break;
							}
							
							nextLineIndex = 0;
			                for (int i = 0; i < trailerBuffer.length; i++)
			                    trailerBuffer[i] = null;
						}
					}
					
	                // After this abort check, a partial batch left at end of input is sent as the
	                // last TRAILER; for trailerCount 3 and seven body lines, two full segments go
	                // out and the seventh line forms a one-line final segment.
	                if (this.isAbortRequested())
	                {
	                    try
	                    {
	                        if (null != bufReader)
	                        {
	                            bufReader.close();
	                        }
	                        if (null != reader)
	                        {
	                            reader.close();
	                        }
	                    }
	                    catch (IOException ioe)
	                    {
	                        //
	                    }
	                    return;
	                }

	                // If there were *any* trailer lines, output
	                //them now...
	                if (trailerBuffer[0] != null)
	                    sendWorkCallbackLines(trailerBuffer, "TRAILER", true, segmentIndex++, token);
					
				}
				catch (IOException ioe)
				{
                    exception = true;
				    throw new FileServicesException(ioe);
				}
				finally
				{
			        if (exception)
			        {
			            try
			            {
			                if (null != bufReader)
			                {
			                    bufReader.close();
			                }
			                if (null != reader)
			                {
			                    reader.close();
			                }
			            }
			            catch (IOException ioe2)
			            {
			                //
			            }
			        }
				}
            } // END else NO RECORD DATA; TRAILER DATA ONLY
        }
        else if (recordCount > 0)
        {
            // Record data ONLY...
            String [ ] recordBuffer = new String[recordCount];
            
            for (int i = 0; i < recordBuffer.length; i++)
                recordBuffer[i] = null;
            
			try
			{
				// Record-only mode mirrors trailer-only mode, with RECORD segments of recordCount
				// lines each.
				while ((line = this.readLineFrom(bufReader, line)) != null)
				{
					if (this.isAbortRequested())
					{
					    try
					    {
					        if (null != bufReader)
					        {
					            bufReader.close();
					        }
					        if (null != reader)
					        {
					            reader.close();
					        }
					    }
					    catch (IOException ioe)
					    {
					        //
					    }
						return;
					}

					recordBuffer[nextLineIndex] = line.content;
					nextLineIndex++;
					if (nextLineIndex == recordCount)
					{	
						// The same rule applies here for the last flag and for clearing slot 0.
						sendWorkCallbackLines(recordBuffer, "RECORD", line.eofAfterContent, segmentIndex++, token);
						
						if (line.eofAfterContent)
						{
						    recordBuffer[0] = null;
						    break;
						}
						
						nextLineIndex = 0;
		                for (int i = 0; i < recordBuffer.length; i++)
		                    recordBuffer[i] = null;
					}
				}
				
                if (recordBuffer[0] != null)
                    sendWorkCallbackLines(recordBuffer, "RECORD", true, segmentIndex++, token);
			}
			catch (IOException ioe)
			{
                exception = true;
			    throw new FileServicesException(ioe);
			}
			finally
			{
		        if (exception)
		        {
		            try
		            {
		                if (null != bufReader)
		                {
		                    bufReader.close();
		                }
		                if (null != reader)
		                {
		                    reader.close();
		                }
		            }
		            catch (IOException ioe2)
		            {
		                //
		            }
		        }
			}
        }

        // Close the reader
        try
        {
            // Normal completion closes both the buffered wrapper and the original reader; failures
            // while closing are ignored.
            if (null != bufReader)
            {
                bufReader.close();
            }
            if (null != reader)
            {
                reader.close();
            }
        }
        catch (IOException ioe)
        {
            //
        }
    }
    
    
    
    /**
     * Does nothing when the buffer is null or no callback object is set, so in those cases the
     * segment is not delivered anywhere.
     */
    protected void sendWorkCallbackLines(String [ ] recordBuffer, String messageType, boolean isLastSegment, int segmentIndex, ISplitterReaderRunToken originalToken)
    {
        if (null == recordBuffer)
        {
            return;
        }
        
        IComponentCallback callbackObject = this.getCallbackObject();
        
        if (null == callbackObject)
        {
            return;
        }
        
        ComponentCallbackTokenDispatchable token = new ComponentCallbackTokenDispatchable();
        
        // Copy all existing properties from the input token (shallow copy)
        Set receivedProperties = originalToken.getExistingPropertyKeys();
        String tmpKey = null;
        String tmpProperty = null;
        // Each key and value of the run token is copied onto the new token; both are cast to
        // String, so a non-String entry throws ClassCastException.
        for (Iterator iter = receivedProperties.iterator(); iter.hasNext();)
        {
            tmpKey = (String) iter.next();
            tmpProperty = (String) originalToken.getTokenProperty(tmpKey);
            token.setProperty(tmpKey, tmpProperty);
        }
        
        // Set after the copy, so these values replace any same-named properties carried over from
        // the run token.
        token.setProperty("SonicESB_MessageType", messageType);
        token.setSourceComponent(this);
        if (isLastSegment)
        {
            token.setProperty("SonicESB_IsLastOrOnlySegment", "true");
        }
        else
        {
            token.setProperty("SonicESB_IsLastOrOnlySegment", "false");
        }
        token.setProperty("SonicESB_SegmentIndex", String.valueOf(segmentIndex));
        token.setProperty("SonicESB_ReadMode", "text");
        
        // Fill up the content of the split message...
        StringBuffer buf = new StringBuffer();
        
        // Lines are joined with no separator added, and null slots from partly filled buffers are
        // skipped.
        for (String element : recordBuffer)
        {
            if (null == element)
                continue;
            
            buf.append(element);
        }
        
        token.setContent(buf.toString());
        
        // Dispatch the token...
        callbackObject.workCallback(token);
    }

    
    /**
     * Returns the defaultLineTerminationSequence.
     * @return String
     */
    public String getDefaultLineTerminationSequence()
    {
        return defaultLineTerminationSequence;
    }

    /**
     * Sets the defaultLineTerminationSequence.
     * @param defaultLineTerminationSequence The defaultLineTerminationSequence to set
     */
    public void setDefaultLineTerminationSequence(String defaultLineTerminationSequence)
    {
        this.defaultLineTerminationSequence = defaultLineTerminationSequence;
    }
}
