package pelratec.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** List of text lines that can be read out one by one 
 * and transferred over data streams. 
 **/
public class Report
{
  /**
   * Lines in the order they were added.
   */
  private Vector fLines;
  /**
   * Read-out position; null when no read-out is active.
   */
  private Enumeration fEnumeration;

  public Report()
  { clear(); }

  public void clear()
  {
    fLines = new Vector();
    fEnumeration = null;
  } /* clear */

  public void addLine(String line)
  { fLines.addElement(line); }

  public boolean isEmpty()
  { return fLines.size() == 0; }

  /**
   * Starts a read-out at the first line; must be called before getNextLine returns anything.
   */
  public void initializeReadOut()
  { fEnumeration = fLines.elements(); }

  /**
   * Returns "" when the lines are used up or no read-out is active, so "" also stands for the end.
   */
  public String getNextLine()
  {
    if (fEnumeration != null) {
      if (fEnumeration.hasMoreElements())
        return (String)fEnumeration.nextElement();
      else {
        // After the end, a new initializeReadOut is needed to read again.
        fEnumeration = null;
        return "";
      }
    }
    else return "";
  } /* getNextLine */

  /**
   * Format: an int line count followed by that many UTF strings. An IO error is passed on to the
   * caller and leaves the lines read so far.
   */
  public void readFromStream(DataInputStream input)
  throws IOException
  {
    int nrOfLines;

    // clearing the report
    clear();

    // reading the number of lines stored in the report
    nrOfLines = input.readInt();

    // reading the report lines from the input stream
    for (int lineNr = 0; lineNr < nrOfLines; lineNr++)
      addLine(input.readUTF());
  } /* readFromStream */

  /**
   * Writes the format that readFromStream expects. An IO error is passed on to the caller.
   */
  public void writeToStream(DataOutputStream output)
  throws IOException
  {
    // storing all data
    output.writeInt(fLines.size());
    Enumeration enumeration = fLines.elements();
    while (enumeration.hasMoreElements())
      output.writeUTF((String)enumeration.nextElement());
    output.flush();
  } /* writeToStream */
} /* class Report */
