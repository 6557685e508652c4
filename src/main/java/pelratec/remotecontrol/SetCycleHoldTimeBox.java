/*
 * Shows a modal AWT dialog for editing the cycle hold time held in fResources. The constructor
 * snapshots the current value, builds a number field with Cancel and OK buttons, and blocks in
 * show() until the dialog is disposed. The inner text field writes each parsed entry straight into
 * fResources. Cancel or closing the window restores the snapshot, unless OK has cleared the
 * canceled flag first.
 */
package pelratec.remotecontrol;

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

/** allows to set resource cycleHoldTime
 */
public class SetCycleHoldTimeBox extends Dialog implements WindowListener, ActionListener {

    /**
     * Every dialog makes its own Resources. fMessages supplies the localized labels that
     * actionPerformed later compares against.
     */
    private Resources fResources  = new Resources();
    private Messages fMessages = fResources.fMessages;

    /**
     * Id passed to CfgInputBox; a box writes fsimCycleHoldTime only when its id equals this value.
     */
    private final int kCycleHoldTime = 1;

    private CfgInputBox fCfgCycleHoldTime;

    /**
     * Snapshot that windowClosing puts back, undoing values the field already stored when Enter
     * was pressed.
     */
    private int fOldCycleHoldTime;
    /**
     * Starts true and only OK sets it false, so closing through the window frame counts as a
     * cancel.
     */
    private boolean fCanceled;

    /* constructor
     */
    public SetCycleHoldTimeBox(Frame parent)
    {
        super(parent);

	// Taken before the input box exists, because the box writes into fResources as soon as Enter
	// is pressed.
	fOldCycleHoldTime = fResources.fsimCycleHoldTime;
	fCanceled = true;

	// setup dialog box window
        setFont(new Font(fMessages.lookup("textFontName"),Font.PLAIN,14));
	setResizable(false);
        // Places the dialog 20 pixels right of and 60 pixels below the parent's top-left corner.
        Point origin = parent.getLocation();
	setLocation (origin.x + 20, origin.y+60);
        setTitle(fMessages.lookup("textSetCycleHoldTimeBoxTitle"));
        setModal(true);
        setBackground(java.awt.Color.lightGray);
        setForeground(Color.black);


	// command panel & dialog box layout
	Panel cfgPanel = new Panel();
        // Two rows of three: label, field and unit, then a row of empty labels used as spacing.
        cfgPanel.setLayout(new GridLayout(2, 3));

	cfgPanel.add (new Label(fMessages.lookup("textCycleHoldTime") + " : ",Label.RIGHT));
	fCfgCycleHoldTime = new CfgInputBox(this, kCycleHoldTime);
	cfgPanel.add (fCfgCycleHoldTime);
	cfgPanel.add (new Label(" " + fMessages.lookup("textMsUnit"), Label.LEFT));
	cfgPanel.add (new Label (""));
	cfgPanel.add (new Label (""));
	cfgPanel.add (new Label (""));

        // button panel : cancel & OK
	Panel controlPanel = new Panel();
	controlPanel.setLayout( new GridLayout( 1, 2 ) );
	Button button;

        button = new Button(fMessages.lookup("buttonCancel"));
        button.addActionListener(this);
        controlPanel.add(button);

        button = new Button(fMessages.lookup("buttonOk"));
        button.addActionListener(this);
        controlPanel.add(button);

	// all together...
	setLayout(new BorderLayout());
	add( "North", cfgPanel);
	add( "South", controlPanel);

	// listener for window closing event
	addWindowListener(this);

	// pack and show dialog box
	pack();
        // Because the dialog is modal, this blocks, so the constructor returns only after
        // dispose().
        show();
    } /* SetCycleHoldTimeBox */

    /**
     * Meaningful once the constructor has returned, which is after the dialog closed.
     */
    public boolean canceled()
        { return fCanceled; }

    /**********
     * WindowListener interface
     **********/

    public void windowOpened(WindowEvent e)
        { }

    public void windowClosing(WindowEvent e) {
        // Puts back the snapshot, so values stored by Enter are discarded on cancel.
        if(fCanceled) fResources.fsimCycleHoldTime = fOldCycleHoldTime;
        dispose();
    }

    public void  windowClosed(WindowEvent e)
        { }

    public void  windowIconified(WindowEvent e)
        { }

    public void  windowDeiconified(WindowEvent e)
        { }

    public void  windowActivated(WindowEvent e)
        { }

    public void  windowDeactivated(WindowEvent e)
        { }

    /**********
     * ActionListener interface
     **********/

    /* implements actionPerformed()  */
    public void actionPerformed(ActionEvent e)    {
	// A Button's action command defaults to its label, so the buttons are told apart by their
	// localized text.
	String command = e.getActionCommand();

	if (command.equals(fMessages.lookup("buttonCancel"))) windowClosing(null);
	if (command.equals(fMessages.lookup("buttonOk"))) {
           // A value typed without Enter counts as entered.
           String typed = fCfgCycleHoldTime.getText();
           // The text is captured first because update() overwrites the field with the stored
           // value. Example: stored 100, typed 250 without Enter; the field now shows 100, which
           // differs, so "250" is passed on and stored.
           fCfgCycleHoldTime.update();
           if (!typed.equals(fCfgCycleHoldTime.getText()))
               fCfgCycleHoldTime.actionPerformed(new ActionEvent(fCfgCycleHoldTime, ActionEvent.ACTION_PERFORMED, typed));
           // Must be cleared before windowClosing, or the snapshot would be restored.
           fCanceled = false;
           windowClosing(null);
        }

    } /* actionPerformed */


    /**********
     * CfgInputBox class
     **********/
    private static class CfgInputBox extends TextField implements ActionListener {

        /**
         * Gives access to the owner's fResources and kCycleHoldTime.
         */
        private SetCycleHoldTimeBox owner;
        private int fInputBox;

        public CfgInputBox(SetCycleHoldTimeBox owner, int inputBox) {
            this.owner = owner;
            fInputBox = inputBox;
            update();
            addActionListener(this);
        } /* CfgInputBox */

        /**
         * Redisplays the stored value, dropping any text that was typed but not committed.
         */
        public synchronized void update() {
	    if (fInputBox == owner.kCycleHoldTime)
                setText(String.valueOf(owner.fResources.fsimCycleHoldTime));
        } /* update */

        /**
         * Fires on Enter, and on OK after an edit. Non-numeric text keeps the current value, and
         * negatives are clamped, so "-5" stores 0.
         */
        public void actionPerformed(ActionEvent e) {
            int newInput=0;


            try {
                // Text that does not parse, such as "abc" or a value past the int range, throws
                // and falls through to the catch.
                newInput = Integer.valueOf(e.getActionCommand()).intValue();
            }
            catch (NumberFormatException ex) {
                if (fInputBox == owner.kCycleHoldTime) newInput = owner.fResources.fsimCycleHoldTime;
            }

	    if (fInputBox == owner.kCycleHoldTime) {
                if (newInput<0) newInput=0;
		owner.fResources.fsimCycleHoldTime = newInput;
            }
            // Shows what was actually stored, so "abc" reverts to the old number and "-5" shows 0.
            update();
        } /* actionPerformed */

    } /* CfgInputBox */

} /* SetCycleHoldTimeBox */
