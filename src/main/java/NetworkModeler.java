/*
 * Starts the network modeler from the command line. main loads the configuration and lets
 * parseCommandLine choose a language file. It then stores the matching Messages in the shared
 * static Resources.fMessages, prints a localised banner and memory figures, and constructs
 * ModelerGUI. parseCommandLine must run before Messages is built, because it sets
 * fLanguageFileName.
 */
import pelratec.exceptions.GeneralError;
import pelratec.modeler.ModelerGUI;
import pelratec.resources.Resources;
import pelratec.util.Messages;

public class NetworkModeler {
  
  /**
   * Language data file; parseCommandLine resets it to the English file on every call before
   * reading arguments.
   */
  private static String fLanguageFileName;
  
  public static void main(String[] arguments) {
    
    // function : launch the Pelratec network modeler
    
    // read configuration resource file
    Resources l_resources = new Resources();
    // Runs before the try, so the configuration is loaded even when the arguments then turn out to
    // be invalid or ask for --help.
    l_resources.loadConfiguration();
    
    // A GeneralError from any step in this block skips the remaining steps, so neither the banner
    // nor the GUI appears after a commandline error.
    try {
      // parse the commandline for program options and switches
      parseCommandLine(arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
      
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Network Modeler <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      // A collection is requested first so the free-memory figure read next is less likely to
      // count garbage still waiting to be freed.
      l_runtime.gc();
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      // Integer division by 1024 gives kilobytes; 5,243,000 free bytes are reported as 5120.
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageLaunchingGUI"));
      
      // launch GUI
      ModelerGUI l_gui = new ModelerGUI();
    }
    catch (GeneralError e) {
      // kCmdLineError comes from parseCommandLine. Categories without a case print only the
      // message.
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
   * Arguments are read left to right over fresh defaults, so a repeated --language keeps its last
   * value, and an empty array keeps English.
   */
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    
    // parse all arguments and set options and switches
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        // Anything that is neither a --help prefix nor a --language= prefix, such as "--language"
        // without "=", throws the Unknown or incomplete option error.
        String l_argument = p_arguments[i];
        // Matched by prefix, so --helpme also prints the usage and exits with status 0; arguments
        // before it have already been checked and may have thrown.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : NetworkModeler [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // 11 is the length of "--language=", so "--language=dutch" yields "dutch", which matches
          // Dutch case-insensitively; "--language=" alone yields an empty value and the Invalid
          // language error.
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
