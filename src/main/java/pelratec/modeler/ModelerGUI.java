package pelratec.modeler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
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
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.util.Enumeration;

import pelratec.exceptions.GeneralError;
import pelratec.network.Environment;
import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.AboutBox;
import pelratec.util.ConfirmationBox;
import pelratec.util.MessageBox;
import pelratec.util.Messages;
import pelratec.util.Report;
import pelratec.util.ReportBox;

/**
* This class represents the graphical user interface of the modeler.
*/

public class ModelerGUI extends Frame implements WindowListener, ActionListener, KeyListener {
	private Resources fResources;
	private int fWinXSize; // window's width
	private int fWinYSize; // window's height
	private Messages fMessages;
	private boolean fDrawNetwork;
	private EditorCanvas fEditorCanvas;
	private MessageCanvas fMessageCanvas;
	private int fOriginXOffset; // origin offset from the lower left corner of the drawing canvas
	private int fOriginYOffset; // origin offset from the lower left corner of the drawing canvas
	private float fScaleFactor; // scale factor
	private float fZoomFactor; // zoom factor, a power of 2 between 1/32 and 32
	private int fMapXOffset; // 0
	private int fMapYOffset; // 0
	private String fMapFilename; // = ""
	private int fMapWidth;
	private int fMapHeight;
	private boolean fMapAvailable; // = false
	private Image fMap; // = null if there is no map
	private Network fNetwork; // the network
	private int fLastNodeID; // -1, keep track of last added node, used for defaults in NodeBox
	private short fLastNodeType; // 1
	private int fLastLinkID; // -1
	private MenuBar fMenuBar;
	private Button fControlButtons [];
	private final int kNrOfControlButtons = 10;
	private final int kAddNodeButton = 0;
	private final int kAddLinkButton = 1;
	private final int kMoveLeftButton = 2;
	private final int kMoveRightButton = 3;
	private final int kZoomInButton = 4;
	private final int kEditNodeButton = 5;
	private final int kEditLinkButton = 6;
	private final int kMoveUpButton = 7;
	private final int kMoveDownButton = 8;
	private final int kZoomOutButton = 9;
	private MLegend fLegend;
	//
	// the following variables are set by paint
	//
	private int cx1; // x-coordinate upper left corner of the drawing canvas DC1
	private int cy1; // y-coordinate upper left corner
	private int cx2; // x-coordinate down right corner
	private int cy2; // y-coordinate down right corner
	private int cwidth;
	private int cheight;
	
/**
* Nomal constructor.
*/

public ModelerGUI () {
	super();


	//
	// Initialize instance variables
	//
	
	fResources = new Resources();
	fWinXSize = Resources.fnmXSize; // window's width
	fWinYSize = Resources.fnmYSize; // window's height
	fMessages = Resources.fMessages;
	fOriginXOffset = 0; // origin offset from the lower left corner of the drawing canvas
	fOriginYOffset = 0; // origin offset from the lower left corner of the drawing canvas
	fScaleFactor = 1.0f; // scale factor
	fZoomFactor = 1.0f; // zoom factor, a power of 2 between 1/32 and 32
	fMapXOffset = 0; // 0
	fMapYOffset = 0; // 0
	fMapFilename = ""; // = ""
	fMapWidth = 0;
	fMapHeight = 0;
	fMapAvailable = false; // = false
	fMap = null; // = null if there is no map
	// The network object is shared through Resources so other classes see the same instance.
	Resources.fNetwork = fNetwork = new Network(fMessages); // the network
	fLastNodeID = -1; // -1, keep track of last added node, used for defaults in NodeBox
	fLastNodeType = 1; // 1
	fLastLinkID = -1; // -1
	fDrawNetwork = false; // set to true after initialization has been completed
	
	//
	// Initialize GUI
	//

	// main window

	setFont(new Font(fMessages.lookup("textFontName"), 0, 14));
	setSize(fWinXSize, fWinYSize);
	setResizable(false);
	setLocation(0, 0);
	setTitle(fMessages.lookup("textNetworkModelerWindowTitle"));
	setBackground(Color.black);
	setIconImage(Toolkit.getDefaultToolkit().getImage("M2000Icon.jpg"));
	setLayout(new BorderLayout());

	// Panel holding the editor and message canvases so they stack together in the north area.
	Container container = new Panel(); // put it in a container for correct tiling
	container.setLayout(new BorderLayout());

	// drawing canvas
	
	fEditorCanvas = new EditorCanvas(this, fWinXSize, fWinYSize - 120);
	container.add("North", fEditorCanvas);
	
	// message canvas

	fMessageCanvas = new MessageCanvas(this, fWinXSize, 40);
	container.add("South", fMessageCanvas);
	add("North", container);

	// control buttons panel
	
	container = new Panel();
	container.setBackground(Color.lightGray);
	// The buttons fill the 2x5 grid in array-index order, not in the order created below. Row one
	// is add node, add link, left, right, zoom in; row two is edit node, edit link, up, down, zoom
	// out.
	container.setLayout(new GridLayout(2, 5));
	fControlButtons = new Button[kNrOfControlButtons];
	fControlButtons[kAddNodeButton] = new Button(fMessages.lookup("buttonAddNode"));
	fControlButtons[kAddLinkButton] = new Button(fMessages.lookup("buttonAddLink"));
	fControlButtons[kMoveLeftButton] = new Button(fMessages.lookup("buttonMoveLeft"));
	fControlButtons[kMoveRightButton] = new Button(fMessages.lookup("buttonMoveRight"));
	fControlButtons[kZoomInButton] = new Button(fMessages.lookup("buttonZoomIn"));
	fControlButtons[kEditNodeButton] = new Button(fMessages.lookup("buttonEditNode"));
	fControlButtons[kEditLinkButton] = new Button(fMessages.lookup("buttonEditLink"));
	fControlButtons[kMoveDownButton] = new Button(fMessages.lookup("buttonMoveDown"));
	fControlButtons[kMoveUpButton] = new Button(fMessages.lookup("buttonMoveUp"));
	fControlButtons[kZoomOutButton] = new Button(fMessages.lookup("buttonZoomOut"));
	for (int i = 0; i < kNrOfControlButtons; i++) {
		fControlButtons[i].addActionListener(this);
		fControlButtons[i].addKeyListener(this);
		container.add(fControlButtons[i]);
	}
	add("South", container);

	// menubar and menus
	
	fMenuBar = new MenuBar();
	GeneralMenu generalMenu = new GeneralMenu(this, this, fMessages.lookup("menuGeneral"));
	fMenuBar.add(generalMenu);
	ModelMenu modelMenu = new ModelMenu(this, this, fMessages.lookup("menuModel"));
	fMenuBar.add(modelMenu);
	EditorMenu editorMenu = new EditorMenu(this, this, fMessages.lookup("menuEditor"));
	fMenuBar.add(editorMenu);
	NetworkMenu networkMenu = new NetworkMenu(this, this, fMessages.lookup("menuNetwork"));
	fMenuBar.add(networkMenu);
	NavigateMenu navigateMenu = new NavigateMenu(this, this, fMessages.lookup("menuNavigate"));
	fMenuBar.add(navigateMenu);
	setMenuBar(fMenuBar);

	//
	// make the app visible, catch window events
	//

	addWindowListener(this);
	pack();
	show();

	//
	// if enabled, show the splash screen
	//
	
	if (Resources.fnmShowAboutBox) {
		AboutBox ab = new AboutBox(this, "Network Modeler"); // go modal
	}

	// Enabled only after the modal about box has closed, so no paint runs during construction.
	fDrawNetwork = true; // now network has been initialized properly, enable drawing

	//
	// create the Legend Window
	//

	fLegend = new MLegend();
	// The legend window exists from the start but stays hidden until the Model menu toggles it.
	fLegend.setVisible(false);
}

/**
* Disables all menus and control buttons.
*/

private void disableControls () {
	// Disables every item of every menu and every control button; enableControls undoes it. They
	// bracket the modal selection loops.
	for (int i = 0; i < fMenuBar.getMenuCount(); i++) {
		Menu menu = (Menu) fMenuBar.getMenu(i);
		for (int j = 0; j < menu.getItemCount(); j++) menu.getItem(j).setEnabled(false);
	}
	for (int i = 0; i < kNrOfControlButtons; i++) fControlButtons[i].setEnabled(false);
}

/**
* Enables all menus and control buttons.
*/

private void enableControls () {
	for (int i = 0; i < fMenuBar.getMenuCount(); i++) {
		Menu menu = (Menu) fMenuBar.getMenu(i);
		for (int j = 0; j < menu.getItemCount(); j++) menu.getItem(j).setEnabled(true);
	}
	for (int i = 0; i < kNrOfControlButtons; i++) fControlButtons[i].setEnabled(true);
}

/**
* Called by ActionListeners when user pressed GO LEFT button or <-key
*/

private void moveLeft () {
	// Moving left raises the x offset, which shifts the drawing right, so the view pans toward
	// smaller x. Each step is fnmPixelsToMove screen pixels regardless of zoom.
	fOriginXOffset += Resources.fnmPixelsToMove;
	fEditorCanvas.repaint();
}

/**
* See moveLeft, this one is for move right
*/

private void moveRight () {
	fOriginXOffset -= Resources.fnmPixelsToMove;
	fEditorCanvas.repaint();
}

/**
* See moveLeft, this one is for move up
*/

private void moveUp () {
	// Screen y grows downward but the offset is measured up from cy2, so moving up lowers the
	// offset.
	fOriginYOffset -= Resources.fnmPixelsToMove;
	fEditorCanvas.repaint();
}

/**
* See moveLeft, this one is for move down
*/

private void moveDown () {
	fOriginYOffset += Resources.fnmPixelsToMove;
	fEditorCanvas.repaint();
}

/**
* Called by ActionListeners when user pressed ZOOM IN button or +key
*/

private void zoomIn () {
	if (fZoomFactor < 32.0f) {
		int centre = Math.round(((cx1 + cx2) / 2.0f));
		fOriginXOffset = Math.round(centre - cx1 - (centre - fOriginXOffset - cx1) * 2.0f);
		centre = Math.round(((cy1 + cy2) / 2.0f));
		fOriginYOffset = Math.round(cy2 - centre - (centre - fOriginYOffset - cy1) * 2.0f);
		fZoomFactor *= 2.0f;
		fEditorCanvas.repaint();
		if (!fControlButtons[kZoomOutButton].isEnabled()) fControlButtons[kZoomOutButton].setEnabled(true);
		if (fZoomFactor == 32.0f) fControlButtons[kZoomInButton].setEnabled(false);
	}
}

/**
* See zoomIn, this one is for zooming out
*/

private void zoomOut () {
	// 0.03125 is 1/32, the lower zoom limit.
	if (fZoomFactor > 0.03125F) {
		// Mirror of zoomIn: halves the distance from the canvas centre instead of doubling it.
		// Example: cx1=5, cx2=605, offset -100 gives 305-5-(305+100-5)/2 = 100, which undoes the
		// zoomIn example.
		int centre = Math.round(((cx1 + cx2) / 2.0f));
		fOriginXOffset = Math.round(centre - cx1 - (centre - fOriginXOffset - cx1) / 2.0f);
		centre = Math.round(((cy1 + cy2) / 2.0f));
		fOriginYOffset = Math.round(cy2 - centre - (centre - fOriginYOffset - cy1) / 2.0f);
		fZoomFactor /= 2.0f;
		fEditorCanvas.repaint();
		if (!fControlButtons[kZoomInButton].isEnabled()) fControlButtons[kZoomInButton].setEnabled(true);
		if (fZoomFactor == 0.03125F) fControlButtons[kZoomOutButton].setEnabled(false);
	}
}

/***************************
* WINDOW EVENT PROCEDURES *
***************************/

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowOpened (WindowEvent we) {
}

/**
* Called by WindowListener when user closes the window.
* @param we a WindowEvent.
*/

public void windowClosing (WindowEvent we) {
    ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageConfirmQuit"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
    // Drawing is suppressed while the modal dialog is open. System.exit ends the program
    // immediately on Yes; otherwise drawing is switched back on.
    fDrawNetwork = false;
    if (cb.confirmed()) System.exit(0); // terminate program immediately when confirmed
    fDrawNetwork = true;
}

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowClosed (WindowEvent we) {
}

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowIconified (WindowEvent we) {
}

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowDeiconified (WindowEvent we) {
}

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowActivated (WindowEvent we) {
}

/**
* Not used.
* @param we a WindowEvent.
*/

public void windowDeactivated (WindowEvent we) {
}

/*******************************
* ACTION EVENTS AND FUNCTIONS *
*******************************/

/**
* Called by ActionListeners when user accesses any menu item or control button.
* @param  e  an acction event
*/

public void actionPerformed (ActionEvent e) {
	//
	// Determine the MenuItem
	//

	String label = e.getActionCommand();
	
	//
	// GENERAL MENU
	//

	if (label.equals(fMessages.lookup("menuAbout"))) {
		AboutBox ab = new AboutBox(this, "Network Modeler");
	}
	// Passes null because windowClosing never reads its event.
	if (label.equals(fMessages.lookup("menuQuit"))) windowClosing(null); // see reaction on click on close button

	//
	// MODEL MENU
	//

	// GENERAL TAB	

	if (label.equals(fMessages.lookup("menuLoadMap"))) {
		FileDialog fileDialog = new FileDialog(this, fMessages.lookup("textLoadMapDialogTitle"), FileDialog.LOAD);
		fileDialog.show();
		String filepath = fileDialog.getDirectory(); // where are we?
		String filename = fileDialog.getFile();
		if (filepath != null && filename != null) {
			fMapFilename = filepath + filename;
			fMap = Toolkit.getDefaultToolkit().getImage(fMapFilename);
			fMapAvailable = true;
			fEditorCanvas.repaint();
		}
	}
	if (label.equals(fMessages.lookup("menuClearMap"))) {
		fMapFilename = "";
		fMapAvailable = false;
		fEditorCanvas.repaint();
	}
	if (label.equals(fMessages.lookup("menuRelocateMap"))) {
		fMessageCanvas.showMessage(fMessages.lookup("messageSelectMapPoint"));
		Point p = fEditorCanvas.specifyPoint();
		fMessageCanvas.clearMessage();
		// The map offset is stored in unzoomed pixels relative to the origin, without the scale
		// factor. That matches how paint places the image.
		fMapXOffset = Math.round((p.x - cx1 - fOriginXOffset) / fZoomFactor);
		fMapYOffset = Math.round((cy2 - p.y - fOriginYOffset) / fZoomFactor);
		fEditorCanvas.repaint();
	}

	// REALWORLD TAB

	if (label.equals(fMessages.lookup("menuSetOrigin"))) {
		// Only allowed at zoom 1, because the click is stored directly as pixel offsets. At other
		// zooms, offset and map position would mix zoomed and unzoomed pixels.
		if (fZoomFactor == 1) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectOriginPoint"));
			Point p = fEditorCanvas.specifyPoint();
			fMessageCanvas.clearMessage();
			int lastXOffset = fOriginXOffset;
			int lastYOffset = fOriginYOffset;
			fOriginXOffset = p.x - cx1;
			fOriginYOffset = cy2 - p.y;
			// Shifts the map offset by the same amount the origin moved, in the opposite
			// direction, so the map stays still on screen. Example: origin moves from 0 to 50, so
			// mapX changes by -50 and 50 + (-50) = 0 pixels on screen.
			fMapXOffset += lastXOffset - fOriginXOffset;
			fMapYOffset += lastYOffset - fOriginYOffset;
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorSetOriginRequiresNoZoom"), true);
		}
			
	}
	if (label.equals(fMessages.lookup("menuSetScale"))) {
		fMessageCanvas.showMessage(fMessages.lookup("messageSelectFirstPointForScaling"));
		Point p1 = fEditorCanvas.specifyPoint();
		fMessageCanvas.showMessage(fMessages.lookup("messageSelectSecondPointForScaling"));
		Point p2 = fEditorCanvas.specifyPoint();
		fMessageCanvas.clearMessage();
		// Only the horizontal distance between the two clicks is used, converted to unzoomed
		// pixels. SetScaleBox turns it into the pixels-per-world scale factor; Cancel keeps the
		// old one.
		int lx = Math.round(Math.abs(p2.x - p1.x) / fZoomFactor);
		SetScaleBox ssb = new SetScaleBox(this, lx);
		if (!ssb.canceled()) fScaleFactor = ssb.getScaleFactor();
		fEditorCanvas.repaint();
	}

