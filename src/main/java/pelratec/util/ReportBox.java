package pelratec.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;

/** Window showing a 20 x 80 report text.
 *  Descendant of the Dialog class.
 **/
 public class ReportBox
 extends Dialog
 implements WindowListener, ActionListener
 { 
   // ==================
   // Constants
   // ==================

   public static boolean kShowTickMarks = true;
   /**
    * Passed as tickMarks to choose whether lines are prefixed with " * ".
    */
   public static boolean kDontShowTickMarks = false;

   // ==================
   // Instance variables
   // ==================

   /** Message lookup table */
   private Messages fMessages;

   // ==================
   // Constructor
   // ==================

   /** Creates a new dialog */
   public ReportBox(Frame parent, Report report, String title, String heading, boolean tickMarks)
   {
     // calling constructor
     super(parent);

     // initializing resources
     fMessages = (new Resources()).fMessages;

     // adjusting frame (size, position, title & background color)
     setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
     setResizable(true);
     Point position = parent.getLocation();
     setLocation(position.x + 20, position.y + 60);
     setTitle(title);
     setModal(true);
     setBackground(Color.lightGray);
     setForeground(Color.black);
     setLayout(new BorderLayout());

     // reading the report text from the report object
     String reportText = heading;
     String line;
     boolean lastLine;
     report.initializeReadOut();
     line = report.getNextLine();
     // An empty line counts as the end, so the report stops at the first empty line.
     lastLine = line.equalsIgnoreCase("");
     while (!lastLine) {
       // adding the line
       if (tickMarks) reportText = reportText + " * ";
       reportText += (line + "\n");

       // getting the next line
       line = report.getNextLine();
       lastLine = line.equalsIgnoreCase("");
     }

     // defining the message field
     TextArea textArea = new TextArea(reportText, 20, 80, TextArea.SCROLLBARS_BOTH);
     textArea.setFont(new Font(fMessages.lookup("textMonospacedFont"), Font.PLAIN, 15));
     textArea.setEditable(false);
     // In the north region the text area keeps its preferred height rather than stretching.
     add("North", textArea);

     // defining report footer
     Button closeButton;
     closeButton = new Button(fMessages.lookup("buttonOk"));
     closeButton.addActionListener(this);
     closeButton.setForeground(Color.black);
     add("South", closeButton);

     // adding triggers to the dialog to exit onto all user events
     addWindowListener(this);

     // fit the window to a minimum size
     pack();

     // show the report box
     show();
   } /* constructor */

   // ==================
   // Event handling
   // ==================

   /** Part of WindowListener interface. */
   public void windowOpened(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowClosing(WindowEvent e)
   {
     // removing the report window
     dispose();
   } /* windowClosing */ 

   /** Part of WindowListener interface. */
   public void windowClosed(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowIconified(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowDeiconified(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowActivated(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowDeactivated(WindowEvent e)
   { }

   /** Called when one of the buttons is pressed. */
   public void actionPerformed(ActionEvent e)
   {
     // The button is matched by its caption, so the looked-up text must equal the caption set on
     // the button.
     if (e.getActionCommand().equals(fMessages.lookup("buttonOk")))
       windowClosing(null);
   } /* actionPerformed */
 } /* class ReportBox */
