package pelratec.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import pelratec.exceptions.GeneralError;

/** Messages buffered from a language file. */
public class Messages
{
  /** File storing message string */
  private FileInputStream fMessageFile;

  /** Properties table */
  private Properties fMessageTable;

  /** Main constructor. 
   * Reading all properties from the file. Format of the file 
   * is independent of language: "property=message". 
   * Placeholders in the message are interpreted as ^1, ^2.
   **/
  public Messages(String languageFilename)
  throws GeneralError
  { 
    // try to open the language message file.
    try {
      // The stream is closed once loaded.
      fMessageFile = new FileInputStream(languageFilename);

      // reading all properties from file
      fMessageTable = new Properties();
      // Uses the standard Properties format, so keys and values follow its escaping rules.
      fMessageTable.load(fMessageFile);
      fMessageFile.close();
    } 
    catch (IOException e) { throw new GeneralError("Error, language file ["+languageFilename+"] not found.", GeneralError.kFileError); }
  } /* constructor */

  /** Simple lookup procedure */
  public String lookup(String property)
  { return parseMessage(fMessageTable.getProperty(property), "", "", ""); }

  /** Simple lookup procedure with parameter substitution */
  public String lookup(String property, String p1)
  { return parseMessage(fMessageTable.getProperty(property), p1, "", "");}

  /** Simple lookup procedure with parameter substitution */
  public String lookup(String property, String p1, String p2)
  {  return parseMessage(fMessageTable.getProperty(property), p1, p2, ""); }

  /** Simple lookup procedure with parameter substitution */
  public String lookup(String property, String p1, String p2, String p3)
  { return parseMessage(fMessageTable.getProperty(property), p1, p2, p3); }

  /** Filtering the message string 
   * for placeholders and substituting them with parameters. 
   **/
  private String parseMessage(String message, String p1, String p2, String p3)
  {
    // a missing property yields an empty message
    if (message == null) return "";

    // parsing the message string
    String result = "";
    // ^1, ^2 and ^3 insert the parameters, ^^ gives a literal ^, and any other ^ pair is dropped.
    String temporary;

    for (int i = 0; i < message.length(); i++) {
      temporary = "";
      if (message.charAt(i) == '^') {
        // substituting the placeholder of the message
        i++;

        // A lone ^ at the end of the message is dropped.
        if (i < message.length()) {
          if (message.charAt(i) == '1') temporary = p1;
          else if (message.charAt(i) == '2') temporary = p2;
          else if (message.charAt(i) == '3') temporary = p3;
          else if (message.charAt(i) == '^') temporary = "^";
        }
      } 
      else {
        // keeping the ordinary character
        temporary = String.valueOf(message.charAt(i));
      }
      // For example "Line ^1 ^^" with p1 = "7" gives "Line 7 ^".
      result = result.concat(temporary);
    }

    return result;
  } /* parseMessage */
} /* class Messages */
