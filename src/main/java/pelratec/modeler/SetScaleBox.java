package pelratec.modeler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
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

/** This class is to set the map scale of the network - to do this you
  * need to measure any two distant points of the map in pixels and
  * then tell what is the actual real local distance between them */

public class SetScaleBox extends Dialog implements
								WindowListener,
								ActionListener {

	// ------------- resources ------------

	private Resources fResources;
	private Messages fMessages;


	// ------------- internal data ------------

	private int fPixelDistance;
	private float fRealDistance;
	private float fScaleFactor;

	private final int kPixelDistance = 1;
	private final int kRealDistance = 2;

	private CfgInputBox fCfgPixelDistance;
	private CfgInputBox fCfgRealDistance;
	private Label fLabelScaleFactor;

	private boolean fCanceled;


// ------------- constructor for: Map Scale -------------

public SetScaleBox (Frame parent,
					int pixelDistance) {
	super(parent);

	// initialize internal data
	fResources = new Resources();
	fMessages = Resources.fMessages;

	fPixelDistance = pixelDistance;
	fRealDistance = 100.0f;
	// The initial real distance is 100, so a pixelDistance of 200 gives a scale factor of 0.5. A
	// zero pixelDistance gives Infinity here, because only typed input is corrected for zero.
	fScaleFactor = fRealDistance / fPixelDistance;
	fCanceled = true;

	Panel cfgenv,cfgbuttons;

	// initialize the gui

	setFont( new Font(fMessages.lookup("textFontName"),
		Font.PLAIN,14));
	setResizable(false);

	Point p = parent.getLocation();
	setLocation(p.x + 20,p.y + 60);

	setTitle(fMessages.lookup("textSetScaleDialogTitle"));

	setModal(true);		// the window is modal so the user must
						// finish working there first
						// then work with the other windows
	setBackground(Color.lightGray);
	setForeground(Color.black);

	cfgenv = new Panel();
	cfgbuttons = new Panel();

	// 4 rows by 3 columns; the last row is blank padding above the buttons.
	cfgenv.setLayout(new GridLayout(4,3));
	cfgbuttons.setLayout(new GridLayout(1,2));


	cfgenv.add(new Label(fMessages.lookup("textScalePixelDistance") +
											" = ",Label.RIGHT));
	fCfgPixelDistance = new CfgInputBox(this,kPixelDistance);
	cfgenv.add(fCfgPixelDistance);
	cfgenv.add(new Label(" " + fMessages.lookup("textPixelUnit"),
											Label.LEFT));

	cfgenv.add(new Label(fMessages.lookup("textScaleRealDistance") +
											" = ",Label.RIGHT));
	fCfgRealDistance = new CfgInputBox(this,kRealDistance);
	cfgenv.add(fCfgRealDistance);
	cfgenv.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
											Label.LEFT));

	cfgenv.add(new Label(fMessages.lookup("textScaleFactor") +
											" = ",Label.RIGHT));
	fLabelScaleFactor = new Label(String.valueOf(fScaleFactor));
	cfgenv.add(fLabelScaleFactor);
	cfgenv.add(new Label(" " + fMessages.lookup("textScaleFactorUnit"),
											Label.LEFT));

	cfgenv.add(new Label());
	cfgenv.add(new Label());
	cfgenv.add(new Label());

	Button theButton;
	theButton = new Button(fMessages.lookup("buttonCancel"));
	theButton.addActionListener(this);
	cfgbuttons.add(theButton);

	theButton = new Button(fMessages.lookup("buttonOk"));
	theButton.addActionListener(this);
	cfgbuttons.add(theButton);

	setLayout(new BorderLayout());

	add(cfgenv,"North");
	add(cfgbuttons,"South");

	addWindowListener(this);

	pack();
	show();
}

public boolean canceled() { return fCanceled; }

/**
 * Read this only after canceled() returns false; otherwise the value reflects whatever was typed
 * before cancelling.
 */
public float getScaleFactor() { return fScaleFactor; }


// ------------- private function for updating all fields -------------

private void updateAllFields() {

	fCfgPixelDistance.update();
	fCfgRealDistance.update();
	fLabelScaleFactor.setText(String.valueOf(fScaleFactor));

	return;
}


