package com.bradetec.esb.service.util;

/**
 * LineRead holds the content of a line that was read, together with the next carried character,
 * which is the first character following the line.
 */
public class LineRead
{
   /** Character content of the line as string */
   public String content = null;
   /** Last character read, which is on the line following the reported line */
   public int carriedChar = -1;
   /** Flag indicating if EOF was reached  */
   public boolean eofAfterContent = false;

   /** Create a LineRead with empty content */
   public LineRead()
   {
      // Replaces the null field default with an empty string, so a LineRead built without
      // arguments never has null content.
      content = "";
      carriedChar = -1;
      eofAfterContent = false;
   }
   
   /** Create a LineRead with given content */
   public LineRead(String content, int carriedChar)
   {
      // Stored as given, so a null argument leaves content null.
      this.content = content;
      this.carriedChar = carriedChar;
      this.eofAfterContent = false;
   }
}
