/*
 * Presents a character stream as a CharSequence whose indexes are absolute offsets into the
 * stream, while only a sliding window of it is kept in memory. The window is sized either in
 * characters or in lines, chosen by which constructor is used, and is filled during construction.
 * Callers read through charAt and subSequence, then call a moveWindowForward method to replace the
 * window with the next block or to slide it along the stream. firstCharIndexInWindow maps absolute
 * positions onto the buffer, and the one character just before the window stays readable through
 * lastDiscardedChar.
 */
package com.bradetec.esb.service.files.components.splitters.impl;

import com.bradetec.esb.service.files.FileServicesException;

import java.io.IOException;
import java.io.Reader;

public class CharSequenceReader implements CharSequence
{
// STATIC VARIABLES -------------------------------------------------------------------------------
	protected static final int MINIMUM_WINDOW_SIZE = 10;
	protected static final int MINIMUM_WINDOW_SIZE_LINES = 2;
	protected static final int DEFAULT_WINDOW_SIZE_CHARACTERS = 5000;
	protected static final int DEFAULT_WINDOW_SIZE_LINES = 500;
	
// INSTANCE MEMBERS -------------------------------------------------------------------------------
	protected int firstCharIndexInWindow = -1;
	protected StringBuffer window;
	/**
	 * Counts characters or lines, depending on usingMaxNumberOfLinesAsWindowSize.
	 */
	protected int windowSize = DEFAULT_WINDOW_SIZE_CHARACTERS;
	protected boolean usingMaxNumberOfLinesAsWindowSize = false;
	
	/**
	 * The character just before the window, held as an int so that -1 can mean none has been
	 * dropped yet.
	 */
	protected int lastDiscardedChar = -1;
	protected Reader reader;
	
// INITIALIZATION ---------------------------------------------------------------------------------
	public CharSequenceReader(Reader reader, int windowSizeCharacters)
	{
		this.reader = reader;
		// Sizes under 10 are raised to 10, so a request for 3 gives a 10-character window.
		if (windowSizeCharacters < MINIMUM_WINDOW_SIZE)
		{
			this.windowSize = MINIMUM_WINDOW_SIZE;
		}
		else
		{
			this.windowSize = windowSizeCharacters;
		}
		
		buildWindow(this.windowSize);
	}
	
	/**
	 * The int-first argument order is what selects line mode over the character constructor.
	 */
	public CharSequenceReader(int windowSizeLines, Reader reader)
	{
		this.reader = reader;
		this.usingMaxNumberOfLinesAsWindowSize = true;
		
		this.windowSize = windowSizeLines;
		if (windowSizeLines < MINIMUM_WINDOW_SIZE_LINES)
		{
			this.windowSize = MINIMUM_WINDOW_SIZE_LINES;
		}
		else
		{
			this.windowSize = windowSizeLines;
		}
		
		buildWindowByMaxNumberOfLines(this.windowSize);
	}
		
// WINDOW HANDLING --------------------------------------------------------------------------------
	protected final void buildWindowByMaxNumberOfLines(int windowSizeLines)
	{
		// Captured before the buffer is cleared, since the new window's start offset is derived
		// from the old window's end.
		int currentLastChar = (null == this.window) ? -1 : getLastCharIndexInWindow();
		if (null == this.window)
    	{
    		window = new StringBuffer();
    	}
    	else
    	{    		
    		this.window.setLength(0);
    	}
		
		char prevChar = ' ';
		int curChar = -1;
		char readChar = ' ';
		int numLines = 0;
		
		try
		{
			while ((curChar = reader.read()) != -1)
			{	
				readChar = (char) curChar;
			    
			    // a line ends with '\n', or with a '\r' not followed by '\n'
			    switch(readChar)
			    {
			    	case '\n':
			    	{
			    		numLines++;
			        	break;
			    	}
			    	default:
			    	{
			    		// A lone '\r' is counted only when the next char arrives, so that char is
			    		// appended to this window before the limit check; a '\r' at stream end is
			    		// never counted.
			    		if (prevChar == '\r')
			    		{
			    			numLines++;
			    		}
			    		
			    		break;
			    	}
			    }
			    
			    this.window.append(readChar);
			    
			    prevChar = readChar;
			    
			    // Stops right after the terminator that completes the last line; with a limit of
			    // 2, "a\nb\nc" loads "a\nb\n" and leaves "c" in the reader.
			    if (numLines >= windowSizeLines)
			    {
			    	break;
			    }
			}
		}
		catch (IOException e)
		{
			throw new FileServicesException(e);
		}
		
		if (this.window.length() > 0)
		{
			if (this.firstCharIndexInWindow < 0)
			{ // FIRST TIME
				this.firstCharIndexInWindow = 0;
			}
			else
			{
				// Continues from the old end, so an old window covering 0..499 makes this one
				// start at 500.
				this.firstCharIndexInWindow = currentLastChar + 1;
			}
		}
		else
		{
			this.firstCharIndexInWindow = -1;
		}
	}
		
