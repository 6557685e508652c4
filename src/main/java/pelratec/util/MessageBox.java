package pelratec.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;

/** Little box showing a message or an error to the user. 
 *  Descendant of the Dialog class. Implementation of the WindowListener 
 * and actionPerformed() methods ensures that the dialog is closed when 
 * the window is closed or the OK button is pressed.
 **/
 public class MessageBox
 extends Dialog
 implements WindowListener, ActionListener
 { 
   /**
    * Passed as the mode argument; kError gives an error title and blue colors.
    */
   public final static boolean kMessage = false;
   public final static boolean kError = true;

   /** Message lookup table */
   private Messages fMessages;

   /** Creates a new dialog */
   public MessageBox(Frame parent, String message, boolean mode)
   {
     // calling constructor
     super(parent);

     // initializing resources
     fMessages = new Resources().fMessages;

     // adjusting frame (size, position, title & background color)
     setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
     setResizable(false);
     Point position = parent.getLocation();
     setLocation(position.x + 20, position.y + 60);
     // Plain messages get an empty title.
     if (mode == kError) setTitle(fMessages.lookup("textErrorBoxTitle"));
     else setTitle("");
     setModal(true);
     if (mode == kError) {
       setBackground(Color.blue);
       setForeground(Color.white);
     } 
     else {
       setBackground(Color.lightGray);
       setForeground(Color.black);
     }

     // defining the message field
     Label errorLabel, spaceLabel;
     // Four rows: spacer, message, spacer and OK button.
     setLayout(new GridLayout(4, 1));
     spaceLabel = new Label();
     add(spaceLabel);
     errorLabel = new Label(message, Label.CENTER);  
     // Error text is shown larger, at 18 points against the default 14.
     if (mode == kError) errorLabel.setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 18));
     add(errorLabel);
     add(new Label());
     Button button;
     button = new Button(fMessages.lookup("buttonOk"));
     button.addActionListener(this);
     // Kept black so the button text stays readable when the foreground is white in error mode.
     button.setForeground(Color.black);
     add(button);

     // adding triggers to the dialog to exit onto all user events
     addWindowListener(this);

     // fit the window to a minimum size
     pack();

     // show the message box
     show();
   } /* constructor */

   /** Part of WindowListener interface. */
   public void windowOpened(WindowEvent e)
   { }

   /** Part of WindowListener interface. */
   public void windowClosing(WindowEvent e)
   {
     // removing the message window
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

   /** Action performed when the OK button is used. */
   public void actionPerformed(ActionEvent e)
   {
     // The button is matched by its caption, so the looked-up text must equal the caption set on
     // the button.
     if (e.getActionCommand().equals(fMessages.lookup("buttonOk")))
       windowClosing(null);
   } /* actionPerformed */
 } /* class MessageBox */
