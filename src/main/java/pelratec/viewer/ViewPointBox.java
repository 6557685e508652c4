package pelratec.viewer;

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

import pelratec.engine3d.Point3D;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * View point configuration box.
 */
public class ViewPointBox extends Dialog implements WindowListener, ActionListener {

	// Configuration vars
	private Resources fResources;
	private Messages fMessages;

	// View point width position vector component
	private final int kXPosition = 0;
	// View point height position vector component
	private final int kYPosition = 1;
	// View point depth position vector component
	private final int kZPosition = 2;

	// Cfg input boxes
	private CfgInputBox fCfgXPosition;
	private CfgInputBox fCfgYPosition;
	private CfgInputBox fCfgZPosition;

	// Old view point
	private Point3D fOldViewPoint;
	// Canceled
	private boolean fCanceled;

	/**
	 * Constructor
	 * @param frame Parent frame.
	 */
	public ViewPointBox(Frame frame) {
		super(frame);

		// Read configuration values
		fResources = new Resources();
		// Messages come from the static field; the new Resources instance is kept but not read
		// here.
		fMessages = Resources.fMessages;
		// The backup copies the three components rather than keeping a reference, so later edits
		// to the shared view point do not change it.
		fOldViewPoint = new Point3D();

		// Back up
		fOldViewPoint.fX = Resources.fnvViewPoint.fX;
		// Each input box writes straight into the shared view point, so this copy is the only way
		// to undo edits on cancel.
		fOldViewPoint.fY = Resources.fnvViewPoint.fY;
		fOldViewPoint.fZ = Resources.fnvViewPoint.fZ;

		// Canceled
		fCanceled = true;

		// Set font
		setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));

		// Configure window
		setResizable(false);
		// Places the dialog 20 pixels right of and 60 below the parent's top-left corner.
		Point p = frame.getLocation();
		setLocation(p.x + 20, p.y + 60);

		// Fill the frame
		setTitle(fMessages.lookup("textViewPointBoxTitle"));
		// Being modal, show() at the end of the constructor blocks until the dialog is disposed.
		setModal(true);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		// Five rows of three cells: three axis rows, a blank spacer row and a button row, filled
		// in add order.
		setLayout(new GridLayout(5, 3));

		// Add components
		// 1st row
		Label axisXLabel = new Label("X = ", Label.RIGHT);
		add(axisXLabel);
		// The axis constant passed here selects which view point component the box shows and
		// writes.
		fCfgXPosition = new CfgInputBox(this, kXPosition);
		add(fCfgXPosition);
		Label xUnitLabel = new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT);
		add(xUnitLabel);

		// 2nd row
		Label axisYLabel = new Label("Y = ", Label.RIGHT);
		add(axisYLabel);
		fCfgYPosition = new CfgInputBox(this, kYPosition);
		add(fCfgYPosition);
		Label yUnitLabel = new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT);
		add(yUnitLabel);

		// 3rd row
		Label axisZLabel = new Label("Z = ", Label.RIGHT);
		add(axisZLabel);
		fCfgZPosition = new CfgInputBox(this, kZPosition);
		add(fCfgZPosition);
		Label zUnitLabel = new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT);
		add(zUnitLabel);

		// 4th row
		add(new Label());
		add(new Label());
		add(new Label());

		// Origin button
		Button originButton = new Button(fMessages.lookup("buttonOrigin"));
		originButton.addActionListener(this);
		add(originButton);

		// Cancel button
		Button cancelButton = new Button(fMessages.lookup("buttonCancel"));
		cancelButton.addActionListener(this);
		add(cancelButton);

		// Ok button
		Button okButton = new Button(fMessages.lookup("buttonOk"));
		okButton.addActionListener(this);
		add(okButton);

		// Add window listener
		addWindowListener(this);

		// Show the window
		pack();
		// Must stay last; as the dialog is modal, show() blocks, so any later set-up would not run
		// until the dialog closes.
		show();
	}

	/**
	 * Update input boxes
	 */
	private void update() {
		// Update
		fCfgXPosition.update();
		// Refreshes every box from the shared view point, e.g. after Origin sets all three to
		// zero.
		fCfgYPosition.update();
		fCfgZPosition.update();
	}

	/**
	 * Window opened
	 * @param e event.
	 */
	public void windowOpened(WindowEvent e) {
		// Nothing
	}

	/**
	 * Window closing
	 * @param e event.
	 */
	public void windowClosing(WindowEvent e) {
		// Canceled?
		if (fCanceled) {
			// Restore view point
			Resources.fnvViewPoint.fX = fOldViewPoint.fX;
			// The copy-back runs only when Ok has not cleared the flag; closing from the title bar
			// therefore also reverts.
			Resources.fnvViewPoint.fY = fOldViewPoint.fY;
			Resources.fnvViewPoint.fZ = fOldViewPoint.fZ;
		}

		// Dispose
		dispose();
	}

	/**
	 * Window closed
	 * @param e event.
	 */
	public void windowClosed(WindowEvent e) {
		// Nothing
	}

	/**
	 * Window iconified
	 * @param e event.
	 */
	public void windowIconified(WindowEvent e) {
		// Nothing
	}

	/**
	 * Window deiconified
	 * @param e event.
	 */
	public void windowDeiconified(WindowEvent e) {
		// Nothing
	}

	/**
	 * Window activated
	 * @param e event.
	 */
	public void windowActivated(WindowEvent e) {
		// Nothing
	}

	/**
	 * Window deactivated
	 * @param e event.
	 */
	public void windowDeactivated(WindowEvent e) {
		// Nothing
	}

	/**
	 * Action performed
	 * @param e event.
	 */
	public void actionPerformed(ActionEvent e) {
		// Get name
		String s = e.getActionCommand();

		// Origin?
		if (s.equals(fMessages.lookup("buttonOrigin"))) {
			// Reset
			Resources.fnvViewPoint.set(0.0f, 0.0f, 0.0f);

			// Update
			update();
		}

		// Cancel
		if (s.equals(fMessages.lookup("buttonCancel"))) {
			// Close by cancelling
			windowClosing(null);
		}

		// Ok
		if (s.equals(fMessages.lookup("buttonOk"))) {
			// A box whose text differs from its stored value counts as entered
			for (CfgInputBox box : new CfgInputBox[] {fCfgXPosition, fCfgYPosition, fCfgZPosition}) {
				String typed = box.getText();
				box.update();
				if (!typed.equals(box.getText()))
					box.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, typed));
			}

			// Set flag
			fCanceled = false;

			// Close by accepting changes
			windowClosing(null);
		}
	}

	/**
	 * Input box for one view point axis.
	 */
	private static class CfgInputBox extends TextField implements ActionListener {
		// Parent
		private final ViewPointBox fViewPointBox;
		// Config axis
		private int fAxis;

		/**
		 * Constructor
		 * @param viewPointBox ViewPointBox value.
		 * @param axis Axis: 0=x, 1=y, 2=z.
		 */
		public CfgInputBox(ViewPointBox viewPointBox, int axis) {
			// The parent is only read for its axis constants.
			fViewPointBox = viewPointBox;
			fAxis = axis;

			// Configure the input box
			update();
			// Registered after the first update(), so the box starts out showing the current
			// component.
			addActionListener(this);
		}

		/**
		 * Update components
		 */
		public synchronized void update() {
			// Update textfield according to axis
			if (fAxis == fViewPointBox.kXPosition) {
				// Set text
				setText(String.valueOf(Resources.fnvViewPoint.fX));
			} else if (fAxis == fViewPointBox.kYPosition) {
				// Set text
				setText(String.valueOf(Resources.fnvViewPoint.fY));
			} else if (fAxis == fViewPointBox.kZPosition) {
				// Set text
				setText(String.valueOf(Resources.fnvViewPoint.fZ));
			}
		}

		/**
		 * Action performed
		 * @param e event.
		 */
		public void actionPerformed(ActionEvent e) {
			// Enter commits the typed text at once. Text that is not a float keeps the current
			// component, and update() then rewrites the field with that value.
			float f = 0.0f;

			// Update original object
			try {
				// Set value
				f = new Float(e.getActionCommand()).floatValue();
			} catch (NumberFormatException exc) {
				// Error. Reset value according to axis.
				if (fAxis == fViewPointBox.kXPosition) {
					// Reset
					f = Resources.fnvViewPoint.fX;
				} else if (fAxis == fViewPointBox.kYPosition) {
					// Reset
					f = Resources.fnvViewPoint.fY;
				} else if (fAxis == fViewPointBox.kZPosition) {
					// Reset
					f = Resources.fnvViewPoint.fZ;
				}
			}

			// Set value according to x/y/z
			if (fAxis == fViewPointBox.kXPosition) {
				// Set value
				Resources.fnvViewPoint.fX = f;
			} else if (fAxis == fViewPointBox.kYPosition) {
				// Set value
				Resources.fnvViewPoint.fY = f;
			} else if (fAxis == fViewPointBox.kZPosition) {
				// Set value
				Resources.fnvViewPoint.fZ = f;
			}

			// Done. Update.
			update();
		}
	}
}