	protected final void buildWindow(int wSize)
	{
		// As in line mode, the new window starts right after the current one.
		int currentLastChar = (null == this.window) ? -1 : getLastCharIndexInWindow();
    	if (null == this.window)
    	{
    		this.window = new StringBuffer(wSize);
    	}
    	else
    	{    		
    		this.window.setLength(0);
    		this.window.ensureCapacity(wSize);
    	}
    	
    	char[] buf = new char[wSize];
    	
    	try
		{
			// One read call may fill fewer than wSize chars, and it returns -1 at stream end,
			// which leaves the window empty.
			int bytesRead = this.reader.read(buf);
			
			for(int i = 0; i < bytesRead; i++)
			{
				this.window.append(buf[i]);
			}
		}
		catch (IOException e)
		{
			throw new FileServicesException(e);
		}
		// An empty window marks the end of the stream, as in line mode.
		this.firstCharIndexInWindow = (this.window.length() > 0) ? currentLastChar + 1 : -1;
	}
	
	public void moveWindowForward()
	{
		// Saves the old window's final char, which becomes the one right before the new window;
		// this throws if the window is empty.
		this.lastDiscardedChar = this.window.charAt(this.window.length()-1);
		
		if (this.usingMaxNumberOfLinesAsWindowSize)
		{
			buildWindowByMaxNumberOfLines(this.windowSize);
		}
		else
		{
			buildWindow(this.windowSize);
		}
	}
	
	public void moveWindowForward(int numCharacters)
	{
		if (this.usingMaxNumberOfLinesAsWindowSize)
		{
			// The counter starts at the window size; appended terminators raise it and dropped
			// ones lower it.
			int numLines = this.windowSize;
			
			char curChar = ' ';
			char prevChar = ' ';
			int charRead = -1;
			int countCharsRead = 0;
			
			char curDeleted = ' ';
			char lastDeleted = ' ';
			try
			{
				while ((charRead = reader.read()) != -1)
				{	
					curChar = (char) charRead;
			    
					this.window.append(curChar);
				    
				    switch(curChar)
				    {
				    	case '\n':
				    	{
				    		numLines++;
				        	break;
				    	}
				    	default:
				    	{
				    		if (prevChar == '\r')
				    		{
				    			numLines++;
				    		}
				    		
				    		break;
				    	}
				    }
				    
				    prevChar = curChar;
				    
				    // Only the first numCharacters chars read are also dropped from the front,
				    // each one moving the window start by one.
				    if (++countCharsRead <= numCharacters)
				    {
					    curDeleted = this.window.charAt(0);
					    this.window.deleteCharAt(0);
					    firstCharIndexInWindow++;
					    
					    if (curDeleted == '\n')
					    {
					    	numLines--;
					    }
					    else if (lastDeleted == '\r')
					    {
					    	numLines--;
					    }
					    
					    lastDeleted = curDeleted;
					    this.lastDiscardedChar = lastDeleted;
				    }
				    
				    // Keeps reading past numCharacters until the line count is back at the window
				    // size.
				    if ((countCharsRead >= numCharacters) && (numLines >= this.windowSize))
				    {
				    	break;
				    }
				}
			}
			catch (IOException e)
			{
				throw new FileServicesException(e);
			}
		}
		else
		{
			char[] buf = new char[numCharacters];
			
			try
			{
				int bytesRead = this.reader.read(buf);
				
				// Each appended char pushes one off the front, so the window length stays fixed
				// while its start advances; fewer chars may be read, and none at end of stream.
				for(int i = 0; i < bytesRead; i++)
				{
					this.window.append(buf[i]);
					this.lastDiscardedChar = this.window.charAt(0);
					this.window.deleteCharAt(0);
					firstCharIndexInWindow++;
				}
			}
			catch (IOException e)
			{
				throw new FileServicesException(e);
			}
		}
	}

	
// PUBLIC METHODS ---------------------------------------------------------------------------------
	@Override
	public int length()
	{
		// Length covers only what has been loaded so far: a window starting at 5000 with 5000
		// chars gives 10000, and the value grows as the window moves.
		if (this.window.length() <= 0)
		{
			return 0;
		}
		
		return getFirstCharIndexInWindow() + this.window.length();
	}

