/*
 * Opens a fixed-size window that draws a network of nodes and links in 3D as seen from a movable
 * eye, with a ten-button panel and keyboard shortcuts to steer the view. The camera is shared
 * static state in Resources: fnvEyePoint holds a distance and two angles, and fnvViewPoint holds a
 * Cartesian target. Button handlers, key handlers and the canvas's double-click animation all
 * change that state and then ask the canvas to redraw. ViewerCanvas.paint reads it on every
 * redraw, configures the single Renderer with it, and draws border, grid, environment shapes,
 * bounding box, axes, links, nodes and a text header in that order, so later layers lie on top.
 * fLastAction records the most recent rotate or distance step so a double click on the canvas can
 * replay it as an animation.
 */
package pelratec.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import pelratec.engine3d.Point3D;
import pelratec.engine3d.Renderer;
import pelratec.engine3d.SphericalPoint;
import pelratec.engine3d.ViewportPoint;
import pelratec.network.Environment;
import pelratec.network.Link;
import pelratec.network.Network;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.AboutBox;
import pelratec.util.Messages;

/**
 * Primary window for the network viewer.
 */
public class ViewerGUI extends Frame implements WindowListener, ActionListener, KeyListener {
    private Resources fResources;
    /**
     * Window size copied from Resources at construction. It sizes the frame and the canvas, and on
     * every paint the height is also handed to the renderer as its y offset.
     */
    private int fWinXSize;
    private int fWinYSize;

    private Messages fMessages;
    private Network fNetwork;
    private ViewerCanvas fViewerCanvas;
    /**
     * World window corners, -0.5 to 0.5 on both axes. On every paint they go to the renderer's
     * world-to-viewport mapping together with the canvas rectangle x1..y2.
     */
    private float fWorldX1;
    private float fWorldY1;
    private float fWorldX2;
    private float fWorldY2;
    /**
     * One renderer is reused for every redraw, so any settings paint pushes into it persist until
     * the next paint overwrites them.
     */
    private Renderer fRenderer;
    /**
     * Becomes true at the end of the constructor whatever fnvShowAboutBox says. paint returns at
     * once while it is false, so a paint triggered by show() or the about box before the frame is
     * fully built draws nothing.
     */
    private boolean fAboutBoxShown;

    /**
     * Codes stored in fLastAction. Only the six rotate and distance helpers set it, and the
     * canvas's double-click handler compares against these values. kNone is the start value and
     * matches no branch there, so a double click before any step does nothing.
     */
    private final short kNone = 0;
    private final short kRotateXYLeft = 1;
    private final short kRotateXYRight = 2;
    private final short kRotateZLeft = 3;
    private final short kRotateZRight= 4;
    private final short kIncreaseDistance = 5;
    private final short kDecreaseDistance = 6;
    private short fLastAction;

    /**
     * Constructor.
     */
    public ViewerGUI() {
        // Sizes, messages and network are read from static Resources fields. The shared camera is
        // then reset: view point at the origin and the eye 10000 units away, with the angles as
        // SphericalPoint's constructor leaves them. The frame is built and shown after that, and
        // fAboutBoxShown is set last so paint stays idle until every field exists.
        fResources = new Resources();
        fWinXSize = Resources.fnvXSize;
        fWinYSize = Resources.fnvYSize;
        fMessages = Resources.fMessages;
        fNetwork = Resources.fNetwork;

        fWorldX1 = new Float(-0.5f).floatValue();
        fWorldY1 = new Float(-0.5f).floatValue();
        fWorldX2 = new Float(0.5f).floatValue();
        fWorldY2 = new Float(0.5f).floatValue();

        // These are static fields, so building a viewer overwrites any eye or view point already
        // held in Resources, and every viewer starts from the same camera.
        Resources.fnvViewPoint = new Point3D(0.0f, 0.0f, 0.0f);
        Resources.fnvEyePoint = new SphericalPoint();
        Resources.fnvEyePoint.fRho = 10000.0f;
        // paint replaces the viewport bounds and Graphics given here through setWVMapping and
        // setGraphics before anything is drawn.
        fRenderer = new Renderer(fWorldX1, fWorldY1, fWorldX2, fWorldY2, 0, 0, 0, 0, null, 0);
        fLastAction = kNone;
        fAboutBoxShown = false;

        // The font name comes from the message table, like every visible text in this window.
        setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
        setSize(fWinXSize, fWinYSize);
        setResizable(false);
        setLocation(0, 0);
        setTitle(fMessages.lookup("textNetworkViewerWindowTitle"));
        setBackground(Color.black);
        setIconImage(Toolkit.getDefaultToolkit().getImage("M2000Icon.jpg"));
        setLayout(new BorderLayout());
        // The canvas takes the North area of the BorderLayout and the button panel the South area.
        fViewerCanvas = new ViewerCanvas(this, fWinXSize, fWinYSize);
        add("North", fViewerCanvas);

        Panel fButtonPanel = new Panel();
        fButtonPanel.setBackground(Color.lightGray);
        // GridLayout(2, 5) fills row by row. The first five buttons added form the top row and the
        // next five the bottom row, so each left rotation sits above its right rotation and
        // increase distance sits above decrease distance.
        fButtonPanel.setLayout(new GridLayout(2, 5));
        // Each label comes from fMessages. actionPerformed identifies the button by comparing the
        // action command, which AWT sets to the label by default, against the same lookups.
        // Registering the key listener on every button lets keyPressed receive shortcuts whichever
        // button has focus.
        Button fRotateXYLeft = new Button(fMessages.lookup("buttonRotateXYLeft"));
        fRotateXYLeft.addActionListener(this);
        fRotateXYLeft.addKeyListener(this);
        fButtonPanel.add(fRotateXYLeft);
        Button fRotateZLeft = new Button(fMessages.lookup("buttonRotateZLeft"));
        fRotateZLeft.addActionListener(this);
        fRotateZLeft.addKeyListener(this);
        fButtonPanel.add(fRotateZLeft);
        Button fDistanceUp = new Button(fMessages.lookup("buttonIncreaseDistance"));
        fDistanceUp.addActionListener(this);
        fDistanceUp.addKeyListener(this);
        fButtonPanel.add(fDistanceUp);
        Button fViewPoint = new Button(fMessages.lookup("buttonSetViewPoint"));
        fViewPoint.addActionListener(this);
        fViewPoint.addKeyListener(this);
        fButtonPanel.add(fViewPoint);
        Button fAbout = new Button(fMessages.lookup("buttonAbout"));
        fAbout.addActionListener(this);
        fAbout.addKeyListener(this);
        fButtonPanel.add(fAbout);
        Button fRotateXYRight = new Button(fMessages.lookup("buttonRotateXYRight"));
        fRotateXYRight.addActionListener(this);
        fRotateXYRight.addKeyListener(this);
        fButtonPanel.add(fRotateXYRight);
        Button fRotateZRight = new Button(fMessages.lookup("buttonRotateZRight"));
        fRotateZRight.addActionListener(this);
        fRotateZRight.addKeyListener(this);
        fButtonPanel.add(fRotateZRight);
        Button fDistanceDown = new Button(fMessages.lookup("buttonDecreaseDistance"));
        fDistanceDown.addActionListener(this);
        fDistanceDown.addKeyListener(this);
        fButtonPanel.add(fDistanceDown);
        Button fViewOptions = new Button(fMessages.lookup("buttonViewOptions"));
        fViewOptions.addActionListener(this);
        fViewOptions.addKeyListener(this);
        fButtonPanel.add(fViewOptions);
        Button fQuit = new Button(fMessages.lookup("buttonQuit"));
        fQuit.setBackground(Color.red);
        fQuit.addActionListener(this);
        fQuit.addKeyListener(this);
        fButtonPanel.add(fQuit);
        add("South", fButtonPanel);

        addWindowListener(this);
        // pack lays out canvas and panel before show makes the frame visible. From here on paint
        // may run, which is why paint checks the fAboutBoxShown guard.
        pack();
        show();
        // The about box at start-up is optional. Its reference is not kept.
        if (Resources.fnvShowAboutBox) {
            AboutBox about = new AboutBox(this, "Network Viewer");
        }
        fAboutBoxShown = true;
    }
    
