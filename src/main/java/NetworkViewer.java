/*
 * Starts the network viewer. main builds the localised Messages, loads the network file into the
 * shared Resources.fNetwork and analyses it. A non-empty analysis report is printed and ends the
 * program. A compliant network gets its geometry calculated before the memory figures are printed
 * and ViewerGUI is constructed. parseCommandLine supplies both file names, so it must run first.
 */
import pelratec.exceptions.GeneralError;
import pelratec.network.Network;
import pelratec.resources.Resources;
import pelratec.util.Messages;
import pelratec.util.Report;
import pelratec.viewer.ViewerGUI;

public class NetworkViewer {
  
  private static String fLanguageFileName;
  /**
   * Network data file to load; network.data unless replaced by the text after --network=.
   */
  private static String fNetworkFileName;
  
  public static void main(String[] arguments) {
    
    // function : launch the Pelratec network viewer
    
    // read configuration resource file
    Resources l_resources = new Resources();
    l_resources.loadConfiguration();
    
    try {
      // parse the commandline for program options and switches
      parseCommandLine(arguments);
      // initialize the language-dependent messages
      Resources.fMessages = new Messages(fLanguageFileName);
      
      // print startup banner
      System.out.println(Resources.fMessages.lookup("messageStartupBanner"));
      System.out.println("===> Network Viewer <===");
      System.out.println("");
      System.out.println(Resources.fMessages.lookup("messageThisLanguage"));
      System.out.println("");
      
      // create a network instance, load network from data file
      Resources.fNetwork = new Network(Resources.fMessages);
      // The Network was handed fMessages in its constructor, so the Messages assignment has to
      // stay above it.
      Resources.fNetwork.loadFromFile(fNetworkFileName);
      // analyse this network
      System.out.println(Resources.fMessages.lookup("messageCheckingNetwork"));
      // Analysis comes before calcGeometry; geometry is only calculated for a network whose report
      // comes back empty.
      Report l_report = Resources.fNetwork.analyse();
      if (! l_report.isEmpty()) {
        System.out.println(Resources.fMessages.lookup("errorNetworkDoesntComply"));
        System.out.println("");
        l_report.initializeReadOut();
        // Read-out starts after initializeReadOut and stops at the first empty string returned by
        // getNextLine; each line is printed with a " => " prefix.
        String l_line = l_report.getNextLine();
        while (! l_line.equalsIgnoreCase("")) {
          System.out.println(new StringBuffer(" => ").append(l_line).toString());
          l_line = l_report.getNextLine();
        }
        System.out.println("");
        // A non-compliant network ends the program here with status 0, so neither the geometry nor
        // the GUI is reached.
        System.exit(0);
      }
      else {
        System.out.println(Resources.fMessages.lookup("messageNetworkComplies"));
        System.out.println("");
      }
      // calculate the network geometry
      Resources.fNetwork.calcGeometry();
      // print some system information
      Runtime l_runtime = Runtime.getRuntime();
      l_runtime.gc();  
      long l_freeMemory = l_runtime.freeMemory();
      long l_totalMemory = l_runtime.totalMemory(); 
      System.out.println(Resources.fMessages.lookup("messageReportFreeMemory", String.valueOf(l_freeMemory/1024)));
      System.out.println(Resources.fMessages.lookup("messageReportTotalMemory", String.valueOf(l_totalMemory/1024)));
      System.out.println("");
      
      System.out.println(Resources.fMessages.lookup("messageLaunchingGUI"));
      // launch GUI
      ViewerGUI l_gui = new ViewerGUI();
    }
    catch (GeneralError e) {
      // Categories without a case print no header, only the message line below.
      switch (e.errorCategory()) {
        case GeneralError.kFileError : System.out.println("File error :"); break; 
        case GeneralError.kParseError : System.out.println("Parse error :"); break; 
        case GeneralError.kNetworkError : System.out.println("Network error :"); break;
        case GeneralError.kCmdLineError : System.out.println("Commandline error :"); break; 
      }
      System.out.println(new StringBuffer(" => ").append(e.message()).toString());
    }
  }
  
  private static void parseCommandLine(String[] p_arguments)
    throws GeneralError {
    
    // default settings for all options and switches
    fLanguageFileName = "language-english.data";
    // Defaults are set on every call before the loop, so an empty argument array keeps English and
    // network.data.
    fNetworkFileName = "network.data";
    
    // parse all arguments and set options and switches
    if (p_arguments.length > 0) {
      for (int i=0; i<p_arguments.length; i++) {
        String l_argument = p_arguments[i];
        // Prefix match: any argument starting with --help prints the usage and exits with status
        // 0; an invalid argument before it throws first.
        if (l_argument.startsWith("--help")) {
          System.out.println("");
          System.out.println("Usage : NetworkViewer [options]");
          System.out.println("");
          System.out.println("Valid options are : --help");
          System.out.println("                    --language=Dutch|English");
          System.out.println("                    --network=networkfile");
          System.out.println("");
          System.out.println("If no language is specified, then English is assumed.");
          System.out.println("If no networkfile is specified, then network.data is assumed.");
          System.exit(0);
        }
        else
          if (l_argument.startsWith("--language=")) {
          // 11 is the length of "--language=", so "--language=english" gives "english", which
          // matches case-insensitively; any other value, including an empty one, throws Invalid
          // language.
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
          if (l_argument.startsWith("--network=")) {
          // 10 is the length of "--network=", so "--network=city.data" sets city.data, and a later
          // --network= overrides it; "--network" without "=" falls through to the Unknown or
          // incomplete option error.
          fNetworkFileName = l_argument.substring(10);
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
  
}