	@Override
	public char charAt(int position)
	{
		if (position < getFirstCharIndexInWindow())
		{
			if (position < 0)
			{
				throw new IndexOutOfBoundsException("Attempt to acces invalid index : < 0");
			}
			// Only the single char right before the window is kept: with the window starting at
			// 5000, index 4999 returns lastDiscardedChar and 4998 throws.
			if (position < getFirstCharIndexInWindow() - 1)
			{
				throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded");
			}
			else if (this.lastDiscardedChar == -1)
			{
				throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded");
			}
			
			return (char)this.lastDiscardedChar;
		}
		else if (position >= length())
		{
			throw new IndexOutOfBoundsException("Attempt to acces a read segment not yet loaded");
		}
		
		char retValue;
		
		int getPosition = position - getFirstCharIndexInWindow();
		
		if ((getPosition < this.window.length()) && (getPosition >= 0))
		{
			retValue = this.window.charAt(getPosition);
		}
		else
		{
			throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded or not yet loaded");
		}
		
		return retValue;
	}

	@Override
	public CharSequence subSequence(int first, int last)
	{
		CharSequence retValue = null;
		
		boolean addLastDiscarded = false;
		
		if (first < getFirstCharIndexInWindow())
		{
			if (first < 0)
			{
				throw new IndexOutOfBoundsException("Attempt to acces invalid index : < 0");
			}
			if (first < getFirstCharIndexInWindow() - 1)
			{
				throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded");
			}
			else if (this.lastDiscardedChar == -1)
			{
				throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded");
			}
			else
			{
				addLastDiscarded = true;
			}
		}
		// last is exclusive, so it may equal one past the window's last index.
		if (last > (getLastCharIndexInWindow() + 1))
		{
			throw new IndexOutOfBoundsException("Attempt to acces a read segment not yet loaded");
		}
		
		int realFirst = first - getFirstCharIndexInWindow();
		int realLast = last - getFirstCharIndexInWindow();
		
		// temporarily put the last discarded char back in front of the window
		if (addLastDiscarded)
		{
			// Example: with the window starting at 5000, subSequence(4999, 5003) becomes buffer
			// range 0..4 after the insert, giving the saved char plus the window's first three.
			this.window.insert(0, (char)this.lastDiscardedChar);
			realFirst++;
			realLast++;
		}
		
		if ((realFirst >= 0) && (realLast <= this.window.length()))
		{
			try
			{
				// StringBuffer.subSequence returns a new String, so removing the inserted char
				// afterwards leaves the result intact.
				retValue = this.window.subSequence(realFirst, realLast);
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			throw new IndexOutOfBoundsException("Attempt to acces a read segment already discarded or not yet loaded");
		}
		
		if (addLastDiscarded)
		{
			this.window.deleteCharAt(0);
		}
		
		return retValue;
	}
	
	/**
	 * Absolute stream offset of the window's first char; it is -1 before any data and again once a
	 * refill reads nothing.
	 */
	public int getFirstCharIndexInWindow()
	{
		return firstCharIndexInWindow;
	}
	
	public int getLastCharIndexInWindow()
	{
		// An empty window reports its start index, which is -1 after the stream is exhausted.
		if (this.window.length() <= 0)
		{
			return getFirstCharIndexInWindow();
		}
		
		return getFirstCharIndexInWindow() + this.window.length() - 1;
	}

	public void close() throws IOException
	{
		if (null != reader)
		{
			reader.close();
		}
	}
	
	/**
	 * Returns only the buffered text, not the whole sequence.
	 */
	public String getWindowContents()
	{
		if (null == this.window)
		{
			return "";
		}
		
		return this.window.toString();
	}
}
