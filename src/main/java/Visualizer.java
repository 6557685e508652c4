/*
 * Starts the visualizer. main loads the configuration and parses the arguments into a language
 * file name. From that file it builds the shared Resources.fMessages used for every localised
 * line. It prints the banner and memory figures, then constructs VisualizerGUI. parseCommandLine
 * has to come first because Messages is built from the name it sets.
 */
import pelratec.exceptions.GeneralError;
import pelratec.resources.Resources;
import pelratec.util.Messages;
import pelratec.visualizer.VisualizerGUI;

public class Visualizer {

  /**
   * Language data file name; parseCommandLine resets it to English on every call and may switch it
   * to Dutch.
   */
  private static String fLanguageFileName;

  public static void main(String[] p_arguments) {
    
    // function : launch the Pelratec visualizer
    
    // read configuration resource file
    Resources l_resources = new Resources();
    // Placed before the try, so the configuration is read even when parsing then fails or --help
    // exits.
    l_resources.loadConfiguration();
    
    // Parsing, Messages, banner and GUI share this block; a GeneralError at any step skips the
    // rest and goes to the catch.
    try {
      // parse the commandline for program options and switches
      parseCommandLine(p_arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
            
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Visualizer <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      // The collection request precedes the readings so free memory is less likely to count
      // garbage not yet reclaimed.
      l_runtime.gc();  
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      // Divided by 1024 into kilobytes; a total of 16,777,216 bytes prints as 16384.
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageLaunchingGUI"));
      
      // launch GUI
      VisualizerGUI l_gui = new VisualizerGUI();
    }
    catch (GeneralError e) {
      // kCmdLineError comes from the parser. Categories with no case print only the message.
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
   * Arguments are processed left to right over fresh defaults, so the last --language given
   * decides, and no arguments means English.
   */
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    
    // parse all arguments and set options and switches
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        // An argument not starting with --help or --language=, for example "--language" alone,
        // throws the Unknown or incomplete option error.
        String l_argument = p_arguments[i];
        // Because only the prefix is tested, "--helpful" also prints usage and exits with status
        // 0.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : Visualizer [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // 11 skips "--language=": "--language=Dutch" leaves "Dutch", which selects the Dutch
          // file in any letter case; an empty value throws Invalid language.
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