    // ---------------------- internal helper methods ----------------------
    private void rotateXYLeft() {
        // Lowers fPhi by fnvRotateStepSize degrees, converted to radians by the renderer, then
        // wraps it back into -π..π. Example: fPhi -3.10 with a 5° step (0.0873 rad) gives -3.1873,
        // which is below -π, so 2π is added and the result is 3.0959. Only one correction is
        // applied, so the range holds only while the step is below 360°.
        Resources.fnvEyePoint.fPhi -= fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
        if (Resources.fnvEyePoint.fPhi > Math.PI) {
            Resources.fnvEyePoint.fPhi -= 2 * Math.PI;
        }
        if (Resources.fnvEyePoint.fPhi < -Math.PI) {
            Resources.fnvEyePoint.fPhi += 2 * Math.PI;
        }
        // repaint only queues a redraw. Recording the action lets a later double click on the
        // canvas repeat this step.
        fViewerCanvas.repaint();
        fLastAction = kRotateXYLeft;
    }

    private void rotateXYRight() {
        // Mirror of rotateXYLeft with the same -π..π wrap. Example: fPhi 3.10 plus 0.0873 gives
        // 3.1873, which is above π, so 2π is subtracted and the result is -3.0959.
        Resources.fnvEyePoint.fPhi += fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
        if (Resources.fnvEyePoint.fPhi > Math.PI) {
            Resources.fnvEyePoint.fPhi -= 2 * Math.PI;
        }
        if (Resources.fnvEyePoint.fPhi < -Math.PI) {
            Resources.fnvEyePoint.fPhi += 2 * Math.PI;
        }
        fViewerCanvas.repaint();
        fLastAction = kRotateXYRight;
    }

    private void rotateZLeft() {
        // fTheta is wrapped into 0..2π, excluding 2π, which differs from the signed range used for
        // fPhi. Example: fTheta 0.05 minus a 5° step (0.0873) gives -0.0373, which is below zero,
        // so it becomes 6.2459.
        Resources.fnvEyePoint.fTheta -= fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
        if (Resources.fnvEyePoint.fTheta >= (2 * Math.PI)) {
            Resources.fnvEyePoint.fTheta -= 2 * Math.PI;
        }
        if (Resources.fnvEyePoint.fTheta < 0) {
            Resources.fnvEyePoint.fTheta += 2 * Math.PI;
        }
        fViewerCanvas.repaint();
        fLastAction = kRotateZLeft;
    }

    private void rotateZRight() {
        // Same 0..2π wrap as rotateZLeft. Example: fTheta 6.25 plus 0.0873 gives 6.3373, which is
        // at least 2π (6.2832), so it becomes 0.0541.
        Resources.fnvEyePoint.fTheta += fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
        if (Resources.fnvEyePoint.fTheta >= (2 * Math.PI)) {
            Resources.fnvEyePoint.fTheta -= 2 * Math.PI;
        }
        if (Resources.fnvEyePoint.fTheta < 0) {
            Resources.fnvEyePoint.fTheta += 2 * Math.PI;
        }
        fViewerCanvas.repaint();
        fLastAction = kRotateZRight;
    }

    private void increaseDistance() {
        // Adds fnvDistanceStepSize, converted to float, to the eye distance fRho. There is no
        // upper bound.
        Resources.fnvEyePoint.fRho += new Long(Resources.fnvDistanceStepSize).floatValue();
        fViewerCanvas.repaint();
        fLastAction = kIncreaseDistance;
    }

    private void decreaseDistance() {
        // Clamps the distance at zero. Example: fRho 300 with a step of 500 gives -200, which is
        // reset to 0. A distance of exactly zero is accepted.
        Resources.fnvEyePoint.fRho -= new Long(Resources.fnvDistanceStepSize).floatValue();
        if (Resources.fnvEyePoint.fRho < 0) {
            Resources.fnvEyePoint.fRho = 0;
        }
        fViewerCanvas.repaint();
        fLastAction = kDecreaseDistance;
    }

    // ---------------------- WindowListener interface ----------------------
    public void windowOpened(WindowEvent event)  {
    }

