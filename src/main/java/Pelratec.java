import pelratec.exceptions.GeneralError;
import pelratec.resources.Resources;
import pelratec.server.Server;
import pelratec.util.Messages;

/**
 * Entry point for the Pelratec server. All options go through the strict parser below.
 */
public class Pelratec {
  
  private static String fLanguageFileName;
  /**
   * The default is 4242. It can be overridden by --port and is passed to Server unchanged.
   */
  private static int fServerPort;
  
  public static void main(String[] arguments) {
    
    // function : launch the Pelratec server
    
    // read configuration resource file
    Resources l_resources = new Resources();
    l_resources.loadConfiguration();
    
    // parseCommandLine must run first, because both the message file and the port come from it.
    try {
      // parse the commandline for program options and switches
      parseCommandLine(arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
            
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Pelratec Server <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      // The collection is requested before reading memory, so the free figure better reflects live
      // objects.
      l_runtime.gc();
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      // Memory is printed in kilobytes using integer division, so 1536 bytes prints as 1.
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      
      // create a server and try to activate it on the chosen port
      Server l_server = new Server(fServerPort);
      // The port has not been range-checked; any int that parses is handed to Server.
      l_server.activate();
    }
    catch (GeneralError e) {
      // Only categories 1 to 4 print a header. Any other category prints just the message line.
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
   * Arguments are handled left to right, so a repeated option takes its last value. Anything
   * unrecognised aborts with kCmdLineError.
   */
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    fServerPort = 4242;
    
    // parse all arguments and set options and switches
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        String l_argument = p_arguments[i];
        // Because this is a prefix match, "--helpx" also shows usage. The program exits with
        // status 0 and ignores the remaining arguments.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : Pelratec [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("                    --port=portnumber");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.out.println("If no portnumber is specified, then 4242 is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // Index 11 skips "--language=". English and Dutch are matched case-insensitively.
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
          if (l_argument.startsWith("--port=")) {
          // Index 7 skips "--port=", so "--port=8080" yields "8080".
          String l_value = l_argument.substring(7);
          try {
            // Any text Integer cannot parse, including an empty value, becomes a kCmdLineError
            // commandline error.
            fServerPort = (new Integer(l_value)).intValue();
          }
          catch (NumberFormatException nfe) {
            throw new GeneralError(new StringBuffer("Invalid portnumber [")
                                  .append(l_value)
                                  .append("] specified.")
                                  .toString(),
                                  GeneralError.kCmdLineError);
          }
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
