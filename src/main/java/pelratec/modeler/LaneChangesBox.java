package pelratec.modeler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.network.Link;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * A class for handling a dialog window to set the lane change permissions and
 * the corresponding user reactions for a link.
 */
public class LaneChangesBox extends Dialog implements WindowListener,
        ActionListener {

    /** network related resources. */
    private Resources fResources = new Resources();

    /** message class for multi language support. */
    private Messages fMessages = Resources.fMessages;

    /** link of which the lane changes are considered. */
    private Link fLink;

    /** configurable checkboxes for the lane changes. */
    private CfgCheckBox[] fCfgLaneChanges;

    /** canvas for drawing the link with the lane changes. */
    private LinkCanvas fLinkCanvas;

    /** indicates whether the box is canceled. */
    private boolean fCanceled;

    /** indicates whether the drawing canvas of the link is already defined. */
    private boolean fLinkCanvasDefined;

    /**
     * constructor.
     * 
     * @param pFrame
     *            the main program frame.
     * @param pLink
     *            the link of which the lane change permissions are set.
     */
    public LaneChangesBox(Frame pFrame, Link pLink) {
        super(pFrame);

        // --- initialize variables that are used while building the dialog.
        fLink = pLink;
        // Stays true unless OK is pressed; closing by the window button also leaves it true.
        fCanceled = true;
        // Must be false while the checkboxes are built. Each CfgCheckBox constructor calls
        // update(), which repaints the canvas only when this flag is set, and the canvas is
        // created after them.
        fLinkCanvasDefined = false;

        // --- set frame properties.
        setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
        setResizable(false);
        Point lLoc = pFrame.getLocation();
        setLocation(lLoc.x + 20, lLoc.y + 60);
        setTitle(fMessages.lookup("textLaneChangesBoxTitle"));
        setModal(true);
        setBackground(Color.lightGray);
        setForeground(Color.black);

        // --- declare the panels.
        Panel lCheckBoxPanel = new Panel();
        Panel lLinkLabelPanel = new Panel();
        Panel lButtonPanel = new Panel();

        // --- set the layout of the panels.
        lCheckBoxPanel.setLayout(new GridLayout(fLink.fNrOfLaneChangePermissions / 2, 4));
        lLinkLabelPanel.setLayout(new GridLayout(1, 1));
        lButtonPanel.setLayout(new GridLayout(1, 2));

        // --- add grid items to the check box panel.
        fCfgLaneChanges = new CfgCheckBox[fLink.fNrOfLaneChangePermissions];
        for (int lI = 0; lI < fLink.fNrOfLaneChangePermissions; lI++) {
            String lTransition = "";
            // Even index 2k is the change from lane k+1 to k+2 and the next odd index the reverse,
            // e.g. indices 0..3 read "1->2", "2->1", "2->3", "3->2".
            if (lI % 2 == 0) {
                lTransition = String.valueOf(lI / 2 + 1) + "->"
                        + String.valueOf(lI / 2 + 2);
            } else {
                lTransition = String.valueOf(lI / 2 + 2) + "->"
                        + String.valueOf(lI / 2 + 1);
            }
            lCheckBoxPanel.add(new Label(lTransition + " ", Label.RIGHT));
            fCfgLaneChanges[lI] = new CfgCheckBox(this, lI);
            lCheckBoxPanel.add(fCfgLaneChanges[lI]);
        }

        // --- add label identifying the link to the link label panel;
        // --- link types 3 to 8 are prefixed with their side (1 is left).
        String lLinkName = fLink.translate(fMessages);
        if ((fLink.fType == Link.kSeparatedOnRamp)
                || (fLink.fType == Link.kMergedOnRamp)
                || (fLink.fType == Link.kSeparatedOffRamp)
                || (fLink.fType == Link.kMergedOffRamp)
                || (fLink.fType == Link.kNarrowing)
                || (fLink.fType == Link.kWidening)) {
            if (fLink.fLocation == Link.kLeft) {
                lLinkName = fMessages.lookup("textLeftLocation") + " "
                        + lLinkName;
            } else {
                lLinkName = fMessages.lookup("textRightLocation") + " "
                        + lLinkName;
            }
        }
        lLinkLabelPanel.add(new Label("(" + lLinkName + ")", Label.CENTER));

        // --- link canvas.
        fLinkCanvas = new LinkCanvas(this, Resources.knmLinkCanvasXSize,
                Resources.knmLinkCanvasLaneHeight);
        // From here on, checkbox updates also repaint the canvas.
        fLinkCanvasDefined = true;

        // --- cancel button.
        Button lCancel = new Button(fMessages.lookup("buttonCancel"));
        lCancel.addActionListener(this);
        lButtonPanel.add(lCancel);

        // --- ok button.
        Button lOk = new Button(fMessages.lookup("buttonOk"));
        lOk.addActionListener(this);
        lButtonPanel.add(lOk);

        // --- add the panels and the canvas to the dialog.
        setLayout(new BorderLayout());
        Panel lNorthSouthPanel = new Panel();
        lNorthSouthPanel.setLayout(new BorderLayout());
        lNorthSouthPanel.add("North", lCheckBoxPanel);
        lNorthSouthPanel.add("South", lLinkLabelPanel);
        add("North", lNorthSouthPanel);
        add("Center", fLinkCanvas);
        add("South", lButtonPanel);

        addWindowListener(this);
        pack();
        show();
    }

    /**
     * get the response value on the cancel / ok button.
     * 
     * @return flag to indicate whether the dialog box is canceled.
     */
    public boolean canceled() {
        return (fCanceled);
    }

    /**
     * get the link.
     * 
     * @return the link.
     */
    public Link getLink() {
        return (fLink);
    }

    // --- window events.
    public void windowOpened(WindowEvent pEvent) {
    }

    public void windowClosing(WindowEvent pEvent) {
        dispose();
    }

    public void windowClosed(WindowEvent pEvent) {
    }

    public void windowIconified(WindowEvent pEvent) {
    }

    public void windowDeiconified(WindowEvent pEvent) {
    }

    public void windowActivated(WindowEvent pEvent) {
    }

    public void windowDeactivated(WindowEvent pEvent) {
    }

    // --- action events of the widgets.
    public void actionPerformed(ActionEvent pEvent) {
        String lCommand = pEvent.getActionCommand();

        // --- cancel button.
        if (lCommand.equals(fMessages.lookup("buttonCancel"))) {
            windowClosing(null);
        }

        // --- ok button.
        if (lCommand.equals(fMessages.lookup("buttonOk"))) {
            fCanceled = false;
            windowClosing(null);
        }
    }

    /**
     * private class that handles a configurable check box for which the choice
     * is visually indicated.
     */
    private static class CfgCheckBox extends Checkbox implements ItemListener {
        /** parent object. */
        private final LaneChangesBox owner;

        /** corresponding value. */
        private int fIndex;

        /**
         * constructor.
         * 
         * @param pOwner
         *            parent object.
         * @param pIndex
         *            corresponding index of the lane change.
         */
        public CfgCheckBox(LaneChangesBox pOwner, int pIndex) {
            super();
            owner = pOwner;
            fIndex = pIndex;
            addItemListener(this);
            update();
        }

        /**
         * update the check box.
         */
        public synchronized void update() {
            // Any value other than kAllowed and kNotAllowed leaves the checkbox as it was.
            if (owner.fLink.fLaneChangePermissions[fIndex] == Link.kAllowed) {
                setState(true);
                setForeground(Color.black);
                setLabel(" (" + owner.fMessages.lookup("textAllowed") + ")");
            } else if (owner.fLink.fLaneChangePermissions[fIndex] == Link.kNotAllowed) {
                setState(false);
                setForeground(Color.blue);
                setLabel(" (" + owner.fMessages.lookup("textNotAllowed") + ")");
            }
            if (owner.fLinkCanvasDefined) {
                owner.fLinkCanvas.repaint();
            }
        }

        /**
         * item event of the check box.
         * 
         * @param pEvent
         *            the item event object.
         */
        public void itemStateChanged(ItemEvent pEvent) {
            // Flips the stored value rather than reading the checkbox state, then update() syncs
            // the box to it. The change is written straight into the link's array, and canceled()
            // only reports which button closed the dialog.
            if (owner.fLink.fLaneChangePermissions[fIndex] == Link.kAllowed) {
                owner.fLink.fLaneChangePermissions[fIndex] = Link.kNotAllowed;
            } else if (owner.fLink.fLaneChangePermissions[fIndex] == Link.kNotAllowed) {
                owner.fLink.fLaneChangePermissions[fIndex] = Link.kAllowed;
            }
            update();
        }
    }

    /**
     * drawing canvas.
     */
    private static class LinkCanvas extends Canvas {
        /** parent object. */
        private final LaneChangesBox owner;

        /** left upper x-coordinate of the canvas. */
        private int cx1;

        /** left upper y-coordinate of the canvas. */
        private int cy1;

        /** right lower x-coordinate of the canvas. */
        private int cx2;

        /** right lower y-coordinate of the canvas. */
        private int cy2;

        /** width of the canvas. */
        private int cwidth;

        /** height of the canvas. */
        private int cheight;

        /**
         * constructor.
         * 
         * @param pOwner
         *            parent object.
         * @param pLinkCanvasXSize
         *            canvas x-size.
         * @param pLinkCanvasLaneHeight
         *            height of a single lane.
         */
        public LinkCanvas(LaneChangesBox pOwner, int pLinkCanvasXSize,
                int pLinkCanvasLaneHeight) {
            super();
            owner = pOwner;

            // --- set the size.
            setSize(pLinkCanvasXSize, pLinkCanvasLaneHeight
                    * (owner.fLink.fNrOfLaneChangePermissions / 2 + 1));
        }

        /**
         * update the on screen draw.
         * 
         * @param pGraphics
         *            the graphics handle.
         */
        public void update(Graphics pGraphics) {
            // Skips the default background clear; paint fills the whole clipped area itself.
            paint(pGraphics);
        }

        /**
         * repaint the drawing.
         * 
         * @param pGraphics
         *            the graphics handle.
         */
        public void paint(Graphics pGraphics) {
            // --- set shape of the canvas.
            cx1 = 5;
            cy1 = 5;
            // Keeps a 5 px margin on each side and also subtracts the dialog's right and bottom
            // insets.
            cx2 = cx1 + getSize().width - (owner.getInsets().right + 5 + 5);
            cy2 = cy1 + getSize().height - (owner.getInsets().bottom + 5 + 5);
            cwidth = cx2 - cx1;
            cheight = cy2 - cy1;

            // --- set clipping and draw the boundary.
            pGraphics.setClip(cx1, cy1, cwidth, cheight);
            pGraphics.setColor(Color.black);
            pGraphics.fillRect(cx1, cy1, cwidth, cheight);
            pGraphics.setColor(Color.white);
            pGraphics.drawRect(cx1, cy1, cwidth - 1, cheight - 1);

            // --- draw the lanes.
            pGraphics.setColor(Color.white);
            // Lanes stack from the bottom: boundary k lies lYLane*(k+1) above cy2, so lane 1 is
            // lowest. E.g. cheight 90 with 3 lanes gives lYLane 30.
            int lYLane = cheight / (owner.fLink.fNrOfLaneChangePermissions / 2 + 1);
            for (int lIndex = 0; lIndex < owner.fLink.fNrOfLaneChangePermissions; lIndex = lIndex + 2) {
                int lY = cy2 - lYLane * (lIndex / 2 + 1);
                // When both directions have the same permission they share one line on the
                // boundary. Otherwise two lines are drawn: the upward change 2 px below and the
                // downward change 3 px above, each in its own style.
                if ((owner.fLink.fLaneChangePermissions[lIndex] == Link.kAllowed)
                        && (owner.fLink.fLaneChangePermissions[lIndex + 1] == Link.kAllowed)) {
                    drawDashedLine(pGraphics, lY);
                } else if ((owner.fLink.fLaneChangePermissions[lIndex] == Link.kNotAllowed)
                        && (owner.fLink.fLaneChangePermissions[lIndex + 1] == Link.kNotAllowed)) {
                    drawContinuousLine(pGraphics, lY);
                } else {
                    if (owner.fLink.fLaneChangePermissions[lIndex] == Link.kAllowed) {
                        drawDashedLine(pGraphics, lY + 2);
                    } else if (owner.fLink.fLaneChangePermissions[lIndex] == Link.kNotAllowed) {
                        drawContinuousLine(pGraphics, lY + 2);
                    }
                    if (owner.fLink.fLaneChangePermissions[lIndex + 1] == Link.kAllowed) {
                        drawDashedLine(pGraphics, lY - 3);
                    } else if (owner.fLink.fLaneChangePermissions[lIndex + 1] == Link.kNotAllowed) {
                        drawContinuousLine(pGraphics, lY - 3);
                    }
                }
            }

            // --- add labels to the canvas.
            pGraphics.setColor(Color.yellow);
            // Runs to n inclusive. Odd and even lIndex give the same number and position, and
            // lIndex = n adds the top lane, e.g. n = 4 writes 1, 1, 2, 2, 3.
            for (int lIndex = 0; lIndex <= owner.fLink.fNrOfLaneChangePermissions; lIndex++) {
                int lY = cy2 - lYLane * (lIndex / 2 + 1);
                pGraphics.drawString(String.valueOf(lIndex / 2 + 1), cx1 + 5,
                        lY + 10);
            }
        }

        /**
         * draw a dashed line.
         * 
         * @param pGraphics
         *            the graphics handle.
         * @param pLY
         *            the vertical location of the line.
         */
        private void drawDashedLine(Graphics pGraphics, int pLY) {
            // The 21 px offset leaves room for the lane numbers drawn at cx1+5.
            int lXOff = 21;
            int lXLane = (cwidth - 10) / 22;
            // lSlot also advances inside the body, so only the even slots 0 to 22 get a dash: 12
            // dashes with gaps. With cwidth 450 a slot is 20 px and the last dash ends at cx1+481,
            // past cx2; the clip set in paint trims it.
            for (int lSlot = 0; lSlot <= 22; lSlot++) {
                int lStartX = cx1 + lXOff + lXLane * lSlot;
                int lEndX = lStartX + lXLane;
                pGraphics.drawLine(lStartX, pLY, lEndX, pLY);
                pGraphics.drawLine(lStartX, pLY + 1, lEndX, pLY + 1);
                lSlot++;
            }
        }

        /**
         * draw a continuous line.
         * 
         * @param pGraphics
         *            the graphics handle.
         * @param pLY
         *            the vertical location of the line.
         */
        private void drawContinuousLine(Graphics pGraphics, int pLY) {
            int lXOff = 21;
            // Uses the same 21 px offset as the dashes and stops one pixel inside the right
            // border.
            pGraphics.drawLine(cx1 + lXOff, pLY, cx2 - 1, pLY);
            pGraphics.drawLine(cx1 + lXOff, pLY + 1, cx2 - 1, pLY + 1);
        }
    }
}
