import java.awt.Toolkit;

/**
 * Prints the names of the fonts reported by the AWT toolkit, then exits.
 */
public class ListFonts {
  
  static String[] fontList;
  
  public static void main(String[] p_arguments) {
    
    // ** function : list all installed Java AWT fonts
    
    System.out.println();
    System.out.println("Installed Java AWT-fonts :");
    
    // getFontList is a deprecated Toolkit call, but it still returns the logical font names.
    fontList = Toolkit.getDefaultToolkit().getFontList();
    
    for (int i=0; i<fontList.length; i++)
      System.out.println(new StringBuffer(" => ").append(fontList[i]).toString());
    
    System.out.println();
    
    // The program exits explicitly so that no AWT thread keeps the JVM alive.
    System.exit(0);
    
  } // end main
} // end ListFonts
