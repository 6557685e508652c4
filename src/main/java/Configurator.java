import pelratec.configurator.ConfiguratorGUI;
import pelratec.exceptions.GeneralError;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Entry point for the Configurator. Unlike the other launchers, it ignores unknown options instead
 * of rejecting them.
 */
public class Configurator {

  /**
   * This is set by parseCommandLine before Messages is built. It names the language data file to
   * load.
   */
  private static String fLanguageFileName;

  public static void main(String[] p_arguments) {
    
    // function : launch the Pelratec Configurator
    
    // read configuration resource file
    Resources l_resources = new Resources();
    // This runs outside the try block, so the catch below does not handle anything it throws.
    l_resources.loadConfiguration();
    
    // Arguments must be parsed before Messages is created, because the message file depends on the
    // --language option.
    try {
      // parse the commandline for program options and switches
      parseCommandLine(p_arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
            
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Configurator <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      // The collection is requested first so the free-memory figure better reflects live data.
      l_runtime.gc();  
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      // Byte counts are shown in kilobytes by integer division, so 2048000 bytes prints as 2000.
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageLaunchingGUI"));
      
      // launch GUI
      ConfiguratorGUI l_gui = new ConfiguratorGUI();
    }
    catch (GeneralError e) {
      // kCmdLineError is the category parseCommandLine uses. A category with no case here prints no
      // header, only the message.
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
   * Options are applied in order, so a later --language replaces an earlier one. English is used
   * if none is given.
   */
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    
    // parse all arguments and set options and switches; unknown options are ignored
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        String l_argument = p_arguments[i];
        // This is a prefix test, so any argument starting with "--help" also matches. It exits
        // immediately, and arguments after it are never parsed.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : Configurator [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // Index 11 is the length of "--language=", so only the value remains. The value is
          // compared without regard to case.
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
      } // end for (i)
    } // end if
  } // end parseCommandLine
  
} // end class
