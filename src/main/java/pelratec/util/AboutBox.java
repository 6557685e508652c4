package pelratec.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.resources.Resources;

/** Little box containing 'about' information for this application 
 *  Descendant of the Dialog class. Implementation of the WindowListener 
 * and actionPerformed() methods ensures that the dialog is closed when 
 * the window is closed or the OK button is pressed.
 **/
public class AboutBox
extends Dialog
implements WindowListener, ActionListener
{
  /**
   * Canvas that paints the logo image loaded from the working directory at a fixed size of 250 x
   * 60.
   */
  private static class LogoCanvas extends Canvas
  {
    private final AboutBox aboutBox;

    Image fImage;

    public LogoCanvas(AboutBox aboutBox)
    {
      this.aboutBox = aboutBox;

      // The path is relative, so the image is found only if the program runs from the directory
      // holding it.
      fImage = Toolkit.getDefaultToolkit().getImage("M2000Logo.jpg");
      
      // Fixed size so pack() reserves room for the logo before the image has finished loading.
      setSize(250, 60);
    } /* constructor */

    public void paint(Graphics g) 
    {
      // Passing this as observer makes the canvas repaint as image data arrives; until then
      // nothing is drawn.
      g.drawImage(fImage, 0, 0, this);
    } /* paint */
  } /* class LogoCanvas */

  /** Message lookup table */
  private Messages fMessages;

  /** Creates a new AboutBox dialog. 
   *  The windowListener is registered in the construction script.
   **/
  public AboutBox(Frame parent, String version)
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
    setTitle(fMessages.lookup("textAboutWindowTitle"));
    // Modal must be set before show() so the constructor blocks until the box is closed.
    setModal(true);
    setBackground(Color.lightGray);
    setForeground(Color.black);
    
    // main panel, containing all data (two panels)
    setLayout(new BorderLayout());

    // upper panel, containing informations
    Container topPanel = new Panel();
    // Three rows: an empty spacer label, the title and the subtitle.
    topPanel.setLayout(new GridLayout(3, 1));
    topPanel.add(new Label("", Label.CENTER));
    Label label = new Label("Pelratec 2000", Label.CENTER);
    label.setForeground(Color.white);
    label.setFont(new Font(fMessages.lookup("textFontName"), Font.BOLD, 28));
    topPanel.add(label);
    topPanel.add(new Label("Microscopic Traffic Simulator", Label.CENTER));

    // lower panel, containing version number, credits & OK button
    Container bottomPanel = new Panel();
    // Five rows with 15 pixels between them: version, author, institution, link and OK button.
    bottomPanel.setLayout(new GridLayout(5, 1, 0, 15));
    // The version is shown in square brackets, e.g. "1.2" becomes "[1.2]".
    label = new Label("["+version+"]", Label.CENTER);
    label.setForeground(Color.white);
    label.setFont(new Font(fMessages.lookup("textFontName"), Font.BOLD, 20));
    bottomPanel.add(label);
    bottomPanel.add(new Label(fMessages.lookup("textAboutAuthor"), Label.CENTER));
    bottomPanel.add(new Label("Example University", Label.CENTER));
    bottomPanel.add(new Label("URL: http://traffic-sim.example", Label.CENTER));
    Button okButton = new Button(fMessages.lookup("buttonOk"));
    okButton.addActionListener(this);
    bottomPanel.add(okButton);

    // global panel, containing previous two panels and the logo
    add("North", topPanel);
    // The logo sits in the center region, between the text panels to the north and south.
    add("Center", new LogoCanvas(this));
    add("South", bottomPanel);

    // adding triggers to the about frame to exit onto all user events
    addWindowListener(this);

    // fit the window to a minimum size
    pack();

    // show the about box
    show();
  } /* constructor */

  /** Part of WindowListener interface. */
  public void windowOpened(WindowEvent e)
  { }

  /** Part of WindowListener interface. */
  public void windowClosing(WindowEvent e)
  {
    // removing the about window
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
} /* class AboutBox */
