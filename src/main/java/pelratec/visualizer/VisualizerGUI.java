package pelratec.visualizer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pelratec.engine3d.Point3D;
import pelratec.engine3d.Renderer;
import pelratec.engine3d.ViewportPoint;
import pelratec.network.BoundingBox;
import pelratec.network.Environment;
import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.server.Protocol;
import pelratec.server.VisualizerProtocol;
import pelratec.simulator.Driver;
import pelratec.simulator.LoopDetector;
import pelratec.simulator.MasterClock;
import pelratec.simulator.Vehicle;
import pelratec.util.AboutBox;
import pelratec.util.MessageBox;
import pelratec.util.Messages;
import pelratec.util.Report;
import pelratec.util.ViewSpecification;

public class VisualizerGUI extends Frame implements WindowListener,
                                                    java.awt.event.ActionListener,
                                                    KeyListener,
                                                    Runnable
{
  // Identifiers for disconnect
  private final boolean kIgnoreDisconnectFailure = true;
  private final boolean kDontIgnoreDisconnectFailure = false;

  // The resources
  private Resources fResources;
  private int fWinXSize,fWinYSize;    // Size of the window (it cannot be resized)
  private Messages fMessages;         // The message unit
  private Network fNetwork;           // The network
  private VisualizerCanvas fVisualizerCanvas;
  private MessageCanvas fMessageCanvas;
  private Button fConnectButton;
  private Button fDisconnectButton;
  private Button fStartViewingButton;
  private Button fStopViewingButton;
  private Button fViewSpecificationButton;
  private Button fSetFrameDelayButton;
  private MenuBar fMenuBar;
  private String fIPAddress;          // IP Address of the server
  private int fTCPPort;               // TCP Port number of the server
  private boolean fAboutBoxShown;     // True if the AboutBox has been shown

  // Connection
  private boolean fConnected;
  private Socket fSocket;
  private DataInputStream fIn;
  private DataOutputStream fOut;

  // Viewing specifications
  private boolean fViewing;
  private Thread fVisualizerThread;
  private Vector fViewLinkList;
  private Vector fViewEnvironmentList;
  private long fTimeStamp;            // Time stamp of network

  // Simulation specifications
  private boolean fSimulatorRunning;
  private int fMasterClock;

  // Rendering information
  private Renderer fRenderer;
  private Hashtable fLinkRenderingInformation;

  // Global simulation results
  private int fTotalNrOfVehicles;

  // Statistics logging
  private boolean fLogStatistics;
  private LoggingMenu fLoggingMenu;
  private MenuItem fStartLogging;
  private MenuItem fStopLogging;
  private PrintWriter fLogWriter;

  // Constants
  private final int kWhitespace = 2;

  // Reverse mode for keyboard navigation
  private boolean fReverseKeyboardMode;

  // The legend window
  private VLegend fLegend;

  // Color interpolator
  private ColorInterpolator fColorInterpolator;

  // Vehicle tracking mode menu item
  private CheckboxMenuItem fMenuTrackingMode;

  // Constructor for the VisualizerGUI
  public VisualizerGUI ()
  {
    // Initialize the internal variables
    fResources = new Resources ();
    // The window size comes from Resources, and the canvas height is derived from it below.
    fWinXSize = Resources.fvisXSize;
    fWinYSize = Resources.fvisYSize;
    fMessages = Resources.fMessages;
    Resources.fNetwork = new Network (fMessages);
    fNetwork = Resources.fNetwork;
    fIPAddress = "127.0.0.1";
    fTCPPort = 4242;
    fViewLinkList = null;
    fViewEnvironmentList = null;
    fViewing = false;
    fTotalNrOfVehicles = 0;
    fLogStatistics = false;
    fReverseKeyboardMode = false;
    Resources.fvisShowTrafficFlow = true;
    Resources.fvisAnimateVehicles = true;
    Resources.fvisShowAverageSpeeds = false;
    Resources.fvisShowDensities = false;
    Resources.fvisShowVehicleInformation = false;
    Resources.fvisShowMoreVehicleDetail = true;

    // Create a new color interpolator
    fColorInterpolator = new ColorInterpolator ();

    // Initialize a renderer
    fRenderer = new Renderer (-0.5f,-0.5f,0.5f,0.5f,0,0,0,0,null,0);

    // The about box has not been shown yet
    fAboutBoxShown = false;

    // Create the window
    setFont (new Font (fMessages.lookup ("textFontName"),
                       Font.PLAIN,
                       14));

    // Set the window size
    setSize (fWinXSize,fWinYSize);

    // The window cannot be resized
    setResizable (false);

    // Set the location of the window (top-left corner)
    setLocation (0,0);

    // Set the title of the window
    setTitle (fMessages.lookup ("textVisualizerWindowTitle"));

    // Set the color of the window
    setBackground (Color.black);

    // Set the icon image
    setIconImage (Toolkit.getDefaultToolkit ().getImage ("M2000Icon.jpg"));

    // Create a layout that manages the subwindows for the Visualizer
    setLayout (new BorderLayout ());

    // Create the panel that will hold the Canvas
    Panel p1;
    p1 = new Panel ();

    // Set the layout of panel 1
    p1.setLayout (new BorderLayout ());

    // Create the visualizer canvas and add it to the panel
    fVisualizerCanvas = new VisualizerCanvas (this,
                                              fWinXSize,
                                              fWinYSize-120);
    // The canvas height is the window height minus 120 pixels, leaving room for the message strip
    // and the two rows of buttons.
    p1.add ("North",fVisualizerCanvas);

    // Create the message canvas
    fMessageCanvas = new MessageCanvas (this,
                                        fWinXSize,
                                        40);
    p1.add ("South",fMessageCanvas);

    // Create the panel that will hold the buttons
    Panel p2;
    p2 = new Panel ();
    p2.setBackground (Color.lightGray);

    // Set the layout of panel 2
    p2.setLayout (new GridLayout (2,3));

    // Create the connect button
    fConnectButton = new Button (fMessages.lookup ("buttonConnect"));
    fConnectButton.addActionListener (this);
    fConnectButton.addKeyListener (this);
    p2.add (fConnectButton);

    // Create the start viewing button
    fStartViewingButton = new Button (fMessages.lookup ("buttonStartViewing"));
    fStartViewingButton.addActionListener (this);
    fStartViewingButton.addKeyListener (this);
    p2.add (fStartViewingButton);

    // Create the view specification button
    fViewSpecificationButton = new Button (fMessages.lookup ("buttonViewSpecification"));
    fViewSpecificationButton.addActionListener (this);
    fViewSpecificationButton.addKeyListener (this);
    p2.add (fViewSpecificationButton);

    // Create the disconnect button
    fDisconnectButton = new Button (fMessages.lookup ("buttonDisconnect"));
    fDisconnectButton.addActionListener (this);
    fDisconnectButton.addKeyListener (this);
    p2.add (fDisconnectButton);

    // Create the stop viewing button
    fStopViewingButton = new Button (fMessages.lookup ("buttonStopViewing"));
    fStopViewingButton.addActionListener (this);
    fStopViewingButton.addKeyListener (this);
    p2.add (fStopViewingButton);

    // Create the set frame delay button
    fSetFrameDelayButton = new Button (fMessages.lookup ("buttonSetFrameDelay"));
    fSetFrameDelayButton.addActionListener (this);
    fSetFrameDelayButton.addKeyListener (this);
    p2.add (fSetFrameDelayButton);

    // Disable the appropiate buttons
    fDisconnectButton.setEnabled (false);
    fStartViewingButton.setEnabled (false);
    fStopViewingButton.setEnabled (false);
    fViewSpecificationButton.setEnabled (false);

    // Add the panels to the frame
    add ("North",p1);
    add ("South",p2);

    // Create the menu bar
    fMenuBar = new MenuBar ();

    // The General menu
    GeneralMenu m1;
    m1 = new GeneralMenu (this,
                          this,
                          fMessages.lookup ("menuGeneral"));
    fMenuBar.add (m1);

    // The Display menu
    DisplayMenu m2;
    m2 = new DisplayMenu (this,
                          this,
                          fMessages.lookup ("menuDisplay"));
    fMenuBar.add (m2);

    // The Logging menu
    fLoggingMenu = new LoggingMenu (this,
                                    this,
                                    fMessages.lookup ("menuLogging"));
    fMenuBar.add (fLoggingMenu);
    // Logging stays disabled until a network has been downloaded. The start and stop items are
    // enabled by connect.
    fLoggingMenu.setEnabled (false);

    // Add the MenuBar to the Frame
    setMenuBar (fMenuBar);

    // Add this GUI as a window listener
    this.addWindowListener (this);

    // Pack the window
    pack ();

    // Show the window
    show ();

    // Show the AboutBox
    if (Resources.fvisShowAboutBox)
      new AboutBox (this,
                    "Visualizer");

    // The About box has been shown
    fAboutBoxShown = true;

    // We are initially not connected
    fConnected = false;

    // Create the visualizer thread
    fVisualizerThread = new Thread (this);

    // Start the visualizer thread
    fVisualizerThread.start ();

    // Create the legend window
    fLegend = new VLegend ();
    fLegend.setVisible (false);
  }

  // Window listeners
  public void windowOpened(WindowEvent e)
  {
  }
  public void windowClosing(WindowEvent e)
  {
    // Closing the window disconnects without reporting failures and then ends the JVM. The Quit
    // menu item reuses this path with a null event.
    disconnect (kIgnoreDisconnectFailure);
    System.exit (0);
  }
  public void windowClosed(WindowEvent e)
  {
  }
  public void windowIconified(WindowEvent e)
  {
  }
  public void windowDeiconified(WindowEvent e)
  {
  }
  public void windowActivated(WindowEvent e)
  {
  }
  public void windowDeactivated(WindowEvent e)
  {
  }

  // Called if an action event was caught
  public void actionPerformed (ActionEvent e)
  {
    // Retrieve the action command
    String s = e.getActionCommand ();

    // About
    if (s.equals (fMessages.lookup ("menuAbout")))
      new AboutBox (this,
                    "Visualizer");

    // Quit
    if (s.equals (fMessages.lookup ("menuQuit")))
    {
      // Fake a window event
      windowClosing (null);
    }

    // Vehicle to Track
    if (s.equals (fMessages.lookup ("menuVehicleToTrack")))
    {
      // Create a new Vehicle Track box
      VehicleTrackBox t = new VehicleTrackBox (this);
      // Tracking is switched on only when the dialog was confirmed. The menu checkbox is updated
      // so it matches the key toggle.
      if (!t.canceled ())
      {
        // Switch the tracking mode on
        Resources.fvisTrackingMode = true;
        // Set the tracking mode check state
        fMenuTrackingMode.setState (true);
      }
    }

    // Start Logging
    if (s.equals (fMessages.lookup ("menuStartLogging")))
    {
      FileDialog fd;
      String logfilename;
      String logfiledir;
      fd = new FileDialog (this,
                           fMessages.lookup ("textSetLogFileDialogTitle"),
                           FileDialog.SAVE);
      fd.show ();
      logfiledir = fd.getDirectory ();
      logfilename = fd.getFile ();
      // Both directory and file name are null when the dialog is cancelled, so nothing is opened.
      if ((logfiledir != null) & (logfilename != null))
      {
        // Open a logging file
        try
        {
          FileOutputStream f;
          f = new FileOutputStream (logfiledir + logfilename);
          fLogWriter = new PrintWriter (f);

          // Log column headers
          fLogWriter.print (expand ("Clocktick",10));
          fLogWriter.print (expand ("hh",4));
          fLogWriter.print (expand ("mm",4));
          fLogWriter.print (expand ("ss",4));
          fLogWriter.print (expand ("#veh.",9));
          // The header gets one column group per detector known when logging starts. Data lines
          // write one group per detector present in each frame, so the columns line up only while
          // the detector set stays the same.
          for (int i=0;i<Resources.fsimLoopDetectors.size ();i++)
          {
            fLogWriter.print (expand ("Loopdetector",42));
            fLogWriter.print (expand ("#veh.",9));
            fLogWriter.print (expand ("#cars",9));
            fLogWriter.print (expand ("#trucks",9));
            fLogWriter.print (expand ("<v>",5));
            fLogWriter.print (expand ("<q>",9));
            fLogWriter.print (expand ("<k>",9));
          }
          fLogWriter.println ();

          // Disable the start logging menu item
          fStartLogging.setEnabled (false);
          // Enable the stop logging menu item
          fStopLogging.setEnabled (true);
          // We're now logging statistics
          fLogStatistics = true;
        } catch (IOException oErr) {
          new MessageBox (this, fMessages.lookup ("errorFileNotFound", logfiledir + logfilename), true);
          return;
        }
      }
    }

    // Stop Logging
    if (s.equals (fMessages.lookup ("menuStopLogging")))
    {
      // Stop logging
      fLogStatistics = false;
      // Enable the start logging menu item
      fStartLogging.setEnabled (true);
      // Disable the stop logging menu item
      fStopLogging.setEnabled (false);
      // Close the file
      fLogWriter.close ();
    }

    // Connect
    if (s.equals (fMessages.lookup ("buttonConnect")))
      connect ();

    // Disconnect
    if (s.equals (fMessages.lookup ("buttonDisconnect")))
      disconnect (kDontIgnoreDisconnectFailure);

    // Start Viewing
    if (s.equals (fMessages.lookup ("buttonStartViewing")))
    {
      // Enable/disable the appropiate buttons
      fDisconnectButton.setEnabled (false);
      fStartViewingButton.setEnabled (false);
      fStopViewingButton.setEnabled (true);
      fViewSpecificationButton.setEnabled (true);
      // Start viewing
      fViewing = true;
    }

    // Stop Viewing
    if (s.equals (fMessages.lookup ("buttonStopViewing")))
    {
      // Enable/disable the appropiate buttons
      fDisconnectButton.setEnabled (true);
      fStartViewingButton.setEnabled (true);
      fStopViewingButton.setEnabled (false);
      fViewSpecificationButton.setEnabled (true);
      // Stop viewing
      fViewing = false;
    }

    // Set frame delay
    if (s.equals (fMessages.lookup ("buttonSetFrameDelay")))
    {
      // Set the frame delay
      new SetFrameDelayBox (this);
    }

    // View Specification
    if (s.equals (fMessages.lookup ("buttonViewSpecification")))
    {
      setViewSpecification ();
    }

  }

  // Methods for the KeyListener interface
  public void keyTyped (KeyEvent e)
  {
  }
  public void keyPressed (KeyEvent e)
  {
    int keycode = e.getKeyCode ();

    // The S and D key modify the distance stepsize
    if (keycode == KeyEvent.VK_S)
    {
      // Integer halving is clamped at 1 so the step can always be doubled back up. A step of 0
      // could never grow again.
      Resources.kvisDistanceStepSize = Resources.kvisDistanceStepSize / 2;
      if (Resources.kvisDistanceStepSize < 1)
        Resources.kvisDistanceStepSize = 1;
    }
    else
      if (keycode == KeyEvent.VK_D)
      {
        Resources.kvisDistanceStepSize = Resources.kvisDistanceStepSize * 2;
      }

    // The X and C key modify the axis rotation stepsize
    else
      if (keycode == KeyEvent.VK_X)
      {
        Resources.kvisRotateStepSize = Resources.kvisRotateStepSize / 2;
        if (Resources.kvisRotateStepSize < 1)
          Resources.kvisRotateStepSize = 1;
      }
      else
        if (keycode == KeyEvent.VK_C)
        {
          Resources.kvisRotateStepSize = Resources.kvisRotateStepSize * 2;
        }

    // The left arrow key modifies the lookat point by decreasing its X coordinate
    else
      if (keycode == KeyEvent.VK_LEFT)
      {
        if (fReverseKeyboardMode==false)
          Resources.fvisViewPointX -= Resources.kvisDistanceStepSize;
        else
          Resources.fvisViewPointX += Resources.kvisDistanceStepSize;
        fVisualizerCanvas.repaint ();
      }
      else

    // The right arrow key modifies the lookat point by increasing its X coordinate
      if (keycode == KeyEvent.VK_RIGHT)
      {
        if (fReverseKeyboardMode==false)
          Resources.fvisViewPointX += Resources.kvisDistanceStepSize;
        else
          Resources.fvisViewPointX -= Resources.kvisDistanceStepSize;
        fVisualizerCanvas.repaint ();
      }
      else

    // The up arrow key modifies the lookat point by increasing its Y coordinate
      if (keycode == KeyEvent.VK_UP)
      {
        if (fReverseKeyboardMode==false)
          Resources.fvisViewPointY += Resources.kvisDistanceStepSize;
        else
          Resources.fvisViewPointY -= Resources.kvisDistanceStepSize;
        fVisualizerCanvas.repaint ();
      }
      else

    // The down arrow key modifies the lookat point by decreasing its Y coordinate
      if (keycode == KeyEvent.VK_DOWN)
      {
        if (fReverseKeyboardMode==false)
          Resources.fvisViewPointY -= Resources.kvisDistanceStepSize;
        else
          Resources.fvisViewPointY += Resources.kvisDistanceStepSize;
        fVisualizerCanvas.repaint ();
      }
      else

    // The J and L keys modify the distance from the lookat point
      if (keycode == KeyEvent.VK_J)
      {
        decreaseDistance ();
      }
      else
        if (keycode == KeyEvent.VK_L)
        {
          increaseDistance ();
        }
        else

    // The U and O keys rotate the eyepoint around the Z axis
      if (keycode == KeyEvent.VK_U)
      {
        rotateZLeft ();
      }
      else
        if (keycode == KeyEvent.VK_O)
        {
          rotateZRight ();
        }
        else

    // The K and I keys rotate the eyepoint in the XY plane
      if (keycode == KeyEvent.VK_K)
      {
        rotateXYRight ();
      }
      else
        if (keycode == KeyEvent.VK_I)
        {
          rotateXYLeft ();
        }

    // The R key toggles the reverse mode
        else
          if (keycode == KeyEvent.VK_R)
          {
            if (fReverseKeyboardMode==true)
              fReverseKeyboardMode = false;
            else
              fReverseKeyboardMode = true;
          }

    // The G and H keys switch between two vehicles
          else
            if (keycode == KeyEvent.VK_G)
            {
              Resources.fvisLicensePlateToTrack = new String ("MV-" + String.valueOf (2041) + "-" + String.valueOf (288000));
            }
            else
              if (keycode == KeyEvent.VK_H)
              {
                Resources.fvisLicensePlateToTrack = new String ("MV-" + String.valueOf (3000) + "-" + String.valueOf (288000));
              }

    // The T key toggles between tracking mode and non-tracking mode
              else
                if (keycode == KeyEvent.VK_T)
                {
                  if (Resources.fvisTrackingMode==false)
                    Resources.fvisTrackingMode = true;
                  else
                    Resources.fvisTrackingMode = false;
                  // Set the tracking mode check state
                  fMenuTrackingMode.setState (Resources.fvisTrackingMode);
                }
  }
  public void keyReleased (KeyEvent e)
  {
  }

  // Private method to rotate the eypoint left in the XY plane
  private void rotateXYLeft ()
  {
    // Modify the XY rotation parameter
    Resources.fvisEyePointPhi = Resources.fvisEyePointPhi - Resources.kvisRotateStepSize;
    // Keeps phi in [-180, 180]. A single wrap is enough only while the rotate step is at most 360.
    if (Resources.fvisEyePointPhi > 180)
      Resources.fvisEyePointPhi -= 360;
    if (Resources.fvisEyePointPhi < -180)
      Resources.fvisEyePointPhi += 360;
    fVisualizerCanvas.repaint ();
  }

  // Private method to rotate the eyepoint right in the XY plane
  private void rotateXYRight ()
  {
    // Modify the XY rotation parameter
    Resources.fvisEyePointPhi = Resources.fvisEyePointPhi + Resources.kvisRotateStepSize;
    if (Resources.fvisEyePointPhi > 180)
      Resources.fvisEyePointPhi -= 360;
    if (Resources.fvisEyePointPhi < -180)
      Resources.fvisEyePointPhi += 360;
    fVisualizerCanvas.repaint ();
  }

  // Private method to rotate the eyepoint around the Z axis
  private void rotateZLeft ()
  {
    // Modify the rotation parameter
    Resources.fvisEyePointTheta = Resources.fvisEyePointTheta - Resources.kvisRotateStepSize;
    // Keeps theta in [0, 360], again assuming a rotate step of at most 360.
    if (Resources.fvisEyePointTheta > 360)
      Resources.fvisEyePointTheta -= 360;
    if (Resources.fvisEyePointTheta < 0)
      Resources.fvisEyePointTheta += 360;
    fVisualizerCanvas.repaint ();
  }

  // Private method to rotate the eyepoint around the Z axis
  private void rotateZRight ()
  {
    // Modify the rotation parameter
    Resources.fvisEyePointTheta = Resources.fvisEyePointTheta + Resources.kvisRotateStepSize;
    if (Resources.fvisEyePointTheta > 360)
      Resources.fvisEyePointTheta -= 360;
    if (Resources.fvisEyePointTheta < 0)
      Resources.fvisEyePointTheta += 360;
    fVisualizerCanvas.repaint ();
  }

  // Increase the distance between the eye point and the lookat point
  // and decrease the distance between the eyepoint and the lookat point.
  private void increaseDistance ()
  {
    Resources.fvisEyePointRho = Resources.fvisEyePointRho + Resources.kvisDistanceStepSize;
    fVisualizerCanvas.repaint();
  }
  private void decreaseDistance ()
  {
    Resources.fvisEyePointRho = Resources.fvisEyePointRho - Resources.kvisDistanceStepSize;
    // Rho is clamped at 0 so the eye never passes through the look-at point.
    if (Resources.fvisEyePointRho < 0)
      Resources.fvisEyePointRho = 0;
    fVisualizerCanvas.repaint();
  }

  // Private method to connect with the server
  private void connect ()
  {
    // Connect to the server
    try
    {

      // The response
      int response = 0;

      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageConnectingToServer"));

      // Connect to the server
      fSocket = new Socket (fIPAddress,
                            fTCPPort);

      // Open input- and output streams to the server
      fIn  = new DataInputStream(fSocket.getInputStream ());
      // The handshake order is fixed: read the server's greeting string, request binary protocol
      // 2, then read a status in which 0 means accepted.
      fOut = new DataOutputStream (fSocket.getOutputStream ());

      // Read the dummy string
      fIn.readUTF ();

      // Tell the server that we're speaking Binary protocol 2
      fOut.writeInt (Protocol.kVisualizerProtocol);
      fOut.flush ();

      // Clear message
      fMessageCanvas.clearMessage ();

      // Get a response from the server
      response = fIn.readInt ();

      // If there was no problem with the protocol, continue
      // Otherwise, disconnect.
      switch (response)
      {
        // Status 0 continues. Any other status ends with a disconnect and a return. Status 1 also
        // shows the invalid-protocol message first.
        case Protocol.kProtocolOk:
        {
          // OK, communication can now take place
        } break;
        case Protocol.kInvalidProtocolRequested:
          new MessageBox (this,
                          fMessages.lookup ("errorInvalidProtocolRequested"),
                          true);
        default:
        {
          // Something went wrong
          disconnect (kDontIgnoreDisconnectFailure);
          return;
        }
      }

      // Request the server to send the network
      fOut.writeInt (VisualizerProtocol.kDownloadNetwork);
      // Command codes used on this stream are 0 to request the network, 1 to send the active link
      // list, 2 to fetch a traffic frame, and 3 to disconnect.
      fOut.flush ();

      // Check if the server has a network available
      if (fIn.readBoolean ()==false)
      {
        new MessageBox (this,
                        fMessages.lookup ("errorNoNetworkAvailable"),
                        true);
        // Disconnect from the server
        disconnect (kDontIgnoreDisconnectFailure);
        return;
      }

      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageDownloadingNetwork"));

      // Retrieve the network
      fNetwork.readFromStream (fIn,false);

      // Check the timestamp
      fNetwork.readTimeStampFromStream (fIn);
      fTimeStamp = fNetwork.fTimeStamp;

      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageCheckingNetwork"));

      // Analyse the network
      Report report = Resources.fNetwork.analyse ();

      // Show message
      fMessageCanvas.clearMessage ();

      // Check if the report was empty
      if (report.isEmpty ()==false)
      {
        // We were not compliant
        new MessageBox (this,
                        fMessages.lookup ("errorReceivedNetworkNotCompliant"),
                        true);
        // Disconnect from the server
        disconnect (kDontIgnoreDisconnectFailure);
        return;
      }

      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageCalculatingNetworkGeometry"));

      // Calculate the Network geometry
      fNetwork.calcGeometry ();

      // Clear message
      fMessageCanvas.clearMessage ();

      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageDownloadingViewSpecifications"));

      // Download the ViewSpecifications
      Resources.fvisViewSpecifications = new Hashtable (20,(float)0.8);
      // Each view specification arrives as name, perspective flag, view point x/y/z, eye
      // rho/phi/theta, bounding box minX/minY/maxX/maxY, then the environment flag.
      int nrofviewspecs = fIn.readInt ();
      for (int i=0;i<nrofviewspecs;i++)
      {
        ViewSpecification viewspec = new ViewSpecification ();
        // The name
        viewspec.fName = fIn.readUTF ();
        // The perspective mode
        viewspec.fPerspectiveMode = fIn.readBoolean ();
        // The view point
        viewspec.fViewPointX = fIn.readInt ();
        viewspec.fViewPointY = fIn.readInt ();
        viewspec.fViewPointZ = fIn.readInt ();
        // The eye point
        viewspec.fEyePointRho = fIn.readInt ();
        viewspec.fEyePointPhi = fIn.readInt ();
        viewspec.fEyePointTheta = fIn.readInt ();
        // The bounding box
        viewspec.fBoundingBoxMinX = fIn.readInt ();
        viewspec.fBoundingBoxMinY = fIn.readInt ();
        viewspec.fBoundingBoxMaxX = fIn.readInt ();
        viewspec.fBoundingBoxMaxY = fIn.readInt ();
        // The environment flag
        viewspec.fShowEnvironment = fIn.readBoolean ();
        // Put the viewspec in the hashtable of viewspecs
        Resources.fvisViewSpecifications.put (new String (viewspec.fName),viewspec);
      }

      // Set the window title
      if (fNetwork.fTitle.equalsIgnoreCase ("")==false)
        setTitle (fMessages.lookup ("textVisualizerWindowTitle") + " [" + fNetwork.fTitle + "]");
      else
        setTitle (fMessages.lookup ("textVisualizerWindowTitle"));

      // Clear message
      fMessageCanvas.clearMessage ();

      // Create a new LoopDetectors Hashtable
      Resources.fsimLoopDetectors = new Hashtable (20,(float)0.8);

      // We are now connected
      fConnected = true;

      // We have downloaded the network and are now connected
      fConnectButton.setEnabled (false);
      fDisconnectButton.setEnabled (true);
      fViewSpecificationButton.setEnabled (true);

      // Enable the logging menu
      fLoggingMenu.setEnabled (true);
      fStartLogging.setEnabled (true);
      fStopLogging.setEnabled (false);

      // Check if there are any View Specifications
      if (Resources.fvisViewSpecifications.size ()==0)
      {
        // Return
        return;
      }
      // Get the first element from the hashtable
      Enumeration e;
      // Hashtable enumeration order is unspecified, so which view specification counts as "first"
      // is not defined by insertion order.
      e = Resources.fvisViewSpecifications.elements ();
      // Retrieve a pointer to the view specification
      if (e.hasMoreElements ())
        Resources.fvisViewSpecification = ((ViewSpecification) e.nextElement ()).fName;
      // Apply the view specification data to the resources
      ViewSpecification viewspec = (ViewSpecification) Resources.fvisViewSpecifications.get (new String (Resources.fvisViewSpecification));
      Resources.fvisPerspectiveMode = viewspec.fPerspectiveMode;
      Resources.fvisViewPointX = viewspec.fViewPointX;
      Resources.fvisViewPointY = viewspec.fViewPointY;
      Resources.fvisViewPointZ = viewspec.fViewPointZ;
      Resources.fvisEyePointRho = viewspec.fEyePointRho;
      Resources.fvisEyePointPhi = viewspec.fEyePointPhi;
      Resources.fvisEyePointTheta = viewspec.fEyePointTheta;
      Resources.fvisBoundingBoxMinX = viewspec.fBoundingBoxMinX;
      Resources.fvisBoundingBoxMinY = viewspec.fBoundingBoxMinY;
      Resources.fvisBoundingBoxMaxX = viewspec.fBoundingBoxMaxX;
      Resources.fvisBoundingBoxMaxY = viewspec.fBoundingBoxMaxY;
      Resources.fvisShowEnvironment = viewspec.fShowEnvironment;

      // Create a new bounding box
      BoundingBox b = new BoundingBox ();
      b.fMinX = Resources.fvisBoundingBoxMinX;
      b.fMinY = Resources.fvisBoundingBoxMinY;
      b.fMaxX = Resources.fvisBoundingBoxMaxX;
      b.fMaxY = Resources.fvisBoundingBoxMaxY;

      // Apply the boundingbox to the network
      // Filter the links in the network that are outside the boundingbox
      fViewLinkList = new Vector ();
      Enumeration f = fNetwork.fLinks.elements ();
      while (f.hasMoreElements ())
      {
        // Retrieve a pointer to the current element
        Link l = (Link) f.nextElement ();
        // Assume the link is in the bounding box for now
        boolean linkinbox;
        // A link or environment item is kept only if every one of its nodes lies inside the 2D
        // bounding box. One node outside drops the whole item.
        linkinbox = true;
        // For each node in the link
        for (int j=0;j<l.fNrOfNodes;j++)
        {
          // Test if the X,Y position is not in the bounding box
          if (b.contains2D (l.fNodes[j].fXPos,l.fNodes[j].fYPos)==false)
          {
            // The link is not in the bounding box
            linkinbox = false;
          }
        }
        // If the link is in the bounding box, add it to the list of links to view
        if (linkinbox)
          fViewLinkList.addElement (l);
      }

      // Also filter the environment items that are outside the boundingbox
      fViewEnvironmentList = new Vector ();
      Enumeration g = fNetwork.fEnvironment.elements ();
      while (g.hasMoreElements ())
      {
        // Retrieve a pointer to the current element
        Environment en = (Environment) g.nextElement ();
        // Assume the item is in the bounding box for now
        boolean envinbox;
        envinbox = true;
        // For each node in the item
        for (int j=0;j<en.fNrOfNodes;j++)
        {
          // Test if the X,Y position is not in the bounding box
          if (b.contains2D (en.fNodes[j].fXPos,en.fNodes[j].fYPos)==false)
          {
            // The item is not in the bounding box
            envinbox = false;
          }
        }
        // If the item is in the bounding box, add it to the list of items to view
        if (envinbox)
          fViewEnvironmentList.addElement (en);
      }

      // Check if there are any links left in the network
      if (fViewLinkList.size ()==0)
      {
        // Disable the Start Viewing button
        fStartViewingButton.setEnabled (false);
        // Disable the Stop Viewing button
        fStopViewingButton.setEnabled (false);
        // No links in bounding box, show an error message
        new MessageBox (this,
                        fMessages.lookup ("errorNoLinksInBoundingBox"),
                        true);
        // Return
        return;
      }

      // Send the server a list with all the ID's of the active links
      try
      {
        // Show a message
        fMessageCanvas.showMessage (fMessages.lookup ("messageSendingActiveLinks"));
        // Request the server to receive a list
        fOut.writeInt (VisualizerProtocol.kSetActiveLinks);
        // Send the server the amount of active links
        fOut.writeInt (fViewLinkList.size ());
        // Send the server the ID's of all the available active links
        e = fViewLinkList.elements ();
        while (e.hasMoreElements ())
        {
          // Retrieve a pointer to the current element
          Link l = (Link) e.nextElement ();
          // Send the ID of the link
          fOut.writeInt (l.fID);
        }
        // Flush the data to the server
        fOut.flush ();
        // Clear the message
        fMessageCanvas.clearMessage ();
      } catch (IOException e2)
      {
        fMessageCanvas.clearMessage ();
        new MessageBox (this,
                        fMessages.lookup ("errorCommunicationFailure"),
                        true);
        // After a failed send the stream state is unknown, so the disconnect failure is ignored
        // rather than reported a second time.
        disconnect (kIgnoreDisconnectFailure);
        // Return
        return;
      }

      // Precalculate the link views
      fLinkRenderingInformation = new Hashtable (200,(float)0.8);
      // Rendering points are precomputed once per view so paint only projects them. The table is
      // keyed by link ID, and paint looks entries up by that same key.
      Enumeration h = fViewLinkList.elements (); // Enumeration over the Links that are in view
      while (h.hasMoreElements ())
      {
        // Retrieve a pointer to the current element
        Link l = (Link) h.nextElement ();

        // Create a new LinkRenderingInformation instance
        LinkRenderingInformation lri = new LinkRenderingInformation ();

        // Allocate memory
        lri.fLeft = new Point3D [l.fNrOfNodes];
        lri.fRight = new Point3D [l.fNrOfNodes];
        lri.fLanePositions = new Point3D [l.fNrOfNodes][];

        // Loop through all nodes
        for (int i=0;i<l.fNrOfNodes;i++)
        {
          // Allocate memory for the left and right points
          lri.fLeft[i] = new Point3D ();
          lri.fRight[i] = new Point3D ();

          // Get the number of lanes at this node
          int lanes;
          // Each node needs at least one lane. The lane-position array has lanes-1 entries, one
          // per interior lane separator, and a zero lane count would make that size negative.
          lanes = l.fNrOfLanesAtNode[i];

          // Calculate the distance (at this node) of the left and right
          // edge of the road surface to the sides of the link
          float distance;
          // Half the paved width. For example, 3 lanes of 3.5 m put each edge 5.25 m from the
          // centre line.
          distance = (float) lanes * fNetwork.fLaneWidth/2;

          // Calculate the left & right edge of the current node
          Point3D A;
          Point3D B;
          A = new Point3D ();
          B = new Point3D ();
          // Each edge point is offset perpendicular to the segment leaving this node. The last
          // node has no next node, so it uses the direction toward the previous node with the
          // angles swapped, which keeps left and right on the same side of the road.
          if (i<l.fNrOfNodes-1)
          {
            // Create a side line
            A.fX = l.fNodes[i].fXPos;
            A.fY = l.fNodes[i].fYPos;
            A.fZ = l.fNodes[i].fZPos;
            B.fX = l.fNodes[i+1].fXPos;
            B.fY = l.fNodes[i+1].fYPos;
            B.fZ = l.fNodes[i+1].fZPos;
            // Add a point to the left of the side line
            lri.fLeft[i] = fRenderer.addPointByLine (A,B,distance,(float) Math.PI/2);
            // Add a point to the right of the side line
            lri.fRight[i] = fRenderer.addPointByLine (A,B,distance,(float) -Math.PI/2);
          }
          else
          {
            // Create a side line
            A.fX = l.fNodes[i].fXPos;
            A.fY = l.fNodes[i].fYPos;
            A.fZ = l.fNodes[i].fZPos;
            B.fX = l.fNodes[i-1].fXPos;
            B.fY = l.fNodes[i-1].fYPos;
            B.fZ = l.fNodes[i-1].fZPos;
            // Add a point to the left of the side line
            lri.fLeft[i] = fRenderer.addPointByLine (A,B,distance,(float) -Math.PI/2);
            // Add a point to the right of the side line
            lri.fRight[i] = fRenderer.addPointByLine (A,B,distance,(float) Math.PI/2);
          }

          // Allocate memory for the lane positions
          lri.fLanePositions[i] = new Point3D [lanes-1];

          // Retrieve the lane x-position, discard the first and last
          for (int lane=1;lane<=lanes-1;lane++)
          {
            // Allocate memory
            lri.fLanePositions[i][lane-1] = new Point3D ();
            // Add the point at the lane position
            lri.fLanePositions[i][lane-1] = fRenderer.addPointByLine (lri.fRight[i],
                                                                      lri.fLeft[i],
                                                                      lane * fNetwork.fLaneWidth,
                                                                      0);
          }
        }

        // Add the LinkRenderingInformation to the hashtable
        fLinkRenderingInformation.put (new Integer (l.fID),lri);
      }

      // Enable/Disable the appropiate buttons
      fDisconnectButton.setEnabled (false);
      // A successful connect starts viewing at once, so Disconnect stays disabled until Stop
      // Viewing is pressed.
      fStartViewingButton.setEnabled (false);
      fStopViewingButton.setEnabled (true);
      fViewSpecificationButton.setEnabled (true);

      // View the Network
      fViewing = true;

    } catch (java.io.IOException oErr)
    {
      fMessageCanvas.clearMessage ();
      // a socket opened before the failure is closed again
      if (fSocket != null)
        try { fSocket.close (); } catch (IOException closeErr) { }
      new MessageBox (this,
                      fMessages.lookup ("errorFailedToConnectWithServer"),
                      true);
    }
  }

  // Private method to disconnect from the server
  private void disconnect (boolean ignoreDisconnectFailure)
  {
    // We are no longer connected
    fConnected = false;
    // We're no longer viewing
    fViewing = false;
    // If we are not connected at all, return
    if (fOut==null)
      return;
    // Disconnect
    try
    {
      // Show message
      fMessageCanvas.showMessage (fMessages.lookup ("messageDisconnecting"));
      // Close the connection
      // Tell the server we want to disconnect
      fOut.writeInt (VisualizerProtocol.kDisconnect);
      // Command 3 must be answered with true. A false answer is handled the same as an I/O
      // failure. The flags were cleared above before anything was sent, so the visualizer thread
      // stops polling even if this exchange fails. A null fOut means no connection was ever
      // opened, and nothing is sent.
      fOut.flush ();
      // Retrieve the anwser of the server
      boolean b;
      b = fIn.readBoolean ();
      // Check the value of the boolean
      fMessageCanvas.clearMessage ();
      if (b==false)
        throw new IOException ();
      // Disconnect from the server
      fSocket.close ();
    } catch (java.io.IOException oErr)
    {
      fMessageCanvas.clearMessage ();
      // The connection is closed all the same
      try { fSocket.close (); } catch (IOException closeErr) { }
      if (ignoreDisconnectFailure==false)
        new MessageBox (this,
                        fMessages.lookup ("errorFailedToDisconnectFromServer"),
                        true);
    }
    fMessageCanvas.clearMessage ();
    // Repaint the Visualizer Canvas
    fVisualizerCanvas.repaint ();
    // Enable/Disable the appropiate buttons
    fConnectButton.setEnabled (true);
    fDisconnectButton.setEnabled (false);
    fStartViewingButton.setEnabled (false);
    fStopViewingButton.setEnabled (false);
    fViewSpecificationButton.setEnabled (false);
    // Disable the logging menu, and end a running log with the connection
    if (fLogStatistics)
      fLogWriter.close ();
    fLogStatistics = false;
    fStartLogging.setEnabled (false);
    fStopLogging.setEnabled (false);
    fLoggingMenu.setEnabled (false);
  }

  // Private method to set the viewspecification
  private synchronized void setViewSpecification ()
  {
    // Create a new ViewSpecificationBox
    ViewSpecificationBox v = new ViewSpecificationBox (this);
    // Check if we had to cancel
    if (v.canceled ())
      return;
    // Create a new bounding box
    BoundingBox b = new BoundingBox ();
    b.fMinX = Resources.fvisBoundingBoxMinX;
    b.fMinY = Resources.fvisBoundingBoxMinY;
    b.fMaxX = Resources.fvisBoundingBoxMaxX;
    b.fMaxY = Resources.fvisBoundingBoxMaxY;
    // Apply the boundingbox to the network
    // Filter the links in the network that are outside the boundingbox
    fViewLinkList = new Vector ();
    Enumeration f = fNetwork.fLinks.elements ();
    while (f.hasMoreElements ())
    {
      // Retrieve a pointer to the current element
      Link l = (Link) f.nextElement ();
      // Assume the link is in the bounding box for now
      boolean linkinbox;
      linkinbox = true;
      // For each node in the link
      for (int j=0;j<l.fNrOfNodes;j++)
      {
        // Test if the X,Y position is not in the bounding box
        if (b.contains2D (l.fNodes[j].fXPos,l.fNodes[j].fYPos)==false)
        {
          // The link is not in the bounding box
          linkinbox = false;
        }
      }
      // If the link is in the bounding box, add it to the list of links to view
      if (linkinbox)
        fViewLinkList.addElement (l);
    }
    // Also filter the environment items that are outside the boundingbox
    fViewEnvironmentList = new Vector ();
    Enumeration g = fNetwork.fEnvironment.elements ();
    while (g.hasMoreElements ())
    {
      // Retrieve a pointer to the current element
      Environment en = (Environment) g.nextElement ();
      // Assume the item is in the bounding box for now
      boolean envinbox;
      envinbox = true;
      // For each node in the item
      for (int j=0;j<en.fNrOfNodes;j++)
      {
        // Test if the X,Y position is not in the bounding box
        if (b.contains2D (en.fNodes[j].fXPos,en.fNodes[j].fYPos)==false)
        {
          // The item is not in the bounding box
          envinbox = false;
        }
      }
      // If the item is in the bounding box, add it to the list of items to view
      if (envinbox)
        fViewEnvironmentList.addElement (en);
    }
    // Check if there are any links left in the network
    if (fViewLinkList.size ()==0)
    {
      // Disable the Start Viewing button
      fStartViewingButton.setEnabled (false);
      // Disable the Stop Viewing button
      fStopViewingButton.setEnabled (false);
      // No links in bounding box, show an error message
      new MessageBox (this,
                      fMessages.lookup ("errorNoLinksInBoundingBox"),
                      true);
      // Return
      return;
    }
    // Create the Enumeration
    Enumeration e;
    // Send the server a list with all the ID's of the active links
    try
    {
      // Show a message
      fMessageCanvas.showMessage (fMessages.lookup ("messageSendingActiveLinks"));
      // Request the server to receive a list
      fOut.writeInt (VisualizerProtocol.kSetActiveLinks);
      // Send the server the amount of active links
      fOut.writeInt (fViewLinkList.size ());
      // Send the server the ID's of all the available active links
      e = fViewLinkList.elements ();
      while (e.hasMoreElements ())
      {
        // Retrieve a pointer to the current element
        Link l = (Link) e.nextElement ();
        // Send the ID of the link
        fOut.writeInt (l.fID);
      }
      // Flush the data to the server
      fOut.flush ();
      // Clear the message
      fMessageCanvas.clearMessage ();
    } catch (IOException e2)
    {
      fMessageCanvas.clearMessage ();
      new MessageBox (this,
                      fMessages.lookup ("errorCommunicationFailure"),
                      true);
      // Mirrors the connect path. A changed view re-sends the active link list, then rebuilds the
      // rendering table for the new set of links.
      disconnect (kIgnoreDisconnectFailure);
      // Return
      return;
    }
    // Precalculate the link views
    fLinkRenderingInformation = new Hashtable (200,(float)0.8);
    Enumeration h = fViewLinkList.elements (); // Enumeration over the Links that are in view
    while (h.hasMoreElements ())
    {
      // Retrieve a pointer to the current element
      Link l = (Link) h.nextElement ();
      // Create a new LinkRenderingInformation instance
      LinkRenderingInformation lri = new LinkRenderingInformation ();
      // Allocate memory
      lri.fLeft = new Point3D [l.fNrOfNodes];
      lri.fRight = new Point3D [l.fNrOfNodes];
      lri.fLanePositions = new Point3D [l.fNrOfNodes][];
      // Loop through all nodes
      for (int i=0;i<l.fNrOfNodes;i++)
      {
        // Allocate memory for the left and right points
        lri.fLeft[i] = new Point3D ();
        lri.fRight[i] = new Point3D ();
        // Get the number of lanes at this node
        int lanes;
        lanes = l.fNrOfLanesAtNode[i];
        // Calculate the distance (at this node) of the left and right
        // edge of the road surface to the sides of the link
        float distance;
        distance = (float) lanes * fNetwork.fLaneWidth/2;
        // Calculate the left & right edge of the current node
        Point3D A;
        Point3D B;
        A = new Point3D ();
        B = new Point3D ();
        if (i<l.fNrOfNodes-1)
        {
          // Create a side line
          A.fX = l.fNodes[i].fXPos;
          A.fY = l.fNodes[i].fYPos;
          A.fZ = l.fNodes[i].fZPos;
          B.fX = l.fNodes[i+1].fXPos;
          B.fY = l.fNodes[i+1].fYPos;
          B.fZ = l.fNodes[i+1].fZPos;
          // Add a point to the left of the side line
          lri.fLeft[i] = fRenderer.addPointByLine (A,B,distance,(float) Math.PI/2);
          // Add a point to the right of the side line
          lri.fRight[i] = fRenderer.addPointByLine (A,B,distance,(float) -Math.PI/2);
        }
        else
        {
          // Create a side line
          A.fX = l.fNodes[i].fXPos;
          A.fY = l.fNodes[i].fYPos;
          A.fZ = l.fNodes[i].fZPos;
          B.fX = l.fNodes[i-1].fXPos;
          B.fY = l.fNodes[i-1].fYPos;
          B.fZ = l.fNodes[i-1].fZPos;
          // Add a point to the left of the side line
          lri.fLeft[i] = fRenderer.addPointByLine (A,B,distance,(float) -Math.PI/2);
          // Add a point to the right of the side line
          lri.fRight[i] = fRenderer.addPointByLine (A,B,distance,(float) Math.PI/2);
        }
        // Allocate memory for the lane positions
        lri.fLanePositions[i] = new Point3D [lanes-1];
        // Retrieve the lane x-position, discard the first and last
        for (int lane=1;lane<=lanes-1;lane++)
        {
          // Allocate memory
          lri.fLanePositions[i][lane-1] = new Point3D ();
          // Add the point at the lane position
          lri.fLanePositions[i][lane-1] = fRenderer.addPointByLine (lri.fRight[i],
                                                                    lri.fLeft[i],
                                                                    lane * fNetwork.fLaneWidth,
                                                                    0);
        }
      }
      // Add the LinkRenderingInformation to the hashtable
      fLinkRenderingInformation.put (new Integer (l.fID),lri);
    }
    // Enable/Disable the appropiate buttons
    fDisconnectButton.setEnabled (false);
    fStartViewingButton.setEnabled (false);
    fStopViewingButton.setEnabled (true);
    fViewSpecificationButton.setEnabled (true);
    // View the Network
    fViewing = true;
  }

  // The mainloop for the visualizer thread
  public void run ()
  {
    // The endless loop
    while (true)
    {
      // If we're viewing and are connected; a frame and a change of view specification take turns
      if ((fViewing)&(fConnected))
      synchronized (this)
      {
        // Perform my operation over here
        try
        {
          // Request the server to send the traffic data
          fOut.writeInt (VisualizerProtocol.kRequestData);
          // Command 2 asks for one frame of traffic data. The frame is parsed only if the network
          // timestamp still equals the one seen at connect time. Otherwise viewing stops and the
          // connection is dropped, because link IDs and geometry may no longer match. When not
          // viewing, the loop does nothing but yield.
          fOut.flush ();

          // Read the timestamp of the network
          Resources.fNetwork.readTimeStampFromStream (fIn);

          // Continue if the timestamp is unchanged or the connection has been closed meanwhile
          if ((fTimeStamp == Resources.fNetwork.fTimeStamp)|(fConnected==false))
          {
            // Read data
            Link l;
            Vehicle v;
            int nrofvehicles;

            // Needed local variables
            Enumeration e;
            int[] nrofvehiclesonsegment;

            // The simulation is running
            fSimulatorRunning = fIn.readBoolean ();

            // The master clock
            fMasterClock = fIn.readInt ();

            // Loop through all the links to view
            e = fViewLinkList.elements ();
            // Only the links sent to the server as active are read, in the same order as the ID
            // list sent with command 1. The server answers per link in that order.
            while (e.hasMoreElements ())
            {
              // Retrieve the current active link
              l = (Link) e.nextElement ();

              // Create a new vector of vehicles
              l.fVehicleQueue = new Vector ();

              // Create a new array that will hold the average speeds on all segments
              l.fSegmentAverageSpeed = new float [l.fNrOfNodes-1];

              // Create a new array that will hold the density on all segments (vehicles per kilometer per lane)
              l.fSegmentDensity = new float [l.fNrOfNodes-1];

              // Create a new array that will hold the number of vehicles on a segment (needed for calculation)
              nrofvehiclesonsegment = new int [l.fNrOfNodes-1];

              // Set all fSegmentAverageSpeed values to 0, set all fSegmentDensity values to 0,
              // set the number of vehicles on each segment to 0
              for (int i=0;i<l.fNrOfNodes-1;i++)
              {
                l.fSegmentAverageSpeed[i] = 0;
                // fSegmentDensity starts each frame as a plain vehicle count per segment. After
                // all vehicles are read, it becomes count / segment length in metres * 1000 /
                // lanes, i.e. vehicles per kilometre per lane. For example, 3 vehicles on a 500 m
                // segment with 2 lanes gives 3 / 500 * 1000 / 2 = 3.
                l.fSegmentDensity[i] = 0;
                nrofvehiclesonsegment[i] = 0;
              }

              // Get the number of vehicles on this link
              nrofvehicles = fIn.readInt ();
              for (int i=0;i<nrofvehicles;i++)
              {
                // Retrieve the vehicle
                v = new Vehicle ();
                // These reads must follow the server's write order field for field: type, plate,
                // speed, acceleration, distance, segment, position, lane, desired-speed flag,
                // three driver fields, mandatory flag and the two blinkers. Any change here has to
                // be matched on the server, or every later value in the frame is misread.
                v.fType = fIn.readInt ();
                v.fLicensePlate = fIn.readUTF ();
                v.fSpeed = fIn.readFloat ();
                v.fCurrentAcceleration = fIn.readFloat ();
                v.fDistanceTraveled = fIn.readFloat ();
                // fCurrentSegment indexes arrays of length fNrOfNodes-1 here, and
                // lri.fLeft[segment+1] in paint. It must lie between 0 and fNrOfNodes-2.
                v.fCurrentSegment = fIn.readInt ();
                v.fPositionOnCurrentSegment = fIn.readFloat ();
                v.fCurrentLane = fIn.readInt ();
                v.fDesiredSpeedReached = fIn.readBoolean ();
                v.fDriver = new Driver ();
                v.fDriver.fDesiredSpeed = fIn.readFloat ();
                v.fDriver.fAggression = fIn.readFloat ();
                v.fDriver.fMiddleLaneDriver = fIn.readBoolean ();
                v.fMandatoryLocationReached = fIn.readBoolean ();
                v.fLeftBlinkerOn = fIn.readBoolean ();
                v.fRightBlinkerOn = fIn.readBoolean ();
                // Set the vehicle size
                if (v.fType==Vehicle.kCar)
                {
                  // Type 1 gets car dimensions in metres. Every other type is sized as a truck.
                  v.fLength = 4;
                  v.fWidth = 1.6f;
                  v.fHeight = 1.4f;
                }
                else
                {
                  v.fLength = 16.9f;
                  v.fWidth = 2.6f;
                  v.fHeight = 3.8f;
                }
                // Add the vehicle to the active link
                l.fVehicleQueue.addElement (v);
                // Also increment the summed speed of all vehicles on the current segment
                l.fSegmentAverageSpeed[v.fCurrentSegment] = l.fSegmentAverageSpeed[v.fCurrentSegment] + v.fSpeed;
                // Also count the vehicle in the density of the current segment
                l.fSegmentDensity[v.fCurrentSegment] = l.fSegmentDensity[v.fCurrentSegment] + 1;
                // Also increment the number of vehicles on the current segment
                nrofvehiclesonsegment[v.fCurrentSegment]++;
              }
              // Calculate the average speed for all segments of the current link
              for (int i=0;i<l.fNrOfNodes-1;i++)
              {
                // If the number of vehicles on the segment != 0, calculate the average speed of all vehicles
                if (nrofvehiclesonsegment[i] != 0)
                {
                  // The sum of speeds becomes a mean only where vehicles were counted. An empty
                  // segment reports the link's speed limit, so it colours as free-flowing instead
                  // of as zero speed.
                  l.fSegmentAverageSpeed[i] = l.fSegmentAverageSpeed[i] / nrofvehiclesonsegment[i];
                }

                // Else, the average speed of all vehicles is equal to the speed limit
                else
                {
                  l.fSegmentAverageSpeed[i] = l.fSpeedLimit;
                }
              }
              // Calculate the density for all segments of the current link
              for (int i=0;i<l.fNrOfNodes-1;i++)
              {
                // Density is the number of vehicles per kilometer per lane
                l.fSegmentDensity[i] = l.fSegmentDensity[i] / l.fLengths[i] * 1000 / l.fNrOfLanesAtNode[i];
              }
            }
            // Retrieve the loop detector data
            // Clear the hashtable
            Resources.fsimLoopDetectors.clear ();
            // Loop through all loop detector data
            int recs;
            // The loop detector table is cleared and rebuilt every frame, so detectors absent from
            // a frame vanish from the display and the log. Entries are keyed by detector ID.
            recs = fIn.readInt ();
            for (int i=0;i<recs;i++)
            {
              // Retrieve the data
              String aName;
              int anID;
              int aNrOfLanes;
              int aVehiclesPassed;
              int aCarsPassed;
              int aTrucksPassed;
              float aAverageSpeed;
              float aAverageFlowRate;
              float aAverageDensity;
              // Retrieve the loopdetector data
              aName = fIn.readUTF ();
              anID = fIn.readInt ();
              aNrOfLanes = fIn.readInt ();
              aVehiclesPassed = fIn.readInt ();
              aCarsPassed = fIn.readInt ();
              aTrucksPassed = fIn.readInt ();
              aAverageSpeed = fIn.readFloat ();
              aAverageFlowRate = fIn.readFloat ();
              aAverageDensity = fIn.readFloat ();
              // Add the retrieved data to the loopdetector
              LoopDetector loopdetector;
              // The detector is rebuilt only as a display record. No link is attached, and only
              // the counts and averages received are set.
              loopdetector = new LoopDetector (aName,null,aNrOfLanes);
              loopdetector.fVehiclesPassed = aVehiclesPassed;
              loopdetector.fCarsPassed = aCarsPassed;
              loopdetector.fTrucksPassed = aTrucksPassed;
              loopdetector.fAverageSpeed = aAverageSpeed;
              loopdetector.fAverageFlowRate = aAverageFlowRate;
              loopdetector.fAverageDensity = aAverageDensity;
              // Add the loopdetector to the hashtable
              Resources.fsimLoopDetectors.put (new Integer (anID),loopdetector);
            }
            // Read the total number of vehicles in the entire simulation
            fTotalNrOfVehicles = fIn.readInt ();

            // Redraw the window components
            fVisualizerCanvas.repaint ();

            // Delay a little bit
            try
            {
              // The pause comes after the repaint request, so fvisFrameDelay (in milliseconds)
              // sets the pace of server polling as well as drawing.
              Thread.sleep (Resources.fvisFrameDelay);
            } catch (InterruptedException e2)
            {
            }
            // Log data to the logging file (if neccessary)
            if (fLogStatistics)
            {
              int hh;
              int mm;
              int ss;
              int cs;

              // Log the clock tick
              fLogWriter.print (expand (String.valueOf (fMasterClock),10));

              // Convert master clock to hh:mm:ss.c
              int remainder = fMasterClock % (24*60*60*10);    // Number of clock ticks during the day
              hh = remainder / (60*60*10);                     // Number of clock ticks during an hour
              remainder = remainder % (60*60*10);
              mm = remainder / (60*10);                        // Number of clock ticks during a minute
              remainder = remainder % (60*10);
              ss = remainder / (10);                           // Number of clock ticks during a second
              remainder = remainder % (10);
              cs = remainder;                                  // Rest

              // Log the time
              fLogWriter.print (expand (String.valueOf (hh),4));
              fLogWriter.print (expand (String.valueOf (mm),4));
              fLogWriter.print (expand (String.valueOf (ss),4));
              fLogWriter.print (expand (String.valueOf (fTotalNrOfVehicles),9));

              // Log all loop detector data
              Enumeration detectors = Resources.fsimLoopDetectors.elements ();
              while (detectors.hasMoreElements ())
              {
                LoopDetector detector = (LoopDetector) detectors.nextElement ();
                // Write it
                fLogWriter.print (expand (detector.fName,42));
                fLogWriter.print (expand (String.valueOf (detector.fVehiclesPassed),9));
                fLogWriter.print (expand (String.valueOf (detector.fCarsPassed),9));
                fLogWriter.print (expand (String.valueOf (detector.fTrucksPassed),9));
                fLogWriter.print (expand (String.valueOf (Math.round (detector.fAverageSpeed)),5));
                fLogWriter.print (expand (String.valueOf (Math.round (detector.fAverageFlowRate)),9));
                fLogWriter.print (expand (String.valueOf (Math.round (detector.fAverageDensity)),9));
              }
              // After putting down the data, print a linefeed
              fLogWriter.println ();
            }
          }
          else
          {
            // Stop viewing
            fViewing = false;
            // Show an error message
            new MessageBox (this,
                            fMessages.lookup ("errorNetworkHasChanged"),
                            true);
            // The connection is dropped with failures ignored, since an error message has just
            // been shown.
            disconnect (kIgnoreDisconnectFailure);
          }
        } catch (java.io.IOException oErr)
        {
          // Stop viewing
          fViewing = false;
          // Show an error message
          new MessageBox (this,
                          fMessages.lookup ("errorCommunicationFailure"),
                          true);
          disconnect (kIgnoreDisconnectFailure);
        }
      }
      // Yield to other threads
      Thread.yield ();
    }
  }
  // The method for adding whitespace to a string
  private String expand (String aText,int aSize)
  {
    int i;
    String result;
    result = aText;
    // Pads with spaces up to aSize characters and never truncates. For example, expand("hh",4)
    // gives "hh  ", while a name longer than 42 characters pushes all later columns right.
    for (i=0;i<aSize-aText.length ();i++)
      result = result.concat (" ");
    return result;
  }

  private static class LoggingMenu extends Menu
  {
    private final VisualizerGUI owner;

    /**
     * Creates the owner's fStartLogging and fStopLogging items. This must run before connect or
     * disconnect, which enable and disable them.
     */
    public LoggingMenu (final VisualizerGUI parentgui,
                        ActionListener actionlistener,
                        String menutitle)
    {
      super (menutitle);
      owner = parentgui;
      // Start logging
      owner.fStartLogging = new MenuItem (owner.fMessages.lookup ("menuStartLogging"));
      owner.fStartLogging.addActionListener (actionlistener);
      this.add (owner.fStartLogging);
      owner.fStartLogging.setEnabled (false);
      // Stop logging
      owner.fStopLogging = new MenuItem (owner.fMessages.lookup ("menuStopLogging"));
      owner.fStopLogging.addActionListener (actionlistener);
      this.add (owner.fStopLogging);
      owner.fStopLogging.setEnabled (false);
    }
  }

  private static class DisplayMenu extends Menu implements ItemListener
  {
    private final VisualizerGUI owner;
    private CheckboxMenuItem fMenuAnimateVehicles;
    private CheckboxMenuItem fMenuShowStatistics;
    private CheckboxMenuItem fMenuShowTrafficFlow;
    private CheckboxMenuItem fMenuShowAverageSpeeds;
    private CheckboxMenuItem fMenuShowDensities;
    private CheckboxMenuItem fMenuShowVehicleInformation;
    private CheckboxMenuItem fMenuShowMoreVehicleDetail;
    private CheckboxMenuItem fMenuColorVehiclesByAggression;
    private CheckboxMenuItem fMenuShowLegend;
    private MenuItem fMenuVehicleToTrack;

    public DisplayMenu (final VisualizerGUI parentgui,
                        ActionListener actionlistener,
                        String menutitle)
    {
      super (menutitle);
      // The owner of this menu
      owner = parentgui;
      // Show Traffic Flow
      fMenuShowTrafficFlow = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowTrafficFlow"));
      fMenuShowTrafficFlow.setState (Resources.fvisShowTrafficFlow);
      fMenuShowTrafficFlow.addItemListener (this);
      this.add (fMenuShowTrafficFlow);
      // Show Statistics
      fMenuShowStatistics = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowStatistics"));
      fMenuShowStatistics.setState (!Resources.fvisShowTrafficFlow);
      fMenuShowStatistics.addItemListener (this);
      this.add (fMenuShowStatistics);
      this.addSeparator ();
      // Animate vehicles
      fMenuAnimateVehicles = new CheckboxMenuItem (owner.fMessages.lookup ("menuAnimateVehicles"));
      fMenuAnimateVehicles.setState (Resources.fvisAnimateVehicles);
      fMenuAnimateVehicles.addItemListener (this);
      this.add (fMenuAnimateVehicles);
      // Show average speeds
      fMenuShowAverageSpeeds = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowAverageSpeeds"));
      fMenuShowAverageSpeeds.setState (Resources.fvisShowAverageSpeeds);
      fMenuShowAverageSpeeds.addItemListener (this);
      this.add (fMenuShowAverageSpeeds);
      // Show densities
      fMenuShowDensities = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowDensities"));
      fMenuShowDensities.setState (Resources.fvisShowDensities);
      fMenuShowDensities.addItemListener (this);
      this.add (fMenuShowDensities);
      this.addSeparator ();
      // Show Vehicle Information
      fMenuShowVehicleInformation = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowVehicleInformation"));
      fMenuShowVehicleInformation.setState (Resources.fvisShowVehicleInformation);
      fMenuShowVehicleInformation.addItemListener (this);
      this.add (fMenuShowVehicleInformation);
      // Show more vehicle details
      fMenuShowMoreVehicleDetail = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowMoreVehicleDetail"));
      fMenuShowMoreVehicleDetail.setState (Resources.fvisShowMoreVehicleDetail);
      fMenuShowMoreVehicleDetail.addItemListener (this);
      this.add (fMenuShowMoreVehicleDetail);
      // Color vehicles by aggression
      fMenuColorVehiclesByAggression = new CheckboxMenuItem (owner.fMessages.lookup ("menuColorVehiclesByAggression"));
      fMenuColorVehiclesByAggression.setState (Resources.fvisColorVehiclesByAggression);
      fMenuColorVehiclesByAggression.addItemListener (this);
      this.add (fMenuColorVehiclesByAggression);
      this.addSeparator ();
      // Show Legend, unchecked like the legend window that starts hidden
      fMenuShowLegend = new CheckboxMenuItem (owner.fMessages.lookup ("menuShowLegend"));
      fMenuShowLegend.setState (false);
      fMenuShowLegend.addItemListener (this);
      this.add (fMenuShowLegend);
      // Separator
      this.addSeparator ();
      // Tracking Mode
      owner.fMenuTrackingMode = new CheckboxMenuItem (owner.fMessages.lookup ("menuTrackingMode"));
      // Creates the owner's fMenuTrackingMode item. The T key handler and the vehicle-to-track
      // dialog set its state, so this menu must exist before those are used.
      owner.fMenuTrackingMode.setState (Resources.fvisTrackingMode);
      owner.fMenuTrackingMode.addItemListener (this);
      this.add (owner.fMenuTrackingMode);
      // Vehicle to Track
      fMenuVehicleToTrack = new MenuItem (owner.fMessages.lookup ("menuVehicleToTrack"));
      fMenuVehicleToTrack.addActionListener (actionlistener);
      this.add (fMenuVehicleToTrack);
    }

    public void itemStateChanged(ItemEvent e)
    {
      // Get the name of the element that was toggled
      String s = e.getItem ().toString ();
      // Toggle the desired setting
      if (s.equals (owner.fMessages.lookup ("menuShowTrafficFlow")))
        Resources.fvisShowTrafficFlow = true;
      // Traffic flow and statistics act as a radio pair. Animate, average speeds and densities
      // form a second radio group. The remaining items toggle independently, and the legend
      // toggles the legend window's visibility.
      if (s.equals (owner.fMessages.lookup ("menuShowStatistics")))
        Resources.fvisShowTrafficFlow = false;
      else
        if (s.equals (owner.fMessages.lookup ("menuAnimateVehicles")))
        {
          Resources.fvisAnimateVehicles = true;
          Resources.fvisShowAverageSpeeds = false;
          Resources.fvisShowDensities = false;
        }
        else
          if (s.equals (owner.fMessages.lookup ("menuShowAverageSpeeds")))
          {
            Resources.fvisAnimateVehicles = false;
            Resources.fvisShowAverageSpeeds = true;
            Resources.fvisShowDensities = false;
          }
          else
            if (s.equals (owner.fMessages.lookup ("menuShowDensities")))
            {
              Resources.fvisAnimateVehicles = false;
              Resources.fvisShowAverageSpeeds = false;
              Resources.fvisShowDensities = true;
            }
      else if (s.equals (owner.fMessages.lookup ("menuShowVehicleInformation")))
           {
             Resources.fvisShowVehicleInformation = !Resources.fvisShowVehicleInformation;
           }
      else if (s.equals (owner.fMessages.lookup ("menuShowMoreVehicleDetail")))
           {
             Resources.fvisShowMoreVehicleDetail = !Resources.fvisShowMoreVehicleDetail;
           }
      else if (s.equals (owner.fMessages.lookup ("menuColorVehiclesByAggression")))
           {
             Resources.fvisColorVehiclesByAggression = !Resources.fvisColorVehiclesByAggression;
           }
      else if (s.equals (owner.fMessages.lookup ("menuShowLegend")))
           {
             if (owner.fLegend.isVisible ())
               owner.fLegend.setVisible (false);
             else
               owner.fLegend.setVisible (true);
           }
      else if (s.equals (owner.fMessages.lookup ("menuTrackingMode")))
           {
             Resources.fvisTrackingMode = !Resources.fvisTrackingMode;
           }
      // After any change the check states are rebuilt from Resources. The second group is enabled
      // only in traffic-flow mode, and the vehicle detail items only while animating.
      if (Resources.fvisShowTrafficFlow)
      {
        fMenuAnimateVehicles.setEnabled (true);
        fMenuShowAverageSpeeds.setEnabled (true);
        fMenuShowDensities.setEnabled (true);
        fMenuShowVehicleInformation.setEnabled (true);
        fMenuShowMoreVehicleDetail.setEnabled (true);
        fMenuColorVehiclesByAggression.setEnabled (true);
        if (Resources.fvisAnimateVehicles==false)
        {
          fMenuShowVehicleInformation.setEnabled (false);
          fMenuShowMoreVehicleDetail.setEnabled (false);
          fMenuColorVehiclesByAggression.setEnabled (false);
        }
        fMenuShowTrafficFlow.setState (true);
        fMenuShowStatistics.setState (false);
      }
      else
      {
        fMenuAnimateVehicles.setEnabled (false);
        fMenuShowAverageSpeeds.setEnabled (false);
        fMenuShowDensities.setEnabled (false);
        fMenuShowVehicleInformation.setEnabled (false);
        fMenuShowMoreVehicleDetail.setEnabled (false);
        fMenuColorVehiclesByAggression.setEnabled (false);
        fMenuShowTrafficFlow.setState (false);
        fMenuShowStatistics.setState (true);
      }
      if (Resources.fvisAnimateVehicles)
        fMenuAnimateVehicles.setState (true);
      else
        fMenuAnimateVehicles.setState (false);
      if (Resources.fvisShowAverageSpeeds)
        fMenuShowAverageSpeeds.setState (true);
      else
        fMenuShowAverageSpeeds.setState (false);
      if (Resources.fvisShowDensities)
        fMenuShowDensities.setState (true);
      else
        fMenuShowDensities.setState (false);
      if (Resources.fvisShowVehicleInformation)
        fMenuShowVehicleInformation.setState (true);
      else
        fMenuShowVehicleInformation.setState (false);
      if (Resources.fvisShowMoreVehicleDetail)
        fMenuShowMoreVehicleDetail.setState (true);
      else
        fMenuShowMoreVehicleDetail.setState (false);
      if (Resources.fvisColorVehiclesByAggression)
        fMenuColorVehiclesByAggression.setState (true);
      else
        fMenuColorVehiclesByAggression.setState (false);
    }
  }

  private static class GeneralMenu extends Menu
  {
    private final VisualizerGUI owner;

    public GeneralMenu (final VisualizerGUI parentgui,
                        ActionListener actionlistener,
                        String menutitle)
    {
      super (menutitle);
      owner = parentgui;
      MenuItem menuitem;
      // About
      menuitem = new MenuItem (owner.fMessages.lookup ("menuAbout"));
      menuitem.addActionListener (actionlistener);
      this.add (menuitem);
      // Quit
      menuitem = new MenuItem (owner.fMessages.lookup ("menuQuit"));
      menuitem.addActionListener (actionlistener);
      this.add (menuitem);
    }
  }

  // A private drawarea for the visualizer
  private static class VisualizerCanvas extends Canvas
  {
    // Private members
    private final VisualizerGUI owner;
    private final int k2DPixelBorder;  // Border size (in pixels)
    private int cx1,cy1;               // Top-left corner of window
    private int cx2,cy2;               // Lower-right corner of window
    private int cwidth,cheight;        // Size of the window
    private Image fCanvasImage;

    // Constructor for the VisualizerCanvas
    public VisualizerCanvas (final VisualizerGUI parentgui,
                             int width,
                             int height)
    {
      super ();
      owner = parentgui;

      // The size of the left & right 2D border (in pixels)
      k2DPixelBorder = 25;

      // Set the size of the visualizer
      this.setSize (width,height);

      // Repaint the canvas
      this.repaint ();
    }

    /**
     * Painting goes straight to paint without AWT clearing the background first. The offscreen
     * image then replaces the whole area, which avoids flicker.
     */
    public void update (Graphics g)
    {
      // Actually update the Canvas
      paint (g);
    }

    // Method for the ImageObserver interface
    public boolean imageUpdate (Image img, int infoflags,int x,int y,int w,int h)
    {
      // If the image has been drawn completely, repaint the image
      if ((infoflags & ALLBITS)!=0)
        repaint ();
      // Return if we're finished
      return (((infoflags & (ALLBITS | ERROR)) == 0));
    }

    // Convert a node to a Point3D
    private void convertNode (final Node n,final Point3D p)
    {
      p.set (n.fXPos,
             n.fYPos,
             n.fZPos);
    }

    // Helper function that returns the square of a number
    private double sqr (double a)
    {
      return a*a;
    }

    // Draw the drawarea
    public void paint (Graphics g)
    {
      // Offsets and sizes of the offscreen image
      int xoffset,yoffset;
      int xsize,ysize,xmax,ymax;
      Graphics og; // Offscreen graphics

      // Use a green background when viewing the traffic flow,
      // otherwise a black background
      if (owner.fViewing)
          if (Resources.fvisShowTrafficFlow)
            setBackground (new Color (0,(float)0.6,0));
          else
            setBackground (Color.black);
      else
        setBackground (Color.black);

      // Some internal position settings
      cx1 = 10;
      cy1 = 10;
      // The drawable area is inset 10 pixels on each side and also reduced by the frame's right
      // and bottom insets.
      cx2 = cx1 + getSize ().width - (owner.getInsets ().right + 10 + 10);
      cy2 = cy1 + getSize ().height - (owner.getInsets ().bottom + 10 + 10);
      cwidth = cx2 - cx1;
      cheight = cy2 - cy1;

      xoffset = 0;
      yoffset = 0;
      // The renderer maps the world window -0.5..0.5 onto pixels 0..xmax and 0..ymax of the
      // offscreen image.
      xmax = cwidth-1;
      ymax = cheight-1;
      xsize = xmax - xoffset;
      ysize = ymax - yoffset;

      // Create the offscreen graphics
      fCanvasImage = createImage (xsize,ysize);
      // A new offscreen image is created on every paint. All drawing goes to og, then one
      // drawImage copies it to the screen.
      og = fCanvasImage.getGraphics ();

      // The border color
      g.setColor (Resources.kvisBorderColor);
      // Draw a rounded rectangle that spans the whole window
      g.drawRoundRect (cx1-1,
                       cy1-1,
                       cwidth+2,
                       cheight+2,
                       10,
                       10);

      // Clear the offscreen canvas
      og.clearRect (xoffset,yoffset,xsize+1,ysize+1);

      // Set the cliprect to the Canvas area
      og.clipRect (xoffset,yoffset,xsize+1,ysize+1);

      // If we're not viewing, only show the empty image
      if (owner.fViewing==false)
      {
        // Copy the image to the screen
        g.drawImage (fCanvasImage,
                     cx1+1,
                     cy1+1,
                     this);
        return;
      }

      // Set the World - View mapping from the Renderer
      owner.fRenderer.setWVMapping (-0.5f,-0.5f,0.5f,0.5f,
                              xoffset,yoffset,
                              xmax,ymax);

      // Set the yoffset
      owner.fRenderer.setYOffset (owner.fWinYSize);

      // Set the ViewPoint
      owner.fRenderer.setViewPoint (Resources.fvisViewPointX,
                                    Resources.fvisViewPointY,
                                    Resources.fvisViewPointZ);

      // Set the EyePoint
      owner.fRenderer.setEyePoint (Resources.fvisEyePointRho,
                             owner.fRenderer.convertDegToRad (Resources.fvisEyePointPhi),
                             owner.fRenderer.convertDegToRad (Resources.fvisEyePointTheta));

      // Set the Graphics context for the Renderer
      owner.fRenderer.setGraphics (og);

      // Set the Perspective mode for the Renderer
      if (Resources.fvisPerspectiveMode)
        owner.fRenderer.setPerspectiveMode ();
      else
        owner.fRenderer.setParallelMode ();

      // The enumerations
      Enumeration e;        // Enumerate over the environment items and the active links
      Enumeration f;        // Enumerate over the active links and the loop detectors
      Enumeration vehicles; // Enumerate over the vehicles

      // The current vehicle
      Vehicle v;

      // If we're showing the traffic flow
      if (Resources.fvisShowTrafficFlow)
      {
        // If we need to show the environment then show the environment
        if (Resources.fvisShowEnvironment)
        {
          // Loop through the vector with environment items
          e = owner.fViewEnvironmentList.elements ();
          while (e.hasMoreElements ())
          {
            // Retrieve a pointer to the current element
            Environment en = (Environment) e.nextElement ();

            // Set the color for the environment item
            og.setColor (en.fColor);

            // Render the item
            if (en.fType==Environment.kRectangle)
            {
              // The visual representation of a Rectangle
              // Create dummy points for the corners of the rectangle
              Point3D[] dp;
              dp = new Point3D [4];

              // Allocate memory for the points
              for (int i=0;i<4;i++)
                dp[i] = new Point3D ();

              // Draw lines
              dp[0].fX = en.fNodes[0].fXPos;
              // A rectangle is defined by two opposite corners, nodes 0 and 1. The other two
              // corners are formed by swapping their coordinates, and all four use node 0's Z.
              dp[0].fY = en.fNodes[0].fYPos;
              dp[0].fZ = en.fNodes[0].fZPos;
              dp[1].fX = en.fNodes[0].fXPos;
              dp[1].fY = en.fNodes[1].fYPos;
              dp[1].fZ = en.fNodes[0].fZPos;
              dp[2].fX = en.fNodes[1].fXPos;
              dp[2].fY = en.fNodes[1].fYPos;
              dp[2].fZ = en.fNodes[0].fZPos;
              dp[3].fX = en.fNodes[1].fXPos;
              dp[3].fY = en.fNodes[0].fYPos;
              dp[3].fZ = en.fNodes[0].fZPos;

              // If the area needs to be filled
              if (en.fFilled)
              {
                // Create a dummy polygon to hold the points
                Polygon dpoly;
                dpoly = new Polygon ();

                // Put all points in the dim_polygon
                for (int i=0;i<4;i++)
                {
                  // Render the point
                  ViewportPoint kp;
                  kp = owner.fRenderer.renderPoint (dp[i]);

                  // Adjust the correct point
                  dpoly.addPoint (kp.fX,kp.fY);
                }

                // Fill the polygon
                og.fillPolygon (dpoly);
              }
              else
              {
                // Plot the lines
                owner.fRenderer.plotLine (dp[0],dp[1]);
                owner.fRenderer.plotLine (dp[1],dp[2]);
                owner.fRenderer.plotLine (dp[2],dp[3]);
                owner.fRenderer.plotLine (dp[3],dp[0]);
              }
            }
            else
              if (en.fType==Environment.kPolygon)
              {
                // The visual representation of a Polygon
                // Create a dummy point for the edges of the polygon
                Point3D dp;
                dp = new Point3D ();

                // Create a dummy polygon to hold the points
                Polygon dpoly;
                dpoly = new Polygon ();

                // Create a dummy viewport point;
                ViewportPoint kp;
                kp = new ViewportPoint ();

                // Put all points in the dim_polygon
                for (int i=0;i<en.fNrOfNodes;i++)
                {
                  // Retrieve the point
                  convertNode (en.fNodes[i],dp);

                  // Render the point
                  kp = owner.fRenderer.renderPoint (dp);

                  // Adjust the correct point
                  dpoly.addPoint (kp.fX,kp.fY);
                }

                // If the area needs to be filled
                if (en.fFilled)
                {
                  // Fill the polygon
                  og.fillPolygon (dpoly);
                }
                else
                {
                  // Draw the polygon
                  og.drawPolygon (dpoly);
                }
              }
              else
                if (en.fType==Environment.kOval)
                {
                  // The visual representation of an Oval
                  // Create a dummy point x,y
                  Point3D dp;
                  dp = new Point3D ();

                  // The dummy point into the polygon
                  Polygon dpoly;
                  dpoly = new Polygon ();

                  // A viewport point x,y
                  ViewportPoint kp;
                  kp = new ViewportPoint ();

                  // Calculate the nodes for the oval
                  for (int i=0;i<Resources.fnvOvalInterpolation;i++)
                  {
                    // Calculate the current angle
                    float angle = (float) (2*Math.PI / Resources.fnvOvalInterpolation * i);

                    // Calculate the position of the X,Y coordinates
                    dp.fX = en.fNodes[0].fXPos + Math.round ((float)en.fXRadius * Math.cos (angle));
                    // The oval is approximated by fnvOvalInterpolation points around node 0. For
                    // example, 12 points places one every 30 degrees. Offsets are rounded to whole
                    // units.
                    dp.fY = en.fNodes[0].fYPos + Math.round ((float)en.fYRadius * Math.sin (angle));
                    dp.fZ = en.fNodes[0].fZPos;

                    // Render the point
                    kp = owner.fRenderer.renderPoint (dp);

                    // Add the point to the polygon
                    dpoly.addPoint (kp.fX,kp.fY);
                  }

                  // If the area needs to be filled
                  if (en.fFilled)
                  {
                    // Fill the polygon
                    og.fillPolygon (dpoly);
                  }
                  else
                  {
                    // Draw the polygon
                    og.drawPolygon (dpoly);
                  }
                }
                else
                  if (en.fType==Environment.kRailroad)
                  {
                    // The visual representation of a Railroad
                    // Create the side lines from the railroad
                    Point3D A1;
                    Point3D B1;
                    A1 = new Point3D ();
                    B1 = new Point3D ();

                    // Draw all the segments of the railroad
                    for (int i=0;i<en.fNrOfNodes-1;i++)
                    {
                      convertNode (en.fNodes[i],A1);
                      convertNode (en.fNodes[i+1],B1);

                      // Calculate the distance of the rails to the middle of the railroad
                      float distance;
                      // Each rail lies half the railroad width from the centre line.
                      distance = owner.fNetwork.fRailroadWidth/2;

                      // Calculate the left & right edge of the current node
                      // Add a point to the left of the side line
                      Point3D il = owner.fRenderer.addPointByLine (A1,B1,distance,(float) Math.PI/2);
                      // Add a point to the right of the side line
                      Point3D ir = owner.fRenderer.addPointByLine (A1,B1,distance,(float) -Math.PI/2);

                      // Add a point to the left of the side line
                      Point3D jl = owner.fRenderer.addPointByLine (B1,A1,distance,(float) -Math.PI/2);
                      // Add a point to the right of the side line
                      Point3D jr = owner.fRenderer.addPointByLine (B1,A1,distance,(float) Math.PI/2);

                      // Render the points
                      ViewportPoint dl = owner.fRenderer.renderPoint (il);
                      ViewportPoint dr = owner.fRenderer.renderPoint (ir);
                      ViewportPoint el = owner.fRenderer.renderPoint (jl);
                      ViewportPoint er = owner.fRenderer.renderPoint (jr);

                      // How many sleepers do we have on this segment
                      // Depends on the length of the segment
                      int sleepercount;
                      // Sleepers are spaced about 0.62 apart along the segment. For example, a
                      // segment 31 long gets round(31 / 0.62) = 50 sleepers.
                      sleepercount = Math.round ((float) Math.sqrt (
                                                                    sqr(B1.fX - A1.fX)
                                                                    +
                                                                    sqr(B1.fY - A1.fY)
                                                                    +
                                                                    sqr(B1.fZ - A1.fZ)
                                                                   )
                                                 / 0.62f // Interval between two sleepers
                                                );

                      // Draw the sleepers on the image
                      og.setColor (Resources.kvisSleeperColor);

                      // Draw all the sleepers
                      for (int j=0;j<sleepercount;j++)
                      {
                        Point3D midpoint;
                        float weightA;

                        // Calculate the weight for vertice A on this segment
                        weightA = j * (1/((float)sleepercount));

                        // Calculate the start of the current sleeper
                        midpoint = new Point3D ();
                        // The weight runs j / count, so the first sleeper sits at A and the last
                        // lies one spacing short of B.
                        midpoint.fX = A1.fX + (B1.fX-A1.fX) * weightA;
                        midpoint.fY = A1.fY + (B1.fY-A1.fY) * weightA;
                        midpoint.fZ = A1.fZ + (B1.fZ-A1.fZ) * weightA;

                        Point3D left;
                        Point3D right;
                        float sleeperwidth;
                        sleeperwidth = 1.21f;

                        // The point at the far side of the sleeper
                        Point3D farpoint = owner.fRenderer.addPointByLine (midpoint,B1,Resources.kvisSleeperWidth,0);
                        // Each sleeper is a quadrilateral 0.3 deep along the track, extending 1.21
                        // to each side of the centre line.
                        left = owner.fRenderer.addPointByLine (midpoint,B1,sleeperwidth,(float) Math.PI/2);
                        Point3D far_left = owner.fRenderer.addPointByLine (farpoint,B1,sleeperwidth,(float) Math.PI/2);
                        Point3D far_right = owner.fRenderer.addPointByLine (farpoint,B1,sleeperwidth,(float) -Math.PI/2);
                        right = owner.fRenderer.addPointByLine (midpoint,B1,sleeperwidth,(float) -Math.PI/2);

                        // Render the points
                        ViewportPoint ld = owner.fRenderer.renderPoint (left);
                        ViewportPoint fld = owner.fRenderer.renderPoint (far_left);
                        ViewportPoint frd = owner.fRenderer.renderPoint (far_right);
                        ViewportPoint rd = owner.fRenderer.renderPoint (right);

                        // Create the sleeper
                        Polygon sleeper;
                        sleeper = new Polygon ();
                        sleeper.addPoint (ld.fX,ld.fY);
                        sleeper.addPoint (fld.fX,fld.fY);
                        sleeper.addPoint (frd.fX,frd.fY);
                        sleeper.addPoint (rd.fX,rd.fY);

                        og.fillPolygon (sleeper);
                      }

                      // Set the color for the rails
                      og.setColor (Resources.kvisRailroadColor);

                      // Draw the rails
                      og.drawLine (dl.fX,dl.fY,el.fX,el.fY);
                      og.drawLine (dr.fX,dr.fY,er.fX,er.fY);

                    }
                  }
          }
        }

        // Loop along all the active links
        f = owner.fViewLinkList.elements ();
        while (f.hasMoreElements ())
        {
          // Current active link
          Link c_l;
          c_l = (Link) f.nextElement ();

          // Retrieve the current rendering information of the current active link
          LinkRenderingInformation lri;
          lri = (LinkRenderingInformation) owner.fLinkRenderingInformation.get (new Integer (c_l.fID));

          ViewportPoint ld;
          ViewportPoint rd;
          ViewportPoint lu;
          ViewportPoint ru;
          // In densities mode the colour input is 100 minus density, so higher densities get the
          // colour of lower input values. Speeds feed the interpolator directly.
          int currentcolor;

          // Draw link segments between nodes
          for (int i=0;i<c_l.fNrOfNodes-1;i++)
          {
            // Render the points
            ld = owner.fRenderer.renderPoint (lri.fLeft[i]);
            rd = owner.fRenderer.renderPoint (lri.fRight[i]);
            lu = owner.fRenderer.renderPoint (lri.fLeft[i+1]);
            ru = owner.fRenderer.renderPoint (lri.fRight[i+1]);

            // If we're animating cars, draw the road surface
            if (Resources.fvisAnimateVehicles)
              og.setColor (Resources.kvisRoadSurfaceColor);
            else
              if (Resources.fvisShowAverageSpeeds)
              {
                // Get the appropiate average speed
                currentcolor = Math.round (c_l.fSegmentAverageSpeed[i]);
                // Get the color from the color interpolator
                og.setColor (owner.fColorInterpolator.interpolate (currentcolor));
              }
              else
                if (Resources.fvisShowDensities)
                {
                  // Get the appropiate density (we need to invert this density)
                  currentcolor = Math.round (100 - c_l.fSegmentDensity[i]);
                  // Get the color from the color interpolator
                  og.setColor (owner.fColorInterpolator.interpolate (currentcolor));
                }

            // Create a polygon
            Polygon dpoly;
            dpoly = new Polygon ();

            // Add the 4 points
            dpoly.addPoint (ld.fX,ld.fY);
            dpoly.addPoint (lu.fX,lu.fY);
            dpoly.addPoint (ru.fX,ru.fY);
            dpoly.addPoint (rd.fX,rd.fY);

            // Fill the polygon
            og.fillPolygon (dpoly);

            // If we're animating cars, draw the link itself
            if (Resources.fvisAnimateVehicles)
            {
              // Draw the left and right road edge
              og.setColor (Resources.kvisRoadExtentColor);
              // Draw the left road edge
              og.drawLine (ld.fX,ld.fY,lu.fX,lu.fY);
              // Draw the right road edge
              og.drawLine (rd.fX,rd.fY,ru.fX,ru.fY);

              // Draw the bend junction marks
              og.setColor (Resources.kvisMarkBendJunctionColor);
              // Draw the first bend junction line
              og.drawLine (ld.fX,ld.fY,rd.fX,rd.fY);
              // Draw the last bend junction line
              og.drawLine (lu.fX,lu.fY,ru.fX,ru.fY);

              // Set the lane separation color
              og.setColor (Resources.kvisLaneSeparationColor);

              // If there is no bendjunction/mergejunction on both sides of the segment
              if (lri.fLanePositions[i].length
                  ==
                  lri.fLanePositions[i+1].length)
              {
                // Just draw the lane separations to both sides
                for (int lane=1;lane<=lri.fLanePositions[i].length;lane++)
                  owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                            lri.fLanePositions[i+1][lane-1]);
              }
              else
                // If there is a bendjunction/mergejunction at the right side of the segment
                if (lri.fLanePositions[i].length
                    >
                    lri.fLanePositions[i+1].length)
                {
                  // When fLocation is 1 and lanes end, the surviving separators run straight and
                  // the extra ones converge on the next node's left edge. The first of them is
                  // drawn in the ramp colour.
                  if (c_l.fLocation==Link.kLeft)
                  {
                    // Just draw the lane separations to both sides
                    for (int lane=1;lane<=lri.fLanePositions[i+1].length;lane++)
                      owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                                lri.fLanePositions[i+1][lane-1]);

                    // Decide on the lane separation lines for both lanes
                    // that will join next to the bendjunction/mergejunction
                    int lane;
                    // Make sure the bendjunction line and lane separation line is drawn in a different color
                    og.setColor (Resources.kvisRampSeparationColor);
                    lane = lri.fLanePositions[i+1].length+1;
                    // The last part of the driving lane is joined to the left of the bendjunction
                    owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                              lri.fLeft[i+1]);
                    // Make sure the lane separation line is drawn in the normal color
                    og.setColor (Resources.kvisLaneSeparationColor);
                    // All other lanes join at the nodepoint
                    for (lane=lane+1;lane<=lri.fLanePositions[i].length;lane++)
                      owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                                lri.fLeft[i+1]);
                  }
                  else
                  {
                    // The number of lanes that end at this node
                    int extra_lanes = lri.fLanePositions[i].length - lri.fLanePositions[i+1].length;
                    // The ending lanes join at the nodepoint
                    for (int lane=1;lane<=extra_lanes;lane++)
                    {
                    // Make sure the bendjunction line and lane separation line is drawn in a different color
                    if (lane==extra_lanes)
                      og.setColor (Resources.kvisRampSeparationColor);
                    else
                      og.setColor (Resources.kvisLaneSeparationColor);
                    // Otherwise the ending lanes are the rightmost ones. Their separators converge
                    // on the next node's right edge, the last one in the ramp colour.
                    owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                              lri.fRight[i+1]);
                    }
                    // The lane separations for all other lanes to the next segment
                    og.setColor (Resources.kvisLaneSeparationColor);
                    // The remaining separators shift down by extra_lanes so each one meets the
                    // matching separator on the narrower segment.
                    for (int lane=extra_lanes+1;lane<=lri.fLanePositions[i].length;lane++)
                    {
                      og.setColor (Resources.kvisLaneSeparationColor);
                      owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                                lri.fLanePositions[i+1][lane-extra_lanes-1]);
                     }
                  }
                }
                // Otherwise, there is a bendjunction/mergejunction at the left side of the segment
                else
                {
                  if (c_l.fLocation==Link.kLeft)
                  {
                    // Just draw all the lane separations
                    for (int lane=1;lane<=lri.fLanePositions[i].length;lane++)
                      owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                                lri.fLanePositions[i+1][lane-1]);
                    // Decide on the lane separation lines for both lanes
                    // that will join next to the bendjunction/mergejunction
                    int lane;
                    // Make sure the bendjunction line and lane separation line is drawn in a different color
                    og.setColor (Resources.kvisRampSeparationColor);
                    // The mirror case for lanes that begin at this node. When fLocation is 1, the
                    // new separators start at this node's left edge.
                    lane = lri.fLanePositions[i].length+1;
                    // The first part of the new driving lane starts at the left of the bendjunction
                    owner.fRenderer.plotLine (lri.fLeft[i],
                                              lri.fLanePositions[i+1][lane-1]);
                    // Make sure the lane separation line is drawn in the normal color
                    og.setColor (Resources.kvisLaneSeparationColor);
                    // All other lanes start at the nodepoint
                    for (lane=lane+1;lane<=lri.fLanePositions[i+1].length;lane++)
                      owner.fRenderer.plotLine (lri.fLeft[i],
                                                lri.fLanePositions[i+1][lane-1]);
                  }
                  else
                  {
                    // The number of lanes that start at this node
                    int extra_lanes = lri.fLanePositions[i+1].length - lri.fLanePositions[i].length;
                    // The new lanes start at the nodepoint
                    for (int lane=1;lane<=extra_lanes-1;lane++)
                      owner.fRenderer.plotLine (lri.fRight[i],
                                                lri.fLanePositions[i+1][lane-1]);

                    // The last lane in the sequence gets joined at the nodepoint
                    // Make sure the bendjunction line and lane separation line is drawn in a different color
                    og.setColor (Resources.kvisRampSeparationColor);
                    // When fLocation is not 1, new lanes start at this node's right edge, and
                    // existing separators shift up by extra_lanes on the wider segment.
                    owner.fRenderer.plotLine (lri.fRight[i],
                                              lri.fLanePositions[i+1][extra_lanes-1]);
                    // All other lanes on the next segment continue on their normal lane
                    og.setColor (Resources.kvisLaneSeparationColor);
                    for (int lane=1;lane<=lri.fLanePositions[i].length;lane++)
                    {
                      owner.fRenderer.plotLine (lri.fLanePositions[i][lane-1],
                                                lri.fLanePositions[i+1][lane+extra_lanes-1]);
                    }
                  }
                }
            }
          }
        }

        // If we need to animate cars, do so
        if (Resources.fvisAnimateVehicles)
        {
          // Loop through all the active links
          e = owner.fViewLinkList.elements ();
          while (e.hasMoreElements ())
          {
            // Retrieve the active link
            Link c_l;
            c_l = (Link) e.nextElement ();

            // Retrieve the current rendering information of the current active link
            LinkRenderingInformation lri;
            lri = (LinkRenderingInformation) owner.fLinkRenderingInformation.get (new Integer (c_l.fID));

            // Render the vehicles on the active links
            // Retrieve the vehicle queue
            if (c_l.fVehicleQueue != null)
            {
              // Loop through the queue of vehicles
              vehicles = c_l.fVehicleQueue.elements ();
              while (vehicles.hasMoreElements ())
              {
                // Retrieve the vehicle
                v = (Vehicle) vehicles.nextElement ();

                // The segment the vehicle is driving on
                int current_segment = v.fCurrentSegment;

                // Render the segment coordinates
                owner.fRenderer.renderPoint (lri.fLeft[current_segment]);
                owner.fRenderer.renderPoint (lri.fRight[current_segment]);
                // Only segment indices 0 to fNrOfNodes-2 are valid, because segment+1 is read
                // here.
                owner.fRenderer.renderPoint (lri.fLeft[current_segment+1]);
                owner.fRenderer.renderPoint (lri.fRight[current_segment+1]);

                // The first and last point of the lane line the vehicle is driving along
                Point3D A;
                Point3D B;

                // If there is no bendjunction/mergejunction on both sides of the segment
                if (lri.fLanePositions[current_segment].length
                    ==
                    lri.fLanePositions[current_segment+1].length)
                {
                  // Calculate the coordinates of the lane
                  if (v.fCurrentLane==0)
                  {
                    // Retrieve the first and last point of the lane to draw
                    A = lri.fRight[current_segment];
                    B = lri.fRight[current_segment+1];
                  }
                  else
                  {
                    // Retrieve the first and last point of the lane to draw
                    A = lri.fLanePositions[current_segment][v.fCurrentLane-1];
                    B = lri.fLanePositions[current_segment+1][v.fCurrentLane-1];
                  }
                }
                else
                  // If there is a bendjunction/mergejunction on the right side of the segment
                  if (lri.fLanePositions[current_segment].length
                      >
                      lri.fLanePositions[current_segment+1].length)
                  {
                    // When fLocation is not 1 and lanes end, the vehicle's start point on the
                    // wider segment is shifted by fNrOfLanesOnRamp. Its end point uses its own
                    // lane index on the narrower segment.
                    if (c_l.fLocation==Link.kLeft)
                    {
                      // Calculate the coordinates of the lane
                      if (v.fCurrentLane==0)
                      {
                        // Retrieve the first and last point of the lane to draw
                        A = lri.fRight[current_segment];
                        B = lri.fRight[current_segment+1];
                      }
                      else
                      {
                        // Retrieve the first and last point of the lane to draw
                        A = lri.fLanePositions[current_segment][v.fCurrentLane-1];
                        B = lri.fLanePositions[current_segment+1][v.fCurrentLane-1];
                      }
                    }
                    else
                    {
                      // Calculate the coordinates of the lane
                      // The lane that will terminate when joining lanes
                      A = lri.fLanePositions[current_segment][v.fCurrentLane+c_l.fNrOfLanesOnRamp-1];
                      // The lane that is present on the second segment
                      if (v.fCurrentLane==0)
                        // Retrieve the last point of the lane to draw
                        B = lri.fRight[current_segment+1];
                      else
                        B = lri.fLanePositions[current_segment+1][v.fCurrentLane-1];
                    }
                  }
                  else
                  {
                    // This is a bendjunction or mergejunction to the left
                    if (c_l.fLocation==Link.kLeft)
                    {
                      // Calculate the coordinates of the lane
                      if (v.fCurrentLane==0)
                      {
                        // Retrieve the first and last point of the lane to draw
                        A = lri.fRight[current_segment];
                        B = lri.fRight[current_segment+1];
                      }
                      else
                      {
                        // Retrieve the first and last point of the lane to draw
                        A = lri.fLanePositions[current_segment][v.fCurrentLane-1];
                        B = lri.fLanePositions[current_segment+1][v.fCurrentLane-1];
                      }

                    }
                    else
                    {
                      // Calculate the coordinates of the lane
                      if (v.fCurrentLane==0)
                        // Retrieve the first point of the lane to draw
                        A = lri.fRight[current_segment];
                      else
                        // Retrieve the first point of the lane to draw
                        A = lri.fLanePositions[current_segment][v.fCurrentLane-1];
                      // Retrieve the last point of the lane to draw
                      B = lri.fLanePositions[current_segment+1][v.fCurrentLane+c_l.fNrOfLanesOnRamp-1];
                    }
                  }

                // Calculate the relative position of the front and the rear of the vehicle on the segment
                float leftfrontxpos;
                float rightrearxpos;
                // Fractions along the segment are used only to interpolate Z. For example,
                // position 50, length 4 and segment length 200 give 0.23 for the rear and 0.25 for
                // the front.
                rightrearxpos = (v.fPositionOnCurrentSegment - v.fLength) / c_l.fLengths[current_segment];
                leftfrontxpos = v.fPositionOnCurrentSegment / c_l.fLengths[current_segment];

                // Calculate the Z position of the front and the rear of the vehicle
                float leftfrontzpos;
                float rightrearzpos;
                rightrearzpos = A.fZ + (B.fZ - A.fZ) * rightrearxpos;
                leftfrontzpos = A.fZ + (B.fZ - A.fZ) * leftfrontxpos;

                // Calculate the point on the lane line at the front of the vehicle
                Point3D middle_front;
                middle_front = owner.fRenderer.addPointByLine (A,B,v.fPositionOnCurrentSegment,0);

                // Calculate the first front corner of the vehicle
                Point3D left_front;
                // The vehicle is centred in its lane. With a lane width of 3.5 and a vehicle width
                // of 1.6, the body starts 0.95 from the lane line.
                left_front = owner.fRenderer.addPointByLine (middle_front,A,(owner.fNetwork.fLaneWidth - v.fWidth)/2, (float) -Math.PI / 2);
                // Modify the Z position of the vehicle to the new value
                left_front.fZ = leftfrontzpos;

                // Calculate the second front corner of the vehicle
                Point3D middle_left;
                // The other three footprint corners are built in turn, each at a right angle to
                // the previous edge: across the width, back along the length, then across again.
                middle_left = owner.fRenderer.addPointByLine (left_front,middle_front,v.fWidth,(float) Math.PI);
                // Modify the Z position of the vehicle to the new value
                middle_left.fZ= leftfrontzpos;

                // Calculate the back corner behind the second front corner
                Point3D middle_back;
                middle_back = owner.fRenderer.addPointByLine (middle_left,left_front,v.fLength, (float) -Math.PI / 2);
                // Modify the Z position of the vehicle to the new value
                middle_back.fZ = rightrearzpos;

                // Calculate the back corner behind the first front corner
                Point3D left_back;
                left_back = owner.fRenderer.addPointByLine (middle_back,middle_left,v.fWidth, (float) -Math.PI / 2);
                // Modify the Z position of the vehicle to the new value
                left_back.fZ = rightrearzpos;

                // Calculate the corners at the height of the vehicle
                Point3D middle_back_down;
                // The "down" points are the roof: the same X and Y, raised by the vehicle height.
                middle_back_down = new Point3D (middle_back.fX,middle_back.fY,middle_back.fZ+v.fHeight);
                Point3D left_back_down;
                left_back_down = new Point3D (left_back.fX,left_back.fY,left_back.fZ+v.fHeight);
                Point3D middle_left_down;
                middle_left_down = new Point3D (middle_left.fX,middle_left.fY,middle_left.fZ+v.fHeight);
                Point3D left_front_down;
                left_front_down = new Point3D (left_front.fX,left_front.fY,left_front.fZ+v.fHeight);

                // If we're in tracking mode, and we're viewing the tracked vehicle,
                // center the view point on the vehicle
                if (Resources.fvisTrackingMode)
                {
                  // The vehicle license plates equal ?
                  if (v.fLicensePlate.equalsIgnoreCase (Resources.fvisLicensePlateToTrack))
                  {
                    // Tracking moves the shared view point while painting, so the rest of this
                    // frame is drawn with the old view and the next frame is centred on the
                    // vehicle.
                    Resources.fvisViewPointX = (int) ((middle_back.fX + left_back.fX + middle_left.fX + left_front.fX) / 4);
                    Resources.fvisViewPointY = (int) ((middle_back.fY + left_back.fY + middle_left.fY + left_front.fY) / 4);
                    Resources.fvisViewPointZ = (int) ((middle_back.fZ + middle_left.fZ + middle_back_down.fZ + middle_left_down.fZ) / 4);
                  }
                }

                // Render all the vehicle points
                ViewportPoint mb;
                mb = owner.fRenderer.renderPoint (middle_back);
                ViewportPoint lb;
                lb = owner.fRenderer.renderPoint (left_back);
                ViewportPoint ml;
                ml = owner.fRenderer.renderPoint (middle_left);
                ViewportPoint lf;
                lf = owner.fRenderer.renderPoint (left_front);
                ViewportPoint mbd;
                mbd = owner.fRenderer.renderPoint (middle_back_down);
                ViewportPoint lbd;
                lbd = owner.fRenderer.renderPoint (left_back_down);
                ViewportPoint mld;
                mld = owner.fRenderer.renderPoint (middle_left_down);
                ViewportPoint lfd;
                lfd = owner.fRenderer.renderPoint (left_front_down);

                // Set the color of the vehicle
                if (Resources.fvisColorVehiclesByAggression)
                  og.setColor (owner.fColorInterpolator.interpolate (100 - Math.round (v.fDriver.fAggression*100)));
                else
                  if (v.fType == Vehicle.kCar)
                    // Type 1 = car
                    og.setColor (Resources.kvisCarColor);
                  else
                    // Type 2 = truck
                    og.setColor (Resources.kvisTruckColor);

                // Draw the bottom of the vehicle
                Polygon bottompoly;
                // With aggression colouring the interpolator gets 100 minus aggression in percent.
                // For example, an aggression of 0.3 gives 70.
                bottompoly = new Polygon ();
                bottompoly.addPoint (mb.fX,mb.fY);
                bottompoly.addPoint (ml.fX,ml.fY);
                bottompoly.addPoint (lf.fX,lf.fY);
                bottompoly.addPoint (lb.fX,lb.fY);
                og.fillPolygon (bottompoly);

                // Draw the top of the vehicle
                Polygon toppoly;
                toppoly = new Polygon ();
                toppoly.addPoint (mbd.fX,mbd.fY);
                toppoly.addPoint (mld.fX,mld.fY);
                toppoly.addPoint (lfd.fX,lfd.fY);
                toppoly.addPoint (lbd.fX,lbd.fY);
                og.fillPolygon (toppoly);

                // Draw the right of the vehicle
                Polygon rightpoly;
                rightpoly = new Polygon ();
                rightpoly.addPoint (mb.fX,mb.fY);
                rightpoly.addPoint (mbd.fX,mbd.fY);
                rightpoly.addPoint (mld.fX,mld.fY);
                rightpoly.addPoint (ml.fX,ml.fY);
                og.fillPolygon (rightpoly);

                // Draw the left of the vehicle
                Polygon leftpoly;
                leftpoly = new Polygon ();
                leftpoly.addPoint (lb.fX,lb.fY);
                leftpoly.addPoint (lbd.fX,lbd.fY);
                leftpoly.addPoint (lfd.fX,lfd.fY);
                leftpoly.addPoint (lf.fX,lf.fY);
                og.fillPolygon (leftpoly);

                // Draw the front of the vehicle
                Polygon frontpoly;
                frontpoly = new Polygon ();
                frontpoly.addPoint (ml.fX,ml.fY);
                frontpoly.addPoint (mld.fX,mld.fY);
                frontpoly.addPoint (lfd.fX,lfd.fY);
                frontpoly.addPoint (lf.fX,lf.fY);
                og.fillPolygon (frontpoly);

                // Draw the back of the vehicle
                Polygon backpoly;
                backpoly = new Polygon ();
                backpoly.addPoint (mb.fX,mb.fY);
                backpoly.addPoint (mbd.fX,mbd.fY);
                backpoly.addPoint (lbd.fX,lbd.fY);
                backpoly.addPoint (lb.fX,lb.fY);
                og.fillPolygon (backpoly);

                Polygon poly;

                // Add more detail?
                if (Resources.fvisShowMoreVehicleDetail)
                {

                  // Draw the frame
                  if (v.fType == Vehicle.kCar)
                    // Type 1 = car
                    og.setColor (Resources.kvisCarEdgeColor);
                  else
                    // Type 2 = truck
                    og.setColor (Resources.kvisTruckEdgeColor);

                  og.drawPolygon (bottompoly);
                  og.drawPolygon (toppoly);
                  og.drawPolygon (rightpoly);
                  og.drawPolygon (leftpoly);
                  og.drawPolygon (frontpoly);
                  og.drawPolygon (backpoly);

                  Point3D dotpoint1; // Helper point on the roof, then the tip of the DOT arrow
                  Point3D dotpoint2; // Start of the DOT arrow
                  Point3D dotpoint3; // First barb of the DOT arrow
                  Point3D dotpoint4; // Second barb of the DOT arrow

                  // Calculate the DOT lines (on the top)
                  dotpoint1 = owner.fRenderer.addPointByLine (left_back_down,left_front_down,v.fLength/4,0);
                  // The arrow on the roof runs along the centre line from a quarter to three
                  // quarters of the length. Its barbs are drawn back from the tip at plus and
                  // minus pi/8.
                  dotpoint2 = owner.fRenderer.addPointByLine (dotpoint1,left_back_down,v.fWidth/2,(float) -Math.PI/2);
                  dotpoint1 = owner.fRenderer.addPointByLine (dotpoint2,dotpoint1,2*(v.fLength/4),(float) Math.PI/2);
                  dotpoint3 = owner.fRenderer.addPointByLine (dotpoint1,dotpoint2,v.fWidth,(float) -Math.PI/8);
                  dotpoint4 = owner.fRenderer.addPointByLine (dotpoint1,dotpoint2,v.fWidth,(float) Math.PI/8);

                  // Vary the height of the DOT points
                  dotpoint2.fZ = left_back_down.fZ + (left_front_down.fZ - left_back_down.fZ) * 0.25f;
                  dotpoint1.fZ = left_back_down.fZ + (left_front_down.fZ - left_back_down.fZ) * 0.75f;
                  dotpoint3.fZ = left_back_down.fZ + (left_front_down.fZ - left_back_down.fZ) * 0.5f;
                  dotpoint4.fZ = left_back_down.fZ + (left_front_down.fZ - left_back_down.fZ) * 0.5f;

                  // Render the points
                  ViewportPoint dp1;
                  dp1 = owner.fRenderer.renderPoint (dotpoint2);
                  ViewportPoint dp2;
                  dp2 = owner.fRenderer.renderPoint (dotpoint1);
                  ViewportPoint dp3;
                  dp3 = owner.fRenderer.renderPoint (dotpoint3);
                  ViewportPoint dp4;
                  dp4 = owner.fRenderer.renderPoint (dotpoint4);

                  og.setColor (Resources.kvisDOTColor);
                  og.drawLine (dp1.fX,dp1.fY,dp2.fX,dp2.fY);
                  og.drawLine (dp2.fX,dp2.fY,dp3.fX,dp3.fY);
                  og.drawLine (dp2.fX,dp2.fY,dp4.fX,dp4.fY);

                  // Draw the blinking lights

                  // Draw the left blinker (if present)
                  if (v.fLeftBlinkerOn)
                  {
                    Point3D bbottom1;
                    Point3D bbottom2;

                    bbottom1 = owner.fRenderer.addPointByLine (middle_left,left_front,v.fWidth/8,0);
                    // Blinker and acceleration lights span 3/8 to 5/8 of the height. Left blinker
                    // marks cover 1/8 to 3/8 of the width, right ones 5/8 to 7/8.
                    Point3D blow1 = new Point3D (bbottom1.fX,bbottom1.fY,bbottom1.fZ+ 3 *(v.fHeight/8));
                    Point3D bhigh1 = new Point3D (bbottom1.fX,bbottom1.fY,bbottom1.fZ+ 5 *(v.fHeight/8));

                    bbottom2 = owner.fRenderer.addPointByLine (middle_left,left_front,3*(v.fWidth/8),0);
                    Point3D blow2 = new Point3D (bbottom2.fX,bbottom2.fY,bbottom2.fZ+ 3 *(v.fHeight/8));
                    Point3D bhigh2 = new Point3D (bbottom2.fX,bbottom2.fY,bbottom2.fZ+ 5 *(v.fHeight/8));

                    // Render the points
                    ViewportPoint blow1d = owner.fRenderer.renderPoint (blow1);
                    ViewportPoint bhigh1d = owner.fRenderer.renderPoint (bhigh1);
                    ViewportPoint blow2d = owner.fRenderer.renderPoint (blow2);
                    ViewportPoint bhigh2d = owner.fRenderer.renderPoint (bhigh2);

                    og.setColor (Resources.kvisBlinkerColor);

                    poly = new Polygon ();
                    poly.addPoint (blow1d.fX,blow1d.fY);
                    poly.addPoint (bhigh1d.fX,bhigh1d.fY);
                    poly.addPoint (bhigh2d.fX,bhigh2d.fY);
                    poly.addPoint (blow2d.fX,blow2d.fY);
                    og.fillPolygon (poly);
                  }

                  // Draw the right blinker (if present)
                  if (v.fRightBlinkerOn)
                  {
                    Point3D bbottom1;
                    Point3D bbottom2;

                    bbottom1 = owner.fRenderer.addPointByLine (middle_left,left_front,5*(v.fWidth/8),0);
                    Point3D blow1 = new Point3D (bbottom1.fX,bbottom1.fY,bbottom1.fZ+ 3 *(v.fHeight/8));
                    Point3D bhigh1 = new Point3D (bbottom1.fX,bbottom1.fY,bbottom1.fZ+ 5 *(v.fHeight/8));

                    bbottom2 = owner.fRenderer.addPointByLine (middle_left,left_front,7*(v.fWidth/8),0);
                    Point3D blow2 = new Point3D (bbottom2.fX,bbottom2.fY,bbottom2.fZ+ 3 *(v.fHeight/8));
                    Point3D bhigh2 = new Point3D (bbottom2.fX,bbottom2.fY,bbottom2.fZ+ 5 *(v.fHeight/8));

                    // Render the points
                    ViewportPoint blow1d = owner.fRenderer.renderPoint (blow1);
                    ViewportPoint bhigh1d = owner.fRenderer.renderPoint (bhigh1);
                    ViewportPoint blow2d = owner.fRenderer.renderPoint (blow2);
                    ViewportPoint bhigh2d = owner.fRenderer.renderPoint (bhigh2);

                    og.setColor (Resources.kvisBlinkerColor);

                    poly = new Polygon ();
                    poly.addPoint (blow1d.fX,blow1d.fY);
                    poly.addPoint (bhigh1d.fX,bhigh1d.fY);
                    poly.addPoint (bhigh2d.fX,bhigh2d.fY);
                    poly.addPoint (blow2d.fX,blow2d.fY);
                    og.fillPolygon (poly);
                  }

                  // Draw the acceleration light

                  // Set the color of the sticks
                  if (v.fCurrentAcceleration>0)
                  {
                    // Accelerating
                    og.setColor (Color.green);
                  }
                  else
                    if (v.fCurrentAcceleration<0)
                    {
                      // Deaccelerating
                      og.setColor (Color.red);
                    }
                    else
                    {
                      // Constant speed
                      if (Resources.fvisColorVehiclesByAggression)
                        og.setColor (owner.fColorInterpolator.interpolate (100 - Math.round (v.fDriver.fAggression*100)));
                      else
                        if (v.fType == Vehicle.kCar)
                          // Type 1 = car
                          og.setColor (Resources.kvisCarColor);
                        else
                         // Type 2 = truck
                         og.setColor (Resources.kvisTruckColor);
                    }

                  // Draw the first stick
                  Point3D stickbottom1;
                  Point3D stickbottom2;

                  // The two rear sticks show green when accelerating, red when decelerating, and
                  // the body colour at constant speed.
                  stickbottom1 = owner.fRenderer.addPointByLine (middle_back,left_back,v.fWidth/8,0);
                  Point3D sticklow1 = new Point3D (stickbottom1.fX,stickbottom1.fY,stickbottom1.fZ+ 3 *(v.fHeight/8));
                  Point3D stickhigh1 = new Point3D (stickbottom1.fX,stickbottom1.fY,stickbottom1.fZ+ 5 *(v.fHeight/8));

                  stickbottom2 = owner.fRenderer.addPointByLine (middle_back,left_back,3*(v.fWidth/8),0);
                  Point3D sticklow2 = new Point3D (stickbottom2.fX,stickbottom2.fY,stickbottom2.fZ+ 3 *(v.fHeight/8));
                  Point3D stickhigh2 = new Point3D (stickbottom2.fX,stickbottom2.fY,stickbottom2.fZ+ 5 *(v.fHeight/8));

                  // Render the points
                  ViewportPoint sticklow1d = owner.fRenderer.renderPoint (sticklow1);
                  ViewportPoint stickhigh1d = owner.fRenderer.renderPoint (stickhigh1);
                  ViewportPoint sticklow2d = owner.fRenderer.renderPoint (sticklow2);
                  ViewportPoint stickhigh2d = owner.fRenderer.renderPoint (stickhigh2);

                  poly = new Polygon ();
                  poly.addPoint (sticklow1d.fX,sticklow1d.fY);
                  poly.addPoint (stickhigh1d.fX,stickhigh1d.fY);
                  poly.addPoint (stickhigh2d.fX,stickhigh2d.fY);
                  poly.addPoint (sticklow2d.fX,sticklow2d.fY);
                  og.fillPolygon (poly);

                  // Now draw the second stick
                  stickbottom1 = owner.fRenderer.addPointByLine (middle_back,left_back,5*(v.fWidth/8),0);
                  sticklow1 = new Point3D (stickbottom1.fX,stickbottom1.fY,stickbottom1.fZ+ 3 *(v.fHeight/8));
                  stickhigh1 = new Point3D (stickbottom1.fX,stickbottom1.fY,stickbottom1.fZ+ 5 *(v.fHeight/8));

                  stickbottom2 = owner.fRenderer.addPointByLine (middle_back,left_back,7*(v.fWidth/8),0);
                  sticklow2 = new Point3D (stickbottom2.fX,stickbottom2.fY,stickbottom2.fZ+ 3 *(v.fHeight/8));
                  stickhigh2 = new Point3D (stickbottom2.fX,stickbottom2.fY,stickbottom2.fZ+ 5 *(v.fHeight/8));

                  // Render the points
                  sticklow1d = owner.fRenderer.renderPoint (sticklow1);
                  stickhigh1d = owner.fRenderer.renderPoint (stickhigh1);
                  sticklow2d = owner.fRenderer.renderPoint (sticklow2);
                  stickhigh2d = owner.fRenderer.renderPoint (stickhigh2);

                  // Draw the second stick
                  poly = new Polygon ();
                  poly.addPoint (sticklow1d.fX,sticklow1d.fY);
                  poly.addPoint (stickhigh1d.fX,stickhigh1d.fY);
                  poly.addPoint (stickhigh2d.fX,stickhigh2d.fY);
                  poly.addPoint (sticklow2d.fX,sticklow2d.fY);
                  og.fillPolygon (poly);
                }

                // Print some information about the vehicle?
                if (Resources.fvisShowVehicleInformation)
                {
                  // The position of the 2d projected midpoint of the vehicle
                  int screenx;
                  int screeny;

                  // Integer average of the four projected footprint corners, which anchors the
                  // leader line of the info box.
                  screenx = (mb.fX + lb.fX + ml.fX + lf.fX) / 4;
                  screeny = (mb.fY + lb.fY + ml.fY + lf.fY) / 4;


                  // Plot a box next to the vehicle
                  // The position of the 2d projected point for the box
                  int boxx;
                  int boxy;
                  boxx = (lb.fX + lf.fX) / 2 + 35;
                  boxy = (lb.fY + lf.fY) / 2 + 35;

                  // The size of a line on the text box
                  int linesize;
                  int lineheight;
                  linesize = 140;
                  lineheight = 20;

                  // Size of the vehicle information box
                  int boxwidth;
                  int boxheight;
                  boxwidth = 160;
                  boxheight = 75;

                  // Create the text box
                  og.setColor (Color.darkGray);
                  og.fillRect (boxx,boxy,linesize,lineheight);
                  og.fillRect (boxx,boxy+lineheight,boxwidth,lineheight+boxheight);

                  // Draw the border around the text box
                  og.setColor (Color.white);
                  og.drawRect (boxx,boxy,linesize,lineheight);
                  og.drawRect (boxx,boxy+lineheight,boxwidth,lineheight+boxheight);

                  // Draw a line from the box to the vehicle
                  og.drawLine (screenx,screeny,boxx+linesize/2,boxy);

                  // Draw the vehicle information on the line
                  // Line 1: License Plate
                  og.setColor (Color.cyan);
                  og.drawString (v.fLicensePlate,boxx+5,boxy+15);
                  // Line 2: Total distance traveled
                  og.setColor (Color.white);
                  og.drawString (String.valueOf (Math.round (v.fDistanceTraveled)) + " " + owner.fMessages.lookup ("textDistanceUnitAbbreviated"),boxx+5,boxy+lineheight+20);
                  // Line 3: Current speed, Desired speed
                  if (v.fDesiredSpeedReached)
                    // The desired speed has been reached
                    og.setColor (Color.green);
                  else
                    // The desired speed has not been reached
                    og.setColor (Color.red);
                  og.drawString (String.valueOf (Math.round (v.fSpeed)) + " " + owner.fMessages.lookup ("textSpeedUnitAbbreviated") + " / " + String.valueOf (Math.round (v.fDriver.fDesiredSpeed)) + " " + owner.fMessages.lookup ("textSpeedUnitAbbreviated"),boxx+5,boxy+lineheight+35);
                  // Line 4: Aggression
                  og.setColor (Color.white);
                  og.drawString (owner.fMessages.lookup ("textAggression") + " : " + String.valueOf (Math.round (v.fDriver.fAggression*100)) + "%",boxx+5,boxy+lineheight+50);
                  // Line 5: Driver eager to stay in the middle lane
                  if (v.fDriver.fMiddleLaneDriver)
                    og.drawString (owner.fMessages.lookup ("textMiddleLaneDriver") + " : " + owner.fMessages.lookup ("textYes"),boxx+5,boxy+lineheight+65);
                  else
                    og.drawString (owner.fMessages.lookup ("textMiddleLaneDriver") + " : " + owner.fMessages.lookup ("textNo"),boxx+5,boxy+lineheight+65);
                  // Line 6: Green if mandatory location has been reached, Red otherwise
                  if (v.fMandatoryLocationReached)
                    // Mandatory location has been reached
                    og.setColor (Color.green);
                  else
                    // Mandatory location has not been reached
                    og.setColor (Color.red);
                  og.fillRect (boxx+5,boxy+lineheight+75,boxwidth-5-5,10);
                }
              }
            }
          }
        }
      }

      // if we're viewing, but not viewing traffic flow, show statistics
      else
      {
        // Write all the statistics (text) to the screen
        og.setColor (Color.white);
        // Draw the total number of vehicles in the entire simulation
        og.drawString (owner.fMessages.lookup ("textNrOfVehiclesInSimulator") + " : " + String.valueOf (owner.fTotalNrOfVehicles),xoffset + 10,yoffset + 60);
        // Draw the loop detector statistics
        // Line
        og.setColor (Color.orange);
        og.drawLine (cx1 + 5,cy1 + 75,cx1 + 740,cy1 + 75);
        og.drawLine (cx1 + 5,cy1 + 95,cx1 + 740,cy1 + 95);
        // Title
        og.setColor (Color.green);
        og.drawString (owner.fMessages.lookup ("textCaptionLoopDetector"),cx1 + 10,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionNrOfVehicles"),cx1 + 300,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionNrOfCars"),cx1 + 380,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionNrOfTrucks"),cx1 + 460,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionAverageSpeed"),cx1 + 545,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionAverageFlowRate"),cx1 + 605,cy1 + 90);
        og.drawString (owner.fMessages.lookup ("textCaptionAverageDensity"),cx1 + 685,cy1 + 90);
        // Detector rows start at y = 125 and advance 20 pixels each. The closing grid lines are
        // drawn from the final row height.
        int loopdetectorHeight = 125;
        // Write out data per loopdetector
        f = Resources.fsimLoopDetectors.elements ();
        while (f.hasMoreElements ())
        {
          // Retrieve the current loopdetector
          LoopDetector loopdetector = (LoopDetector) f.nextElement ();
          // Name
          og.setColor (Color.yellow);
          og.drawString (loopdetector.fName,cx1 + 10,loopdetectorHeight);
          // Number of vehicles
          og.setColor (Color.white);
          og.drawString (String.valueOf (loopdetector.fVehiclesPassed),cx1 + 300,loopdetectorHeight);
          // Number of cars
          og.drawString (String.valueOf (loopdetector.fCarsPassed),cx1 + 380,loopdetectorHeight);
          // Number of trucks
          og.drawString (String.valueOf (loopdetector.fTrucksPassed),cx1 + 460,loopdetectorHeight);
          // Average speed
          og.drawString (String.valueOf (Math.round (loopdetector.fAverageSpeed)),cx1 + 540,loopdetectorHeight);
          // Average flow rate
          og.drawString (String.valueOf (Math.round (loopdetector.fAverageFlowRate)),cx1 + 590,loopdetectorHeight);
          // Average density
          og.drawString (String.valueOf (Math.round (loopdetector.fAverageDensity)),cx1 + 670,loopdetectorHeight);

          loopdetectorHeight += 20;
        }

        // Lines
        og.setColor (Color.orange);
        og.drawLine (cx1 + 5,loopdetectorHeight-10,cx1 + 740,loopdetectorHeight-10);
        og.drawLine (cx1 + 5,cy1 + 75,cx1 + 5,loopdetectorHeight-10);
        og.drawLine (cx1 + 290,cy1 + 75,cx1 + 290,loopdetectorHeight-10);
        og.drawLine (cx1 + 370,cy1 + 75,cx1 + 370,loopdetectorHeight-10);
        og.drawLine (cx1 + 450,cy1 + 75,cx1 + 450,loopdetectorHeight-10);
        og.drawLine (cx1 + 530,cy1 + 75,cx1 + 530,loopdetectorHeight-10);
        og.drawLine (cx1 + 580,cy1 + 75,cx1 + 580,loopdetectorHeight-10);
        og.drawLine (cx1 + 660,cy1 + 75,cx1 + 660,loopdetectorHeight-10);
        og.drawLine (cx1 + 740,cy1 + 75,cx1 + 740,loopdetectorHeight-10);
      }

      // Draw the status overlay
      if (Resources.fvisShowTrafficFlow)
        og.setColor (Color.black);
      else
        og.setColor (Color.yellow);

      if (owner.fSimulatorRunning)
        og.drawString (owner.fMessages.lookup ("textSimulatorStatusRunning"),xoffset + 10,yoffset + 20);
      else
        og.drawString (owner.fMessages.lookup ("textSimulatorStatusStopped"),xoffset + 10,yoffset + 20);
      // Draw the time
      og.drawString (MasterClock.translate (owner.fMasterClock),xoffset + 10,yoffset + 40);

      // Copy the image to the screen
      g.drawImage (fCanvasImage,
                   cx1+1,
                   cy1+1,
                   this);
    }
  }

  // A private drawarea for messages to user
  private static class MessageCanvas extends Canvas
  {
    private final VisualizerGUI owner;
    private int cx1,cy1;        // Top-left corner of window
    private int cx2,cy2;        // Lower-right corner of window
    private int cwidth,cheight; // Size of the window

    // Constructor for the MessageCanvas
    public MessageCanvas (final VisualizerGUI parentgui,
                          int width,
                          int height)
    {
      super ();
      owner = parentgui;

      // Set the size of the canvas
      this.setSize (width,height);
    }

    public void update (Graphics g)
    {
      // Actually update the Canvas
      paint (g);
    }

    // Draw the drawarea
    public void paint (Graphics g)
    {
      // Some internal position settings
      cx1 = 5;
      cy1 = 5;
      // Insets of 5 pixels. The stored rectangle is reused by showMessage, so a paint must have
      // run before the first message is drawn.
      cx2 = cx1 + getSize ().width - (owner.getInsets ().right + 5 + 5);
      cy2 = cy1 + getSize ().height - (owner.getInsets ().bottom + 5 + 5);
      cwidth = cx2 - cx1;
      cheight = cy2 - cy1;

      // Set the clip to a size smaller than the entire window
      g.setClip (cx1,cy1,cwidth,cheight);
    }

    /**
     * Draws directly on screen rather than through paint, so a later repaint only resets the clip
     * and does not redraw the message.
     */
    public void showMessage (String aMessage)
    {
      // Get a pointer to the graphics context
      Graphics g;
      g = getGraphics ();
      // Clear the message area
      g.clearRect (cx1,cy1,cwidth,cheight);
      // Set the message color
      g.setColor (Resources.knmMessageColor);
      // Draw the message
      g.drawString (aMessage,cx1+5,cy1+18);
    }

    /**
     * Clearing means drawing an empty message, which blanks the area.
     */
    public void clearMessage ()
    {
      // Clear the message area
      showMessage ("");
    }
  }

  // A private internal data structure that holds information on
  // the rendering appearance of a link
  private class LinkRenderingInformation
  {
    public Point3D[] fLeft;
    public Point3D[] fRight;
    public Point3D[][] fLanePositions;

    // Clears the rendering information
    public void LinkRenderingInformation ()
    {
      // This has a void return type, so it is an ordinary method and never runs on construction.
      // The fields start null in any case.
      fLeft = null;
      fRight = null;
      fLanePositions = null;
    }
  };
}