	//
	// EDITOR MENU
	//

	// GENERAL SETTINGS
	
	if (label.equals(fMessages.lookup("menuGeneralSettings"))) {
		// The dialog works on copies of the values. They are written back only on OK, and the
		// window title shows the network title when it is not empty.
		GeneralSettingsBox mt = new GeneralSettingsBox(this, fNetwork.fLaneWidth, fNetwork.fRailroadWidth, fNetwork.fTitle);
		if (!mt.canceled()) {
			fNetwork.fLaneWidth = mt.fLaneWidth;
			fNetwork.fRailroadWidth = mt.fRailroadWidth;
			fNetwork.fTitle = mt.fTitle;
			if (!fNetwork.fTitle.equalsIgnoreCase("")) setTitle(fMessages.lookup("textNetworkModelerWindowTitle") + " [" + fNetwork.fTitle + "]");
			else setTitle(fMessages.lookup("textNetworkModelerWindowTitle"));
		}
	}

	// NODES TAB
	
	if (label.equals(fMessages.lookup("menuAddNode")) || label.equals(fMessages.lookup("buttonAddNode"))) {
		Node n;
		fMessageCanvas.showMessage(fMessages.lookup("messageSelectNodePoint"));
		Point p = fEditorCanvas.specifyPoint();
		fMessageCanvas.clearMessage();
		n = new Node();
		n.fID = fLastNodeID + 1;
		n.fType = fLastNodeType;
		//
		// search for the next unused node id
		//
		while (fNetwork.fNodes.get(new Integer(n.fID)) != null) ++n.fID;
		// The new node's position is the click converted to world units, the inverse of the paint
		// transform.
		n.fXPos = Math.round((p.x - cx1 - fOriginXOffset) / fZoomFactor * fScaleFactor);
		n.fYPos = Math.round((cy2 - p.y - fOriginYOffset) / fZoomFactor * fScaleFactor);
		NodeBox eb = new NodeBox (this, NodeBox.kAddMode, n);
		if (!eb.canceled()) {
			Node tmp = eb.getNode();
			fNetwork.fNodes.put(new Integer(tmp.fID), tmp);
			fLastNodeID = tmp.fID;
			fLastNodeType = tmp.fType;
		}
		fEditorCanvas.repaint();
	}

	if (label.equals(fMessages.lookup("menuEditNode")) || label.equals(fMessages.lookup("buttonEditNode"))) {
		if (!fNetwork.fNodes.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNodeToEdit"));
			Node n = fEditorCanvas.specifyNode();
			fMessageCanvas.clearMessage();
			// A double click in specifyNode cancels. Returning here also skips every later label
			// test, which is harmless because labels are distinct.
			if (n == null) return; // empty 'specifyNode'
			// The dialog edits a copy. The original is overwritten only on OK, so Cancel leaves
			// the network untouched.
			Node tmp = new Node();
			n.cloneTo(tmp);
			NodeBox eb = new NodeBox (this, NodeBox.kEditMode, tmp);
			if (!eb.canceled()) (eb.getNode()).cloneTo(n);
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoNodesDefinedYet"), true);
		}
	}
	
	if (label.equals(fMessages.lookup("menuMoveNode"))) {
		if (!fNetwork.fNodes.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNodeToMove"));
			Node n = fEditorCanvas.specifyNode();
			fMessageCanvas.clearMessage();
			if (n == null) return; // empty 'specifyNode'
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNewLocationForNode"));
			Point p = fEditorCanvas.specifyPoint();
			int nu = Math.round((p.x - cx1 - fOriginXOffset) / fZoomFactor * fScaleFactor);
			int nv = Math.round((cy2 - p.y - fOriginYOffset) / fZoomFactor * fScaleFactor);
			fMessageCanvas.clearMessage();
			n.fXPos = nu;
			n.fYPos = nv;
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoNodesDefinedYet"), true);
		}
	}
	
	if (label.equals(fMessages.lookup("menuDeleteNode"))) {
		if (!fNetwork.fNodes.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNodeToDelete"));
			Node n = fEditorCanvas.specifyNode();
			fMessageCanvas.clearMessage();
			if (n == null) return; // empty 'specifyNode'
			ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageDeleteNode"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
			if (cb.confirmed()) {
				//
				// search the affected links
				//
				Enumeration e1 = fNetwork.fLinks.elements();
				while (e1.hasMoreElements()) {
					Link l = (Link) e1.nextElement();
					int i = 0;
					while (i < l.fNrOfNodes) {
						if (l.fNodes[i].fID == n.fID) {
							// delete n, shift the remaining nodes, segment lengths and grades
							for (int j = i; j < l.fNrOfNodes - 1; j++) {
								l.fNodes[j] = l.fNodes[j + 1];
								if (j < l.fNrOfNodes - 2) {
									l.fLengths[j] = l.fLengths[j + 1];
									l.fGrades[j] = l.fGrades[j + 1];
								}
							}
							l.fNrOfNodes--;
						} else i++;
					}
					// if the link is no longer node compliant, remove it
					if (!l.nodeCompliant()) {
						fNetwork.fLinks.remove(new Integer(l.fID));
					} else { // reconstruct arrays
						// Rebuilds the arrays at the new exact length, because other code iterates
						// up to fNrOfNodes and length-based use of the arrays must agree.
						Node[] fNodesArray = new Node [l.fNrOfNodes];
						int [] fLengthsArray = new int [l.fNrOfNodes - 1];
						float [] fGradesArray = new float [l.fNrOfNodes - 1];
						for (int j = 0; j < l.fNrOfNodes; j++) {
							fNodesArray[j] = l.fNodes[j];
							if (j < l.fNrOfNodes - 1) {
								fLengthsArray[j] = l.fLengths[j];
								fGradesArray[j] = l.fGrades[j];
							}
						}
						l.fNodes = new Node [l.fNrOfNodes];
						l.fLengths = new int [l.fNrOfNodes - 1];
						l.fGrades = new float [l.fNrOfNodes - 1];
						for (int j = 0; j < l.fNrOfNodes; j++) {
							l.fNodes[j] = fNodesArray[j];
							if (j < l.fNrOfNodes - 1) {
								l.fLengths[j] = fLengthsArray[j];
								l.fGrades[j] = fGradesArray[j];
							}
						}
					}
				}
				//
				// search the affected environments
				//
				Enumeration e2 = ((java.util.Vector) fNetwork.fEnvironment.clone()).elements();
				while (e2.hasMoreElements()) {
					Environment env = (Environment) e2.nextElement();
					int i = 0;
					while (i < env.fNrOfNodes) {
						if (env.fNodes[i].fID == n.fID) {
							// delete n oject and decrease fNrOfNodes
							for (int j = i; j < env.fNrOfNodes - 1; j++) env.fNodes[j] = env.fNodes[j + 1];
							env.fNrOfNodes--;
						} else i++;
					}
					// reconstruct the array
					Node[] fNodesArray = new Node [env.fNrOfNodes];
					for (int j = 0; j < env.fNrOfNodes; j++) fNodesArray[j] = env.fNodes[j];
					env.fNodes = new Node [env.fNrOfNodes];
					for (int j = 0; j < env.fNrOfNodes; j++) env.fNodes[j] = fNodesArray[j];
					// if the environment is no longer node compliant, remove it
					if (!env.nodeCompliant()) {
						fNetwork.fEnvironment.removeElement(env);
					}
				}
				//	
				// now delete the node
				//	
				fNetwork.fNodes.remove(new Integer(n.fID)); // n object now invalid
			}
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoNodesDefinedYet"), true);
		}
	}

