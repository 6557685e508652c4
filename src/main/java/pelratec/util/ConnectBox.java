package pelratec.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;

/** Popup for configuring a network connection. */
public class ConnectBox 
extends Dialog 
implements WindowListener, ActionListener
{
  /** Miscelaneous data */
  private Resources fResources;
  private Messages fMessages;
  
  /** Identifiers of the input fields */
  private final int kIPAddress = 0;
  private final int kTCPPort = 1;

  /** Connect info */
  private String fIPAddress;
  /**
   * Edited in place by the input fields; readable through the getters after the dialog closes.
   */
  private int fTCPPort;
  
  /** Input fields for the connection parameters */
  private CfgInputBox fCfgIPAddress, fCfgTCPPort;

  /** Did the user cancel this setup */
  private boolean fCanceled;

  /** Input field for one connection parameter */
  private static class CfgInputBox 
  extends TextField implements ActionListener
  {
    /**
     * Owning dialog, whose fields this box reads and writes.
     */
    private final ConnectBox connectBox;

    /**
     * Which parameter this box edits: kIPAddress or kTCPPort.
     */
    private int fInput; 

    public CfgInputBox(ConnectBox connectBox, int input)
    {
      // creating the text field
      super();
      this.connectBox = connectBox;

      fInput = input;
      update();
      addActionListener(this);
    } /* constructor */

    public synchronized void update()
    {
      // Shows the value currently stored in the dialog, not the typed text.
      if (fInput == connectBox.kIPAddress) setText(connectBox.fIPAddress);
      else if (fInput == connectBox.kTCPPort) setText(String.valueOf(connectBox.fTCPPort));
    } /* update */

    /**
     * Runs when Enter is pressed, and for an edited box when OK is pressed.
     */
    public void actionPerformed(ActionEvent event)
    {
      String ipAddress = "";
      int tcpPort = 0;

      try {
        if (fInput == connectBox.kIPAddress) ipAddress = event.getActionCommand();
        else tcpPort = (new Integer(event.getActionCommand())).intValue();
      } 
      catch (java.lang.NumberFormatException e) {
        // Text that is not a number leaves the previous port in place.
        if (fInput == connectBox.kTCPPort) tcpPort = connectBox.fTCPPort;
      }

      if (fInput == connectBox.kIPAddress) connectBox.fIPAddress = ipAddress;
      else if (fInput == connectBox.kTCPPort) connectBox.fTCPPort = tcpPort;

      // Redisplays the stored value, so text that was rejected is reset to the last valid port.
      update();
    } /* actionPerformed */
  } /* class CfgInputBox */

  /** Constructor */
  public ConnectBox(Frame parent, String connectIPAddress, int connectTCPPort)
  {
    // calling the constructor
    super(parent);
 
    // retrieving all resources
    fResources = new Resources();
    fMessages = fResources.fMessages;

    // registering the configuration info
    fIPAddress = connectIPAddress;
    // Set before the input boxes are created, since their constructors display these values.
    fTCPPort = connectTCPPort;

    // the default is that the box has been canceled
    fCanceled = true;
 
    // adjusting the window size, position & title
    setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
    setResizable(false);
    Point position = parent.getLocation();
    setLocation(position.x + 20, position.y + 60);
    setTitle(fMessages.lookup("textConnectBoxTitle"));
    setModal(true);
    setBackground(Color.lightGray);
    setForeground(Color.black);
    
    // adding all labels to the panel
    setLayout(new GridLayout(4, 2));
    add(new Label(fMessages.lookup("textIPAddress")+" = ", Label.RIGHT));
    fCfgIPAddress = new CfgInputBox(this, kIPAddress);
    add(fCfgIPAddress);
    add(new Label(fMessages.lookup("textTCPPort")+" = ", Label.RIGHT));
    fCfgTCPPort = new CfgInputBox(this, kTCPPort);
    add(fCfgTCPPort);

    // adding two spacers & the cancel & ok button
    add(new Label());
    add(new Label());
    Button cancel = new Button(fMessages.lookup("buttonCancel"));
    cancel.addActionListener(this);
    add(cancel);
    Button ok = new Button(fMessages.lookup("buttonOk"));
    ok.addActionListener(this);
    add(ok);

    // adding triggers to the dialog to exit onto all user events
    addWindowListener(this);

    // fit the window to a minimum size
    pack();

    // show the connect box
    show();
  } /* constructor */

  /** Updating all fields */
  private void update()
  {
    // Both fields redisplay the values held by the dialog.
    fCfgIPAddress.update();
    fCfgTCPPort.update();
  } /* update */

  /** Did the user cancel the connector box? */
  public boolean canceled() 
  { return fCanceled; }

  /** Retrieving the IP address string */
  public String getIPAddress()
  { return fIPAddress; }

  /** Retrieving the TCP port number */
  public int getTCPPort()
  { return fTCPPort; }

  /** Part of WindowListener interface. */
  public void windowOpened(WindowEvent e)
  { }

  /** Part of WindowListener interface. */
  public void windowClosing(WindowEvent e)
  {
    // removing the connection box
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
    String eventName = e.getActionCommand();

    // Buttons are matched by caption, so the looked-up text must equal the captions set on the
    // buttons.
    if (eventName.equals(fMessages.lookup("buttonCancel")))
      windowClosing(null);

    if (eventName.equals(fMessages.lookup("buttonOk")))  {
      // An address or port typed without Enter counts as entered.
      for (CfgInputBox box : new CfgInputBox[] { fCfgIPAddress, fCfgTCPPort }) {
        String typed = box.getText();
        box.update();
        if (!typed.equals(box.getText()))
          box.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, typed));
      }
      // Cleared before closing so canceled() returns false once the blocked show() returns.
      fCanceled = false;
      windowClosing(null);
    }
  } /* actionPerformed */
} /* class ConnectBox */
