package pelratec.remotecontrol;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pelratec.exceptions.GeneralError;
import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.server.Protocol;
import pelratec.server.RemoteControlProtocol;
import pelratec.simulator.LoopDetector;
import pelratec.simulator.RoutingTableEntry;
import pelratec.util.AboutBox;
import pelratec.util.ConnectBox;
import pelratec.util.FileParser;
import pelratec.util.MessageBox;
import pelratec.util.Messages;
import pelratec.util.Report;
import pelratec.util.ReportBox;
import pelratec.util.ViewSpecification;

/**
 * This class implements the remote control GUI. It provides a simple 
 * button-based interface to remote control an M2000 simulator server, i.e. to
 * connect to it, upload a scenario to it, execute simulations and so on.
 */
public class RemoteControlGUI extends Frame implements WindowListener,
                                                       ActionListener {
    // Frequently used resource objects:
    private Resources fResources;
    private int fWinXSize;
    private int fWinYSize;
    private Messages fMessages;
    // Boolean indicating if the welcome "AboutBox" has been shown:
    private boolean fAboutBoxShown;
    // Button objects:
    private Button[] fControlButtons;
    /**
     * Must equal the number of distinct k...Button indices. It sizes fControlButtons and bounds
     * the listener loop, so a new button needs both a new index and a larger count.
     */
    private final int kNrOfControlButtons       = 10;
    private final int kConnectButton            = 0;
    private final int kDisconnectButton         = 1;
    private final int kShowConnectionLogButton  = 2;
    private final int kUploadScenarioButton     = 3;
    private final int kSetCycleHoldTimeButton   = 4;
    private final int kStartContinueSimulatorButton = 5;
    private final int kStopSimulatorButton      = 6;
    private final int kResetSimulatorButton     = 7;
    private final int kShutdownServerButton     = 8;
    private final int kQuitButton               = 9;
    // Socket connection
        // Boolean indicating if a connection with an M2000 server exists
    private boolean fConnected;
        // Reference to the socket that is currently connected with the server
    private Socket fSocket;
        // Connection input and output streams
    private DataInputStream fIn;
    private DataOutputStream fOut;
        // Current IP address and TCP port (default values)
    private String fIPAddress = "127.0.0.1";
    /**
     * These defaults prefill the first connect dialog. After that, connect() overwrites them with
     * the user's last entries.
     */
    private int fTCPPort = 4242;
    // Reference to the FileParser object for the currently loaded scenario:
    private FileParser fScenarioFile = null;

    /**
     * Class constructor.
     */
    public RemoteControlGUI()
    {
        fResources = new Resources();
        // Cache the most often used resources:
        fWinXSize = Resources.frcXSize;
        fWinYSize = Resources.frcYSize;
        fMessages = Resources.fMessages;
        // Initialise the "fNetwork" variable, which will be used as a "buffer"
        // in which a network description will be loaded:
        Resources.fNetwork = new Network(fMessages);
        // Initialise the GUI window:
        fAboutBoxShown = false;
        setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
        setSize(fWinXSize, fWinYSize);
        setResizable(false);
        setLocation(0, 0);
        setTitle(fMessages.lookup("textRemoteControlWindowTitle"));
        setBackground(Color.lightGray);
        setForeground(Color.black);
        setIconImage(Toolkit.getDefaultToolkit().getImage("M2000Icon.jpg"));
        // Create the layout manager
        setLayout(new BorderLayout());
        // Create a panel with the control buttons:
        Panel ControlPanel = new Panel();
        // Thirteen rows hold the title label, ten buttons and two empty spacer labels. Adding a
        // fourteenth component makes GridLayout open a second column.
        ControlPanel.setLayout(new GridLayout(13, 1));     // Thirteen rows, one col
        fControlButtons = new Button[kNrOfControlButtons];
        fControlButtons[kConnectButton] =
          new Button(fMessages.lookup("buttonConnect"));
        fControlButtons[kDisconnectButton] =
          new Button(fMessages.lookup("buttonDisconnect"));
        fControlButtons[kShowConnectionLogButton] =
          new Button(fMessages.lookup("buttonShowConnectionLog"));
        fControlButtons[kUploadScenarioButton] =
          new Button(fMessages.lookup("buttonUploadScenario"));
        fControlButtons[kSetCycleHoldTimeButton] =
          new Button(fMessages.lookup("buttonSetCycleHoldTime"));
        fControlButtons[kStartContinueSimulatorButton] =
          new Button(fMessages.lookup("buttonStartContinueSimulator"));
        fControlButtons[kStopSimulatorButton] =
          new Button(fMessages.lookup("buttonStopSimulator"));
        fControlButtons[kResetSimulatorButton] =
          new Button(fMessages.lookup("buttonResetSimulator"));
        fControlButtons[kShutdownServerButton] =
          new Button(fMessages.lookup("buttonShutdownServer"));
        fControlButtons[kQuitButton] =
          new Button(fMessages.lookup("buttonQuit"));
        fControlButtons[kQuitButton].setBackground(Color.red);
            // Attach this object as listener to the button objects
        for (int i=0; i<kNrOfControlButtons; i++)
            fControlButtons[i].addActionListener(this);
            // Create a label widget:
        Label label = new Label("Remote Control", Label.CENTER);
        label.setFont(new Font(fMessages.lookup("textFontName"), Font.BOLD, 18));
        ControlPanel.add(label);
            // Add the buttons to this panel
        ControlPanel.add(fControlButtons[kConnectButton]);
        ControlPanel.add(fControlButtons[kDisconnectButton]);
        ControlPanel.add(fControlButtons[kShowConnectionLogButton]);
        // The empty label is a spacer between the connection group and the simulation group.
        ControlPanel.add(new Label());
        ControlPanel.add(fControlButtons[kUploadScenarioButton]);
        ControlPanel.add(fControlButtons[kSetCycleHoldTimeButton]);
        ControlPanel.add(fControlButtons[kStartContinueSimulatorButton]);
        ControlPanel.add(fControlButtons[kStopSimulatorButton]);
        ControlPanel.add(fControlButtons[kResetSimulatorButton]);
        ControlPanel.add(new Label());
        ControlPanel.add(fControlButtons[kShutdownServerButton]);
        ControlPanel.add(fControlButtons[kQuitButton]);
        add("Center", ControlPanel);
        // Define this object as a listener for WindowEvent objects:
        addWindowListener(this);
        // Make the GUI main window visible
        pack();
        show();
        // Show the "welcome" dialog box (AboutBox):
        if (Resources.frcShowAboutBox)
            new AboutBox(this, "Remote Control");
        fAboutBoxShown = true;
        // Set the connection boolean to "false", indicating that the user
        // has not "connected" to an M2000 simulator server yet:
        fConnected = false;
        // Activate only those control buttons that can be activated in the
        // "not connected" state:
        setDefaultControls();
    }

    /**
     * Sets the default configuration of the control buttons when no connection 
     * with an M2000 server is open, and closes a connection still open.
     */
    private void setDefaultControls()
    {
        if (fSocket != null)
            try { fSocket.close(); } catch (IOException e) { }
        fConnected = false;
        fControlButtons[kConnectButton].setEnabled(true);
        fControlButtons[kDisconnectButton].setEnabled(false);
        fControlButtons[kShowConnectionLogButton].setEnabled(false);
        fControlButtons[kUploadScenarioButton].setEnabled(false);
        fControlButtons[kSetCycleHoldTimeButton].setEnabled(false);
        fControlButtons[kStartContinueSimulatorButton].setEnabled(false);
        fControlButtons[kStopSimulatorButton].setEnabled(false);
        fControlButtons[kResetSimulatorButton].setEnabled(false);
        fControlButtons[kShutdownServerButton].setEnabled(false);
        fControlButtons[kQuitButton].setEnabled(true);
    }

    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowOpened (WindowEvent e)
    {
    }

    /**
     * This method implements the WindowListener method windowClosing and stops
     * this application.
     */
    public void windowClosing (WindowEvent e)
    {
        System.exit(0);
    }
    
    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowClosed (WindowEvent e)
    {
    }
    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowIconified (WindowEvent e)
    {
    }
    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowDeiconified (WindowEvent e)
    {
    }
    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowActivated (WindowEvent e)
    {
    }
    /**
     * This method implements the WindowListener method and is empty.
     */
    public void windowDeactivated (WindowEvent e)
    {
    }

    /**
     * This method implements the ActionListener method.
     */
    public void actionPerformed (ActionEvent e)
    {
        String Command;

        // Did the user click on one of the control buttons?
        Command = e.getActionCommand();
        // Buttons are told apart by their action command, which for an AWT Button defaults to its
        // label, so each label text must be unique. The tests are not chained with else, so every
        // branch that matches runs.
        if (Command.equals(fMessages.lookup("buttonConnect")))
            connect();
        if (Command.equals(fMessages.lookup("buttonDisconnect")))
            disconnect();
        if (Command.equals(fMessages.lookup("buttonShowConnectionLog")))
            showConnectionLog();
        if (Command.equals(fMessages.lookup("buttonUploadScenario")))
            uploadScenario();
        if (Command.equals(fMessages.lookup("buttonStartContinueSimulator")))
            sendSimulationCommandToServer(
              RemoteControlProtocol.kStartContinueSimulator,
              fMessages.lookup("errorFailedToStartContinueSimulator"));
        if (Command.equals(fMessages.lookup("buttonSetCycleHoldTime")))
            setCycleHoldTime();
        if (Command.equals(fMessages.lookup("buttonStopSimulator")))
            sendSimulationCommandToServer(
              RemoteControlProtocol.kStopSimulator,
              fMessages.lookup("errorFailedToStopSimulator"));
        if (Command.equals(fMessages.lookup("buttonResetSimulator")))
            sendSimulationCommandToServer(
              RemoteControlProtocol.kResetSimulator,
              fMessages.lookup("errorFailedToResetSimulator"));
        if (Command.equals(fMessages.lookup("buttonShutdownServer")))
            shutdownServer();
        // Quit goes through windowClosing, which does not use its event argument, so null is
        // passed.
        if (Command.equals(fMessages.lookup("buttonQuit")))
            windowClosing(null);
    }

    /**
     * This method opens a connection with an M2000 simulator server.
     */
    private void connect()
    {
        // Connection indicator sent by the server
        int Indicator;
        // For the connection box:
        ConnectBox connectBox;
        String ServerIDString;
  
        try {
            // A dialog box is shown for the user to connect with the M2000
            // Simulator Server
            connectBox = new ConnectBox(this, fIPAddress, fTCPPort);
            // Cancelling leaves the previous address, port and connection state untouched.
            if (connectBox.canceled())
                // The user has cancelled the connection box.
                return;
            // Read the user's entries in the connection box
            fIPAddress = connectBox.getIPAddress();
            // The entries are kept in the fields, so the next connect dialog is prefilled with
            // them even if this connection then fails.
            fTCPPort = connectBox.getTCPPort();
            // Open a Socket connection with the M2000 simulator server
            fSocket = new Socket(fIPAddress, fTCPPort);
            fIn = new DataInputStream(fSocket.getInputStream());
            // Handshake order: the server speaks first with its ID string, then the client sends
            // protocol ID 1 as an int, then the server answers with an int indicator. Doing these
            // steps out of this order leaves both ends waiting for each other.
            fOut = new DataOutputStream(fSocket.getOutputStream());
            // The server has connected us and sent its ID string to tell us
            // that it acknowledges the connection
            ServerIDString = fIn.readUTF();
            // Send the server the protocol ID to which this client wishes to
            // adhere
            fOut.writeInt(Protocol.kRemoteControlProtocol);
            fOut.flush();
            // The simulator server checks if it is able to remote control using
            // this protocol, and will send a connection indicator
            // (0 = ok, 1 = protocol not supported, 2 = already remote controlled):
            Indicator = fIn.readInt();
            // Any non-zero indicator closes the socket and leaves fConnected false. Values other
            // than 1 and 2 close it without a message.
            if (Indicator != Protocol.kProtocolOk) {
                if (Indicator == Protocol.kInvalidProtocolRequested)
                    new MessageBox(this,
                      fMessages.lookup("errorInvalidProtocolRequested"), true);
                else if (Indicator == Protocol.kProtocolAlreadyInUse)
                    new MessageBox(this,
                      fMessages.lookup("errorAlreadyRemoteControlled"), true);
                fSocket.close();
                return;
            }
            // All is well, so show the ID string sent by the server in a message
            // box and set the connected flag
            new MessageBox(this, ServerIDString, false);
            // fConnected is set only after indicator 0; disconnect() does nothing while it is
            // false.
            fConnected = true;
            // Disable the "connect" button, enable all other buttons:
            fControlButtons[kConnectButton].setEnabled(false);
            fControlButtons[kDisconnectButton].setEnabled(true);
            fControlButtons[kShowConnectionLogButton].setEnabled(true);
            fControlButtons[kUploadScenarioButton].setEnabled(true);
            fControlButtons[kSetCycleHoldTimeButton].setEnabled(true);
            fControlButtons[kShutdownServerButton].setEnabled(true);
            // This sends a status query (command 4). An IOException from it lands in the catch
            // below and shows the connect error even though the handshake succeeded.
            setSimulatorButtonStates();
            // Quit stays disabled while connected. Closing the window still exits through
            // windowClosing.
            fControlButtons[kQuitButton].setEnabled(false);
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this,
              fMessages.lookup("errorFailedToConnectWithServer"), true);
            // Close what was opened and reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method closes the connection with the currently connected M2000
     * simulator server.
     */
    private void disconnect()
    {
        boolean Ok;

        // Without a connection fOut and fIn may still be null, so nothing may be written.
        if (!fConnected)
            // No connection was established, so we don't need to do anything
            return;
        try {
            // Send the disconnect command:
            fOut.writeInt(RemoteControlProtocol.kDisconnect);
            // Command 0, answered by one boolean. A false reply is treated like an I/O error; the
            // socket is closed either way, at the latest when the buttons are reset below.
            fOut.flush();
            Ok = fIn.readBoolean();
            // If "Ok" is not set, then throw an exception such that the 
            // following catch handler will act as if an I/O error occurred.
            if (!Ok)
                throw new IOException();
            // Close this socket connection:
            fSocket.close();
            fConnected = false;
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this,
              fMessages.lookup("errorFailedToDisconnectFromServer"), true);
        }
        // Close the connection if still open and reset all control buttons:
        setDefaultControls();
    }

    /**
     * This method asks the currently connected M2000 simulator server to send
     * its "connection log" report and shows it to the user.
     */
    private void showConnectionLog()
    {
        Report ConnectionLog;

        try {
            // Send the show connection log command:
            fOut.writeInt(RemoteControlProtocol.kShowConnectionLog);
            // Command 1. The reply is a Report read through Report.readFromStream, so its layout
            // must match what the server writes.
            fOut.flush();
            // Show the connection log in the usual report box:
            ConnectionLog = new Report();
            ConnectionLog.readFromStream(fIn);
            new ReportBox(
              this,
              ConnectionLog,
              fMessages.lookup("textConnectionLogDialogTitle"),
              "",
              ReportBox.kShowTickMarks);
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this,
              fMessages.lookup("errorFailedToShowConnectionLog"), true);
            // Reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method lets the user choose a simulation cycle hold time on the
     * currently connected M2000 simulator server.
     */
    private void setCycleHoldTime()
    {
        SetCycleHoldTimeBox setCycleHoldTimeBox;

        // Show the user a dialog box to set the cycle hold time:
        setCycleHoldTimeBox = new SetCycleHoldTimeBox(this);
        if (setCycleHoldTimeBox.canceled())
            // The user has cancelled the setCycleHoldTime.
            return;
        // Send the server a command that it must set the simulation cycle hold
        // time.
        try {
            // Command 3 is followed by the hold time as an int, and the server sends no reply. No
            // readBoolean is done here, because it would block waiting for data that never comes.
            // The value sent is Resources.fsimCycleHoldTime as it stands after the dialog closes.
            fOut.writeInt(RemoteControlProtocol.kSetCycleHoldTime);
            fOut.flush();
            fOut.writeInt(Resources.fsimCycleHoldTime);
            fOut.flush();
            // The server does not reply, so we're done
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this,
              fMessages.lookup("errorFailedToSetCycleHoldTime"), true);
            // Reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method starts a "load scenario file" dialog for the user to select a
     * (correct) M2000 scenario file, which is subsequently uploaded to the
     * currently connected M2000 simulator server. If an error occurs, the user
     * is notified.
     */
    private void uploadScenario()
    {
        boolean UploadOk;
        Enumeration RoutingTableEnum;
        RoutingTableEntry routingTableEntry;
        Enumeration LoopDetectorEnum;
        LoopDetector loopDetector;
        Enumeration ViewSpecificationEnum;
        ViewSpecification viewSpecification;

        if (!loadScenarioFile())
            // The user has cancelled the "load scenario file" dialog box
            return;
        // Send the server a command that it must read a new network to become
        // ready for simulation. The new network description follows this
        // command on the input queue.
        try {
            // Command 2. What follows must match the server's read order exactly: the network,
            // then the server's boolean acknowledgement, then the simulator parameters, the
            // routing table, the loop detectors and the view specifications. Reordering a field,
            // or swapping writeInt for writeFloat, puts the two ends out of step for the rest of
            // the stream.
            fOut.writeInt(RemoteControlProtocol.kUploadScenario);
            fOut.flush();
            // Write the network to the fOut stream
            Resources.fNetwork.writeToStream(fOut);
            // The server must accept the network before any parameter is sent. A false reply goes
            // into the same catch as an I/O error, and nothing after it is written.
            UploadOk = fIn.readBoolean();
            // If "UploadOk" is not set, then throw an exception such that the 
            // following catch handler will act as if an I/O error occurred.
            if (!UploadOk)
                throw new IOException();
            // The network has been uploaded to the server, so we can now send
            // the other data parts
            fOut.writeInt(Resources.fsimStartTime);
            fOut.writeInt(Resources.fsimPercentageMiddleLaneDrivers);
            fOut.writeFloat(Resources.fsimReactionTimeMean);
            fOut.writeFloat(Resources.fsimReactionTimeStdDev);
            fOut.writeFloat(Resources.fsimReactionTimeMin);
            fOut.writeFloat(Resources.fsimReactionTimeMax);
            fOut.writeFloat(Resources.fsimInitialVehicleSpeed);
            fOut.writeInt(Resources.fsimCycleHoldTime);
            fOut.writeFloat(Resources.fsimMinSpaceAtEntrance);
            fOut.writeBoolean(Resources.fsimAggressionAndExcessCoupled);
            fOut.writeFloat(Resources.fsimGravitationalConstant);
            fOut.writeFloat(Resources.fsimCarFollowingMinSpaceHeadway);
            fOut.writeFloat(Resources.fsimCarFollowingMinSpaceHeadwayExcess);
            fOut.writeFloat(Resources.fsimCarFollowingMinTimeHeadway);
            fOut.writeFloat(Resources.fsimCarFollowingMinTimeHeadwayExcess);
            fOut.writeFloat(Resources.fsimCarFollowingMaxTimeHeadway);
            fOut.writeFloat(Resources.fsimCarFollowingMaxTimeHeadwayExcess);
            fOut.writeFloat(Resources.fsimCarFollowingAlphaMin);
            fOut.writeFloat(Resources.fsimCarFollowingBetaMin);
            fOut.writeFloat(Resources.fsimCarFollowingGammaMin);
            fOut.writeFloat(Resources.fsimCarFollowingAlphaPlus);
            fOut.writeFloat(Resources.fsimCarFollowingBetaPlus);
            fOut.writeFloat(Resources.fsimCarFollowingGammaPlus);
            fOut.writeFloat(Resources.fsimCriticalRampDistance);
            fOut.writeInt(Resources.fsimPowerOfMLCProbability);
            fOut.writeFloat(Resources.fsimLaneChangingMinLeadGap);
            fOut.writeFloat(Resources.fsimLaneChangingMinLeadGapExcess);
            fOut.writeFloat(Resources.fsimLaneChangingMinLagGap);
            fOut.writeFloat(Resources.fsimLaneChangingMinLagGapExcess);
            fOut.writeInt(Resources.fsimAllowTrucksOnLanes);
            fOut.writeInt(Resources.fsimMinTimeLeftDuringOvertaking);
            // The count goes first so the server knows how many entries follow; an empty table
            // sends 0. Each entry is sent as origin node ID, flow rate, distribution factor, fleet
            // mix and route count, then all route percentages, then each route as its length
            // followed by its node IDs.
            fOut.writeInt(Resources.fsimRoutingTable.size());
            RoutingTableEnum = Resources.fsimRoutingTable.elements();
            while (RoutingTableEnum.hasMoreElements()) {
                routingTableEntry = (RoutingTableEntry)
                                    RoutingTableEnum.nextElement();
                fOut.writeInt(routingTableEntry.fOriginNode.fID);
                fOut.writeInt(routingTableEntry.fFlowRate);
                fOut.writeInt(routingTableEntry.fDistributionFactor);
                fOut.writeInt(routingTableEntry.fFleetMix);
                fOut.writeInt(routingTableEntry.fNrOfRoutes);
                // All percentages precede all routes here, whereas in the file each percentage
                // directly precedes its own route.
                for (int i=0; i<routingTableEntry.fNrOfRoutes; i++)
                    fOut.writeInt(routingTableEntry.fPercentages[i]);
                for (int i=0; i<routingTableEntry.fNrOfRoutes; i++) {
                    fOut.writeInt(routingTableEntry.fRoutes[i].length);
                    for (int j=0; j<routingTableEntry.fRoutes[i].length; j++)
                        fOut.writeInt(routingTableEntry.fRoutes[i][j].fID);
                }
            }
            // Each loop detector is sent as name, node ID, measurement time, which is not the
            // file's order of node ID, time, name. Hashtable enumeration order is unspecified, so
            // entries reach the server in no fixed order.
            fOut.writeInt(Resources.fsimLoopDetectors.size());
            LoopDetectorEnum = Resources.fsimLoopDetectors.elements();
            while (LoopDetectorEnum.hasMoreElements()) {
                loopDetector = (LoopDetector) LoopDetectorEnum.nextElement();
                fOut.writeUTF(loopDetector.fName);
                fOut.writeInt(loopDetector.fLocation.fID);
                fOut.writeInt(loopDetector.fTimeForMeasurement);
            }
            // View specifications, count first. Field order matches the file, with the projection
            // mode and the show-environment flag sent as booleans instead of their text form.
            fOut.writeInt(Resources.fvisViewSpecifications.size());
            ViewSpecificationEnum = Resources.fvisViewSpecifications.elements();
            while (ViewSpecificationEnum.hasMoreElements()) {
                viewSpecification = (ViewSpecification)
                                    ViewSpecificationEnum.nextElement();
                fOut.writeUTF(viewSpecification.fName);
                fOut.writeBoolean(viewSpecification.fPerspectiveMode);
                fOut.writeInt(viewSpecification.fViewPointX);
                fOut.writeInt(viewSpecification.fViewPointY);
                fOut.writeInt(viewSpecification.fViewPointZ);
                fOut.writeInt(viewSpecification.fEyePointRho);
                fOut.writeInt(viewSpecification.fEyePointPhi);
                fOut.writeInt(viewSpecification.fEyePointTheta);
                fOut.writeInt(viewSpecification.fBoundingBoxMinX);
                fOut.writeInt(viewSpecification.fBoundingBoxMinY);
                fOut.writeInt(viewSpecification.fBoundingBoxMaxX);
                fOut.writeInt(viewSpecification.fBoundingBoxMaxY);
                fOut.writeBoolean(viewSpecification.fShowEnvironment);
            }
            // Everything after the acknowledgement is flushed once here. setSimulatorButtonStates
            // then sends a status query on the same connection.
            fOut.flush();
            // Now set the current state of the simulator control buttons
            setSimulatorButtonStates();
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this,
              fMessages.lookup("errorFailedToUploadScenario"), true);
            // Reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method shows a "Load scenario file" dialog to the user and lets the
     * user choose a scenario file on disk from which the appropriate data is
     * read into main memory.
     */
    private boolean loadScenarioFile()
    {
        String Dir, Filename;
        String ScenarioFilename;
    
        // Show a "Open file" dialog box to the user to load a scenario file
        FileDialog fd =
          new FileDialog(this,
            fMessages.lookup("textLoadScenarioDialogTitle"),
            FileDialog.LOAD);
        fd.show();
        // Read the file name from the dialog and process it accordingly
        Dir = fd.getDirectory();
        Filename = fd.getFile();
        // A cancelled FileDialog returns null. Either null aborts before anything is parsed, and
        // uploadScenario then sends nothing to the server.
        if ((Dir == null) || (Filename == null))
            // The user has cancelled the "load" action
            return false;
        // The user has selected a scenario file; read the contents of the
        // file into the system:
        ScenarioFilename = Dir + Filename;
        try {
            // Open the file for reading
            fScenarioFile = new FileParser(fMessages, ScenarioFilename);
            // Read the single [Simulator] section, then the single [RoutingTable]
            // section, then the (possibly empty) single [LoopDetectors] section,
            // and finally the (possibly empty) single [ViewSpecifications] 
            // section.
            readScenarioSimulatorSection();
            // The section order is fixed: Simulator, RoutingTable, LoopDetectors,
            // ViewSpecifications. Only after all four parse does this return true.
            readScenarioRoutingTableSection();
            // Fresh tables are created before each section is read. Loop detectors and view
            // specifications from an earlier upload never carry over, and duplicate checks only
            // see this file. Capacity 20 and load factor 0.8 only size the Hashtable.
            Resources.fsimLoopDetectors = new Hashtable(20, 0.8f);
            readScenarioLoopDetectorsSection();
            Resources.fvisViewSpecifications = new Hashtable(20, 0.8f);
            readScenarioViewSpecificationsSection();
            // Close the file for reading
            fScenarioFile.close();
            // ...and use this newly loaded scenario.
            return true;
        } catch (GeneralError err) {
            // ...then we shall close the file and notify the user
            if (fScenarioFile != null)
                fScenarioFile.close();
            new MessageBox(this, err.message(), true);
            // On a parse error false is returned, so uploadScenario writes nothing to the server.
            return false;
        }
    }

    /**
     * This method reads the "Simulator" section from the current scenario file
     * and loads the network description it references. The scenario file must
     * already be open.
     */
    private void readScenarioSimulatorSection() throws GeneralError
    {
        String NetworkFilename, StartTime, PercentageMiddleLaneDriversString;
        String CoupleExcessAndAggression;
        int Hours, Minutes;
        Report ResultReport;
        
        // Read the section header
        fScenarioFile.readSectionHeader("Simulator");
        // The first parameter lies in the next line
        fScenarioFile.readNextLineFromFile();
        // Read the network filename from file
        NetworkFilename = fScenarioFile.separatePrefix();
        // Load the network description referenced by the scenario:
        Resources.fNetwork.clear();
        // The shared network buffer is cleared first, so nodes and links from a previously loaded
        // scenario do not mix with the new file.
        Resources.fNetwork.loadFromFile(NetworkFilename);
        // The new network may have invalid nodes or such; we must check if it
        // complies with the structure of a correct network:
        ResultReport = Resources.fNetwork.analyse();
        // Any entry in the analysis report counts as a failure. The routing and loop detector
        // sections look nodes up in this network, so it has to be checked before they are read.
        if (!ResultReport.isEmpty())
            // Not empty means error:
            throw new GeneralError(
                        fMessages.lookup("errorNetworkDoesntComply"),
                        3);
        // Calculate the geometry of the network such that it can be drawn on
        // the screen.
        Resources.fNetwork.calcGeometry();
        // Read the start time: this should be a string of format 00:00
        StartTime = fScenarioFile.separatePrefix();
        // Requiring exactly five characters makes substring(0, 2) and substring(3) below safe. A
        // string such as "7:30" is rejected here instead of raising an index error.
        if (StartTime.length() != 5)
            throw new GeneralError(
                        fMessages.lookup(
                          "errorInvalidStartTimeSpecified",
                          StartTime,
                          String.valueOf(fScenarioFile.fLineNr)),
                        2);
        // Every range check in this block throws NumberFormatException on purpose. An out-of-range
        // value and an unparsable one therefore both end in the errorInvalidNumber message with
        // the current line number.
        try {
            Hours = 0; Minutes = 0;
            try {
                // Hours come from characters 0-1 and minutes from 3-4. A non-numeric part gets the
                // start-time message rather than the generic invalid-number one.
                Hours = (Integer.valueOf(StartTime.substring(0, 2))).intValue();
                Minutes = (Integer.valueOf(StartTime.substring(3))).intValue();
            }
            catch (NumberFormatException e) {
                throw new GeneralError(
                            fMessages.lookup(
                              "errorInvalidStartTimeSpecified",
                              StartTime,
                              String.valueOf(fScenarioFile.fLineNr)),
                            2);
            }
            // Start time in units of a tenth of a second: 600 per minute and 36000 per hour. For
            // example "07:30" gives 30*600 + 7*36000 = 270000. This int is sent unchanged to the
            // server during upload.
            Resources.fsimStartTime = Minutes*10*60 + Hours*10*60*60;
            // Read the percentage of drivers that choose the middle lane:
            PercentageMiddleLaneDriversString = fScenarioFile.separatePrefix();
            // This value has its own catch and message. A value outside 0..100 is turned into
            // NumberFormatException so it takes the same path as text that is not a number.
            try {
                Resources.fsimPercentageMiddleLaneDrivers =
                  (Integer.valueOf(PercentageMiddleLaneDriversString)).intValue();
                if ((Resources.fsimPercentageMiddleLaneDrivers < 0) ||
                    (Resources.fsimPercentageMiddleLaneDrivers > 100))
                    throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new GeneralError(
                            fMessages.lookup(
                              "errorInvalidPercentageMiddleLaneDriversSpecified",
                              PercentageMiddleLaneDriversString,
                              String.valueOf(fScenarioFile.fLineNr)),
                            2);
            }
            // Read the parameters for random reaction times:
            Resources.fsimReactionTimeMean = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimReactionTimeStdDev = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimReactionTimeMin = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimReactionTimeMax = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            // Read the initial vehicle speed:
            Resources.fsimInitialVehicleSpeed = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimInitialVehicleSpeed < 0.0f)
                throw new NumberFormatException();
            // Read the cycle hold time
            Resources.fsimCycleHoldTime = 
              (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
            if (Resources.fsimCycleHoldTime < 0)
                throw new NumberFormatException();
            // Read the minimum space at entrance
            Resources.fsimMinSpaceAtEntrance = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimMinSpaceAtEntrance < 0.0f)
                throw new NumberFormatException();
            // Read whether or not the aggression and excess parameters are to
            // be coupled
            CoupleExcessAndAggression = fScenarioFile.separatePrefix();
            // Only YES or NO, in any letter case. Anything else gets its own message rather than
            // the invalid-number one.
            if (CoupleExcessAndAggression.equalsIgnoreCase("YES"))
                Resources.fsimAggressionAndExcessCoupled = true;
            else if (CoupleExcessAndAggression.equalsIgnoreCase("NO"))
                     Resources.fsimAggressionAndExcessCoupled = false;
                 else
                     throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidCoupleExcessAndAggression",
                                  CoupleExcessAndAggression,
                                  String.valueOf(fScenarioFile.fLineNr)),
                               2);
            // Read the gravitational constant
            Resources.fsimGravitationalConstant = 
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            // Read the minimum space headway
            Resources.fsimCarFollowingMinSpaceHeadway =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMinSpaceHeadway < 0.0f)
                throw new NumberFormatException();
            // Read the minimum space headway excess parameter
            Resources.fsimCarFollowingMinSpaceHeadwayExcess =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMinSpaceHeadwayExcess < 0.0f)
                throw new NumberFormatException();
            // Read different parameters for the car following model
            Resources.fsimCarFollowingMinTimeHeadway =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMinTimeHeadway < 0.0f)
                throw new NumberFormatException();
            Resources.fsimCarFollowingMinTimeHeadwayExcess =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMinTimeHeadwayExcess < 0.0f)
                throw new NumberFormatException();
            Resources.fsimCarFollowingMaxTimeHeadway =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMaxTimeHeadway < 0.0f)
                throw new NumberFormatException();
            Resources.fsimCarFollowingMaxTimeHeadwayExcess =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimCarFollowingMaxTimeHeadwayExcess < 0.0f)
                throw new NumberFormatException();
            Resources.fsimCarFollowingAlphaMin =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimCarFollowingBetaMin =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimCarFollowingGammaMin =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimCarFollowingAlphaPlus =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimCarFollowingBetaPlus =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            Resources.fsimCarFollowingGammaPlus =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            // Read the critical ramp distance (between 0 and 1):
            Resources.fsimCriticalRampDistance =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            // Both bounds are inclusive, so 0 and 1 are accepted.
            if ((Resources.fsimCriticalRampDistance < 0.0f) ||
                (Resources.fsimCriticalRampDistance > 1.0f))
                throw new NumberFormatException();
            // Read the power factor for mandatory lane changing probability:
            Resources.fsimPowerOfMLCProbability =
              (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
            if (Resources.fsimPowerOfMLCProbability < 0)
                throw new NumberFormatException();
            // Read the lead gap, required on the target lane during
            // lane-changing behaviour:
            Resources.fsimLaneChangingMinLeadGap =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimLaneChangingMinLeadGap < 0.0f)
                throw new NumberFormatException();
            // ...and its excess parameter:
            Resources.fsimLaneChangingMinLeadGapExcess =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimLaneChangingMinLeadGapExcess < 0.0f)
                throw new NumberFormatException();
            // Read the lag gap, required on the target lane during
            // lane-changing behaviour:
            Resources.fsimLaneChangingMinLagGap =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimLaneChangingMinLagGap < 0.0f)
                throw new NumberFormatException();
            // ...and its excess parameter:
            Resources.fsimLaneChangingMinLagGapExcess =
              (Float.valueOf(fScenarioFile.separatePrefix())).floatValue();
            if (Resources.fsimLaneChangingMinLagGapExcess < 0.0f)
                throw new NumberFormatException();
            // Read the parameter that indicates on what lanes trucks are 
            // permitted:
            Resources.fsimAllowTrucksOnLanes =
              (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
            // The lowest accepted value is 1; 0 is rejected.
            if (Resources.fsimAllowTrucksOnLanes < 1)
                throw new NumberFormatException();
            // Read the minimum time left during overtaking:
            Resources.fsimMinTimeLeftDuringOvertaking =
              (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
            if (Resources.fsimMinTimeLeftDuringOvertaking < 0)
                throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new GeneralError(
              fMessages.lookup("errorInvalidNumber", String.valueOf(fScenarioFile.fLineNr)),
              2);
        }
        // After one readNextLineFromFile, the parameters above are taken by successive
        // separatePrefix calls. The next line must close the section.
        fScenarioFile.readNextLineFromFile();
        fScenarioFile.checkForSectionClosure();
    }

    /**
     * This method reads the "RoutingTable" section from the current scenario
     * file that is loaded in main memory. The scenario file must already be 
     * open.
     */
    private void readScenarioRoutingTableSection() throws GeneralError
    {
        boolean ContinueReading;
        int NrOfNodes, NodeNr, OriginNodeID;
        int Sum;
        RoutingTableEntry routingTableEntry;
        Node PreviousNode, CurrentNode;
        Link link, TestLink;
        boolean Found;
        Enumeration LinkEnum, LinkFindEnum;
        
        // Read the section header
        fScenarioFile.readSectionHeader("RoutingTable");
        // And allocate the new routing table:
        Resources.fsimRoutingTable = new Vector();
        // Now read the parameters and values for all routing table entries:
        ContinueReading = true;
        do {
            fScenarioFile.readNextLineFromFile();
            // A line whose first character is '}' ends the section. Every other line is one
            // complete routing entry.
            if (fScenarioFile.fLineRead.charAt(0) == '}') {
                ContinueReading = false;
                continue;
            }
            try {
                // Allocate a new routing table entry:
                routingTableEntry = new RoutingTableEntry();
                // The origin node at which all vehicles conforming to this
                // routing table entry must be generated:
                OriginNodeID = (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                // fNodes is keyed by Integer node ID. A freshly made Integer finds the entry
                // because Integer compares by value.
                routingTableEntry.fOriginNode =
                  (Node) Resources.fNetwork.fNodes.get(
                                               new Integer(OriginNodeID));
                if (routingTableEntry.fOriginNode == null)
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidNodeReferenced",
                                  String.valueOf(OriginNodeID),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // The origin must be a Source Node (type 1)
                if (routingTableEntry.fOriginNode.fType != Node.kOrigin)
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidFirstNodeTypeInRoute",
                                  String.valueOf(routingTableEntry.fOriginNode.fID),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // The flow rate of these vehicles on this origin node:
                routingTableEntry.fFlowRate = (Integer.valueOf(
                                                 fScenarioFile.separatePrefix()
                                              )).intValue();
                // A flow rate of 0 is accepted; only negative values are rejected.
                if (routingTableEntry.fFlowRate < 0)
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidFlowRateSpecified",
                                  String.valueOf(routingTableEntry.fFlowRate),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // The distribution factor, ranging from 0 to 100:
                routingTableEntry.fDistributionFactor = (Integer.valueOf(
                                                          fScenarioFile.separatePrefix()
                                                       )).intValue();
                if ((routingTableEntry.fDistributionFactor < 0) ||
                    (routingTableEntry.fDistributionFactor > 100))
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidDistributionFactorSpecified",
                                  String.valueOf(routingTableEntry.fDistributionFactor),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // The "fleet mix" factor, ranging from 0 to 100:
                routingTableEntry.fFleetMix = 
                  (Integer.valueOf(
                    fScenarioFile.separatePrefix())
                  ).intValue();
                if ((routingTableEntry.fFleetMix < 0) ||
                    (routingTableEntry.fFleetMix > 100))
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidFleetMixSpecified",
                                  String.valueOf(routingTableEntry.fFleetMix),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // And the various routes for these vehicles:
                routingTableEntry.fNrOfRoutes =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                // At least one route is required. The percentages of all routes must later total
                // exactly 100.
                if (routingTableEntry.fNrOfRoutes < 1)
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorInvalidNrOfRoutesSpecified",
                                  String.valueOf(routingTableEntry.fNrOfRoutes),
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                routingTableEntry.fPercentages =
                  new int[routingTableEntry.fNrOfRoutes];
                routingTableEntry.fRoutes =
                  new Node[routingTableEntry.fNrOfRoutes][];
                for (int i=0; i<routingTableEntry.fNrOfRoutes; i++) {
                    routingTableEntry.fPercentages[i] =
                      (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                    // The route's node list does not include the origin node. A route going
                    // straight from a source to a sink therefore has count 1 and lists only the
                    // sink ID.
                    NrOfNodes = (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                    if (NrOfNodes < 1)
                        throw new GeneralError(
                                    fMessages.lookup(
                                      "errorInvalidValue",
                                      String.valueOf(NrOfNodes),
                                      String.valueOf(fScenarioFile.fLineNr)),
                                    2);
                    routingTableEntry.fRoutes[i] =
                      new Node[NrOfNodes];
                    for (int j=0; j<NrOfNodes; j++) {
                        NodeNr = (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                        routingTableEntry.fRoutes[i][j] =
                          (Node) Resources.fNetwork.fNodes.get(
                                                        new Integer(NodeNr));
                        if (routingTableEntry.fRoutes[i][j] == null)
                            throw new GeneralError(
                                        fMessages.lookup(
                                          "errorInvalidNodeReferenced",
                                          String.valueOf(NodeNr),
                                          String.valueOf(fScenarioFile.fLineNr)),
                                        2);
                        // Every node but the last must be intermediate (type 3), and the last must
                        // be a sink (type 2).
                        if (j < (NrOfNodes - 1)) {
                            // This node is an intermediate node (type 3)
                            if (routingTableEntry.fRoutes[i][j].fType != Node.kJunction)
                                throw new GeneralError(
                                            fMessages.lookup(
                                              "errorInvalidNodeTypeInRoute",
                                              String.valueOf(routingTableEntry.fRoutes[i][j].fID),
                                              String.valueOf(fScenarioFile.fLineNr)),
                                            2);
                        } else {
                            // This node is the destination node to which this
                            // route leads, so it must be a Sink Node (type 2)
                            if (routingTableEntry.fRoutes[i][j].fType != Node.kDestination)
                                throw new GeneralError(
                                            fMessages.lookup(
                                              "errorInvalidLastNodeTypeInRoute",
                                              String.valueOf(routingTableEntry.fRoutes[i][j].fID),
                                              String.valueOf(fScenarioFile.fLineNr)),
                                            2);
                        }
                    }
                    // If all nodes seem to be correctly formatted, we now check
                    // for connections between the nodes on the current route:
                    for (int j=0; j<NrOfNodes; j++) {
                        // Get the current pair of nodes:
                        PreviousNode = null;
                        // The origin node pairs with the first route node, because the route list
                        // excludes the origin.
                        if (j == 0)
                            // Start of route:
                            PreviousNode = routingTableEntry.fOriginNode;
                        else
                            // Nth node:
                            PreviousNode = routingTableEntry.fRoutes[i][j-1];
                        CurrentNode = routingTableEntry.fRoutes[i][j];
                        // Scan the list of links for one that starts at the
                        // "PreviousNode":
                        Found = false;
                        LinkEnum = Resources.fNetwork.fLinks.elements();
                        while (LinkEnum.hasMoreElements() && !Found) {
                            // Let's have a look at this link: is its origin
                            // node the same as the "PreviousNode"?
                            link = (Link) LinkEnum.nextElement();
                            if (link.fNodes[0].fID == PreviousNode.fID) {
                                // Yes, it is: now check whether any link from
                                // the "PreviousNode" terminates at the "CurrentNode":
                                LinkFindEnum = Resources.fNetwork.fLinks.elements();
                                while (LinkFindEnum.hasMoreElements() && !Found) {
                                    TestLink = (Link) LinkFindEnum.nextElement();
                                    if (TestLink.fNodes[0].fID == PreviousNode.fID &&
                                        TestLink.fNodes[TestLink.fNrOfNodes-1].fID == CurrentNode.fID)
                                        Found = true;
                                }
                                // If we have found a matching link, then we can
                                // continue with the next pair of nodes; 
                                // otherwise, the route is not connected
                                if (!Found)
                                    throw new GeneralError(
                                                fMessages.lookup(
                                                  "errorRouteNotConnected",
                                                  String.valueOf(PreviousNode.fID),
                                                  String.valueOf(link.fID),
                                                  String.valueOf(fScenarioFile.fLineNr)),
                                                2);
                            }
                        } // end-while-loop (LinkEnum.hasMoreElements())
                        // No link starts at the "PreviousNode" at all:
                        if (!Found)
                            throw new GeneralError(
                                        fMessages.lookup(
                                          "errorRouteNotConnected",
                                          String.valueOf(PreviousNode.fID),
                                          "-",
                                          String.valueOf(fScenarioFile.fLineNr)),
                                        2);
                    } // end-for-loop (Node j)
                } // end-for-loop (i)
                // A correct routing table entry now has a set of routes with
                // percentages, that should add up to 100%. Let's check that
                // now: the sum of percentages of all routes should be 100:
                Sum = 0;
                // Example: three routes of 50, 30 and 20 pass, while two routes of 50 and 40 fail.
                for (int i=0; i<routingTableEntry.fNrOfRoutes; i++)
                    Sum += routingTableEntry.fPercentages[i];
                if (Sum != 100)
                    throw new GeneralError(
                                fMessages.lookup(
                                  "errorPercentagesDontSumUp",
                                  String.valueOf(fScenarioFile.fLineNr)),
                                2);
                // We will now add this new routing table entry to the table:
                Resources.fsimRoutingTable.addElement(routingTableEntry);
            } catch (NumberFormatException e) {
                // Any number on the entry line that fails to parse is reported with that line's
                // number.
                throw new GeneralError(
                            fMessages.lookup(
                              "errorInvalidNumber",
                              String.valueOf(fScenarioFile.fLineNr)),
                            2);
            }
        } while (ContinueReading);
    }
    
    /**
     * This method reads the "LoopDetectors" section from the current scenario
     * file that is loaded in main memory. The scenario file must already be 
     * open.
     */
    private void readScenarioLoopDetectorsSection() throws GeneralError
    {
        boolean ContinueReading;
        int NodeID;
        Node Location;
        LoopDetector FindLoopDetector;
        LoopDetector loopDetector;
        int TimeForMeasurement;
        String Name;

        // Read the section header
        fScenarioFile.readSectionHeader("LoopDetectors");
        // Now read the parameters for all loop detectors
        ContinueReading = true;
        do {
            // Read the first parameter, the location of the new loop detector:
            fScenarioFile.readNextLineFromFile();
            // A line whose first character is '}' ends the section. Each other line holds node ID,
            // measurement time and name, in that order.
            if (fScenarioFile.fLineRead.charAt(0) == '}') {
                ContinueReading = false;
                continue;
            }
            try {
                NodeID = (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                Location = (Node) Resources.fNetwork.fNodes.get(
                                                    new Integer(NodeID));
                if (Location == null)
                    throw new GeneralError(
                        fMessages.lookup(
                          "errorInvalidNodeReferenced",
                          String.valueOf(NodeID),
                          String.valueOf(fScenarioFile.fLineNr)),
                        2);
                // Only Sink (type 2) and intermediate (type 3) nodes are
                // eligible:
                if ((Location.fType != Node.kDestination) &&
                    (Location.fType != Node.kJunction))
                    throw new GeneralError(
                        fMessages.lookup(
                          "errorInvalidTypeForLoopDetectorLocation",
                          String.valueOf(NodeID),
                          String.valueOf(fScenarioFile.fLineNr)),
                        2);
                // Before we add the new loop detector, we must check if the
                // selected location is not already occupied by a loop detector:
                FindLoopDetector = (LoopDetector) Resources.fsimLoopDetectors.get(new Integer(Location.fID));
                // The table is keyed by node ID, so a node holds at most one detector. A second
                // line naming the same node is rejected rather than replacing the first.
                if (FindLoopDetector != null)
                    throw new GeneralError(
                        fMessages.lookup(
                          "errorNodeAlreadyOccupiedByLoopDetector",
                          String.valueOf(NodeID),
                          String.valueOf(fScenarioFile.fLineNr)),
                        2);
                // Read the second and third parameters, the time for
                // measurement and the name:
                TimeForMeasurement = (Integer.valueOf(
                                        fScenarioFile.separatePrefix())).intValue();
                // A negative time becomes NumberFormatException so it gets the invalid-number
                // message; 0 is accepted.
                if (TimeForMeasurement < 0)
                    throw new NumberFormatException();
                Name = fScenarioFile.separatePrefix();
                // The new loop detector has been verified and may be added to
                // the table
                loopDetector = new LoopDetector(Name, Location, TimeForMeasurement);
                Resources.fsimLoopDetectors.put(new Integer(Location.fID), loopDetector);
            } catch (NumberFormatException e) {
                throw new GeneralError(
                        fMessages.lookup(
                          "errorInvalidNumber",
                          String.valueOf(fScenarioFile.fLineNr)),
                        2);
            }
        } while (ContinueReading);
    }
    
    /**
     * This method reads the "ViewSpecifications" section from the current 
     * scenario file that is loaded in main memory. The scenario file must
     * already be open. If errors are found, an appropriate error is thrown
     * (the parsing of the scenario file is interrupted in that case!)
     */
    private void readScenarioViewSpecificationsSection() throws GeneralError
    {
        boolean ContinueReading;
        ViewSpecification viewSpecification;
        String ProjectionMode;
        String ShowEnvironment;

        // Read the section header
        fScenarioFile.readSectionHeader("ViewSpecifications");
        // Now read the parameters for all view specifications
        ContinueReading = true;
        do {
            // Read the next line, which may be the section closure character
            fScenarioFile.readNextLineFromFile();
            // A line whose first character is '}' ends the section. Specifications are stored by
            // name, so a later line reusing a name replaces the earlier entry without an error.
            if (fScenarioFile.fLineRead.charAt(0) == '}') {
                ContinueReading = false;
                continue;
            }
            // Okay, we can read a view specification now
            try {
                // Allocate a new view specification:
                viewSpecification = new ViewSpecification();
                // Read its name:
                viewSpecification.fName = fScenarioFile.separatePrefix();
                // Now the projection mode, for which we have a string 
                // indication.
                ProjectionMode = fScenarioFile.separatePrefix(); 
                // Only PARALLEL or PERSPECTIVE, in any letter case, is accepted.
                if (ProjectionMode.equalsIgnoreCase("PARALLEL"))
                    viewSpecification.fPerspectiveMode = false;
                else if (ProjectionMode.equalsIgnoreCase("PERSPECTIVE"))
                         viewSpecification.fPerspectiveMode = true;
                     else throw new GeneralError(
                                     fMessages.lookup(
                                       "errorInvalidProjectionMode",
                                       ProjectionMode,
                                       String.valueOf(fScenarioFile.fLineNr)),
                                     2);
                // Read the view point and direction specifications:
                viewSpecification.fViewPointX =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fViewPointY =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fViewPointZ =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fEyePointRho =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fEyePointPhi =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fEyePointTheta =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                // Read the coordinates of the bounding box:
                viewSpecification.fBoundingBoxMinX =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fBoundingBoxMinY =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fBoundingBoxMaxX =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                viewSpecification.fBoundingBoxMaxY =
                  (Integer.valueOf(fScenarioFile.separatePrefix())).intValue();
                // And if the user wishes, the environment may be drawn in this
                // view specification. For this, we use another "boolean"
                // textual indication:
                ShowEnvironment = fScenarioFile.separatePrefix();
                // Only YES or NO, in any letter case, is accepted.
                if (ShowEnvironment.equalsIgnoreCase("YES"))
                    viewSpecification.fShowEnvironment = true;
                else if (ShowEnvironment.equalsIgnoreCase("NO"))
                         viewSpecification.fShowEnvironment = false;
                     else throw new GeneralError(
                                     fMessages.lookup(
                                       "errorInvalidShowEnvironment",
                                       ShowEnvironment,
                                       String.valueOf(fScenarioFile.fLineNr)),
                                     2);
                // Okay, we can add the new view specification now, under its 
                // name:
                Resources.fvisViewSpecifications.put(
                  new String(viewSpecification.fName), viewSpecification);
            } catch (NumberFormatException e) {
                throw new GeneralError(
                            fMessages.lookup(
                              "errorInvalidNumber",
                              String.valueOf(fScenarioFile.fLineNr)),
                            2);
            }
        } while (ContinueReading);
    }

    /**
     * This method sends one of the specified "control commands" to the currently
     * connected M2000 simulator server, with an appropriate error message. The
     * simulator server then in turn executes the specified command. The command
     * identification must be valid; this method does not check for errors of
     * this kind.
     */
    private void sendSimulationCommandToServer(int Command, String ErrorMessage)
    {
        boolean Ok;
    
        try {
            // Used for commands 5, 6 and 7, each answered by one boolean. After a true reply a
            // status query (command 4) refreshes the simulator buttons.
            fOut.writeInt(Command);
            fOut.flush();
            Ok = fIn.readBoolean();
            // If "Ok" is not set, then throw an exception such that the 
            // following catch handler will act as if an I/O error occurred.
            if (!Ok)
                throw new IOException();
            // Now set the current state of the simulator control buttons
            setSimulatorButtonStates();
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this, ErrorMessage, true);
            // Reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method requests the currently connected M2000 simulator server to
     * shut down.
     */
    private void shutdownServer()
    {
        boolean Ok;
    
        try {
            // Send the shutdown server command:
            fOut.writeInt(RemoteControlProtocol.kShutdownServer);
            // Command 8, answered by one boolean. The buttons return to the not-connected layout
            // on success and on failure alike.
            fOut.flush();
            Ok = fIn.readBoolean();
            // If "Ok" is not set, then throw an exception such that the 
            // following catch handler will act as if an I/O error occurred.
            if (!Ok)
                throw new IOException();
            // Indicate that the connection with the server has been broken:
            setDefaultControls();
        } catch (IOException e) {
            // Show the user that an I/O error has occurred:
            new MessageBox(this, 
              fMessages.lookup("errorFailedToShutdownServer"), true);
            // Reset all control buttons:
            setDefaultControls();
        }
    }

    /**
     * This method sets the appropriate states of the start/continue, stop and 
     * reset buttons, by asking if the current simulator is ready for simulation,
     * and if it is currently running. This method assumes that there is a 
     * connection with an M2000 simulator server.
     */
    private void setSimulatorButtonStates() throws IOException
    {                
        boolean fSimulatorReady, fSimulatorRunning;

        // Send the get simulator status command:
        fOut.writeInt(RemoteControlProtocol.kAcquireState);
        // Command 4. The server replies with two booleans, ready and then running, and they must
        // be read in that order. IOException is left to the caller, whose catch shows a message
        // and resets the buttons.
        fOut.flush();
        fSimulatorReady = fIn.readBoolean();
        fSimulatorRunning = fIn.readBoolean();
        // Not ready: start, stop and reset are all off. Ready and stopped: start and reset are on.
        // Ready and running: stop and reset are on.
        if (!fSimulatorReady) {
            // Simulator is not ready for simulation; start/continue, stop and 
            // reset buttons must be disabled.
            fControlButtons[kStartContinueSimulatorButton].setEnabled(false);
            fControlButtons[kStopSimulatorButton].setEnabled(false);
            fControlButtons[kResetSimulatorButton].setEnabled(false);
        } else {
            // Simulator is ready for simulation, so reset can always be done
            if (!fSimulatorRunning) {
                // Simulator is not running, so start/continue may be done
                fControlButtons[kStartContinueSimulatorButton].setEnabled(true);
                // But stop must be disabled
                fControlButtons[kStopSimulatorButton].setEnabled(false);
            } else {
                // Simulator is running, so "start" must be disabled...
                fControlButtons[kStartContinueSimulatorButton].setEnabled(false);
                // ...but "stop" may be done
                fControlButtons[kStopSimulatorButton].setEnabled(true);
            }
            fControlButtons[kResetSimulatorButton].setEnabled(true);
        }
    }
}
