package pelratec.modeler;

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

import pelratec.network.Link;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * A class for handling a dialog window to retrieve a link ID for further
 * analysis.
 */
public class LinkIDBox extends Dialog implements WindowListener,
        ActionListener {

    /** network related resources. */
    private Resources fResources = new Resources();

    /** message class for multi language support. */
    private Messages fMessages = Resources.fMessages;

    /** flag to indicate a change in the link ID. */
    private final int kID = 0;

    /** link ID. */
    private int fID;

    /** configurable input box for the link ID. */
    private CfgInputBox fCfgID;

    /** indicates whether the box is canceled. */
    private boolean fCanceled;

    /**
     * constructor.
     * 
     * @param pFrame
     *            the main program frame.
     */
    public LinkIDBox(Frame pFrame) {
        super(pFrame);

        // --- initially, the link with the smallest non-negative id is taken.
        fID = -1;
        Link lLink = null;
        while (lLink == null) {
            fID++;
            lLink = (Link) Resources.fNetwork.fLinks.get(new Integer(fID));
        }

        // --- initialize variables that are used while building the dialog.
        fCanceled = true;

        // --- set frame properties.
        setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
        setResizable(false);
        Point lLoc = pFrame.getLocation();
        setLocation(lLoc.x + 20, lLoc.y + 60);
        setTitle(fMessages.lookup("textLinkIDBoxTitle"));
        setModal(true);
        setBackground(Color.lightGray);
        setForeground(Color.black);

        // --- set the layout of the dialog box.
        setLayout(new GridLayout(3, 2));

        // --- add grid items to the dialog box.
        add(new Label(fMessages.lookup("textLinkID") + " = ", Label.RIGHT));
        fCfgID = new CfgInputBox(this, kID);
        add(fCfgID);

        // --- empty fields.
        add(new Label());
        add(new Label());

        // --- cancel button.
        Button lCancel = new Button(fMessages.lookup("buttonCancel"));
        lCancel.addActionListener(this);
        add(lCancel);

        // --- ok button.
        Button lOk = new Button(fMessages.lookup("buttonOk"));
        lOk.addActionListener(this);
        add(lOk);

        addWindowListener(this);
        pack();
        show();
    }

    /**
     * update the dialog fields.
     */
    private void update() {
        fCfgID.update();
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
     * get the link ID.
     * 
     * @return the link ID.
     */
    public int getLinkID() {
        return (fID);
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

        // --- ok button: an id typed without Enter counts as entered.
        if (lCommand.equals(fMessages.lookup("buttonOk"))) {
            String lTyped = fCfgID.getText();
            update();
            if (!lTyped.equals(fCfgID.getText()))
                fCfgID.actionPerformed(new ActionEvent(fCfgID, ActionEvent.ACTION_PERFORMED, lTyped));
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
        private final LinkIDBox owner;

        /** Indicates which settings box is handled. */
        private int fInput;

        /**
         * constructor.
         * 
         * @param pOwner
         *            parent object.
         * @param pInput
         *            an indicator of the specific input box.
         */
        public CfgInputBox(LinkIDBox pOwner, int pInput) {
            super();
            owner = pOwner;
            fInput = pInput;
            update();
            addActionListener(this);
        }

        /**
         * update the field.
         */
        public synchronized void update() {
            if (fInput == owner.kID) {
                setText(String.valueOf(owner.fID));
            }
        }

        /**
         * action event of the configurable input box.
         * 
         * @param pEvent
         *            the action event object.
         */
        public void actionPerformed(ActionEvent pEvent) {
            // This fires on Enter, and the OK button calls it for an edited id too.
            int lInteger = 0;
            try {
                lInteger = (new Integer(pEvent.getActionCommand())).intValue();
            } catch (NumberFormatException e) {
                if (fInput == owner.kID) {
                    lInteger = owner.fID;
                }
            }

            // --- keep the previous id when no link has the entered id.
            Link lLink = (Link) Resources.fNetwork.fLinks.get(new Integer(lInteger));
            if (lLink == null) {
                lInteger = owner.fID;
            }

            if (fInput == owner.kID) {
                if (lInteger != owner.fID) {
                    owner.fID = lInteger;
                }
            }
            // fID therefore always names a link present in the network. E.g. entering an unused
            // 999 shows the previous id again.
            update();
        }
    }
}