	// LINKS TAB
	
	if (label.equals(fMessages.lookup("menuAddLink")) || label.equals(fMessages.lookup("buttonAddLink"))) {
		Link l = new Link();
		l.fType = Link.kHighway;
		l.fSpeedLimit = 100;
		l.fMainLinkConnectedToPart = l.fOffRampConnectedToPart = Link.kConnectedToMainLink;
		l.createDefaultLaneChangePermissions();
		l.fID = fLastLinkID + 1;
		//
		// search for the next unused link id
		//
		while (fNetwork.fLinks.get(new Integer(l.fID)) != null) ++l.fID;
		LinkBox lb = new LinkBox(this, LinkBox.kAddMode, l);
		if (!lb.canceled()) {
			Link tmp = lb.getLink();
			fNetwork.fLinks.put(new Integer(tmp.fID), tmp);
			fLastLinkID = tmp.fID;
		}
		fEditorCanvas.repaint();
	}

	if (label.equals(fMessages.lookup("menuEditLink")) || label.equals(fMessages.lookup("buttonEditLink"))) {
		if (!fNetwork.fLinks.isEmpty()) {
			//
			// ask for LinkID
			//
			LinkIDBox klb = new LinkIDBox(this);
			if (klb.canceled()) return; // kick out
			// The link returned here is used without a null check, so LinkIDBox has to yield an ID
			// that exists in fLinks.
			Link l = (Link) fNetwork.fLinks.get(new Integer(klb.getLinkID()));
			Link tmp = new Link();
			l.cloneTo(tmp);
			LinkBox lb = new LinkBox (this, LinkBox.kEditMode, tmp);
			if (!lb.canceled()) (lb.getLink()).cloneTo(l);
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoLinksDefinedYet"), true);
		}
	}

	if (label.equals(fMessages.lookup("menuDeleteLink"))) {
		if (!fNetwork.fLinks.isEmpty()) {
			//
			// ask for LinkID
			//
 			LinkIDBox klb = new LinkIDBox(this);
 			if (klb.canceled()) return; // kick out
			Link l = (Link) fNetwork.fLinks.get(new Integer(klb.getLinkID()));
			ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageDeleteLink"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
			// Removing a link leaves its nodes in place.
			if (cb.confirmed()) fNetwork.fLinks.remove(new Integer(l.fID)); // l object now invalid
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoLinksDefinedYet"), true);
		}
	}

	// LANE CHANGE PERMISSIONS TAB

	if (label.equals(fMessages.lookup("menuSetLaneChangePermissions"))) {
		if (!fNetwork.fLinks.isEmpty()) {
			//
			// ask for LinkID
			//
			LinkIDBox klb = new LinkIDBox(this);
			if (klb.canceled()) return; // kick out
			Link l = (Link) fNetwork.fLinks.get(new Integer(klb.getLinkID()));
			Link tmp = new Link();
			l.cloneTo(tmp);	
			LaneChangesBox lcb = new LaneChangesBox(this, tmp);
			if (!lcb.canceled()) (lcb.getLink()).cloneTo(l);
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoLinksDefinedYet"), true);
		}
	}

	// ENVIRONMENTS TAB

	if (label.equals(fMessages.lookup("menuAddEnvironment"))) {
		Environment env = new Environment();
		EnvironmentBox eb = new EnvironmentBox(this, EnvironmentBox.kAddMode, env);
		// A new environment is added only on OK. It is appended to the environment list, which
		// paint draws in order, so later ones are drawn over earlier ones.
		if (!eb.canceled()) {
			env = eb.getEnvironment();
			fNetwork.fEnvironment.addElement(env);
		}
		fEditorCanvas.repaint();
	}

	if (label.equals(fMessages.lookup("menuEditEnvironment"))) {
		if (!fNetwork.fEnvironment.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectEnvironmentToEdit"));
			Environment env = fEditorCanvas.specifyEnvironment();
			fMessageCanvas.clearMessage();
			if (env == null) return; // empty 'specifyEnvironment'
			Environment tmp = new Environment();
			env.cloneTo(tmp);
			EnvironmentBox eb = new EnvironmentBox(this, EnvironmentBox.kEditMode, tmp);
			if (!eb.canceled()) (eb.getEnvironment()).cloneTo(env);
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoEnvironmentsDefinedYet"), true);
		}
	}

	if (label.equals(fMessages.lookup("menuDeleteEnvironment"))) {
		if (!fNetwork.fEnvironment.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectEnvironmentToDelete"));
			Environment env = fEditorCanvas.specifyEnvironment();
			fMessageCanvas.clearMessage();
			if (env == null) return; // empty 'specifyEnvironment'
			ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageDeleteEnvironment"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
			if (cb.confirmed()) fNetwork.fEnvironment.removeElement(env);
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoEnvironmentsDefinedYet"), true);
		}
	}

	//
	// NETWORK MENU
	//

	if (label.equals(fMessages.lookup("menuLoadNetwork"))) {
		FileDialog fileDialog = new FileDialog(this, fMessages.lookup("textLoadNetworkDialogTitle"), FileDialog.LOAD);
		fileDialog.show();
		String filepath = fileDialog.getDirectory(); // where are we?
		String filename = fileDialog.getFile();
		if (filepath != null && filename != null) {
			fNetwork.clear();
			try {
				// Drawing is off while the file is read, so a repaint does not see a half-loaded
				// network. The network is cleared before the load and again on error, so a failed
				// load leaves it empty instead of partial.
				fDrawNetwork = false;
				fNetwork.loadFromFile(filepath + filename);
				if (fNetwork.modelSectionRead()) {
					ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageUseModelSection"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
					if (cb.confirmed()) {
						// The view settings stored in the file are applied only if the file has a
						// model section and the user agrees. The map is then marked available even
						// if no file name was stored.
						fOriginXOffset = fNetwork.fOriginXOffset;
						fOriginYOffset = fNetwork.fOriginYOffset;
						fScaleFactor = fNetwork.fScaleFactor;
						fZoomFactor = fNetwork.fZoomFactor;
						fMapXOffset = fNetwork.fMapXOffset;
						fMapYOffset = fNetwork.fMapYOffset;
						fMapFilename = fNetwork.fMapFilename;
						fMap = Toolkit.getDefaultToolkit().getImage(fMapFilename);
						fMapAvailable = true;
						if (!fNetwork.fTitle.equalsIgnoreCase("")) setTitle(fMessages.lookup("textNetworkModelerWindowTitle") + " [" + fNetwork.fTitle + "]");
						else setTitle(fMessages.lookup("textNetworkModelerWindowTitle"));
					}
				}
				fDrawNetwork = true;
			} catch (GeneralError ge) {
				new MessageBox(this, ge.message(), true);
				fNetwork.clear();
				fDrawNetwork = true;
			}
			fEditorCanvas.repaint();
		}
	}
	
	if (label.equals(fMessages.lookup("menuSaveNetwork"))) {
		FileDialog fileDialog = new FileDialog(this, fMessages.lookup("textSaveNetworkDialogTitle"), FileDialog.SAVE);
		fileDialog.show();
		String filepath = fileDialog.getDirectory(); // where are we?
		String filename = fileDialog.getFile();
		if (filepath != null && filename != null) {
			// Copies the current view into the network so saveToFile can write it as the model
			// section that loading reads back.
			fNetwork.fOriginXOffset = fOriginXOffset;
			fNetwork.fOriginYOffset = fOriginYOffset;
			fNetwork.fScaleFactor = fScaleFactor;
			fNetwork.fZoomFactor = fZoomFactor;
			fNetwork.fMapXOffset = fMapXOffset;
			fNetwork.fMapYOffset = fMapYOffset;
			fNetwork.fMapFilename = fMapFilename;
			boolean result = fNetwork.saveToFile(filepath + filename);
			if (!result) {
				new MessageBox(this, fMessages.lookup("errorNetworkNotSaved"), true);
			}
		}
	}
	
	if (label.equals(fMessages.lookup("menuClearNetwork"))) {
		ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageClearNetwork"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
		if (cb.confirmed()) {
			fNetwork.clear();
			fEditorCanvas.repaint();
			setTitle(fMessages.lookup("textNetworkModelerWindowTitle"));
		}
	}
	
