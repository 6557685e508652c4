/*
 * Shows a modal dialog that edits the license plate to track, which is held in the static
 * Resources.fvisLicensePlateToTrack and shared with the rest of the program. The constructor saves
 * the current plate, builds the form and blocks in show() until the dialog closes. The text field
 * writes its text to the shared value when Enter is pressed. OK also commits whatever was typed,
 * while Cancel or closing the window puts the saved plate back. Callers then read canceled() to
 * learn which way the dialog ended.
 */
package pelratec.visualizer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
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

public class VehicleTrackBox extends Dialog implements WindowListener, ActionListener
{
    private Resources fResources;
    private Messages  fMessages;

    /**
     * Selector handed to CfgInputBox; its update and actionPerformed act only when their fInputBox
     * matches this value.
     */
    private final int kLicensePlate = 1;
    private CfgInputBox fCfgLicensePlate;

    /**
     * Taken when the dialog is built and written back when it closes without OK, which undoes
     * plates stored by pressing Enter.
     */
    private String fOldLicensePlate;

    /**
     * Starts true, so any close other than OK counts as a cancel.
     */
    private boolean fCanceled;

    public VehicleTrackBox(Frame parent)
    {
        super(parent);

        fResources = new Resources();
        fMessages  = Resources.fMessages;

        fOldLicensePlate = Resources.fvisLicensePlateToTrack;

        fCanceled = true;

        Font messageFont = new Font
        (fMessages.lookup("textFontName"), Font.PLAIN, 14);
        setFont(messageFont);

        setResizable(false);

        Point appLocation = parent.getLocation();
        // Offsets the dialog from the parent's top-left corner, e.g. a parent at (100,100) puts it
        // at (120,160).
        setLocation(appLocation.x + 20, appLocation.y + 60);
        setTitle(fMessages.lookup("textVehicleTrackBoxTitle"));
        setModal(true);
        setBackground(Color.lightGray);
        setForeground(Color.black);

        Panel panel1 = new Panel();
        // The label and the field fill the first row; the four blank labels fill the remaining
        // cells of the grid.
        panel1.setLayout(new GridLayout(2,3));
        panel1.add(new Label(fMessages.lookup("textLicensePlate") + " : ", Label.RIGHT));
        fCfgLicensePlate = new CfgInputBox(this, kLicensePlate);
        panel1.add(fCfgLicensePlate);
        panel1.add(new Label(""));
        panel1.add(new Label(""));
        panel1.add(new Label(""));
        panel1.add(new Label(""));

        Panel panel2 = new Panel();
        panel2.setLayout(new GridLayout(1,2));

        Button cancelButton = new Button(fMessages.lookup("buttonCancel"));
        cancelButton.addActionListener(this);
        panel2.add(cancelButton);

        Button acceptButton = new Button(fMessages.lookup("buttonOk"));
        acceptButton.addActionListener(this);
        panel2.add(acceptButton);

        setLayout(new BorderLayout());
        add("North", panel1);
        add("South", panel2);

        addWindowListener(this); 

        pack();
        // The dialog is modal, so this call returns only after windowClosing disposes it.
        show();
    }

    public boolean canceled()
    {
        return fCanceled;
    }

    public void windowOpened(WindowEvent event)
    {
    }
    /**
     * Also called directly with null from actionPerformed; the event is never read, so null is
     * accepted.
     */
    public void windowClosing(WindowEvent event)
    {
        // restore the previous plate unless the dialog was confirmed
        if (fCanceled)
        {
            Resources.fvisLicensePlateToTrack = fOldLicensePlate;
        }
        dispose();
    }
    public void windowClosed(WindowEvent event)
    {
    }
    public void windowIconified(WindowEvent event)
    {
    }
    public void windowDeiconified(WindowEvent event)
    {
    }
    public void windowActivated(WindowEvent event)
    {
    }
    public void windowDeactivated(WindowEvent event)
    {
    }

    public void actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();

        // A Button's action command defaults to its label, so commands are matched against the
        // same looked-up captions.
        if (command.equals(fMessages.lookup("buttonCancel")))
        {
            windowClosing(null);
        }
        // OK commits the typed text, entered with Enter or not.
        if (command.equals(fMessages.lookup("buttonOk")))
        {
            // Read before update() overwrites the field with the stored plate. If the two differ,
            // Enter was never pressed, so the field's Enter handler is replayed with the typed
            // text. Example: stored "AB1" and typed "XY2" gives a reset to "AB1", a mismatch, and
            // then "XY2" is stored.
            String typed = fCfgLicensePlate.getText();
            fCfgLicensePlate.update();
            if (!typed.equals(fCfgLicensePlate.getText()))
                fCfgLicensePlate.actionPerformed(new ActionEvent(fCfgLicensePlate, ActionEvent.ACTION_PERFORMED, typed));
            // Cleared before windowClosing so that the saved plate is not restored.
            fCanceled = false;
            windowClosing(null);
        }
    }

    // text field bound to one of the dialog's settings, selected by fInputBox
    private static class CfgInputBox extends TextField implements ActionListener
    {
        private final VehicleTrackBox outer;
        private int fInputBox;

        public CfgInputBox(VehicleTrackBox parent, int input)
        {
            super();

            outer = parent;
            fInputBox = input;
            update();

            addActionListener(this);
        }

        public synchronized void update()
        {
            if (fInputBox == outer.kLicensePlate)
            {
                setText(String.valueOf(Resources.fvisLicensePlateToTrack));
            }
        }

        public void actionPerformed(ActionEvent event)
        {
            String command = event.getActionCommand();

            if (fInputBox == outer.kLicensePlate)
            {
                // A TextField's Enter event carries its text as the command, so the text is stored
                // exactly as typed and then shown again through update().
                Resources.fvisLicensePlateToTrack = command;
            }
            update();
        }

        /**
         * A fixed size of 150 by 25 is reported both as the preferred and as the minimum size.
         */
        public Dimension getPreferredSize() { return new Dimension(150,25); }
        public Dimension getMinimumSize() { return getPreferredSize(); }
    }
}
