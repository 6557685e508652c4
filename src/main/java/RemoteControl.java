/*
 * Starts the remote control program. Configuration is loaded, parseCommandLine picks the language
 * file, and the resulting Messages goes into the shared Resources.fMessages. A banner and memory
 * figures are printed, then RemoteControlGUI is constructed. Any GeneralError raised inside main's
 * try ends in one catch that prints a category header and the message.
 */
import pelratec.exceptions.GeneralError;
import pelratec.remotecontrol.RemoteControlGUI;
import pelratec.resources.Resources;
import pelratec.util.Messages;

public class RemoteControl {

  /**
   * Set only by parseCommandLine and read once by main when the Messages object is created.
   */
  private static String fLanguageFileName;

  public static void main(String[] p_arguments) {
    
    // function : launch the Pelratec Remote Control
    
    // read configuration resource file
    Resources l_resources = new Resources();
    // Loaded before the try, so it happens even for --help or a rejected argument.
    l_resources.loadConfiguration();
    
    try {
      // parse the commandline for program options and switches
      parseCommandLine(p_arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
            
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Remote Control <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      // Requesting a collection first makes the free-memory reading less likely to include
      // unreclaimed garbage.
      l_runtime.gc();  
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      // Bytes are divided by 1024 with integer division: 1,049,000 bytes prints as 1024.
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageLaunchingGUI"));
      
      // launch GUI
      RemoteControlGUI l_gui = new RemoteControlGUI();
    }
    catch (GeneralError e) {
      // Categories with no case print no header, only the message.
      switch (e.errorCategory()) {
        case GeneralError.kFileError : System.out.println("File error :"); break; 
        case GeneralError.kParseError : System.out.println("Parse error :"); break; 
        case GeneralError.kNetworkError : System.out.println("Network error :"); break;
        case GeneralError.kCmdLineError : System.out.println("Commandline error :"); break; 
      }
      System.out.println(new StringBuffer(" => ").append(e.message()).toString());
    }   
  }
  
  /**
   * The English default is restored on each call, and arguments are handled left to right, so the
   * last --language wins.
   */
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    
    // parse all arguments and set options and switches
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        // Unrecognised arguments, including "--language" with no "=", throw the Unknown or
        // incomplete option error rather than being ignored.
        String l_argument = p_arguments[i];
        // Prefix test, so "--help=x" also prints the usage and exits with status 0.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : RemoteControl [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // Skipping the 11 characters of "--language=" leaves the value; "--language=ENGLISH"
          // matches English ignoring case, while an empty or other value throws Invalid language.
          String l_value = l_argument.substring(11);
          if (l_value.equalsIgnoreCase("English"))
            fLanguageFileName = "language-english.data";
          else
            if (l_value.equalsIgnoreCase("Dutch"))
              fLanguageFileName = "language-dutch.data";
            else
              throw new GeneralError(new StringBuffer("Invalid language [")
                                    .append(l_value)
                                    .append("] specified.")
                                    .toString(),
                                    GeneralError.kCmdLineError);
        }
        else
          throw new GeneralError(new StringBuffer("Unknown or incomplete option [")
                                 .append(l_argument)
                                 .append("] specified.")
                                 .toString(),
                                 GeneralError.kCmdLineError);
      } // end for (i)
    } // end if
  } // end parseCommandLine
  
} // end class