	if (label.equals(fMessages.lookup("menuAnalyzeNetwork"))) {
		Report r = fNetwork.analyse();
		boolean analysisOk = true;

		if (r.isEmpty()) {

			// The bounding box is computed only when the analysis report is empty, that is when
			// the network passed its checks.
			fNetwork.calcGeometry(); // calculate the BoundingBox structure

			//
			// network surface
			//

			r.addLine(fMessages.lookup("textReportBoundingBoxCaption"));
			r.addLine(fMessages.lookup("textReportBoundingBoxCaptionLine"));
			r.addLine("  " + fMessages.lookup("textReportFrom") + " (" + fNetwork.fBoundingBox.fMinX + "," + fNetwork.fBoundingBox.fMinY + "," + fNetwork.fBoundingBox.fMinZ + ") " + fMessages.lookup("textReportTo") + " (" + fNetwork.fBoundingBox.fMaxX + "," + fNetwork.fBoundingBox.fMaxY + "," + fNetwork.fBoundingBox.fMaxZ + ").");
			r.addLine(" ");

			//
			// nodes
			//

			int nrOfOrigins = 0, nrOfDestinations = 0, nrOfJunctions = 0, nrOfBends= 0, nrOfEnvironmentNodes = 0;

			Enumeration e0 = fNetwork.fNodes.elements();
			while (e0.hasMoreElements()) {
				Node n = (Node) e0.nextElement();
				// Node types 1..5 are counted separately. Other types fall outside every counter
				// and outside the total.
				if (n.fType == Node.kOrigin) nrOfOrigins++;
				else if (n.fType == Node.kDestination) nrOfDestinations++;
				else if (n.fType == Node.kJunction) nrOfJunctions++;
				else if (n.fType == Node.kBend) nrOfBends++;
				else if (n.fType == Node.kEnvironment) nrOfEnvironmentNodes++;
			}

			int nrOfNodes = nrOfOrigins + nrOfDestinations + nrOfJunctions + nrOfBends + nrOfEnvironmentNodes;
			r.addLine(fMessages.lookup("textReportNodesCaption"));
			r.addLine(fMessages.lookup("textReportNodesCaptionLine"));
			r.addLine("  * #" + fMessages.lookup("textReportOrigins") + " " + nrOfOrigins);
			r.addLine("  * #" + fMessages.lookup("textReportDestinations") + " " + nrOfDestinations);
			r.addLine("  * #" + fMessages.lookup("textReportJunctions") + " " + nrOfJunctions);
			r.addLine("  * #" + fMessages.lookup("textReportBends") + " " + nrOfBends);
			r.addLine("  * #" + fMessages.lookup("textReportEnvironments") + " " + nrOfEnvironmentNodes);
			r.addLine("=>  " + fMessages.lookup("textReportTotalNodes") + " " + nrOfNodes);
			r.addLine(" ");

			//
			// links
			//

			int nrOfTunnels = 0, nrOfHighways = 0, nrOfOnRamps = 0, nrOfOffRamps = 0, nrOfNarrowings = 0, nrOfWidenings = 0, nrOfTerminators = 0;

			Enumeration e1 = fNetwork.fLinks.elements();
			while (e1.hasMoreElements()) {
				Link l = (Link) e1.nextElement();
				// Link types 3/4 and 5/6 are counted together. Terminator is a separate flag, not
				// a type, so nrOfTerminators is not part of the total nrOfLinks.
				if (l.fType == Link.kTunnel) nrOfTunnels++;
				else if (l.fType == Link.kHighway) nrOfHighways++;
				else if (l.fType == Link.kSeparatedOnRamp || l.fType == Link.kMergedOnRamp) nrOfOnRamps++;
				else if (l.fType == Link.kSeparatedOffRamp || l.fType == Link.kMergedOffRamp) nrOfOffRamps++;
				else if (l.fType == Link.kNarrowing) nrOfNarrowings++;
				else if (l.fType == Link.kWidening) nrOfWidenings++;
				if (l.fIsTerminator) nrOfTerminators++;
			}

			int nrOfLinks = nrOfTunnels + nrOfHighways + nrOfOnRamps + nrOfOffRamps + nrOfNarrowings + nrOfWidenings;
			r.addLine(fMessages.lookup("textReportLinksCaption"));
			r.addLine(fMessages.lookup("textReportLinksCaptionLine"));
			r.addLine("  * #" + fMessages.lookup("textReportTerminators") + " " + nrOfTerminators);
			r.addLine("  * #" + fMessages.lookup("textReportTunnels") + " " + nrOfTunnels);
			r.addLine("  * #" + fMessages.lookup("textReportHighways") + " " + nrOfHighways);
			r.addLine("  * #" + fMessages.lookup("textReportOnRamps") + " " + nrOfOnRamps);
			r.addLine("  * #" + fMessages.lookup("textReportOffRamps") + " " + nrOfOffRamps);
			r.addLine("  * #" + fMessages.lookup("textReportNarrowings") + " " + nrOfNarrowings);
			r.addLine("  * #" + fMessages.lookup("textReportWidenings") + " " + nrOfWidenings);
			r.addLine("=>  " + fMessages.lookup("textReportTotalLinks") + " " + nrOfLinks);
			r.addLine(" ");

			Enumeration e3 = fNetwork.fLinks.elements();
			while (e3.hasMoreElements()) {
				Link l1 = (Link) e3.nextElement();
				if (!l1.fName.equalsIgnoreCase("")) r.addLine(fMessages.lookup("textReportLinkID") + l1.fID + " (" + l1.fName + ") :");
				else r.addLine(fMessages.lookup("textReportLinkID") + l1.fID + " :");
				r.addLine(" * #" + fMessages.lookup("textReportLinkNodes") + " " + l1.fNrOfNodes);
				if (l1.fIsTerminator) r.addLine(" * " + fMessages.lookup("textReportIsTerminator"));
				else r.addLine(" * " + fMessages.lookup("textReportIsNoTerminator"));
				int length = 0;
				// A link's length is the sum of its fNrOfNodes-1 segment lengths. The grades are
				// listed comma-separated in the same segment order.
				for (int i = 0; i < l1.fNrOfNodes - 1; i++) length += l1.fLengths[i];
				r.addLine(" * " + fMessages.lookup("textReportTotalLinkLength") + " " + length + " " + fMessages.lookup("textDistanceUnit"));
				String sTmp = " * " + fMessages.lookup("textReportLinkGrades") + " ";
				for (int i = 0; i < l1.fNrOfNodes - 1; i++) {
					sTmp += l1.fGrades[i] + "%";
					if (i < l1.fNrOfNodes - 2) sTmp += ", ";
				}
				r.addLine(sTmp);
			}

			r.addLine(" ");

			//
			// environments
			//

			int nrOfRectangles = 0, nrOfPolygons = 0, nrOfOvals = 0, nrOfRailroads = 0;

			Enumeration e2 = fNetwork.fEnvironment.elements();
			while (e2.hasMoreElements()) {
				Environment env = (Environment) e2.nextElement();
				if (env.fType == Environment.kRectangle) nrOfRectangles++;
				else if (env.fType == Environment.kPolygon) nrOfPolygons++;
				else if (env.fType == Environment.kOval) nrOfOvals++;
				else if (env.fType == Environment.kRailroad) nrOfRailroads++;
			}

			int nrOfEnvironments = nrOfRectangles + nrOfPolygons + nrOfOvals + nrOfRailroads;
			r.addLine(fMessages.lookup("textReportEnvironmentsCaption"));
			r.addLine(fMessages.lookup("textReportEnvironmentsCaptionLine"));
			r.addLine("  * #" + fMessages.lookup("textReportRectangles") + " " + nrOfRectangles);
			r.addLine("  * #" + fMessages.lookup("textReportPolygons") + " " + nrOfPolygons);
			r.addLine("  * #" + fMessages.lookup("textReportOvals") + " " + nrOfOvals);
			r.addLine("  * #" + fMessages.lookup("textReportRailroads") + " " + nrOfRailroads);
			r.addLine("=>  " + fMessages.lookup("textReportTotalEnvironments") + " " + nrOfEnvironments);
		} else {
			analysisOk = false;
		}
		// Both branches open the same report box and differ only in the title. analysisOk is false
		// when the analysis found problems.
		if (analysisOk) {
			ReportBox rbo = new ReportBox(this, r, fMessages.lookup("textAnalysisOkDialogTitle"), fMessages.lookup("messageSummaryReport") + " :\n\n", ReportBox.kShowTickMarks);
		} else {
			ReportBox rbn = new ReportBox(this, r, fMessages.lookup("textAnalysisNotOkDialogTitle"), fMessages.lookup("messageSummaryReport") + " :\n\n", ReportBox.kShowTickMarks);
		}
	}
	
	if (label.equals(fMessages.lookup("menuTranslateNetworkByNode"))) {
		if (!fNetwork.fNodes.isEmpty()) {
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNodeForTranslating"));
			Node n = fEditorCanvas.specifyNode();
			fMessageCanvas.clearMessage();
			if (n == null) return; // empty 'specifyNode'
			fMessageCanvas.showMessage(fMessages.lookup("messageSelectNewLocationForTranslating"));
			Point p = fEditorCanvas.specifyPoint();
			int nu = Math.round((p.x - cx1 - fOriginXOffset) / fZoomFactor * fScaleFactor);
			int nv = Math.round((cy2 - p.y - fOriginYOffset) / fZoomFactor * fScaleFactor);
			fMessageCanvas.clearMessage();
			ConfirmationBox cb = new ConfirmationBox(this, fMessages.lookup("messageTranslateNetwork"), fMessages.lookup("buttonYes"), fMessages.lookup("buttonNo"));
			if (cb.confirmed()) {
				// The shift is the world-unit vector from the node's current position to the
				// clicked point. It is applied to the whole network, and z is never changed here.
				int dx = nu - n.fXPos;
				int dy = nv - n.fYPos;
				int dz = 0;
				fNetwork.translate(dx, dy, dz);
			}
			fEditorCanvas.repaint();
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoNodesDefinedYet"), true);
		}
	}
	
	if (label.equals(fMessages.lookup("menuTranslateNetworkManually"))) {
		if (!fNetwork.fNodes.isEmpty()) {
			TranslateNetworkBox tnb = new TranslateNetworkBox(this);
			if (!tnb.canceled()) {
				fNetwork.translate(tnb.getdx(), tnb.getdy(), tnb.getdz());
				fEditorCanvas.repaint();
			}
		} else {
			MessageBox mb = new MessageBox(this, fMessages.lookup("errorNoNodesDefinedYet"), true);
		}
	}

	//
	// NAVIGATE MENU
	//

	if (label.equals(fMessages.lookup("menuMoveLeft")) || label.equals(fMessages.lookup("buttonMoveLeft"))) moveLeft();
	if (label.equals(fMessages.lookup("menuMoveRight")) || label.equals(fMessages.lookup("buttonMoveRight"))) moveRight();
	if (label.equals(fMessages.lookup("menuMoveUp")) || label.equals(fMessages.lookup("buttonMoveUp"))) moveUp();
	if (label.equals(fMessages.lookup("menuMoveDown")) || label.equals(fMessages.lookup("buttonMoveDown"))) moveDown();

	if (label.equals(fMessages.lookup("menuGoto0"))) {
		fOriginXOffset = 0;
		fOriginYOffset = 0;
		fEditorCanvas.repaint();
	}
	
	if (label.equals(fMessages.lookup("menuZoomIn")) || label.equals(fMessages.lookup("buttonZoomIn"))) zoomIn();
	if (label.equals(fMessages.lookup("menuZoomOut")) || label.equals(fMessages.lookup("buttonZoomOut"))) zoomOut();

	if (label.equals(fMessages.lookup("menuResetZoom"))) {
		// Resets the zoom without recentering and without re-enabling a zoom button that was
		// disabled at a limit.
		fZoomFactor = 1;
		fEditorCanvas.repaint();
	}

	if (label.equals(fMessages.lookup("menuRedrawScreen"))) fEditorCanvas.repaint();
}

/***********************************
* ACTION EVENTS - KEYBOARD SUPPORT *
***********************************/

/**
* Called when user types a key on the keyboard. Not used.
* @param  ke  an event
*/

public void keyTyped (KeyEvent ke) {
}

/**
* Called when user presses a key on the keyboard. Here we define the hot keys.
* @param  ke  an event
*/

public void keyPressed (KeyEvent ke) {
	int m = ke.getKeyCode();
	// Hot keys work only while a control button has focus, because this listener is registered on
	// the buttons alone.
	if (m == KeyEvent.VK_LEFT) moveLeft();
	else if (m == KeyEvent.VK_RIGHT) moveRight();
	else if (m == KeyEvent.VK_UP) moveUp();
	else if (m == KeyEvent.VK_DOWN) moveDown();
	else if (m == KeyEvent.VK_ADD) zoomIn(); // numpad
	else if (m == KeyEvent.VK_SUBTRACT) zoomOut(); // numpad
	
	// show hide IDs
	else if (m == KeyEvent.VK_N) {
		// These toggles change the shared Resources flags but not the ModelMenu checkboxes, which
		// can then show a stale state.
		Resources.fnmShowNodeIDs = !Resources.fnmShowNodeIDs;
		fEditorCanvas.repaint();
	} else if (m == KeyEvent.VK_L) {
		Resources.fnmShowLinkIDs = !Resources.fnmShowLinkIDs;
		fEditorCanvas.repaint();
	} else if (m == KeyEvent.VK_S) {
		Resources.fnmSpreadLinkIDs = !Resources.fnmSpreadLinkIDs;
		fEditorCanvas.repaint();
	}
}

/**
* Called when user releases a key on the keyboard. Not used.
* @param  ke  an event
*/

public void keyReleased (KeyEvent ke) {
}

/*********************************
* DRAWING AREA CANVAS AND PANEL  *
*********************************/

