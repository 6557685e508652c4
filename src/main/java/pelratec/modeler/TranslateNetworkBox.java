package pelratec.modeler;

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
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Modal dialog that asks for an integer translation vector (dx, dy, dz); the constructor blocks in
 * show() until the dialog is closed, so callers read canceled() and the getters right after
 * construction.
 */
public class TranslateNetworkBox
   extends Dialog
   implements WindowListener, ActionListener
{
  // Resources resources
  private Resources fResources;

  // Messages fMessages
  private Messages fMessages;

  // Translation vector (x, y and z component)
  private int fdx;
  private int fdy;
  private int fdz;

  // constants for translation vector
  private final int kdx = 1;
  private final int kdy = 2;
  private final int kdz = 3;

  // CfgInputBox's
  private CfgInputBox fCfgdx;
  private CfgInputBox fCfgdy;
  private CfgInputBox fCfgdz;

  // is the dialog canceld
  private boolean fCanceled;

  // constructor
  public TranslateNetworkBox(Frame parentFrame)
  {
    // Non modal dialog box
    super(parentFrame);

    // setup window
    fResources = new Resources();
    fMessages = Resources.fMessages;

    // translation vector
    fdx = 0;
    fdy = 0;
    fdz = 0;

    // dialog box counts as canceled until ok is pressed
    fCanceled = true;

    // Dialog box font
    setFont( new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14) );

    // not resizable
    setResizable(false);

    // set location of this window
    Point parentLocation = parentFrame.getLocation();
    setLocation(parentLocation.x + 20, parentLocation.y + 60);

    // window title
    setTitle( fMessages.lookup("textTranslateNetworkDialogTitle") );

    // modal window
    setModal(true);

    // window color
    setBackground(Color.lightGray);
    setForeground(Color.black);

    // user input layout
    Container inputPanel = new Panel();
    Container buttonPanel = new Panel();

    // Four rows of three cells: label, input box, unit label for each axis, then a row of three
    // empty labels as spacing.
    inputPanel.setLayout( new GridLayout(4, 3) );
    buttonPanel.setLayout( new GridLayout(1, 2) );

    // generate labels for the rows and columns
    inputPanel.add( new Label(fMessages.lookup("textTranslatedx") + " = ", Label.RIGHT) );

    // The kdx/kdy/kdz tag tells each input box which of fdx, fdy or fdz it reads and writes.
    fCfgdx = new CfgInputBox(this, kdx);
    inputPanel.add(fCfgdx);

    inputPanel.add( new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT) );

    inputPanel.add( new Label(fMessages.lookup("textTranslatedy") + " = ", Label.RIGHT) );

    fCfgdy = new CfgInputBox(this, kdy);
    inputPanel.add(fCfgdy);

    inputPanel.add( new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT) );

    inputPanel.add( new Label(fMessages.lookup("textTranslatedz") + " = ", Label.RIGHT) );

    fCfgdz = new CfgInputBox(this, kdz);
    inputPanel.add(fCfgdz);

    inputPanel.add( new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT) );
    inputPanel.add( new Label() );
    inputPanel.add( new Label() );
    inputPanel.add( new Label() );

    // add a cancel button
    Button cancelButton;
    cancelButton = new Button( fMessages.lookup("buttonCancel") );
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    // add an ok button
    Button okButton;
    okButton = new Button( fMessages.lookup("buttonOk") );
    okButton.addActionListener(this);
    buttonPanel.add(okButton);

    // setup layout manager
    setLayout( new BorderLayout() );

    add(inputPanel, BorderLayout.NORTH);
    add(buttonPanel, BorderLayout.SOUTH);

    // add the listener
    addWindowListener(this);

    // finally pack the dialog box
    pack();

    // show the user the dialog box
    show();
  }

  // was the dialog box canceled
  public boolean canceled()
  {
    // Stays true unless OK was pressed; closing the window from its frame also counts as canceled.
    return(fCanceled);
  }

  // getters
  public int getdx()
  {
    return(fdx);
  }

  public int getdy()
  {
    return(fdy);
  }

  public int getdz()
  {
    return(fdz);
  }

  // update all TextField's
  private void updateAllFields()
  {
    // update all fields
    fCfgdx.update();
    fCfgdy.update();
    fCfgdz.update();
  }

  // WindowListener interface

  public void windowOpened(WindowEvent e) { }

  /**
   * Both buttons end up here; dispose() releases the blocked show() in the constructor.
   */
  public void windowClosing(WindowEvent e)
  {
    // we can dispose of ourself
    dispose();
  }

  public void windowClosed(WindowEvent e) { }

  public void windowIconified(WindowEvent e) { }

  public void windowDeiconified(WindowEvent e) { }

  public void windowActivated(WindowEvent e) { }

  public void windowDeactivated(WindowEvent e) { }

  // ActionListener interface for cancel and ok button

  public void actionPerformed(ActionEvent e)
  {
    // Buttons are told apart by their localized label, so the two labels must differ or OK would
    // also look like Cancel.
    String actionCommand = e.getActionCommand();

    // was it the cancel button
    if ( actionCommand.equals(fMessages.lookup("buttonCancel")) )
    {
      windowClosing(null);
    }

    // was it the ok button; a distance typed without Enter counts as entered. All boxes are read
    // first, because storing one refreshes every box, and a box whose text differs from its
    // stored value is entered.
    if ( actionCommand.equals(fMessages.lookup("buttonOk")) )
    {
      CfgInputBox[] boxes = { fCfgdx, fCfgdy, fCfgdz };
      String[] typed = { fCfgdx.getText(), fCfgdy.getText(), fCfgdz.getText() };
      updateAllFields();
      for (int i = 0; i < boxes.length; i++)
        if (!typed[i].equals(boxes[i].getText()))
          boxes[i].actionPerformed(new ActionEvent(boxes[i], ActionEvent.ACTION_PERFORMED, typed[i]));
      // Set before closing so the caller sees it once show() returns.
      fCanceled = false;
      windowClosing(null);
    }
  }

  // Inner class for input field of translation vector
  private static class CfgInputBox
     extends TextField
     implements ActionListener
  {
    // Dialog box
    private final TranslateNetworkBox dialog;

    // which input box is this
    private int fInputBox;

    // CfgInputBox constructor
    public CfgInputBox(TranslateNetworkBox box, int inputBox)
    {
      super();

      // set dialog
      dialog = box;

      // which box is this
      fInputBox = inputBox;

      // update
      update();

      // install listener
      addActionListener(this);
    }

    // update
    public synchronized void update()
    {
      // A tag matching none of kdx, kdy, kdz leaves the text as it is.
      if (fInputBox == dialog.kdx)
      {
        setText( String.valueOf(dialog.fdx) );
      }
      else if (fInputBox == dialog.kdy)
      {
        setText( String.valueOf(dialog.fdy) );
      }
      else if (fInputBox == dialog.kdz)
      {
        setText( String.valueOf(dialog.fdz) );
      }
    }

    // ActionListener interface

    public void actionPerformed(ActionEvent e)
    {
      // Runs when Enter is pressed in the field, and for an edited field when OK is pressed.
      int val = 0;

      try
      {
        // try to construct a new Integer with the value found
        // in the TextField
        Integer res = new Integer( e.getActionCommand() );

        // get result
        val = res.intValue();
      }
      catch (NumberFormatException exc)
      {
        // revert to the old value if the user has entered
        // a wrong number
        if (fInputBox == dialog.kdx)
        {
          val = dialog.fdx;
        }
        else if (fInputBox == dialog.kdy)
        {
          val = dialog.fdy;
        }
        else if (fInputBox == dialog.kdz)
        {
          val = dialog.fdz;
        }
      }

      // set new value
      if (fInputBox == dialog.kdx)
      {
        dialog.fdx = val;
      }
      else if (fInputBox == dialog.kdy)
      {
        dialog.fdy = val;
      }
      else if (fInputBox == dialog.kdz)
      {
        dialog.fdz = val;
      }

      // refresh all fields with the current values
      dialog.updateAllFields();
    }
  }
}
