package pelratec.visualizer;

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

/**
 * Frame delay setting box.
 */
public class SetFrameDelayBox extends Dialog implements WindowListener, ActionListener {

	// Configuration vars
	private Resources fResources;
	/**
	 * Messages are read from the static field; the Resources instance created below is not used
	 * here.
	 */
	private Messages fMessages;

	// Frame delay ms
	private final int kFrameDelay = 1;

	// Cfg input boxes
	private CfgInputBox fCfgFrameDelay;

	// Old values
	private long fOldFrameDelay;

	// Canceled flag
	private boolean fCanceled;

	/**
	 * Constructor
	 * @param frame Parent frame.
	 */
	public SetFrameDelayBox(Frame frame) {
		// The dialog's own listeners must all be registered before show(), because as a modal
		// dialog it blocks there.
		super(frame);

		// Read configuration values
		fResources = new Resources();
		// The old delay is copied before any edit, because the input box writes straight into the
		// shared setting.
		fMessages = Resources.fMessages;

		// Back up
		fOldFrameDelay = Resources.fvisFrameDelay;

		// Canceled flag
		fCanceled = true;

		// Set font
		setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));

		// Configure window
		setResizable(false);
		// Places the dialog 20 pixels right of and 60 below the parent's top-left corner.
		Point p = frame.getLocation();
		setLocation(p.x + 20, p.y + 60);

		// Fill the frame
		setTitle(fMessages.lookup("textSetFrameDelayBoxTitle"));
		setModal(true);
		setBackground(Color.lightGray);
		setForeground(Color.black);

		// Panels for adjusting frame delay
		Container framePanel = new Panel();
		// The second row of empty labels only pads the panel's height.
		framePanel.setLayout(new GridLayout(2, 3));

		// 1st line - Frame delay
		Label frameTitleLabel = new Label(fMessages.lookup("textFrameDelay") + " : ", Label.RIGHT);
		framePanel.add(frameTitleLabel);
		// The constant passed here is the only value the input box accepts; any other number would
		// make it neither show nor store a value.
		fCfgFrameDelay = new CfgInputBox(this, kFrameDelay);
		framePanel.add(fCfgFrameDelay);
		Label frameUnitLabel = new Label(" " + fMessages.lookup("textMsUnit"), Label.LEFT);
		framePanel.add(frameUnitLabel);

		// 2nd line - empty
		framePanel.add(new Label(""));
		framePanel.add(new Label(""));
		framePanel.add(new Label(""));

		// Panel for the control buttons
		Container buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2));

		// Cancel button
		Button cancelButton = new Button(fMessages.lookup("buttonCancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		// OK button
		Button okButton = new Button(fMessages.lookup("buttonOk"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);

		// Layout frame
		setLayout(new BorderLayout());

		// Add panels
		add("North", framePanel);
		add("South", buttonPanel);

		// Add listener
		addWindowListener(this);

		// Show the frame
		pack();
		// Must stay last; show() blocks on this modal dialog until it is disposed.
		show();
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
			// Restore values
			Resources.fvisFrameDelay = fOldFrameDelay;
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

		// Cancel
		if (s.equals(fMessages.lookup("buttonCancel"))) {
			// Close by cancelling
			windowClosing(null);
		}

		// Ok
		if (s.equals(fMessages.lookup("buttonOk"))) {
			// A delay typed without Enter counts as entered
			String typed = fCfgFrameDelay.getText();
			fCfgFrameDelay.update();
			if (!typed.equals(fCfgFrameDelay.getText())) {
				fCfgFrameDelay.actionPerformed(new ActionEvent(fCfgFrameDelay, ActionEvent.ACTION_PERFORMED, typed));
			}

			// Set flag
			fCanceled = false;

			// Close by accepting changes
			windowClosing(null);
		}
	}

	/**
	 * Input box for the frame delay.
	 */
	private static class CfgInputBox extends TextField implements ActionListener {
		// Parent
		private final SetFrameDelayBox fFrameDelayBox;
		// Input box
		private int fInputBox;

		/**
		 * Constructor
		 * @param frameDelayBox Parent.
		 * @param inputBox Input box.
		 */
		public CfgInputBox(SetFrameDelayBox frameDelayBox, int inputBox) {
			// The parent is only read for its box constant.
			fFrameDelayBox = frameDelayBox;
			fInputBox = inputBox;

			// Configure the input box
			update();
			addActionListener(this);
		}

		/**
		 * Update components
		 */
		public synchronized void update() {
			// Update textfield according box
			if (fInputBox == fFrameDelayBox.kFrameDelay) {
				// Set frame delay
				setText(String.valueOf(Resources.fvisFrameDelay));
			}
		}

		/**
		 * Action performed
		 * @param e event.
		 */
		public void actionPerformed(ActionEvent e) {
			// Enter, or OK after an edit, commits. Text that is not a whole number, such as
			// "12.5", keeps the current delay and the field is rewritten with it. Negative numbers
			// are accepted as given.
			long l = 0L;

			// Update original object
			try {
				// Set value
				l = new Long(e.getActionCommand()).longValue();
			} catch (NumberFormatException exc) {
				// Error. Reset value according to box.
				if (fInputBox == fFrameDelayBox.kFrameDelay) {
					// Reset
					l = Resources.fvisFrameDelay;
				}
			}

			// Set value according box
			if (fInputBox == fFrameDelayBox.kFrameDelay) {
				// Set value
				Resources.fvisFrameDelay = l;
			}

			// Done. Update.
			update();
		}
	}
}
