package pelratec.exceptions;

/*******************************************************************************************
*                                                                                          *
*                                      G e n e r a l E r r o r                             *
*                                                                                          *
* General exception.                                                                       *
*                                                                                          *
********************************************************************************************/
public class GeneralError extends Exception {

  // Category of the exception
  public static final int kFileError = 1;
  /**
   * Category codes are plain ints with no validation in the constructor, so any int can be stored;
   * callers compare errorCategory() against these constants to decide how to report.
   */
  public static final int kParseError = 2;
  public static final int kNetworkError = 3;
  public static final int kCmdLineError = 4;

  // Data
  private String fMessage;
  private int fErrorCategory;

  // Constructor of the class
  public GeneralError(String message, int errorCategory) {
    // The message is kept in this field only; it is not passed to Exception, so getMessage() on
    // this object returns null and callers must use message().
    fMessage = message;
    fErrorCategory = errorCategory;
  }

  // Get the error message of the exception
  public String message() {
    return fMessage;
  }

  // Get the error category of the exception
  public int errorCategory() {
    return fErrorCategory;
  }
  
}

/*******************************************************************************************
*                                                                                          *
*                                      End of class G e n e r a l E r r o r                 *
*                                                                                          *
********************************************************************************************/
