package pelratec.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;

/** Dialog frame asking for a Yes/No button to be pressed.
 *  Descendant of the Dialog class.
 **/
public class ConfirmationBox 
extends Dialog 
implements WindowListener, ActionListener
{
  /** Message lookup table */
  private Messages fMessages;

  /** Button captions */
  private String fYes, fNo;

  /** The choice made by the user */
  private boolean fConfirmed;

  /** Creates a new dialog */
  public ConfirmationBox(Frame parent, String message, String yes, String no)
  {
    // calling constructor
    super(parent);

    // initializing resources
    fMessages = new Resources().fMessages;

    // adjusting frame (size, position, title & background color)
    setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
    // The layout is sized once by pack(), so resizing would only leave empty space.
    setResizable(false);
    Point position = parent.getLocation();
    // Offset from the parent's top-left corner so the dialog does not cover the parent's title
    // bar.
    setLocation(position.x + 20, position.y + 60);
    setBackground(Color.lightGray);
    setForeground(Color.black);
    // Modal, so show() at the end of the constructor blocks and confirmed() can be read as soon as
    // construction returns.
    setModal(true);
    setTitle("");

    // initial dialog choice
    fConfirmed = false;

    // memorize the captions of the buttons
    fYes = yes;
    // The captions are kept so actionPerformed can tell the buttons apart by their action command.
    fNo = no;

    // defining the message field
    Container messagePanel = new Panel();
    Container buttonPanel = new Panel();
    // Empty labels above and below the message give vertical padding.
    messagePanel.setLayout(new GridLayout(3, 1));
    buttonPanel.setLayout(new GridLayout(1, 2));
    messagePanel.add(new Label());
    messagePanel.add(new Label(message, Label.CENTER));
    messagePanel.add(new Label());
    // No is added first, so it sits left of Yes.
    Button noButton = new Button(fNo);
    noButton.addActionListener(this);
    buttonPanel.add(noButton);
    Button yesButton = new Button(fYes);
    yesButton.addActionListener(this);
    buttonPanel.add(yesButton);

    // main panel, containing the message and the buttons
    setLayout(new BorderLayout());
    add("North", messagePanel);
    add("South", buttonPanel);

    // adding triggers to the dialog to exit onto all user events
    addWindowListener(this);

    // fit the window to a minimum size
    pack();

    // show the confirmation box
    show();
  } /* constructor */

  /** Returns whether or not yes was pressed. */
  public boolean confirmed()
  { return fConfirmed; }

  /** Part of the WindowListener interface. */
  public void windowOpened(WindowEvent e)
  { }

  /** Part of the WindowListener interface. */
  public void windowClosing(WindowEvent e)
  {
    // removing the confirmation window
    dispose();
  } /* windowClosing */

  /** Part of the WindowListener interface. */
  public void windowClosed(WindowEvent e)
  { }

  /** Part of the WindowListener interface. */
  public void windowIconified(WindowEvent e)
  { }

  /** Part of the WindowListener interface. */
  public void windowDeiconified(WindowEvent e)
  { }

  /** Part of the WindowListener interface. */
  public void windowActivated(WindowEvent e)
  { }

  /** Part of the WindowListener interface. */
  public void windowDeactivated(WindowEvent e)
  { }

  /** Called when one of the buttons is pressed. */
  public void actionPerformed(ActionEvent e)
  {
    String eventName = e.getActionCommand();

    // If both captions are equal, the yes branch below also fires and the result counts as
    // confirmed.
    if (eventName.equals(fNo)) 
      windowClosing(null);

    if (eventName.equals(fYes)) {
      // Set before closing so the value is in place when the blocked show() returns.
      fConfirmed = true;
      windowClosing(null);
    }
  } /* actionPerformed */
} /* class ConfirmationBox */