/**
* This class represents the drawing area of the modeler graphical user interface.
*/

private static class EditorCanvas extends Canvas implements MouseListener {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new EditorCanvas.
	*/
	
	public EditorCanvas (ModelerGUI owner, int xSize, int ySize) {
		
		//
		// Initialize GUI
		//
		
		this.owner = owner;
		setSize(xSize, ySize);
		addMouseListener(this);
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		repaint();
	}
	
	/**
	* Sets the redrawing procedure to repaint only to prevent flickering.
	* @param g a graphical context
	*/
	
	public void update (Graphics g) {
		// Skips the default background clear, to reduce flicker. paint clears the drawing area
		// itself.
		paint(g);
	}
	
	/**
	* Repaints the canvas once the map image has been loaded completely.
	* @param img the image
	* @param info a bit mask
	* @param x an x-coordinate
	* @param y an y-coordinate
	* @param w the width
	* @param h the height
	* @return false when the image is complete or has failed to load, true otherwise
	*/
	
	public boolean imageUpdate (Image img, int info, int x, int y, int w, int h) {
		// Repaints once all image bits have arrived. Returning false on completion or error stops
		// further notifications; true asks for more.
		if ((info & ImageObserver.ALLBITS) != 0) repaint();
		// ALLBITS and ERROR are distinct single bits, so adding them forms the same mask as OR-ing
		// them.
		if ((info & (ImageObserver.ALLBITS + ImageObserver.ERROR)) != 0) return false; else return true;
	}
	
	/**
	* Redrawing procedure for the editor canvas.
	* This one keeps track of all the graphical objects on the editor canvas and takes into
	* account the OriginXOffset, OriginYOffset, ScaleFactor and ZoomFactor of the editor.
	* @param g a graphical context
	*/
	
	public void paint (Graphics g) {
		int i;

		// Drawing is skipped while fDrawNetwork is false: during construction, while the quit
		// dialog is open, and while a network file is loading, when the network may be partly
		// filled.
		if (!owner.fDrawNetwork) return;

		//
		// first we clear the canvas and draw the border
		//
		
	    Environment env = null;
		// These canvas bounds are written into the owner on every paint. All click-to-world
		// conversions in the owner read them, so before the first paint they are all 0.
		owner.cx1 = 5;
		owner.cy1 = 5;
		// The right and bottom edges leave a 5-pixel margin and subtract the frame insets.
		// Example: a 600x400 canvas with insets right=4, bottom=4 gives cx2 = 5+600-14 = 591 and
		// cy2 = 5+400-14 = 391.
		owner.cx2 = owner.cx1 + getSize().width - (owner.getInsets().right + 5 + 5);
		owner.cy2 = owner.cy1 + getSize().height - (owner.getInsets().bottom + 5 + 5);
		owner.cwidth = owner.cx2 - owner.cx1;
		owner.cheight = owner.cy2 - owner.cy1;

		g.clearRect(owner.cx1, owner.cy1, owner.cwidth + 1, owner.cheight + 1);
		g.setColor(Resources.knmBorderColor);
		g.drawRoundRect(owner.cx1 - 1, owner.cy1 - 1, owner.cwidth + 2, owner.cheight + 2, 10, 10);
		// Clips all later drawing to the rounded border, so shapes panned outside the canvas do
		// not paint over it.
		g.setClip(owner.cx1 - 1, owner.cy1 - 1, owner.cwidth + 2, owner.cheight + 2); // prevents disturbances on square border

		//
		// The map, if it's available
		//

		if (owner.fMapAvailable) {
			// Width and height may be -1 while the image is still loading. This canvas is the
			// ImageObserver, so imageUpdate repaints once the image is complete.
			owner.fMapWidth = owner.fMap.getWidth(this);
			owner.fMapHeight = owner.fMap.getHeight(this);
			// The map offset is in unzoomed screen pixels and is not divided by the scale factor,
			// unlike node positions. The image's top edge sits at cy2 - (origin + (height + mapY)
			// * zoom), because drawImage wants the upper-left corner while the model's y axis
			// points up.
			g.drawImage(owner.fMap, Math.round(owner.cx1 + (owner.fOriginXOffset + owner.fMapXOffset * owner.fZoomFactor)), Math.round(owner.cy2 - (owner.fOriginYOffset + (owner.fMapHeight + owner.fMapYOffset) * owner.fZoomFactor)), Math.round(owner.fMapWidth * owner.fZoomFactor), Math.round(owner.fMapHeight * owner.fZoomFactor), this);
		}


		//
		// Then we draw the environment
		//

		if (!owner.fNetwork.fEnvironment.isEmpty()) {
			Enumeration e2 = owner.fNetwork.fEnvironment.elements();
			while (e2.hasMoreElements()) {
				env = (Environment) e2.nextElement();
				//
				// draw drawing pane
				//
				g.setColor(env.fColor);
				// A rectangle uses two opposite corner nodes, fNodes[0] and fNodes[1].
				if (env.fType == Environment.kRectangle) { // rectangle
					int rx1, ry1, rx2, ry2;
					// The transform used everywhere: screenX = cx1 + originX + worldX / scale *
					// zoom, screenY = cy2 - (originY + worldY / scale * zoom). Example: cx1=5,
					// originX=100, worldX=300, scale=2, zoom=4 gives 5 + 100 + 600 = 705.
					rx1 = Math.round(owner.cx1 + owner.fOriginXOffset + env.fNodes[0].fXPos / owner.fScaleFactor * owner.fZoomFactor);
					ry1 = Math.round(owner.cy2 - (owner.fOriginYOffset + env.fNodes[0].fYPos / owner.fScaleFactor * owner.fZoomFactor));
					rx2 = Math.round(owner.cx1 + owner.fOriginXOffset + env.fNodes[1].fXPos / owner.fScaleFactor * owner.fZoomFactor);
					ry2 = Math.round(owner.cy2 - (owner.fOriginYOffset + env.fNodes[1].fYPos / owner.fScaleFactor * owner.fZoomFactor));
					Polygon p = new Polygon();
					p.addPoint(rx1, ry1);
					p.addPoint(rx1, ry2);
					p.addPoint(rx2, ry2);
					p.addPoint(rx2, ry1);
					if (env.fFilled) g.fillPolygon(p);
					else g.drawPolygon(p);
				} else if (env.fType == Environment.kPolygon) { // polygon
					Polygon p = new Polygon();
					for (i = 0; i < env.fNrOfNodes; i++) {
						p.addPoint(Math.round(owner.cx1 + owner.fOriginXOffset + env.fNodes[i].fXPos / owner.fScaleFactor * owner.fZoomFactor), Math.round(owner.cy2 - (owner.fOriginYOffset + env.fNodes[i].fYPos / owner.fScaleFactor * owner.fZoomFactor)));
					}
					if (env.fFilled) g.fillPolygon(p);
					else g.drawPolygon(p);
				} else if (env.fType == Environment.kOval) { // ellipse
					Polygon p = new Polygon();
					// The ellipse is drawn as a polygon of fnvOvalInterpolation points around
					// fNodes[0], with radii fXRadius and fYRadius in world units. More points give
					// a smoother outline.
					for (i = 0; i < Resources.fnvOvalInterpolation; i++) {
						float a = (float) ((2 * Math.PI / Resources.fnvOvalInterpolation) * i);
						int tmpX = (int) (env.fNodes[0].fXPos + Math.round(env.fXRadius * Math.cos(a)));
						int tmpY = (int) (env.fNodes[0].fYPos + Math.round(env.fYRadius * Math.sin(a)));
						p.addPoint(Math.round(owner.cx1 + owner.fOriginXOffset + tmpX / owner.fScaleFactor * owner.fZoomFactor), Math.round(owner.cy2 - (owner.fOriginYOffset + tmpY / owner.fScaleFactor * owner.fZoomFactor)));
					}
					if (env.fFilled) g.fillPolygon(p);
					else g.drawPolygon(p);
				} else if (env.fType == Environment.kRailroad) { // inner city railroad
					for (i = 0; i < env.fNrOfNodes - 1; i++) {
						int x1, y1, x2, y2;
						x1 = Math.round(owner.cx1 + owner.fOriginXOffset + env.fNodes[i].fXPos / owner.fScaleFactor * owner.fZoomFactor);
						y1 = Math.round(owner.cy2 - (owner.fOriginYOffset + env.fNodes[i].fYPos / owner.fScaleFactor * owner.fZoomFactor));
						x2 = Math.round(owner.cx1 + owner.fOriginXOffset + env.fNodes[i + 1].fXPos / owner.fScaleFactor * owner.fZoomFactor);
						y2 = Math.round(owner.cy2 - (owner.fOriginYOffset + env.fNodes[i + 1].fYPos / owner.fScaleFactor * owner.fZoomFactor));
						// The railroad is a white outline one pixel wide on each side, with a
						// black centre line drawn last so it stays on top.
						g.setColor(Color.white);
						g.drawLine(x1 - 1, y1, x2 - 1, y2);
						g.drawLine(x1 + 1, y1, x2 + 1, y2);
						g.drawLine(x1, y1 - 1, x2, y2 - 1);
						g.drawLine(x1, y1 + 1, x2, y2 + 1);
						g.setColor(Color.black);
						g.drawLine(x1, y1, x2, y2);
					}
				}				
				
				//
				// draw ID
				//
				
				if (Resources.fnmShowEnvironmentIDs) {
					int tmpX = 0, tmpY = 0;
					g.setColor(Resources.knmIDColor);
					if (env.fType == Environment.kRectangle) { // rectangle
						// The label sits at the rectangle centre. Integer division truncates:
						// corners 10 and 15 give 12.
						tmpX = (env.fNodes[0].fXPos + env.fNodes[1].fXPos) / 2;
						tmpY = (env.fNodes[0].fYPos + env.fNodes[1].fYPos) / 2;
					} else if (env.fType == Environment.kPolygon || env.fType == Environment.kRailroad) { // polygon or inner city railroad
						float fTmpX = 0, fTmpY = 0;
						// For a polygon or railroad the label sits at the mean of its nodes. The
						// sum is kept in float to avoid integer truncation before the division.
						for (int m = 0; m < env.fNrOfNodes; m++) {
							fTmpX += env.fNodes[m].fXPos;
							fTmpY += env.fNodes[m].fYPos;
						}
						tmpX = Math.round(fTmpX / env.fNrOfNodes);
						tmpY = Math.round(fTmpY / env.fNrOfNodes);
					} else if (env.fType == Environment.kOval) { // ellipse
						tmpX = env.fNodes[0].fXPos;
						tmpY = env.fNodes[0].fYPos;
					}
					tmpX = Math.round(owner.cx1 + owner.fOriginXOffset + tmpX / owner.fScaleFactor * owner.fZoomFactor);
					tmpY = Math.round(owner.cy2 - (owner.fOriginYOffset + tmpY / owner.fScaleFactor * owner.fZoomFactor));
					g.setColor(Resources.knmIDColor);
					String s = env.fName;
					g.drawString(s, tmpX + 10, tmpY + 10);
				}
			}
		}

		//
		// Then we draw the links
		//

		if (owner.fNetwork.fLinks.size() != 0) {
			int x1, y1, x2, y2;
			Enumeration e = owner.fNetwork.fLinks.elements();
			while (e.hasMoreElements()) {
				Link l = (Link) e.nextElement();
				for (i = 0; i < l.fNrOfNodes - 1; i++) {
					x1 = Math.round(owner.cx1 + owner.fOriginXOffset + l.fNodes[i].fXPos / owner.fScaleFactor * owner.fZoomFactor);
					y1 = Math.round(owner.cy2 - (owner.fOriginYOffset + l.fNodes[i].fYPos / owner.fScaleFactor * owner.fZoomFactor));
					x2 = Math.round(owner.cx1 + owner.fOriginXOffset + l.fNodes[i+1].fXPos / owner.fScaleFactor * owner.fZoomFactor);
					y2 = Math.round(owner.cy2 - (owner.fOriginYOffset + l.fNodes[i+1].fYPos / owner.fScaleFactor * owner.fZoomFactor));

					// Type colouring takes precedence over speed colouring. Link types outside
					// 1..8 keep whatever colour was set last.
					if (Resources.fnmColorLinksAccordingToType) {
						// color scheme according to type
						if (l.fType == Link.kTunnel) g.setColor(Resources.knmTunnelLinkColor);
						else if(l.fType == Link.kHighway) g.setColor(Resources.knmHighwayLinkColor);
						else if(l.fType == Link.kSeparatedOnRamp) g.setColor(Resources.knmSeparatedOnRampLinkColor);
						else if(l.fType == Link.kMergedOnRamp) g.setColor(Resources.knmMergedOnRampLinkColor);
						else if(l.fType == Link.kSeparatedOffRamp) g.setColor(Resources.knmSeparatedOffRampLinkColor);
						else if(l.fType == Link.kMergedOffRamp) g.setColor(Resources.knmMergedOffRampLinkColor);
						else if(l.fType == Link.kNarrowing) g.setColor(Resources.knmNarrowingLinkColor);
						else if(l.fType == Link.kWidening) g.setColor(Resources.knmWideningLinkColor);
					} else if (l.fSpeedLimit < 20) { // color scheme according to speed
						g.setColor(Resources.knm0To19SpeedColor);
					} else if (l.fSpeedLimit < 40) {
						g.setColor(Resources.knm20To39SpeedColor);
					} else if (l.fSpeedLimit < 60) {
						g.setColor(Resources.knm40To59SpeedColor);
					} else if (l.fSpeedLimit < 80) {
						g.setColor(Resources.knm60To79SpeedColor);
					} else if (l.fSpeedLimit < 100) {
						g.setColor(Resources.knm80To99SpeedColor);
					} else if (l.fSpeedLimit < 120) {
						g.setColor(Resources.knm100To119SpeedColor);
					} else {
						g.setColor(Resources.knm120AndUpSpeedColor);
					}

					// Each segment is drawn five times, centre plus one pixel to each side, to
					// make it about three pixels thick.
					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x1 - 1, y1, x2 - 1, y2);
					g.drawLine(x1 + 1, y1, x2 + 1, y2);
					g.drawLine(x1, y1 - 1, x2, y2 - 1);
					g.drawLine(x1, y1 + 1, x2, y2 + 1);

					//
					// draw link id's
					//

					if (Resources.fnmShowLinkIDs && Resources.fnmSpreadLinkIDs) {
						g.setColor(Resources.knmIDColor);
						int tmpX = (x1 + x2) / 2;
						int tmpY = (y1 + y2) / 2;
						g.drawString("l", tmpX, tmpY);
						if (l.fName.length() != 0) {
							String s = String.valueOf(l.fID) + " (" + l.fName + ")";
							g.drawString(s, tmpX + 5, tmpY + 8);
						} else {
							g.drawString(String.valueOf(l.fID), tmpX + 5, tmpY + 8);
						}
					}
				}

				//
				// draw link id's
				//
				
				if (Resources.fnmShowLinkIDs && !Resources.fnmSpreadLinkIDs) {
					g.setColor(Resources.knmIDColor);
					// Non-spread label: the midpoint of the first segment, averaged in world units
					// and then transformed. This needs at least two nodes on the link.
					int tmpX = (l.fNodes[0].fXPos + l.fNodes[1].fXPos) / 2;
					int tmpY = (l.fNodes[0].fYPos + l.fNodes[1].fYPos) / 2;
					tmpX = Math.round(owner.cx1 + owner.fOriginXOffset + tmpX / owner.fScaleFactor * owner.fZoomFactor);
					tmpY = Math.round(owner.cy2 - (owner.fOriginYOffset + tmpY / owner.fScaleFactor * owner.fZoomFactor));
					g.drawString("l", tmpX, tmpY);
					if (l.fName.length() != 0) {
						String s = String.valueOf(l.fID) + " (" + l.fName + ")";
						g.drawString(s, tmpX + 5, tmpY + 8);
					} else {
						g.drawString(String.valueOf(l.fID), tmpX + 5, tmpY + 8);
					}
				}
			}
		}

