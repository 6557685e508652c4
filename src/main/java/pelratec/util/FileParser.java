package pelratec.util;

import java.io.IOException;
import java.io.RandomAccessFile;

import pelratec.exceptions.GeneralError;

/** Reads a sectioned input file line by line, 
 * skipping comments and empty lines, and splits 
 * the lines into words. 
 **/
public class FileParser
{
  /** File to be parsed */
  private RandomAccessFile fFileToParse;

  /** Filename */
  private String fFilename;

  /** Input data */
  public String fLineRead;
  /**
   * Number of the last physical line read, including skipped lines; used in error messages.
   */
  public int fLineNr;

  /** Error report returned in case of trouble */
  private Messages fMessages;

  /**
   * Opens the file read-only; an IO failure is reported as a GeneralError of category kFileError.
   */
  public FileParser(Messages messages, String filename)
  throws GeneralError
  { 
    fMessages = messages;
    fFilename = filename;

    try {
      fFileToParse = new RandomAccessFile(fFilename, "r");
      fLineNr = 0;
      fLineRead = "";
    }
    catch (IOException e) 
    { throw new GeneralError(fMessages.lookup("errorFileNotFound", filename), GeneralError.kFileError); }
  } /* contructor */

  /** Closing a random access file, if not possible ignore error */
  public void close()
  {
    // neglect errors due to closing the file
    try { fFileToParse.close(); }
    catch (IOException e) { }
  } /* close */

  /** Separates the input in two parts,
   + fills the prefix with the first word 
   + buffers the second part
   * Special cases are taken care of: "..." & multi-line lists
   **/
  public String separatePrefix()
  throws GeneralError
  {
    // An empty buffer yields an empty prefix and leaves the buffer unchanged.
    if (fLineRead.length() == 0)
      return "";
    else {
      String prefix = "";
      boolean inside = false;
      int i = 0;

      // quoted text is taken as a whole, including spaces;
      // when meeting a space outside quotes, the prefix is complete
      if (fLineRead.length() > 0) {
        // Inside quotes spaces and tabs are kept; outside quotes the first space or tab ends the
        // word.
        while (i < fLineRead.length() && (inside || (!inside && fLineRead.charAt(i) != ' ' && fLineRead.charAt(i) != '\t'))) {
          if (fLineRead.charAt(i) == '"') {
            // The quote characters themselves are left out of the prefix.
            inside = !inside;

            // note that the " character may be part of a single ascii
            // character, or enclose a list of characters
          }
          else if (fLineRead.charAt(i) == '\\' && i == fLineRead.length()-1) {
            // when an escape sequence is started at the end of the line,
            // then take the next line also into account
            String firstPart = fLineRead.substring(0, i);
            readNextLineFromFile();
            // The part of the word before the backslash is joined to the newly read line, and
            // parsing starts over on the joined text, so a word or quote may go on there.
            fLineRead = firstPart.concat(fLineRead);
            return separatePrefix();
          }
          else {
            // taking the prefix
            prefix = prefix.concat(String.valueOf(fLineRead.charAt(i)));
          }

          // we keep the prefix, thus continue to read
          i++;
        }
      }

      // taking the remainder of the input string
      if (fLineRead.length() > 0) fLineRead = fLineRead.substring(i, fLineRead.length());
      // Strips the leading separator so the next call starts at the next word.
      fLineRead = fLineRead.trim(); 

      // For example "speed 120 # km/h" becomes "speed 120" when read, then yields "speed" and
      // leaves "120".
      return prefix;
    }
  } /* separatePrefix */

  /** Fetching a new line from the input file.
   * ignoring comments, empty lines & lines containing comment only 
   * elucidating suffix comments.
   **/
  public void readNextLineFromFile()
  throws GeneralError
  {
    try {
      boolean skipLine;
      // Repeats until a line with data remains; running out of lines raises a GeneralError of
      // category kParseError.
      do {
        fLineRead = fFileToParse.readLine();
        // readLine returns null at end of file, which is turned into the end-of-file error.
        if (fLineRead == null) throw new IOException();
        fLineNr++;

        // removing all whitespace from the returned value
        fLineRead = fLineRead.trim();

        // we remove lines containing no data
        if (fLineRead.length() == 0) 
          skipLine = true;
        // we remove prefix comments
        else if (fLineRead.charAt(0) == '#') 
          skipLine = true;
        else {
          // we remove suffix comments and skip lines that contain 
          // nothing because of that
          int charNr = fLineRead.indexOf('#');
          if (charNr != -1) {
            // Everything from the first '#' is cut, including a '#' inside quotes.
            fLineRead = fLineRead.substring(0, charNr);
            fLineRead = fLineRead.trim();
            if (fLineRead.length() == 0)
              skipLine = true;
            else skipLine = false;
          }
          else skipLine = false;
        }
      } while (skipLine); 
    } 
    catch (IOException e) 
    { throw new GeneralError(fMessages.lookup("errorEOFTooSoonReached", String.valueOf(fLineNr)), GeneralError.kParseError); }
  } /* readNextLineFromFile */

  /** Reading and verifying a section header. */
  public void readSectionHeader(String section)
  throws GeneralError
  {
    // reading a new line from the input file
    readNextLineFromFile();

    // performing action on current buffer
    if (fLineRead.charAt(0) != '[') 
      throw new GeneralError(fMessages.lookup("errorSectionExpected", section, String.valueOf(fLineNr)), GeneralError.kParseError);
    // A line "[]" passes both bracket checks and is compared as an empty section name.
    if (fLineRead.charAt(fLineRead.length()-1) != ']') 
      throw new GeneralError(fMessages.lookup("errorCloseBracketExpected", String.valueOf(fLineNr)), GeneralError.kParseError);

    // removing the brackets
    if (fLineRead.length() > 2)
      fLineRead = fLineRead.substring(1, fLineRead.length()-1);
    else fLineRead = "";

    // testing the section
    if (fLineRead.toUpperCase().compareTo(section.toUpperCase()) != 0)
      throw new GeneralError(fMessages.lookup("errorSectionExpected", section, String.valueOf(fLineNr)), GeneralError.kParseError);

    // reading a new line from the input file
    readNextLineFromFile();

    // the section body has to start with '{'
    if (fLineRead.charAt(0) != '{') 
      throw new GeneralError(fMessages.lookup("errorOpenBraceExpected", String.valueOf(fLineNr)), GeneralError.kParseError);
  } /* readSectionHeader */

  /** Checking for the closing brace of a section. */
  public void checkForSectionClosure()
  throws GeneralError
  {
    // Checks the line already in the buffer; it does not read a new line.
    if (fLineRead.charAt(0) != '}') 
      throw new GeneralError(fMessages.lookup("errorCloseBraceExpected", String.valueOf(fLineNr)), GeneralError.kParseError);
  } /* checkForSectionClosure */
} /* class FileParser */