    /**
     * Ends the whole JVM with status 0 rather than only disposing the frame. The Quit button also
     * arrives here, passing null, which works because the event is never read.
     */
    public void windowClosing(WindowEvent event) {
        System.exit(0);
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    // ---------------------- ActionListener interface ----------------------
    public void actionPerformed(ActionEvent event) {
        // Every if is tested on its own with no else. A click runs each branch whose message text
        // equals the command, so two buttons given identical texts in the message table would both
        // act on one click.
        String actionCommand = event.getActionCommand();

        if (actionCommand.equals(fMessages.lookup("buttonRotateXYLeft"))) {
            rotateXYLeft();
        }

        if (actionCommand.equals(fMessages.lookup("buttonRotateXYRight"))) {
            rotateXYRight();
        }

        if (actionCommand.equals(fMessages.lookup("buttonRotateZLeft"))) {
            rotateZLeft();
        }

        if (actionCommand.equals(fMessages.lookup("buttonRotateZRight"))) {
            rotateZRight();
        }

        // A new about box is built on each click, and its reference is not kept.
        if (actionCommand.equals(fMessages.lookup("buttonAbout"))) {
            AboutBox about = new AboutBox(this, "Network Viewer");
        }

        if (actionCommand.equals(fMessages.lookup("buttonIncreaseDistance"))) {
            increaseDistance();
        }

        if (actionCommand.equals(fMessages.lookup("buttonDecreaseDistance"))) {
            decreaseDistance();
        }

        // The dialog receives this frame as owner. A canvas redraw is queued right after the
        // dialog object is constructed, so the picture shows whatever values Resources holds when
        // that redraw runs.
        if (actionCommand.equals(fMessages.lookup("buttonSetViewPoint"))) {
            ViewPointBox viewPointBox = new ViewPointBox(this);
            fViewerCanvas.repaint();
        }

        if (actionCommand.equals(fMessages.lookup("buttonViewOptions"))) {
            ViewOptionsBox viewOptionsBox = new ViewOptionsBox(this);
            fViewerCanvas.repaint();
        }

        if (actionCommand.equals(fMessages.lookup("buttonQuit"))) {
            this.windowClosing(null);
        }
    }

    // ---------------------- KeyListener interface ----------------------
    public void keyTyped(KeyEvent event) {
    }

    public void keyPressed(KeyEvent event) {
        // Arrow keys pan the view point by fnvDistanceStepSize: left and right along x, up and
        // down along y. They only repaint and leave fLastAction unchanged, so a later double click
        // repeats the last rotate or distance step, not a pan. Keypad plus moves the eye closer
        // and keypad minus moves it away. Keypad 8 and 2 turn fPhi, and 4 and 6 turn fTheta,
        // through the same helpers as the buttons. Other keys are ignored.
        int keyCode = event.getKeyCode(); 

        if (keyCode == KeyEvent.VK_LEFT) {
            Resources.fnvViewPoint.fX -= new Long(Resources.fnvDistanceStepSize).floatValue();
            fViewerCanvas.repaint();
        } else
        if (keyCode == KeyEvent.VK_RIGHT) {
            Resources.fnvViewPoint.fX += new Long(Resources.fnvDistanceStepSize).floatValue();
            fViewerCanvas.repaint();
        } else
        if (keyCode == KeyEvent.VK_UP) {
            Resources.fnvViewPoint.fY += new Long(Resources.fnvDistanceStepSize).floatValue();
            fViewerCanvas.repaint();
        } else
        if (keyCode == KeyEvent.VK_DOWN) {
            Resources.fnvViewPoint.fY -= new Long(Resources.fnvDistanceStepSize).floatValue();
            fViewerCanvas.repaint();
        } else
        if (keyCode == KeyEvent.VK_ADD) {
            decreaseDistance();
        } else
        if (keyCode == KeyEvent.VK_SUBTRACT) {
            increaseDistance();
        } else
        if (keyCode == KeyEvent.VK_NUMPAD4) {
            rotateZLeft();
        } else
        if (keyCode == KeyEvent.VK_NUMPAD6) {
            rotateZRight();
        } else
        if (keyCode == KeyEvent.VK_NUMPAD2) {
            rotateXYRight();
        } else
        if (keyCode == KeyEvent.VK_NUMPAD8) {
            rotateXYLeft();
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    // ---------------------- V I E W E R     C A N V A S ----------------------
    private static class ViewerCanvas extends Canvas implements MouseListener {
        /**
         * The owning frame, whose private fields (renderer, network, world window, fLastAction,
         * window height) the canvas reads directly. Because the nested class is static, it needs
         * this explicit reference.
         */
        private final ViewerGUI viewer;
        /**
         * The drawing rectangle: x1 and y1 are the top-left margin, and x2 and y2 serve as width
         * and height for the border call. All four are recomputed on each paint.
         */
        private int x1;
        private int y1;
        private int x2;
        private int y2;

        /**
         * The canvas is given the full window size and listens to its own mouse clicks for the
         * double-click animation.
         */
        public ViewerCanvas(ViewerGUI vgui, int xSize, int ySize) {
            this.viewer = vgui;
            setSize(xSize, ySize);
            addMouseListener(this);
        }

        /**
         * Copies a node's three positions into an existing Point3D, so the drawing loops can
         * refill one point object per node instead of building a new one.
         */
        private void convertNode(Node node, Point3D point) {
            point.set(node.fXPos, node.fYPos, node.fZPos);
        }

        /**
         * The whole picture is rebuilt from shared state on each call. The rectangle, view point,
         * eye point, Graphics and projection mode go into the renderer first, because every later
         * plot and renderPoint call depends on them. The locals minX..maxZ hold the bounding box,
         * or 0..1 when it is undefined, and are used to size the axes.
         */
        public void paint(Graphics g) {
            int minX = 0;
            int minY = 0;
            int minZ = 0;
            int maxX = 0;
            int maxY = 0;
            int maxZ = 0;

            if (!viewer.fAboutBoxShown) return;
            
            x1 = 5;                    // left upper corner
            y1 = 5;
            // Example: a canvas 800 wide with a right inset of 4 gives x2 = 800 - 5 - 5 - 4 = 786,
            // so the border spans x 5 to 791.
            x2 = getSize().width-x1-5-viewer.getInsets().right;
            y2 = getSize().height-y1-5-viewer.getInsets().bottom;
            viewer.fRenderer.setWVMapping(viewer.fWorldX1, viewer.fWorldY1, viewer.fWorldX2, viewer.fWorldY2, x1, y1, x2, y2);
            // The window height, not the canvas height, is passed as the renderer's y offset.
            viewer.fRenderer.setYOffset(viewer.fWinYSize);
            viewer.fRenderer.setViewPoint(Resources.fnvViewPoint.fX, Resources.fnvViewPoint.fY, Resources.fnvViewPoint.fZ);
            viewer.fRenderer.setEyePoint(Resources.fnvEyePoint.fRho, Resources.fnvEyePoint.fPhi, Resources.fnvEyePoint.fTheta);
            viewer.fRenderer.setGraphics(g);
            // The projection is chosen again on each paint, so a change to fnvPerspectiveMode
            // shows at the next redraw.
            if (Resources.fnvPerspectiveMode) {
                viewer.fRenderer.setPerspectiveMode();
            } else {
                viewer.fRenderer.setParallelMode();
            }

	        // draw border
	        g.setColor(Resources.knvBorderColor);
            // The border is drawn before clipping. The clip then starts one pixel inside it, and
            // with width x2 - 1 it ends one pixel before the border's right and bottom lines, so
            // later layers cannot paint over the border.
            g.drawRoundRect(x1, y1, x2 , y2, 10, 10);
            g.setClip(x1 + 1, y1 + 1, x2 - 1, y2 - 1);

            // #### draw grid ####
            if (Resources.fnvShowGrid && !viewer.fNetwork.fBoundingBox.fUndefined) {     // grid is only possible if there exists a bounding box
                g.setColor(Resources.knvGridColor);
                Point3D gPoint = new Point3D();

                gPoint.fX = viewer.fNetwork.fBoundingBox.fMinX;
                gPoint.fZ = Resources.fnvGridHeight;
                // A point grid plots one point at each x,y crossing. A line grid instead draws
                // full-length lines parallel to y at each x step, then parallel to x at each y
                // step.
                if (Resources.fnvPointGridType) {
                    while (gPoint.fX <= viewer.fNetwork.fBoundingBox.fMaxX) {
                        gPoint.fY = viewer.fNetwork.fBoundingBox.fMinY;
                        while (gPoint.fY <= viewer.fNetwork.fBoundingBox.fMaxY) {
                            viewer.fRenderer.plotPoint(gPoint);
                            gPoint.fY += new Long(Resources.fnvGridFrequency).floatValue();
                        }
                        gPoint.fX += new Long(Resources.fnvGridFrequency).floatValue();
                    }
                } else { // line grid
                    while (gPoint.fX <= viewer.fNetwork.fBoundingBox.fMaxX) {
                        Point3D lPoint1 = new Point3D();
                        Point3D lPoint2 = new Point3D();

                        lPoint1.fX = gPoint.fX;
                        lPoint1.fY = viewer.fNetwork.fBoundingBox.fMinY;
                        lPoint1.fZ = gPoint.fZ;
                        lPoint2.fX = gPoint.fX;
                        lPoint2.fY = viewer.fNetwork.fBoundingBox.fMaxY;
                        lPoint2.fZ = gPoint.fZ;
                        viewer.fRenderer.plotLine(lPoint1, lPoint2);
                        gPoint.fX += new Long(Resources.fnvGridFrequency).floatValue();
                    }
                    // The first loop leaves gPoint.fX past the maximum, but the second loop only
                    // uses fY, which restarts at fMinY.
                    gPoint.fY = viewer.fNetwork.fBoundingBox.fMinY;
                    while (gPoint.fY <= viewer.fNetwork.fBoundingBox.fMaxY) {
                        Point3D lPoint1 = new Point3D();
                        Point3D lPoint2 = new Point3D();

                        lPoint1.fX = viewer.fNetwork.fBoundingBox.fMinX;
                        lPoint1.fY = gPoint.fY;
                        lPoint1.fZ = gPoint.fZ;
                        lPoint2.fX = viewer.fNetwork.fBoundingBox.fMaxX;
                        lPoint2.fY = gPoint.fY;
                        lPoint2.fZ = gPoint.fZ;
                        viewer.fRenderer.plotLine(lPoint1, lPoint2);
                        gPoint.fY += new Long(Resources.fnvGridFrequency).floatValue();
                    }
                }
            }

            // #### draw environment ####
            if (Resources.fnvShowEnvironment) {
                // Each environment is drawn in its own colour according to its type. Its shape
                // comes from fNodes, and fNrOfNodes tells how many of those nodes count.
                Enumeration environmentList = viewer.fNetwork.fEnvironment.elements();

                while (environmentList.hasMoreElements()) {
                    Environment environment = (Environment) environmentList.nextElement();

                    g.setColor(environment.fColor);
                    if (environment.fType == Environment.kRectangle) {
                        // fNodes[0] and fNodes[1] are opposite corners. The other two corners
                        // combine one node's x with the other's y, and all four take node 0's
                        // height, so the rectangle is flat. The order 0, 1, 2, 3 walks around the
                        // edge, so neither the outline nor the filled polygon crosses itself.
                        Point3D[] point = new Point3D[4];       // draw rectangle
                        for (int k = 0; k < 4; k++) {
                            point[k] = new Point3D();
                        }
                        point[0].fX = environment.fNodes[0].fXPos;
                        point[0].fY = environment.fNodes[0].fYPos;
                        point[0].fZ = environment.fNodes[0].fZPos;
                        point[1].fX = environment.fNodes[0].fXPos;
                        point[1].fY = environment.fNodes[1].fYPos;
                        point[1].fZ = environment.fNodes[0].fZPos;
                        point[2].fX = environment.fNodes[1].fXPos;
                        point[2].fY = environment.fNodes[1].fYPos;
                        point[2].fZ = environment.fNodes[0].fZPos;
                        point[3].fX = environment.fNodes[1].fXPos;
                        point[3].fY = environment.fNodes[0].fYPos;
                        point[3].fZ = environment.fNodes[0].fZPos;
                        // A filled rectangle projects each corner to screen coordinates with
                        // renderPoint and fills them through AWT. An outline instead draws each
                        // edge in 3D through the renderer's plotLine.
                        if (environment.fFilled) { // draw filled environment
                            Polygon polygon = new Polygon();
                            for (int i = 0; i < 4; i++) {
                                ViewportPoint tempPoint = viewer.fRenderer.renderPoint(point[i]);
                                polygon.addPoint(tempPoint.fX, tempPoint.fY);
                            }
                            g.fillPolygon(polygon);
                        } else {
                            viewer.fRenderer.plotLine(point[0], point[1]);
                            viewer.fRenderer.plotLine(point[1], point[2]);
                            viewer.fRenderer.plotLine(point[2], point[3]);
                            viewer.fRenderer.plotLine(point[3], point[0]);
                        }
                    } else if (environment.fType == Environment.kPolygon) { // draw polygon
                        // Unlike the rectangle, a polygon uses every node with its own height. One
                        // Point3D is refilled per node, and each projected position is copied into
                        // the AWT polygon at once.
                        Point3D polPoint = new Point3D();
                        Polygon polygon = new Polygon();
                        ViewportPoint vpPoint = new ViewportPoint();
                        for (int i = 0; i < environment.fNrOfNodes; i++) {
                            convertNode(environment.fNodes[i], polPoint);
                            vpPoint = viewer.fRenderer.renderPoint(polPoint);
                            polygon.addPoint(vpPoint.fX, vpPoint.fY);
                        }
                        if (environment.fFilled) {
                            g.fillPolygon(polygon);
                        } else {
                            g.drawPolygon(polygon);
                        }
                    } else if (environment.fType == Environment.kOval) { // draw circle or ellipse
                        Point3D circPoint = new Point3D();
                        Polygon polygon = new Polygon();
                        ViewportPoint vpPoint = new ViewportPoint();
                        // fnvOvalInterpolation points are spaced evenly around node 0, with x and
                        // y radii scaled and rounded to whole offsets at node 0's height. Example:
                        // 4 points, radii 10 and 10, centre (100, 50) give (110,50), (100,60),
                        // (90,50) and (100,40).
                        for (int i = 0; i < Resources.fnvOvalInterpolation; i++) {
                            float angle = (float) (2*Math.PI/Resources.fnvOvalInterpolation*i);
                            circPoint.fX = environment.fNodes[0].fXPos + Math.round((float)environment.fXRadius*Math.cos(angle));
                            circPoint.fY = environment.fNodes[0].fYPos + Math.round((float)environment.fYRadius*Math.sin(angle));
                            circPoint.fZ = environment.fNodes[0].fZPos;
                            vpPoint = viewer.fRenderer.renderPoint(circPoint);
                            polygon.addPoint(vpPoint.fX, vpPoint.fY);
                        }
                        if (environment.fFilled) {
                            g.fillPolygon(polygon);
                        } else {
                            g.drawPolygon(polygon);
                        }
                    } else if (environment.fType == Environment.kRailroad) { // draw rail road
                        // Railroads always use light gray, overriding the environment colour set
                        // above.
                        g.setColor(Color.lightGray);
                        if (Resources.fnvRenderSplines) {
                            // Each plotSpline call takes four control points. The first call
                            // repeats node 0 and the last repeats the final node, so both ends
                            // have enough control points. The railroad needs at least two nodes,
                            // since fNodes[1] is always read. The last argument is true here and
                            // false for links.
                            Point3D[] sPoint = new Point3D[4];
                            for (int i = 0; i < 4; i++) {
                                sPoint[i] = new Point3D();
                            }
                            convertNode(environment.fNodes[0], sPoint[0]);
                            convertNode(environment.fNodes[0], sPoint[1]);
                            convertNode(environment.fNodes[1], sPoint[2]);
                            int indx = 2;
                            // With only two nodes there is no node 2, so node 1 becomes the fourth
                            // control point.
                            if (environment.fNrOfNodes == 2) indx = 1;
                            convertNode(environment.fNodes[indx], sPoint[3]);
                            viewer.fRenderer.plotSpline(sPoint[0], sPoint[1], sPoint[2], sPoint[3], Resources.fnvSplineInterpolation, true);

                            // Middle windows cover each run of four consecutive nodes, j running
                            // from 0 to fNrOfNodes - 4. Example: five nodes give the windows
                            // (n0..n3) and (n1..n4).
                            if (environment.fNrOfNodes >= 4) {
                                for (int j = 0; j < environment.fNrOfNodes-3; j++) {
                                    convertNode(environment.fNodes[j], sPoint[0]);
                                    convertNode(environment.fNodes[j+1], sPoint[1]);
                                    convertNode(environment.fNodes[j+2], sPoint[2]);
                                    convertNode(environment.fNodes[j+3], sPoint[3]);
                                    viewer.fRenderer.plotSpline(sPoint[0], sPoint[1], sPoint[2], sPoint[3], Resources.fnvSplineInterpolation, true);
                                }
                            }

                            // Example traces: five nodes give indx 2 and points (n2, n3, n4, n4).
                            // Three nodes give indx 0 and (n0, n1, n2, n2). Two nodes give indx 0
                            // and (n0, n0, n1, n1).
                            indx = environment.fNrOfNodes - 3;
                            if (environment.fNrOfNodes == 2) indx = 0;
                            convertNode(environment.fNodes[indx], sPoint[0]);
                            convertNode(environment.fNodes[environment.fNrOfNodes-2], sPoint[1]);
                            convertNode(environment.fNodes[environment.fNrOfNodes-1], sPoint[2]);
                            convertNode(environment.fNodes[environment.fNrOfNodes-1], sPoint[3]);
                            viewer.fRenderer.plotSpline(sPoint[0], sPoint[1], sPoint[2], sPoint[3], Resources.fnvSplineInterpolation, true);
                        } else { // non splined rail roads
                            // Without splines, each consecutive node pair becomes one plotRailroad
                            // segment, so n nodes give n - 1 segments.
                            Point3D rrPoint1 = new Point3D();
                            Point3D rrPoint2 = new Point3D();
                            for (int i = 0; i < environment.fNrOfNodes-1; i++) {
                                convertNode(environment.fNodes[i], rrPoint1);
                                convertNode(environment.fNodes[i+1], rrPoint2);
                                viewer.fRenderer.plotRailroad(rrPoint1, rrPoint2);
                            }
                        }
                    }

                    // The label position depends on the type: midpoint of the two corners for a
                    // rectangle, average of all nodes for a polygon or railroad, centre node for
                    // an oval. Height always comes from node 0. Example: polygon nodes with x 0,
                    // 10 and 20 give a label x of 10. The text sits 10 pixels right of and below
                    // the projected point.
                    if (Resources.fnvShowIDs) {
                        Point3D idPoint = new Point3D();

                        if (environment.fType == Environment.kRectangle) {
                            idPoint.fX = (environment.fNodes[0].fXPos+environment.fNodes[1].fXPos)/2;
                            idPoint.fY = (environment.fNodes[0].fYPos+environment.fNodes[1].fYPos)/2;
                        } else if (environment.fType == Environment.kPolygon || environment.fType == Environment.kRailroad) {
                            float pX = 0;
                            float pY = 0;
                            for (int i = 0; i < environment.fNrOfNodes; i++) {
                                pX += environment.fNodes[i].fXPos;
                                pY += environment.fNodes[i].fYPos;
                            }
                            idPoint.fX = pX/environment.fNrOfNodes;
                            idPoint.fY = pY/environment.fNrOfNodes;
                        } else if (environment.fType == Environment.kOval) {
                            idPoint.fX = environment.fNodes[0].fXPos;
                            idPoint.fY = environment.fNodes[0].fYPos;
                        }
                        idPoint.fZ = environment.fNodes[0].fZPos;    // TODO only node 0 specifies the height of the environment!!!
                        ViewportPoint vpPoint = viewer.fRenderer.renderPoint(idPoint);
                        g.setColor(Resources.knvIDColor);
                        g.drawString(environment.fName, vpPoint.fX+10, vpPoint.fY+10);
                    }
                }
            }

            // now draw the surrounding bounding box around the network on the screen
            if (!viewer.fNetwork.fBoundingBox.fUndefined) {
                // These extents feed both the box drawing and the axes length below.
                minX = viewer.fNetwork.fBoundingBox.fMinX;
                minY = viewer.fNetwork.fBoundingBox.fMinY;
                minZ = viewer.fNetwork.fBoundingBox.fMinZ;
                maxX = viewer.fNetwork.fBoundingBox.fMaxX;
                maxY = viewer.fNetwork.fBoundingBox.fMaxY;
                maxZ = viewer.fNetwork.fBoundingBox.fMaxZ;
                if (Resources.fnvShowBoundingBox) {
                    // Vertices 0 to 3 go around the bottom face at minZ, and 4 to 7 go around the
                    // top face in the same order at maxZ. Joining i to i+1 on each face plus i to
                    // i+4 gives all twelve edges.
                    Point3D[] bbPoint = new Point3D[8];
                    bbPoint[0] = new Point3D(maxX, minY, minZ);
                    bbPoint[1] = new Point3D(maxX, maxY, minZ);
                    bbPoint[2] = new Point3D(minX, maxY, minZ);
                    bbPoint[3] = new Point3D(minX, minY, minZ);
                    bbPoint[4] = new Point3D(maxX, minY, maxZ);
                    bbPoint[5] = new Point3D(maxX, maxY, maxZ);
                    bbPoint[6] = new Point3D(minX, maxY, maxZ);
                    bbPoint[7] = new Point3D(minX, minY, maxZ);
                    g.setColor(Resources.knvBoundingBoxColor);
                    viewer.fRenderer.plotLine(bbPoint[0], bbPoint[1]);
                    viewer.fRenderer.plotLine(bbPoint[1], bbPoint[2]);
                    viewer.fRenderer.plotLine(bbPoint[2], bbPoint[3]);
                    viewer.fRenderer.plotLine(bbPoint[3], bbPoint[0]);
                    viewer.fRenderer.plotLine(bbPoint[4], bbPoint[5]);
                    viewer.fRenderer.plotLine(bbPoint[5], bbPoint[6]);
                    viewer.fRenderer.plotLine(bbPoint[6], bbPoint[7]);
                    viewer.fRenderer.plotLine(bbPoint[7], bbPoint[4]);
                    viewer.fRenderer.plotLine(bbPoint[0], bbPoint[4]);
                    viewer.fRenderer.plotLine(bbPoint[1], bbPoint[5]);
                    viewer.fRenderer.plotLine(bbPoint[2], bbPoint[6]);
                    viewer.fRenderer.plotLine(bbPoint[3], bbPoint[7]);
                    // Only the minimum corner (vertex 3) and the maximum corner (vertex 5) are
                    // labelled, each with its coordinates rounded to whole numbers.
                    if (Resources.fnvShowIDs) {
                        ViewportPoint vpPoint = viewer.fRenderer.renderPoint(bbPoint[3]);
                        String bbString = "("+String.valueOf(java.lang.Math.round(bbPoint[3].fX))+","+String.valueOf(java.lang.Math.round(bbPoint[3].fY))+","+String.valueOf(java.lang.Math.round(bbPoint[3].fZ))+")";
                        g.drawString(bbString, vpPoint.fX+10, vpPoint.fY+10);
                        vpPoint = viewer.fRenderer.renderPoint(bbPoint[5]);
                        bbString = "("+String.valueOf(java.lang.Math.round(bbPoint[5].fX))+","+String.valueOf(java.lang.Math.round(bbPoint[5].fY))+","+String.valueOf(java.lang.Math.round(bbPoint[5].fZ))+")";
                        g.drawString(bbString, vpPoint.fX+10, vpPoint.fY+10);
                    }
                }
            } else {
                // An undefined box falls back to one-unit extents, so the axes still get a nonzero
                // length.
                minX = minY = minZ = 0;
                maxX = maxY = maxZ = 1;
            }

            // #### draw axes ####
            if (Resources.fnvShowAxes) {
                Point3D[] aPoint = new Point3D[12];
                // The axis length is the largest box extent. Example: extents 2000, 1000 and 50
                // give 2000.
                float axesLength = java.lang.Math.abs(maxX-minX);
                if (java.lang.Math.abs(maxY-minY) > axesLength) axesLength = java.lang.Math.abs(maxY-minY);
                if (java.lang.Math.abs(maxZ-minZ) > axesLength) axesLength = java.lang.Math.abs(maxZ-minZ);

                // Each axis runs from -L/20 to L/2, and two short lines from the tip back to
                // offsets of ±L/20 form an arrowhead. Example: L = 2000 gives an x axis from -100
                // to 1000, with head lines to (900, -100) and (900, 100). The z head points are
                // offset diagonally in both x and y.
                aPoint[0] = new Point3D(-axesLength/20, 0, 0);
                aPoint[1] = new Point3D(axesLength/2, 0, 0);
                aPoint[2] = new Point3D(axesLength/2-axesLength/20, -axesLength/20, 0);
                aPoint[3] = new Point3D(axesLength/2-axesLength/20, axesLength/20, 0);
                aPoint[4] = new Point3D(0, -axesLength/20, 0);
                aPoint[5] = new Point3D(0, axesLength/2, 0);
                aPoint[6] = new Point3D(-axesLength/20, axesLength/2-axesLength/20, 0);
                aPoint[7] = new Point3D(axesLength/20, axesLength/2-axesLength/20, 0);
                aPoint[8] = new Point3D(0, 0, -axesLength/20);
                aPoint[9] = new Point3D(0, 0, axesLength/2);
                aPoint[10] = new Point3D(-axesLength/20, axesLength/20, axesLength/2-axesLength/20);
                aPoint[11] = new Point3D(axesLength/20, -axesLength/20, axesLength/2-axesLength/20);
                g.setColor(Resources.knvAxesColor);
                viewer.fRenderer.plotLine(aPoint[0], aPoint[1]);
                viewer.fRenderer.plotLine(aPoint[1], aPoint[2]);
                viewer.fRenderer.plotLine(aPoint[1], aPoint[3]);
                viewer.fRenderer.plotLine(aPoint[4], aPoint[5]);
                viewer.fRenderer.plotLine(aPoint[5], aPoint[6]);
                viewer.fRenderer.plotLine(aPoint[5], aPoint[7]);
                viewer.fRenderer.plotLine(aPoint[8], aPoint[9]);
                viewer.fRenderer.plotLine(aPoint[9], aPoint[10]);
                viewer.fRenderer.plotLine(aPoint[9], aPoint[11]);
                // The origin label sits at the negative end of the x axis, and the X, Y and Z
                // labels at each tip, all offset 10 pixels.
                ViewportPoint vpPoint = viewer.fRenderer.renderPoint(aPoint[0]);
                g.drawString("0", vpPoint.fX+10, vpPoint.fY+10);
                vpPoint = viewer.fRenderer.renderPoint(aPoint[1]);
                g.drawString("X", vpPoint.fX+10, vpPoint.fY+10);
                vpPoint = viewer.fRenderer.renderPoint(aPoint[5]);
                g.drawString("Y", vpPoint.fX+10, vpPoint.fY+10);
                vpPoint = viewer.fRenderer.renderPoint(aPoint[9]);
                g.drawString("Z", vpPoint.fX+10, vpPoint.fY+10);
            }

            // #### draw links ####
            if (!(viewer.fNetwork.fLinks.size() == 0) && Resources.fnvShowLinks) {
                Enumeration Links = viewer.fNetwork.fLinks.elements();
                while (Links.hasMoreElements()) {
                    Link link = (Link) Links.nextElement();
                    g.setColor(Resources.knvLinkColor);
                    if (Resources.fnvRenderSplines) {
                        Point3D[] lPoint = new Point3D[4];
                        for (int j = 0; j < 4; j++) lPoint[j] = new Point3D();
                        // The first control point comes from the preceding link's second-to-last
                        // node, trying the main previous link first, then the on-ramp one, and
                        // otherwise repeating the link's own node 0.
                        if (link.fMainLinksPreviousLink != null) convertNode(link.fMainLinksPreviousLink.fNodes[link.fMainLinksPreviousLink.fNrOfNodes - 2], lPoint[0]);
                        else if (link.fOnRampsPreviousLink != null) convertNode(link.fOnRampsPreviousLink.fNodes[link.fOnRampsPreviousLink.fNrOfNodes - 2], lPoint[0]);
                        else convertNode(link.fNodes[0], lPoint[0]);
                        convertNode(link.fNodes[0], lPoint[1]);
                        convertNode(link.fNodes[1], lPoint[2]);
                        // The fourth control point is node 2 when it exists. Otherwise it is the
                        // next link's node 1, trying the main next link first and then the
                        // off-ramp one, or the link's own node 1.
                        if (link.fNrOfNodes > 2) convertNode(link.fNodes[2], lPoint[3]);
                        else {
                            if (link.fMainLinksNextLink != null) convertNode(link.fMainLinksNextLink.fNodes[1], lPoint[3]);
                            else if (link.fOffRampsNextLink != null) convertNode(link.fOffRampsNextLink.fNodes[1], lPoint[3]);
                            else convertNode(link.fNodes[1], lPoint[3]);
                        }
                        viewer.fRenderer.plotSpline(lPoint[0], lPoint[1], lPoint[2], lPoint[3], Resources.fnvSplineInterpolation, false);
                        // Inner windows of four consecutive nodes, as for railroads.
                        if (link.fNrOfNodes >= 4) {
                            for (int j = 0; j < link.fNrOfNodes-3; j++) {
                                convertNode(link.fNodes[j], lPoint[0]);
                                convertNode(link.fNodes[j+1], lPoint[1]);
                                convertNode(link.fNodes[j+2], lPoint[2]);
                                convertNode(link.fNodes[j+3], lPoint[3]);
                                viewer.fRenderer.plotSpline(lPoint[0], lPoint[1], lPoint[2], lPoint[3], Resources.fnvSplineInterpolation, false);
                            }
                        }
                        // The last spline ends on the final node and takes its outer point from
                        // the next link in the same main-then-off-ramp order. For a two-node link,
                        // this call gets the same four points as the first call.
                        if (link.fNrOfNodes > 2) convertNode(link.fNodes[link.fNrOfNodes - 3], lPoint[0]);
                        else {
                            if (link.fMainLinksPreviousLink != null) convertNode(link.fMainLinksPreviousLink.fNodes[link.fMainLinksPreviousLink.fNrOfNodes - 2], lPoint[0]);
                            else if (link.fOnRampsPreviousLink != null) convertNode(link.fOnRampsPreviousLink.fNodes[link.fOnRampsPreviousLink.fNrOfNodes - 2], lPoint[0]);
                            else convertNode(link.fNodes[0], lPoint[0]);
                        }
                        convertNode(link.fNodes[link.fNrOfNodes - 2], lPoint[1]);
                        convertNode(link.fNodes[link.fNrOfNodes - 1], lPoint[2]);
                        if (link.fMainLinksNextLink != null) convertNode(link.fMainLinksNextLink.fNodes[1], lPoint[3]);
                        else if (link.fOffRampsNextLink != null) convertNode(link.fOffRampsNextLink.fNodes[1], lPoint[3]);
                        else convertNode(link.fNodes[link.fNrOfNodes - 1], lPoint[3]);
                        viewer.fRenderer.plotSpline(lPoint[0], lPoint[1], lPoint[2], lPoint[3], Resources.fnvSplineInterpolation, false);
                    } else {    // nonsplined links
                        // Without splines, consecutive nodes are joined by straight 3D lines.
                        Point3D lPoint1 = new Point3D();
                        Point3D lPoint2 = new Point3D();
                        g.setColor(Resources.knvLinkColor);
                        for (int j = 0; j < link.fNrOfNodes-1; j++) {
                            convertNode(link.fNodes[j], lPoint1);
                            convertNode(link.fNodes[j+1], lPoint2);
                            viewer.fRenderer.plotLine(lPoint1, lPoint2);
                        }
                    }
                }

                // draw appropriate description specific to the link
                if (Resources.fnvShowIDs) {
                    // Each segment's midpoint gets an "l", then the ID, plus the name in
                    // parentheses when it is non-empty, 5 and 8 pixels further on. Example: a
                    // segment from (0,0,0) to (100,50,10) is labelled at (50,25,5).
                    g.setColor(Resources.knvIDColor);
                    Links = viewer.fNetwork.fLinks.elements();
                    while (Links.hasMoreElements()) {
                        Link link = (Link) Links.nextElement();

                        Point3D lPoint1 = new Point3D();
                        Point3D lPoint2 = new Point3D();
                        for (int j = 0; j < link.fNrOfNodes-1; j++) {
                            convertNode(link.fNodes[j], lPoint1);
                            convertNode(link.fNodes[j+1], lPoint2);
                            Point3D lPoint = new Point3D();
                            lPoint.fX = (lPoint1.fX+lPoint2.fX)/2;
                            lPoint.fY = (lPoint1.fY+lPoint2.fY)/2;
                            lPoint.fZ = (lPoint1.fZ+lPoint2.fZ)/2;
                            ViewportPoint vpPoint = viewer.fRenderer.renderPoint(lPoint);
                            g.drawString("l", vpPoint.fX, vpPoint.fY);
                            if (link.fName.length() != 0) {
                                g.drawString(String.valueOf(link.fID)+" ("+link.fName+")", vpPoint.fX+5, vpPoint.fY+8);
                            } else {
                                g.drawString(String.valueOf(link.fID), vpPoint.fX+5, vpPoint.fY+8);
                            }

                        }
                    }
                }
            }       // end of drawing links

            // #### draw nodes ####
            if (!(viewer.fNetwork.fNodes.size() == 0) && Resources.fnvShowNodes) {
                Enumeration Nodes = viewer.fNetwork.fNodes.elements();
                while (Nodes.hasMoreElements()) {
                    Node node = (Node) Nodes.nextElement();
                    Point3D nPoint = new Point3D();
                    nPoint.fX = node.fXPos;
                    nPoint.fY = node.fYPos;
                    nPoint.fZ = node.fZPos;
					// The colour is set again for each node because drawing the previous node's ID
					// switched it to knvIDColor.
					g.setColor(Resources.knvNodeColor);
                    viewer.fRenderer.plotDot(nPoint);

                    // draw appropriate description specific to the node
                    if (Resources.fnvShowIDs) {
                        // The "n" marker sits 10 pixels from the dot, and the ID, with the name in
                        // parentheses when non-empty, sits 18 pixels away.
                        ViewportPoint vpPoint = viewer.fRenderer.renderPoint(nPoint);
                        g.setColor(Resources.knvIDColor);
                        g.drawString("n", vpPoint.fX+10, vpPoint.fY+10);
                        if (node.fName.length() != 0) {
                            g.drawString(String.valueOf(node.fID)+" ("+node.fName+")", vpPoint.fX+18, vpPoint.fY+18);
                        } else {
                            g.drawString(String.valueOf(node.fID), vpPoint.fX+18, vpPoint.fY+18);
                        }
                    }
                }
            }

            // #### draw information ####
            g.setColor(Resources.knvInformationColor);
            // Three header lines go at x 25, y 35, 55 and 75, drawn last so they lie over the
            // picture. The first gives the title, node and link counts, and the mode text. The
            // second gives the eye both as Cartesian coordinates and as distance with two angles
            // in degrees. The third gives the view point.
            String infoString = Resources.fMessages.lookup("textPerspectiveModeInformation");
            if (!Resources.fnvPerspectiveMode) infoString = Resources.fMessages.lookup("textParallelModeInformation");
            g.drawString(viewer.fMessages.lookup("textNetwork")+" : "+viewer.fNetwork.fTitle+" (#"+viewer.fMessages.lookup("textNodes")+" = "+String.valueOf(viewer.fNetwork.fNodes.size())+", #"+viewer.fMessages.lookup("textLinks")+" = "+String.valueOf(viewer.fNetwork.fLinks.size())+")"+"    "+infoString, 25, 35);
            Point3D ePoint = viewer.fRenderer.convertSphericalToCartesian(Resources.fnvEyePoint);
            g.drawString(viewer.fMessages.lookup("textEyeCoords")+" = ("+String.valueOf(java.lang.Math.round(ePoint.fX))+","+String.valueOf(java.lang.Math.round(ePoint.fY))+","+String.valueOf(java.lang.Math.round(ePoint.fZ))+") ~ ("+String.valueOf(java.lang.Math.round(Resources.fnvEyePoint.fRho))+","+String.valueOf(java.lang.Math.round(viewer.fRenderer.convertRadToDeg(Resources.fnvEyePoint.fPhi)))+" °,"+String.valueOf(java.lang.Math.round(viewer.fRenderer.convertRadToDeg(Resources.fnvEyePoint.fTheta)))+" °)", 25, 55);
            Point3D tPoint = Resources.fnvViewPoint;
            g.drawString(viewer.fMessages.lookup("textViewPointCoords")+" = ("+String.valueOf(java.lang.Math.round(tPoint.fX))+","+String.valueOf(java.lang.Math.round(tPoint.fY))+","+String.valueOf(java.lang.Math.round(tPoint.fZ))+")", 25, 75);
        }

        // ---------------------- MouseListener interface ----------------------
        public void mouseClicked(MouseEvent event) {
            // Only a double click acts. It replays the last step fnvUpdateSteps times, updating
            // fnvEyePoint inline with the same wrap rules as the helpers. Each step redraws
            // synchronously through update(getGraphics()) and then sleeps fnvUpdateDelayMs.
            // repaint would only queue requests that AWT may merge and that run after this handler
            // returns. Each branch returns after its loop, so only one action replays, and
            // fLastAction stays unchanged.
            if (event.getClickCount() == 2) {
                event.getX();
                event.getY();

                // a double click repeats the last action several times as an animation
                if (viewer.fLastAction == viewer.kRotateXYLeft) {
                    // Example: 10 steps of 5° turn fPhi by 50° in total, with one frame drawn per
                    // step.
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        Resources.fnvEyePoint.fPhi -= viewer.fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
                        if (Resources.fnvEyePoint.fPhi > Math.PI) {
                            Resources.fnvEyePoint.fPhi -= 2 * Math.PI;
                        }
                        if (Resources.fnvEyePoint.fPhi < -Math.PI) {
                            Resources.fnvEyePoint.fPhi += 2 * Math.PI;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                    return;
                }
                if (viewer.fLastAction == viewer.kRotateXYRight) {
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        Resources.fnvEyePoint.fPhi += viewer.fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
                        if (Resources.fnvEyePoint.fPhi > Math.PI) {
                            Resources.fnvEyePoint.fPhi -= 2 * Math.PI;
                        }
                        if (Resources.fnvEyePoint.fPhi < -Math.PI) {
                            Resources.fnvEyePoint.fPhi += 2 * Math.PI;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                    return;
                }
                // fTheta keeps its 0..2π range on every step, exactly as in rotateZLeft.
                if (viewer.fLastAction == viewer.kRotateZLeft) {
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        Resources.fnvEyePoint.fTheta -= viewer.fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
                        if (Resources.fnvEyePoint.fTheta >= (2*Math.PI)) {
                            Resources.fnvEyePoint.fTheta -= 2 * Math.PI;
                        }
                        if (Resources.fnvEyePoint.fTheta < 0) {
                            Resources.fnvEyePoint.fTheta += 2 * Math.PI;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                    return;
                }
                if (viewer.fLastAction == viewer.kRotateZRight) {
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        Resources.fnvEyePoint.fTheta += viewer.fRenderer.convertDegToRad(Resources.fnvRotateStepSize);
                        if (Resources.fnvEyePoint.fTheta >= (2*Math.PI)) {
                            Resources.fnvEyePoint.fTheta -= 2 * Math.PI;
                        }
                        if (Resources.fnvEyePoint.fTheta < 0) {
                            Resources.fnvEyePoint.fTheta += 2 * Math.PI;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                    return;
                }
                // Replays increaseDistance, adding fnvDistanceStepSize to fRho each step.
                if (viewer.fLastAction == viewer.kIncreaseDistance) {
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        Resources.fnvEyePoint.fRho += new Long(Resources.fnvDistanceStepSize).floatValue();
                        if (Resources.fnvEyePoint.fRho < 0) {
                            Resources.fnvEyePoint.fRho = 0;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                    return;
                }
                if (viewer.fLastAction == viewer.kDecreaseDistance) {
                    for (int i = 0; i < Resources.fnvUpdateSteps; i++) {
                        // The distance is clamped at zero on every step. Once it reaches zero, the
                        // remaining steps redraw the same picture.
                        Resources.fnvEyePoint.fRho -= new Long(Resources.fnvDistanceStepSize).floatValue();
                        if (Resources.fnvEyePoint.fRho < 0) {
                            Resources.fnvEyePoint.fRho = 0;
                        }
                        this.update(getGraphics());
                        try {
                            Thread.sleep(Resources.fnvUpdateDelayMs);
                        }
                        catch (Exception ex) {
                        }
                    }
                }
            }
        }

        /**
         * Presses, releases, enters and exits are ignored. Only clicks drive the canvas.
         */
        public void mousePressed(MouseEvent event) {
        }

        public void mouseReleased(MouseEvent event) {
        }

        public void mouseEntered(MouseEvent event) {
        }

        public void mouseExited(MouseEvent event) {
        }
    }
}