		//
		// Then we draw the nodes
		//

		if (Resources.fnmShowNodes && owner.fNetwork.fNodes.size() != 0) {
			Enumeration e = owner.fNetwork.fNodes.elements();
			while (e.hasMoreElements()) {
				Node n = (Node) e.nextElement();
				int tmpX = Math.round(owner.cx1 + owner.fOriginXOffset + n.fXPos / owner.fScaleFactor * owner.fZoomFactor);
				int tmpY = Math.round(owner.cy2 - (owner.fOriginYOffset + n.fYPos / owner.fScaleFactor * owner.fZoomFactor));
				if (n.fType == Node.kOrigin) g.setColor(Resources.knmOriginNodeColor);
				else if (n.fType == Node.kDestination) g.setColor(Resources.knmDestinationNodeColor);
				else if (n.fType == Node.kJunction) g.setColor(Resources.knmJunctionNodeColor);
				else if (n.fType == Node.kBend) g.setColor(Resources.knmBendNodeColor);
				else if (n.fType == Node.kEnvironment) g.setColor(Resources.knmEnvironmentNodeColor);
				g.fillOval(tmpX - 5, tmpY - 5, 10, 10);
				g.setColor(Color.black);
				g.drawOval(tmpX - 5, tmpY - 5, 10, 10);

				//
				// draw node id's
				//

				if (Resources.fnmShowNodeIDs) {
					g.setColor(Resources.knmIDColor);
					g.drawString("n", tmpX + 10, tmpY + 10);
					if (n.fName.length() != 0) {
						String s = String.valueOf(n.fID) + " (" + n.fName + ")";
						g.drawString(s, tmpX + 18, tmpY + 18);
					} else {
						g.drawString(String.valueOf(n.fID), tmpX + 18, tmpY + 18);
					}
				}
			}
		}

		//
		// Also we draw the origin
		//

		g.setColor(Resources.knmAxisColor);

		//
		// The origin gets visible even if the X and Y axes are turned off
		//
		
		g.drawLine(owner.cx1 + owner.fOriginXOffset - 10, owner.cy2 - owner.fOriginYOffset, owner.cx1 + owner.fOriginXOffset + 10, owner.cy2 - owner.fOriginYOffset);
		g.drawLine(owner.cx1 + owner.fOriginXOffset, owner.cy2 - owner.fOriginYOffset - 10, owner.cx1 + owner.fOriginXOffset, owner.cy2 - owner.fOriginYOffset + 10);

		//
		// Show the X and Y axes
		//
		
		if (Resources.fnmShowAxes) {
			// X-axis
			g.drawLine(owner.cx1, owner.cy2 - owner.fOriginYOffset, owner.cx2, owner.cy2 - owner.fOriginYOffset);
			g.drawLine(owner.cx2 - 10, owner.cy2 - (owner.fOriginYOffset + 10), owner.cx2, owner.cy2 - owner.fOriginYOffset);
			g.drawLine(owner.cx2 - 10, owner.cy2 - (owner.fOriginYOffset - 10), owner.cx2, owner.cy2 - owner.fOriginYOffset);
			g.drawString("X", owner.cx2 - 20, owner.cy2 - (owner.fOriginYOffset - 15));
				
			// Y-axis
			g.drawLine(owner.cx1 + owner.fOriginXOffset, owner.cy1, owner.cx1 + owner.fOriginXOffset, owner.cy2);
			g.drawLine(owner.cx1 + (owner.fOriginXOffset - 10), owner.cy1 + 10, owner.cx1 + owner.fOriginXOffset, owner.cy1);
			g.drawLine(owner.cx1 + (owner.fOriginXOffset + 10), owner.cy1 + 10, owner.cx1 + owner.fOriginXOffset, owner.cy1);
			g.drawString("Y", owner.cx1 + (owner.fOriginXOffset + 5), owner.cy1 + 25);
		}
		//
		// Finally we show the zoom factor
		//	
		
