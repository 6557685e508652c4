package pelratec.modeler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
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
 * A class for handling a dialog window to set the general settings of the
 * network and the corresponding user responds.
 */
public class GeneralSettingsBox extends Dialog implements WindowListener,
        ActionListener {

    /** network related resources. */
    private Resources fResources = new Resources();

    /** message class for multi language support. */
    private Messages fMessages = Resources.fMessages;

    /** width of a lane. */
    public float fLaneWidth;

    /** width of a railroad. */
    public float fRailroadWidth;

    /** title of the network. */
    public String fTitle;

    /** flag to indicate a change in the lane width. */
    private final int kLaneWidth = 1;

    /** flag to indicate a change in the railroad width. */
    private final int kRailroadWidth = 2;

    /** flag to indicate a change in the network title. */
    private final int kTitle = 3;

    /** configurable input box for the lane width. */
    private CfgInputBox fCfgLaneWidth;

    /** configurable input box for the railroad width. */
    private CfgInputBox fCfgRailroadWidth;

    /** configurable input box for the network title. */
    private CfgInputBox fCfgTitle;

    /** indicates whether the box is canceled. */
    private boolean fCanceled;

    /**
     * constructor.
     * 
     * @param pFrame
     *            the main program frame.
     * @param pLaneWidth
     *            the width of the lanes of the network.
     * @param pRailroadWidth
     *            the width of the railroads of the network.
     * @param pTitle
     *            the title of the network.
     */
    public GeneralSettingsBox(Frame pFrame, float pLaneWidth,
            float pRailroadWidth, String pTitle) {
        super(pFrame);

        // --- set member variables.
        fLaneWidth = pLaneWidth;
        fRailroadWidth = pRailroadWidth;
        fTitle = pTitle;
        // Starts as canceled so that closing the window by its frame button counts as cancel; only
        // the OK branch clears it.
        fCanceled = true;

        // --- set frame properties.
        setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
        setResizable(false);
        Point lLoc = pFrame.getLocation();
        setLocation(lLoc.x + 20, lLoc.y + 60);
        setTitle(fMessages.lookup("textGeneralSettingsDialogTitle"));
        // Modal, so the show() at the end blocks until dispose(); the caller reads fLaneWidth,
        // fRailroadWidth and fTitle right after construction returns.
        setModal(true);
        setBackground(Color.lightGray);
        setForeground(Color.black);

        // --- declare the panels.
        Panel lInputPanel = new Panel();
        Panel lButtonPanel = new Panel();

        // --- set the layout of the panels.
        lInputPanel.setLayout(new GridLayout(4, 3));
        lButtonPanel.setLayout(new GridLayout(1, 2));

        // --- add grid items to the input panel.
        lInputPanel.add(new Label(fMessages.lookup("textNetworkLaneWidth")
                + " = ", Label.RIGHT));
        fCfgLaneWidth = new CfgInputBox(this, kLaneWidth);
        lInputPanel.add(fCfgLaneWidth);
        lInputPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
                Label.LEFT));
        lInputPanel.add(new Label(fMessages.lookup("textNetworkRailroadWidth")
                + " = ", Label.RIGHT));
        fCfgRailroadWidth = new CfgInputBox(this, kRailroadWidth);
        lInputPanel.add(fCfgRailroadWidth);
        lInputPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
                Label.LEFT));
        lInputPanel.add(new Label(fMessages.lookup("textNetworkTitle") + " = ",
                Label.RIGHT));
        fCfgTitle = new CfgInputBox(this, kTitle);
        lInputPanel.add(fCfgTitle);
        // One blank closes the title row; the next three form the blank fourth row.
        lInputPanel.add(new Label());
        lInputPanel.add(new Label());
        lInputPanel.add(new Label());
        lInputPanel.add(new Label());

        // --- cancel button.
        Button lCancel = new Button(fMessages.lookup("buttonCancel"));
        lCancel.addActionListener(this);
        lButtonPanel.add(lCancel);

        // --- ok button.
        Button lOk = new Button(fMessages.lookup("buttonOk"));
        lOk.addActionListener(this);
        lButtonPanel.add(lOk);

        // --- add the panels to the dialog.
        setLayout(new BorderLayout());
        add(lInputPanel, "North");
        add(lButtonPanel, "South");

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
     * update the dialog fields.
     */
    private void update() {
        fCfgLaneWidth.update();
        fCfgTitle.update();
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
        // The buttons are told apart by their localized label text, which AWT uses as the default
        // action command.
        String lCommand = pEvent.getActionCommand();

        // --- cancel button.
        if (lCommand.equals(fMessages.lookup("buttonCancel"))) {
            windowClosing(null);
        }

        // --- ok button: a box whose text differs from its stored value counts as entered.
        if (lCommand.equals(fMessages.lookup("buttonOk"))) {
            for (CfgInputBox lBox : new CfgInputBox[] {fCfgLaneWidth, fCfgRailroadWidth, fCfgTitle}) {
                String lTyped = lBox.getText();
                lBox.update();
                if (!lTyped.equals(lBox.getText()))
                    lBox.actionPerformed(new ActionEvent(lBox, ActionEvent.ACTION_PERFORMED, lTyped));
            }
            fCanceled = false;
            windowClosing(null);
        }
    }

    /**
     * private class that handles a configurable input box for which the choice
     * is visually indicated.
     */
    private static class CfgInputBox extends TextField implements
            ActionListener {
        /** parent object. */
        private final GeneralSettingsBox owner;

        /** Indicates which settings box is handled. */
        private int fInputBox;

        /**
         * constructor.
         * 
         * @param pOwner
         *            parent object.
         * @param pInputBox
         *            an indicator of the specific input box.
         */
        public CfgInputBox(GeneralSettingsBox pOwner, int pInputBox) {
            super();
            owner = pOwner;
            fInputBox = pInputBox;
            update();
            addActionListener(this);
        }

        /**
         * update the field.
         */
        public synchronized void update() {
            if (fInputBox == owner.kLaneWidth) {
                setText(String.valueOf(owner.fLaneWidth));
            } else if (fInputBox == owner.kRailroadWidth) {
                setText(String.valueOf(owner.fRailroadWidth));
            } else if (fInputBox == owner.kTitle) {
                setText(owner.fTitle);
            }
        }

        /**
         * action event of the configurable input box.
         * 
         * @param pEvent
         *            the action event object.
         */
        public void actionPerformed(ActionEvent pEvent) {
            // A TextField fires this when Enter is pressed; the OK button calls it for an edited
            // box too.
            float lNumber = 0.0f;
            String lTitle = "";
            try {
                if (fInputBox != owner.kTitle) {
                    // Only the width fields are parsed; the title takes the raw text, which may be
                    // empty.
                    lNumber = (new Float(pEvent.getActionCommand()))
                            .floatValue();
                } else {
                    lTitle = pEvent.getActionCommand();
                }
            } catch (NumberFormatException e) {
                // Unparseable input falls back to the current value, e.g. "abc" keeps a stored
                // 3.5.
                if (fInputBox == owner.kLaneWidth) {
                    lNumber = owner.fLaneWidth;
                } else if (fInputBox == owner.kRailroadWidth) {
                    lNumber = owner.fRailroadWidth;
                }
            }

            if (fInputBox == owner.kLaneWidth) {
                // Zero or negative widths are replaced by 1.0, e.g. "-2" stores 1.0.
                if (lNumber <= 0.0f) {
                    lNumber = 1.0f;
                }
                if (lNumber != owner.fLaneWidth) {
                    owner.fLaneWidth = lNumber;
                }
            } else if (fInputBox == owner.kRailroadWidth) {
                if (lNumber <= 0.0f) {
                    lNumber = 1.0f;
                }
                if (lNumber != owner.fRailroadWidth) {
                    owner.fRailroadWidth = lNumber;
                }
            } else if (fInputBox == owner.kTitle) {
                owner.fTitle = lTitle;
            }
            // Rewrites the field from the stored value so the user sees the normalized result,
            // e.g. "3" shows as "3.0" and a rejected entry reverts.
            update();
        }
    }
}