// ------------- the window lifetime methods -------------

public void windowOpened (WindowEvent e) {}

public void windowClosing (WindowEvent e) { dispose(); }

public void windowClosed (WindowEvent e) {}

public void windowIconified (WindowEvent e) {}

public void windowDeiconified (WindowEvent e) {}

public void windowActivated (WindowEvent e) {}

public void windowDeactivated (WindowEvent e) {}


// ------------- the action method -------------

public void actionPerformed (ActionEvent e) {
	String fCommand = e.getActionCommand();

	if (fCommand.equals(fMessages.lookup("buttonCancel"))) {
		windowClosing(null);
	}
	if (fCommand.equals(fMessages.lookup("buttonOk"))) {
		// a distance typed without Enter counts as entered; both are read first, because storing
		// one refreshes both fields, and a field whose text differs from its stored value is entered
		String pixels = fCfgPixelDistance.getText(), real = fCfgRealDistance.getText();
		updateAllFields();
		if (!pixels.equals(fCfgPixelDistance.getText()))
			fCfgPixelDistance.actionPerformed(new ActionEvent(fCfgPixelDistance, ActionEvent.ACTION_PERFORMED, pixels));
		if (!real.equals(fCfgRealDistance.getText()))
			fCfgRealDistance.actionPerformed(new ActionEvent(fCfgRealDistance, ActionEvent.ACTION_PERFORMED, real));
		fCanceled = false;
		windowClosing(null);
	}
	return;
}


// ########## class CfgInputBox ##########
// this class handles all the configuration input boxes

private static class CfgInputBox
				extends TextField
				implements ActionListener {

	final private SetScaleBox owner;
	private int fInputBox;

	public CfgInputBox(SetScaleBox dialog, int boxID) {
		owner = dialog;
		fInputBox = boxID;
		update(); // displays the current value of the box
		addActionListener(this);
	}

	// this function updates the text box with the current value
	//    of the variable that the text box represents

	public synchronized void update() {
		if (fInputBox == owner.kPixelDistance) {
			setText(String.valueOf(owner.fPixelDistance));
		} else if (fInputBox == owner.kRealDistance) {
			setText(String.valueOf(owner.fRealDistance));
		}
		return;
	}

	// this function updates the variable with the value that is typed
	//    in this text box by the user - zero becomes one and negative
	//    values become positive, then the scale factor is recalculated

	public void actionPerformed(ActionEvent e) {
		int pixelDistance = 0;
		float realDistance = 0;

		// Pixel distance parses as an int, while real distance parses as a float. Unparsable text
		// keeps the current value.
		if (fInputBox == owner.kPixelDistance) {
			try {
				pixelDistance = new Integer(e.getActionCommand()).intValue();
			} catch(NumberFormatException a) {
				if (fInputBox == owner.kPixelDistance) {
					pixelDistance = owner.fPixelDistance;
				}
			}
		} else if (fInputBox == owner.kRealDistance) {
			try {
				realDistance = new Float(e.getActionCommand()).floatValue();
			} catch(NumberFormatException a) {
				if (fInputBox == owner.kRealDistance) {
					realDistance = owner.fRealDistance;
				}
			}
		}

		// Zero becomes 1 and negatives become their absolute value, so the divisor is at least 1.
		// For example, -50 pixels and 25.0 real distance give a factor of 0.5.
		// Math.abs(Integer.MIN_VALUE) stays negative.
		if (fInputBox == owner.kPixelDistance) {
			if (pixelDistance == 0) pixelDistance = 1;
			else if (pixelDistance < 0) pixelDistance = Math.abs(pixelDistance);
			owner.fPixelDistance = pixelDistance;
		} else if (fInputBox == owner.kRealDistance) {
			if (realDistance == 0) realDistance = 1;
			else if (realDistance < 0) realDistance = Math.abs(realDistance);
			owner.fRealDistance = realDistance;
		}

		// The factor is recalculated after every commit to either field, and updateAllFields then
		// shows both the normalized inputs and the new factor.
		owner.fScaleFactor = owner.fRealDistance / owner.fPixelDistance;
		owner.updateAllFields();
		return;
	}

} // end of CfgInputBox class

} // end of SetScaleBox class