		if (Resources.fnmShowZoomFactor) {
			g.setColor(Resources.knmZoomFactorColor);
			// Zoom is shown as a ratio. A zoom of 0.25 is shown as 1:4, and the int cast is exact
			// because the zoom is a power of two.
			if (owner.fZoomFactor >= 1) g.drawString("Zoomfactor = " + String.valueOf((int) owner.fZoomFactor) + ":1", owner.cx1 + 5, owner.cy1 + 15);
			else g.drawString("Zoomfactor = 1:" + String.valueOf((int) (1 / owner.fZoomFactor)), owner.cx1 + 5, owner.cy1 + 15);
		}
	}
	
	/**
	* The functions specifyPoint, specifyNode and specifyEnvironment make it possible to graphically designate
	* geometric items on the editor canvas, where the user will be asked to identify the point, node or environment.
	* When identifying a point, any point in the drawing area can be used, however with nodes and environments,
	* in contrast, the cursor has to be near a node resp. near a node of the environment.
	*/
	
	private Point specifyPoint () {
		// Runs a local modal loop that pulls events straight off the system event queue. Controls
		// are disabled first, so no menu or button action can change the network while a point is
		// pending. Every event taken here is consumed and never dispatched, including paints and
		// key presses.
		owner.disableControls(); // otherwise you can edit the network while selecting a point
		EventQueue evQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		int margin = 5;
		// The method only returns on a single click strictly inside the canvas with a 5-pixel
		// margin. Clicks elsewhere are ignored and the loop keeps waiting; there is no way to
		// cancel.
		while(true) {
			while(true) {
				try {
					AWTEvent ev = evQueue.getNextEvent();
					int evType = ev.getID();
					if(evType == MouseEvent.MOUSE_CLICKED) {
						Point p = ((MouseEvent) ev).getPoint();
						if (p.x > owner.cx1 + margin && p.y > owner.cy1 + margin && p.x < owner.cx2 - margin && p.y < owner.cy2 - margin) {
							//
							// A valid point was selected
							//
							Graphics g = getGraphics();
							g.setColor(Color.yellow);
							g.fillOval(p.x - 5, p.y - 5, 10, 10);
							// Restores the cursor and re-enables the controls only on this exit
							// path. Both must stay paired with the disable at entry.
							setCursor(oldCursor);
							owner.enableControls();
							return(p);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private Node specifyNode () {
		owner.disableControls(); // otherwise you can edit the network while selecting a node
		EventQueue evQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		int margin = 5;
		while(true) {
			while(true) {
				try {
					AWTEvent ev = evQueue.getNextEvent();
					int evType = ev.getID();
					if(evType == MouseEvent.MOUSE_CLICKED) {
						MouseEvent me = (MouseEvent) ev;
						// A double click cancels and returns null. Callers treat null as "nothing
						// chosen" and return early.
						if (me.getClickCount() == 2) {
							//
							// Signal to quit this function
							//
							setCursor(oldCursor);
							owner.enableControls();
							return null;
						}
						Point p = me.getPoint();
						if (p.x > owner.cx1 + margin && p.y > owner.cy1 + margin && p.x < owner.cx2 - margin && p.y < owner.cy2 - margin) {
							//
							// A valid point was selected, search the nearest node, if any
							//
							int nu = Math.round((p.x - owner.cx1 - owner.fOriginXOffset) / owner.fZoomFactor * owner.fScaleFactor);
							int nv = Math.round((owner.cy2 - p.y - owner.fOriginYOffset) / owner.fZoomFactor * owner.fScaleFactor);
							Enumeration e = owner.fNetwork.fNodes.elements();
							// Precondition: fNodes must not be empty, because nextElement is
							// called before hasMoreElements. Callers check isEmpty first.
							Node n = (Node) e.nextElement();
							float fMinDist = (float) Math.sqrt(sqr(nu - n.fXPos) + sqr(nv - n.fYPos));
							Node fClosest = n;
							while(e.hasMoreElements()) {
								n = (Node) e.nextElement();
								float tmp = (float) Math.sqrt(sqr(nu - n.fXPos) + sqr(nv - n.fYPos));
								if (tmp < fMinDist) {
									fMinDist = tmp;
									fClosest = n;
								}
							}
							//
							// If the distance is lower than fnmSelectionProximity, return this node, else keep waiting
							//
							if (fMinDist / owner.fScaleFactor * owner.fZoomFactor <= Resources.fnmSelectionProximity) {
								setCursor(oldCursor);
								owner.enableControls();
								return(fClosest);
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private Link specifyLink () {
		owner.disableControls(); // otherwise you can edit the network while selecting a link
		EventQueue evQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		int margin = 5;
		// The segment distance below is to the infinite line through the two nodes. A click only
		// counts if it also falls within the segment's bounding box grown by rm world units; the
		// margin keeps axis-parallel segments, whose box has zero width, selectable.
		int rm = 10; // margin around the bounding box of a segment (for segments parallel to one of the canvas axes)
		while(true) {
			while(true) {
				try {
					AWTEvent ev = evQueue.getNextEvent();
					int evType = ev.getID();
					if(evType == MouseEvent.MOUSE_CLICKED) {
						MouseEvent me = (MouseEvent) ev;
						if (me.getClickCount() == 2) {
							//
							// Signal to quit this function
							//
							setCursor(oldCursor);
							owner.enableControls();
							return null;
						}
						Point p = me.getPoint();
						if (p.x > owner.cx1 + margin && p.y > owner.cy1 + margin && p.x < owner.cx2 - margin && p.y < owner.cy2 - margin) {
							//
							// A valid point was selected, search the nearest link, if any
							//
							int nu = Math.round((p.x - owner.cx1 - owner.fOriginXOffset) / owner.fZoomFactor * owner.fScaleFactor);
							int nv = Math.round((owner.cy2 - p.y - owner.fOriginYOffset) / owner.fZoomFactor * owner.fScaleFactor);
							Enumeration e = owner.fNetwork.fLinks.elements();
							// Precondition: fLinks is not empty and every link has at least two
							// nodes, because fNodes[0] and fNodes[1] are read without checks.
							Link l = (Link) e.nextElement();
							// Line through the two nodes in the form A*x + B*y + C = 0. |A*nu +
							// B*nv + C| / sqrt(A^2 + B^2) is the perpendicular distance of the
							// click from that line.
							float fA = (float) (l.fNodes[0].fYPos - l.fNodes[1].fYPos);
							float fB = (float) (l.fNodes[1].fXPos - l.fNodes[0].fXPos);
							float fC = (float) (l.fNodes[0].fXPos * l.fNodes[1].fYPos - l.fNodes[1].fXPos * l.fNodes[0].fYPos);
							float fMinDist = Math.abs((fA * nu + fB * nv + fC) / (float) Math.sqrt(sqr(fA) + sqr(fB)));
							float fNewDist;
							int okX1, okX2, okY1, okY2;
							boolean closeEnough = false;
							okX1 = l.fNodes[0].fXPos;
							okX2 = l.fNodes[1].fXPos;
							okY1 = l.fNodes[0].fYPos;
							okY2 = l.fNodes[1].fYPos;
							
							if (okX1 > okX2) {
								int tmp = okX1;
								okX1 = okX2;
								okX2 = tmp;
							}
							if (okY1 > okY2) {
								int tmp = okY1;
								okY1 = okY2;
								okY2 = tmp;
							}
					
							int smX1 = okX1 - rm;
							int smY1 = okY1 - rm;
							int smX2 = okX2 + rm;
							int smY2 = okY2 + rm;

							if (nu >= smX1 && nv >= smY1 && nu <= smX2 && nv <= smY2) {
								// we have a "good" value for fMinDist
								closeEnough = true;
							}
							for (int i = 1; i < l.fNrOfNodes - 1; i++) {
								fA = (float) (l.fNodes[i].fYPos - l.fNodes[i + 1].fYPos);
								fB = (float) (l.fNodes[i + 1].fXPos - l.fNodes[i].fXPos);
								fC = (float) (l.fNodes[i].fXPos * l.fNodes[i + 1].fYPos - l.fNodes[i + 1].fXPos * l.fNodes[i].fYPos);
								fNewDist = Math.abs((fA * nu + fB * nv + fC) / (float) Math.sqrt(sqr(fA) + sqr(fB)));

								okX1 = l.fNodes[i].fXPos;
								okX2 = l.fNodes[i + 1].fXPos;
								okY1 = l.fNodes[i].fYPos;
								okY2 = l.fNodes[i + 1].fYPos;
							
								if (okX1 > okX2) {
									int tmp = okX1;
									okX1 = okX2;
									okX2 = tmp;
								}
								if (okY1 > okY2) {
									int tmp = okY1;
									okY1 = okY2;
									okY2 = tmp;
								}
					
								smX1 = okX1 - rm; 
								smY1 = okY1 - rm; 
								smX2 = okX2 + rm; 
								smY2 = okY2 + rm;								

								if (nu >= smX1 && nv >= smY1 && nu <= smX2 && nv <= smY2) {
									// we have a "good" value for fMinDist
									if (closeEnough) {
										if (fNewDist < fMinDist) fMinDist = fNewDist;
									} else fMinDist = fNewDist;
									closeEnough = true;
								}
							}				
						
							// The first link is the initial best candidate. Later links replace it
							// only when closeEnough is set and their distance is smaller.
							Link fClosest = l;
						
							while(e.hasMoreElements()) {
								l = (Link) e.nextElement();
								fA = (float) (l.fNodes[0].fYPos - l.fNodes[1].fYPos);
								fB = (float) (l.fNodes[1].fXPos - l.fNodes[0].fXPos);
								fC = (float) (l.fNodes[0].fXPos * l.fNodes[1].fYPos - l.fNodes[1].fXPos * l.fNodes[0].fYPos);
								float tmp = Math.abs((fA * nu + fB * nv + fC) / (float) Math.sqrt(sqr(fA) + sqr(fB)));
							
								okX1 = l.fNodes[0].fXPos;
								okX2 = l.fNodes[1].fXPos;
								okY1 = l.fNodes[0].fYPos;
								okY2 = l.fNodes[1].fYPos;
							
								if (okX1 > okX2) {
									int m = okX1;
									okX1 = okX2;
									okX2 = m;
								}
								if (okY1 > okY2) {
									int m = okY1;
									okY1 = okY2;
									okY2 = m;
								}
					
								smX1 = okX1 - rm; 
								smY1 = okY1 - rm; 
								smX2 = okX2 + rm; 
								smY2 = okY2 + rm;								

								if (nu >= smX1 && nv >= smY1 && nu <= smX2 && nv <= smY2) {
									// we have a "good" value for fMinDist
									closeEnough = true;
								}

								for (int i = 1; i < l.fNrOfNodes - 1; i++) {
									fA = (float) (l.fNodes[i].fYPos - l.fNodes[i + 1].fYPos);
									fB = (float) (l.fNodes[i + 1].fXPos - l.fNodes[i].fXPos);
									fC = (float) (l.fNodes[i].fXPos * l.fNodes[i + 1].fYPos - l.fNodes[i + 1].fXPos * l.fNodes[i].fYPos);
									fNewDist = Math.abs((fA * nu + fB * nv + fC) / (float) Math.sqrt(sqr(fA) + sqr(fB)));

									okX1 = l.fNodes[i].fXPos;
									okX2 = l.fNodes[i + 1].fXPos;
									okY1 = l.fNodes[i].fYPos;
									okY2 = l.fNodes[i + 1].fYPos;
							
									if (okX1 > okX2) {
										int m = okX1;
										okX1 = okX2;
										okX2 = m;
									}
									if (okY1 > okY2) {
										int m = okY1;
										okY1 = okY2;
										okY2 = m;
									}
					
									smX1 = okX1 - rm;
									smY1 = okY1 - rm;
									smX2 = okX2 + rm;
									smY2 = okY2 + rm;								

									if (nu >= smX1 && nv >= smY1 && nu <= smX2 && nv <= smY2) {
										// we have a "good" value for fMinDist
										if (closeEnough) {
											if (fNewDist < tmp) tmp = fNewDist;
										} else tmp = fNewDist;
										closeEnough = true;
									}
								}								
								if (closeEnough) {
									if (tmp < fMinDist) {
										fClosest = l;
										fMinDist = tmp;
									}
								}
							}				
							//
							// If the distance is lower than fnmSelectionProximity and closeEnough is true, return this link, else keep waiting
							//
							if (closeEnough && fMinDist / owner.fScaleFactor * owner.fZoomFactor <= Resources.fnmSelectionProximity) {
								setCursor(oldCursor);
								owner.enableControls();
								return(fClosest);
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private Environment specifyEnvironment () {
		owner.disableControls(); // otherwise you can edit the network while selecting a environment
		EventQueue evQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		Cursor oldCursor = getCursor();
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		int margin = 5;
		while(true) {
			while(true) {
				try {
					AWTEvent ev = evQueue.getNextEvent();
					int evType = ev.getID();
					if(evType == MouseEvent.MOUSE_CLICKED) {
						MouseEvent me = (MouseEvent) ev;
						if (me.getClickCount() == 2) {
							//
							// Signal to quit this function
							//
							setCursor(oldCursor);
							owner.enableControls();
							return null;
						}

						Point p = me.getPoint();
						if (p.x > owner.cx1 + margin && p.y > owner.cy1 + margin && p.x < owner.cx2 - margin && p.y < owner.cy2 - margin) {
							//
							// A valid point was selected
							//
							int nu = Math.round((p.x - owner.cx1 - owner.fOriginXOffset) / owner.fZoomFactor * owner.fScaleFactor);
							// Click converted to world units before measuring node distances, as
							// in specifyNode.
							int nv = Math.round((owner.cy2 - p.y - owner.fOriginYOffset) / owner.fZoomFactor * owner.fScaleFactor);
							// An environment is picked through its nodes: first the nearest node
							// over the whole network, then the first environment whose node array
							// holds that same object. Precondition: fNodes is not empty, as
							// nextElement is called first.
							Enumeration e = owner.fNetwork.fNodes.elements();
							Node n = (Node) e.nextElement();
							float fMinDist = (float) Math.sqrt(sqr(nu - n.fXPos) + sqr(nv - n.fYPos));
							Node fClosest = n;
							
							//
							// First, search for the nearest node
							//

							while(e.hasMoreElements()) {
								n = (Node) e.nextElement();
								float tmp = (float) Math.sqrt(sqr(nu - n.fXPos) + sqr(nv - n.fYPos));
								if (tmp < fMinDist) {
									fMinDist = tmp;
									fClosest = n;
								}
							}
							//
							// If the distance is lower than fnmSelectionProximity, search in all environments
							// for the node found. If the node was found, return the environment, else keep waiting
							//
							if (fMinDist / owner.fScaleFactor * owner.fZoomFactor <= Resources.fnmSelectionProximity) {
								//
								// Search all environments for the node found
								//
								Enumeration e1 = owner.fNetwork.fEnvironment.elements();
								while (e1.hasMoreElements()) {
									Environment env = (Environment) e1.nextElement();
									for (int i = 0; i < env.fNrOfNodes; i++) {
										// Compares by reference, so the match relies on
										// environments holding the same Node objects that are
										// stored in fNodes.
										if (env.fNodes[i] == fClosest) {
											// we found the environment
											setCursor(oldCursor);
											owner.enableControls();
											return(env);
										}
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	/**
	 * Float square used by the distance formulas. Integer arguments are widened to float before
	 * squaring.
	 */
	private float sqr (float arg) {
		return arg * arg;
	}
	
	/**
	* Called when user clicks the mouse on the drawing area. Here we check if he clicks on the drawing canvas
	* and if so, we display a message.
	* @param  me  an event
	*/
	
	public void mouseClicked (MouseEvent me) {
		int x = me.getX();
		int y = me.getY();
		// A double click only refreshes. A single click inside the canvas shows its world
		// coordinates and draws a temporary yellow cross.
		if (me.getClickCount() == 2) {
			// refresh on a double click
			repaint();
		} else if (x >= owner.cx1 && y >= owner.cy1 && x <= owner.cx2 && y <= owner.cy2) {
			//
			// display the point (message)
			//
			Graphics g = getGraphics();
			g.setColor(Color.yellow);
			g.drawLine(x - 5, y - 5, x + 5, y + 5);
			g.drawLine(x + 5, y - 5, x - 5, y + 5);
			// Same screen-to-world conversion as specifyPoint. The message labels the values as
			// metres.
			int nx = Math.round((x - owner.cx1 - owner.fOriginXOffset) / owner.fZoomFactor * owner.fScaleFactor);
			int ny = Math.round((owner.cy2 - y - owner.fOriginYOffset) / owner.fZoomFactor * owner.fScaleFactor);
			String s = owner.fMessages.lookup("messageSelectedPoint") + " : (" + String.valueOf(nx) + " m," + String.valueOf(ny) + " m)";
			owner.fMessageCanvas.showMessage(s);
		}
	}
	
	/**
	* Called when user presses the mouse. Not used.
	* @param  e  an event
	*/
	
	public void mousePressed (MouseEvent e) {
	}
	
	/**
	* Called when user releases the mouse after a mouse pressed event. Not used.
	* @param  e  an event
	*/
	
	public void mouseReleased (MouseEvent e) {
	}
	
	/**
	* Called when user enters in the drawing area with the mouse. Not used.
	* @param  e  an event
	*/
	
	public void mouseEntered (MouseEvent e) {
	}
	
	/**
	* Called when user exits from the drawing area. Not used.
	* @param  e  an event
	*/
	
	public void mouseExited (MouseEvent e) {
	}
	
}

/***********************
* MESSAGE CANVAS      *
***********************/

/**
* This class represents the message canvas of the modeler graphical user interface.
*/

private static class MessageCanvas extends Canvas {
	private final ModelerGUI owner;
	
	//
	// the following variables are used by paint, showMessage and clearMessage only
	//
	private int cx1; // x-coordinate upper left corner of the message area
	private int cy1; // y-coordinate upper left corner
	private int cx2; // x-coordinate down right corner
	private int cy2; // y-coordinate down right corner
	private int cwidth;
	private int cheight;
	
	/**
	* Normal constructor, creates a new MessageCanvas.
	*/
	
	public MessageCanvas (ModelerGUI owner, int xSize, int ySize) {
		
		//
		// Initialize GUI
		
		this.owner = owner;
		setSize(xSize, ySize);
	}
	
	/**
	* Sets the redrawing procedure to repaint only to prevent flickering.
	* @param g a graphical context
	*/
	
	public void update (Graphics g) {
		// Same flicker-avoiding override as the editor canvas. paint here only computes the
		// message area.
		paint(g);
	}
	
	/**
	* Redrawing procedure for the message canvas.
	* @param g a graphical context
	*/
	
	public void paint (Graphics g) {
		// The message area is computed only in paint. showMessage called before the first paint
		// would use a zero-sized area.
		cx1 = 5;
		cy1 = 5;
		cx2 = cx1 + getSize().width - (owner.getInsets().right + 5 + 5);
		cy2 = cy1 + getSize().height - (owner.getInsets().bottom + 5 + 5);
		cwidth = cx2 - cx1;
		cheight = cy2 - cy1;

		g.setClip(cx1, cy1, cwidth, cheight);
	}

	/**
	* Draws a message on the canvas.
	* @param msg the message
	*/
	
	public void showMessage (String msg) {
		Graphics g;
		g = getGraphics();
		// Clears the previous message before drawing, so an empty string leaves the area blank.
		// That is how clearMessage works.
		g.clearRect(cx1, cy1, cwidth, cheight);
		g.setColor(Resources.knmMessageColor);
		g.drawString(msg, cx1 + 5, cy1 + 18);
		g.dispose();
	}

	/**
	* Clears the canvas.
	*/
	
	public void clearMessage () {
		showMessage("");
	}

}

/**
* This class represents the "General" menu of the modeler menu bar.
*/
	
private static class GeneralMenu extends Menu {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new GeneralMenu.
	*/
	
	public GeneralMenu (ModelerGUI owner, ActionListener listener, String title) {
		super(title);
		this.owner = owner;
		//
		// add our items
		//
		MenuItem m = new MenuItem(owner.fMessages.lookup("menuAbout"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuQuit"));
		m.addActionListener(listener);
		add(m);	
	}
	
}

/**
* This class represents the "Model" menu of the modeler menu bar.
*/

private static class ModelMenu extends Menu implements ItemListener {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new ModelMenu.
	*/
	
	public ModelMenu (ModelerGUI owner, ActionListener listener, String title) {
		super(title);
		this.owner = owner;
		//
		// add our items
		//
		MenuItem m = new MenuItem(owner.fMessages.lookup("menuLoadMap"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuClearMap"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuRelocateMap"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuSetOrigin"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuSetScale"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		// The legend checkbox starts unchecked, to match the legend window being hidden after
		// construction.
		CheckboxMenuItem l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowLegend"));
		l.setState(false);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowAxes"));
		l.setState(Resources.fnmShowAxes);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowZoomFactor"));
		l.setState(Resources.fnmShowZoomFactor);
		l.addItemListener(this);
		add(l);
		addSeparator();
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowNodes"));
		l.setState(Resources.fnmShowNodes);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowNodeIDs"));
		l.setState(Resources.fnmShowNodeIDs);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowLinkIDs"));
		l.setState(Resources.fnmShowLinkIDs);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuSpreadLinkIDs"));
		l.setState(Resources.fnmSpreadLinkIDs);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuColorLinksAccordingToType"));
		l.setState(Resources.fnmColorLinksAccordingToType);
		l.addItemListener(this);
		add(l);
		l = new CheckboxMenuItem(owner.fMessages.lookup("menuShowEnvironmentIDs"));
		l.setState(Resources.fnmShowEnvironmentIDs);
		l.addItemListener(this);
		add(l);
	}

	/**
	* Reacts on CheckBoxMenuItems of the "Model" menu.
	*/

	public void itemStateChanged (ItemEvent ie) {
		String s = ie.getItem().toString();
		// Items are told apart by their localized label text, so checkbox labels must be unique
		// within this menu.
		if (s.equals(owner.fMessages.lookup("menuShowLegend"))) {
			if (owner.fLegend.isVisible()) owner.fLegend.setVisible(false); else owner.fLegend.setVisible(true);
		}
				
		if (s.equals(owner.fMessages.lookup("menuShowAxes"))) {
			// Each checkbox flips its flag instead of reading the checkbox state. This stays in
			// sync only as long as the flag and checkbox started equal.
			Resources.fnmShowAxes = Resources.fnmShowAxes == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuShowZoomFactor"))) {
			Resources.fnmShowZoomFactor = Resources.fnmShowZoomFactor == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuShowNodes"))) {
			Resources.fnmShowNodes = Resources.fnmShowNodes == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuShowNodeIDs"))) {
			Resources.fnmShowNodeIDs = Resources.fnmShowNodeIDs == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuShowLinkIDs"))) {
			Resources.fnmShowLinkIDs = Resources.fnmShowLinkIDs == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuSpreadLinkIDs"))) {
			Resources.fnmSpreadLinkIDs = Resources.fnmSpreadLinkIDs == false;
			owner.fEditorCanvas.repaint();
		}
		if (s.equals(owner.fMessages.lookup("menuColorLinksAccordingToType"))) {
			Resources.fnmColorLinksAccordingToType = Resources.fnmColorLinksAccordingToType == false;
			owner.fEditorCanvas.repaint();
			// The legend depends on whether links are coloured by type or by speed, so it is
			// redrawn too.
			owner.fLegend.repaintLegend();
		}
		if (s.equals(owner.fMessages.lookup("menuShowEnvironmentIDs"))) {
			Resources.fnmShowEnvironmentIDs = Resources.fnmShowEnvironmentIDs == false;
			owner.fEditorCanvas.repaint();
		}
		
	}
	
}

/**
* This class represents the "Editor" menu of the modeler menu bar.
*/

private static class EditorMenu extends Menu {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new EditorMenu.
	*/
	
	public EditorMenu (ModelerGUI owner, ActionListener listener, String title) {
		super(title);
		this.owner = owner;
		//
		// add our items
		//
		MenuItem m = new MenuItem(owner.fMessages.lookup("menuGeneralSettings"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuAddNode"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuEditNode"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuMoveNode"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuDeleteNode"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuAddLink"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuEditLink"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuDeleteLink"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuSetLaneChangePermissions"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuAddEnvironment"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuEditEnvironment"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuDeleteEnvironment"));
		m.addActionListener(listener);
		add(m);
	}
	
}
	
/**
* This class represents the "Network" menu of the modeler menu bar.
*/
	
private static class NetworkMenu extends Menu {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new NetworkMenu.
	*/
	
	public NetworkMenu (ModelerGUI owner, ActionListener listener, String title) {
		super(title);
		this.owner = owner;
		//
		// add our items
		//
		MenuItem m = new MenuItem(owner.fMessages.lookup("menuLoadNetwork"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuSaveNetwork"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuClearNetwork"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuAnalyzeNetwork"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuTranslateNetworkByNode"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuTranslateNetworkManually"));
		m.addActionListener(listener);
		add(m);
	}
	
}

/**
* This class represents the "Navigate" menu of the modeler menu bar.
*/
	
private static class NavigateMenu extends Menu {
	private final ModelerGUI owner;
	
	/**
	* Normal constructor, creates a new NavigateMenu.
	*/
	
	public NavigateMenu (ModelerGUI owner, ActionListener listener, String title) {
		super(title);
		this.owner = owner;
		//
		// add our items
		//
		MenuItem m = new MenuItem(owner.fMessages.lookup("menuMoveLeft"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuMoveRight"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuMoveUp"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuMoveDown"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuGoto0"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuZoomIn"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuZoomOut"));
		m.addActionListener(listener);
		add(m);
		m = new MenuItem(owner.fMessages.lookup("menuResetZoom"));
		m.addActionListener(listener);
		add(m);
		addSeparator();
		m = new MenuItem(owner.fMessages.lookup("menuRedrawScreen"));
		m.addActionListener(listener);
		add(m);
	}
}

}
