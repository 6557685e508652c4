/*
 * Shows a modal AWT dialog for editing the visualizer's view settings, which live in static fields
 * of Resources. The constructor saves a copy of those fields and builds one labelled control per
 * setting. Each control writes straight to Resources as soon as the user commits a value: Enter in
 * a text box, a toggle, or a list pick. OK first commits any edited text boxes, then closes as
 * accepted. Cancel or the window's close button restores the saved copy before disposing. Picking
 * a saved view copies all of that view's values and closes as accepted at once.
 */
package pelratec.visualizer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import pelratec.resources.Resources;
import pelratec.util.Messages;
import pelratec.util.ViewSpecification;

/**
 * This class implements The view specification box.
 */
public class ViewSpecificationBox extends Dialog implements WindowListener,
	ActionListener {

	private Resources fResources;
	private Messages fMessages;

	/**
	 * Ids handed to each Cfg control so that one control class can serve many settings; the
	 * control branches on its id in update and in its listener to pick which Resources field it
	 * reads and writes.
	 */
	private final int kViewSpecification = 1;
	private final int kProjectionMode = 2;
	private final int kViewPointX = 3;
	private final int kViewPointY = 4;
	private final int kViewPointZ = 5;
	private final int kEyePointRho = 6;
	private final int kEyePointPhi = 7;
	private final int kEyePointTheta = 8;
	private final int kBoundingBoxMinX = 9;
	private final int kBoundingBoxMinY = 10;
	private final int kBoundingBoxMaxX = 11;
	private final int kBoundingBoxMaxY = 12;
	private final int kShowEnvironment = 13;
	
	/**
	 * Stays false until every Cfg control has been built; the view list's item handler checks it
	 * before calling update on the other controls, whose fields are null while the constructor is
	 * still running.
	 */
	private boolean fAllFieldsDefined;
	private CfgItemList fCfgViewSpecification;
	private CfgItemList fCfgProjectionMode;
	private CfgInputBox fCfgViewPointX;
	private CfgInputBox fCfgViewPointY;
	private CfgInputBox fCfgViewPointZ;
	private CfgInputBox fCfgEyePointRho; 
	private CfgInputBox fCfgEyePointPhi;
	private CfgInputBox fCfgEyePointTheta;
	private CfgInputBox fCfgBoundingBoxMinX;
	private CfgInputBox fCfgBoundingBoxMinY;
	private CfgInputBox fCfgBoundingBoxMaxX;
	private CfgInputBox fCfgBoundingBoxMaxY;
	private CfgCheckBox fCfgShowEnvironment;
	/**
	 * Copy of every Resources view setting taken at construction; windowClosing writes these back
	 * when the dialog ends as canceled, because the controls change Resources live while the
	 * dialog is open.
	 */
	private String  fOldViewSpecification;
	private boolean fOldPerspectiveMode; 
	private int     fOldViewPointX; 
	private int     fOldViewPointY; 
	private int     fOldViewPointZ; 
	private int     fOldEyePointRho; 
	private int     fOldEyePointPhi; 
	private int     fOldEyePointTheta; 
	private int     fOldBoundingBoxMinX; 
	private int     fOldBoundingBoxMinY; 
	private int     fOldBoundingBoxMaxX; 
	private int     fOldBoundingBoxMaxY;
	private boolean fOldShowEnvironment; 
	/**
	 * Starts true, so closing through the window's close button counts as a cancel; only OK or
	 * picking a saved view sets it to false.
	 */
	private boolean fCanceled;
	
	/**
	 * Constructor
	 */
	public ViewSpecificationBox(Frame creator) {
		super(creator);
		fResources		 	= new Resources();
		fMessages		 	= Resources.fMessages;
		fOldViewSpecification =  Resources.fvisViewSpecification;
		fOldPerspectiveMode  =  Resources.fvisPerspectiveMode;
		fOldViewPointX 		 =  Resources.fvisViewPointX;
		fOldViewPointY 		 =  Resources.fvisViewPointY;
		fOldViewPointZ 		 =  Resources.fvisViewPointZ;
		fOldEyePointRho 	 =  Resources.fvisEyePointRho;
		fOldEyePointPhi 	 =  Resources.fvisEyePointPhi;
		fOldEyePointTheta 	 =  Resources.fvisEyePointTheta;
		fOldBoundingBoxMinX  =  Resources.fvisBoundingBoxMinX;
		fOldBoundingBoxMinY  =  Resources.fvisBoundingBoxMinY;
		fOldBoundingBoxMaxX  =  Resources.fvisBoundingBoxMaxX;
		fOldBoundingBoxMaxY  =  Resources.fvisBoundingBoxMaxY;
		fOldShowEnvironment  =  Resources.fvisShowEnvironment;
		fAllFieldsDefined 	 =  false;
		fCanceled			 =  true;
		// The font family is looked up through Messages, so the text size stays 14 while the face
		// can vary with the message table.
		setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
		setResizable(false);
		Point fatherPosition = creator.getLocation();
		// Places the dialog 20 pixels right of and 60 pixels below the owner frame's top-left
		// corner, for example at (120, 160) for an owner at (100, 100).
		setLocation(fatherPosition.x + 20, fatherPosition.y + 60);
		setTitle(fMessages.lookup("textViewSpecificationBoxTitle"));
		setModal(true);
		setBackground(Color.lightGray);
		setForeground(Color.black);
		Panel viewSpecificationPanel = new Panel();			
		// Eighteen rows of three cells: the view list, the projection list, three view point
		// boxes, three eye point boxes, four bounding box boxes and the check box make 13 rows,
		// and five blank spacer rows make 18. Each row holds a right-aligned label, the control,
		// and a unit label or an empty label.
		viewSpecificationPanel.setLayout(new GridLayout(18, 3));
		Label viewSpecificationLabel = new Label(fMessages.lookup("textViewSpecification") + " : ", Label.RIGHT);	
		viewSpecificationPanel.add(viewSpecificationLabel);
		fCfgViewSpecification = new CfgItemList(this, kViewSpecification);
		viewSpecificationPanel.add(fCfgViewSpecification);
		viewSpecificationPanel.add(new Label());
		// With no saved views there is nothing to pick, so the list and its label are greyed out;
		// the list itself also stays empty.
		if (Resources.fvisViewSpecifications.size() == 0) {
			viewSpecificationLabel.setEnabled(false);
			fCfgViewSpecification.setEnabled(false);
		}
		
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textProjectionMode") + " : ", Label.RIGHT));
		fCfgProjectionMode = new CfgItemList(this, kProjectionMode);
		viewSpecificationPanel.add(fCfgProjectionMode);
		viewSpecificationPanel.add(new Label());
		
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textViewPointX") + " : ", Label.RIGHT));
		fCfgViewPointX = new CfgInputBox(this, kViewPointX);
		viewSpecificationPanel.add(fCfgViewPointX);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textViewPointY") + " : ", Label.RIGHT));
		fCfgViewPointY = new CfgInputBox(this, kViewPointY);
		viewSpecificationPanel.add(fCfgViewPointY);		
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textViewPointZ") + " : ", Label.RIGHT));
		fCfgViewPointZ = new CfgInputBox(this, kViewPointZ);
		viewSpecificationPanel.add(fCfgViewPointZ);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));		
		viewSpecificationPanel.add(new Label(fMessages.lookup("textEyePointRho") + " : ", Label.RIGHT));
		fCfgEyePointRho = new CfgInputBox(this, kEyePointRho);
		viewSpecificationPanel.add(fCfgEyePointRho);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textEyePointPhi") + " : ", Label.RIGHT));
		fCfgEyePointPhi = new CfgInputBox(this, kEyePointPhi);
		viewSpecificationPanel.add(fCfgEyePointPhi);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textRotateUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textEyePointTheta") + " : ", Label.RIGHT));
		fCfgEyePointTheta = new CfgInputBox(this, kEyePointTheta);
		viewSpecificationPanel.add(fCfgEyePointTheta);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textRotateUnit"), Label.LEFT));
		
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));		
		viewSpecificationPanel.add(new Label(fMessages.lookup("textBoundingBoxMinX") + " : ", Label.RIGHT));
		fCfgBoundingBoxMinX = new CfgInputBox(this, kBoundingBoxMinX);
		viewSpecificationPanel.add(fCfgBoundingBoxMinX);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textBoundingBoxMinY") + " : ", Label.RIGHT));
		fCfgBoundingBoxMinY = new CfgInputBox(this, kBoundingBoxMinY);
		viewSpecificationPanel.add(fCfgBoundingBoxMinY);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textBoundingBoxMaxX") + " : ", Label.RIGHT));
		fCfgBoundingBoxMaxX = new CfgInputBox(this, kBoundingBoxMaxX);
		viewSpecificationPanel.add(fCfgBoundingBoxMaxX);		
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));
		viewSpecificationPanel.add(new Label(fMessages.lookup("textBoundingBoxMaxY") + " : ", Label.RIGHT));
		fCfgBoundingBoxMaxY = new CfgInputBox(this, kBoundingBoxMaxY);
		viewSpecificationPanel.add(fCfgBoundingBoxMaxY);
		viewSpecificationPanel.add(new Label(" " + fMessages.lookup("textDistanceUnit"), Label.LEFT));

		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));
		viewSpecificationPanel.add(new Label(""));		
		viewSpecificationPanel.add(new Label(fMessages.lookup("textShowEnvironment") + " : ", Label.RIGHT));
		fCfgShowEnvironment = new CfgCheckBox(this, kShowEnvironment);
		viewSpecificationPanel.add(fCfgShowEnvironment);
		viewSpecificationPanel.add(new Label());
		
		// Every Cfg field is assigned from here on, so the view list's item handler may now
		// refresh them.
		fAllFieldsDefined = true;
		
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		Button buttonCancel = new Button(fMessages.lookup("buttonCancel"));
		buttonCancel.addActionListener(this);
		buttonPanel.add(buttonCancel);
		Button buttonOk = new Button(fMessages.lookup("buttonOk"));
		buttonOk.addActionListener(this);
		buttonPanel.add(buttonOk);
		
		setLayout(new BorderLayout());
		add("North", viewSpecificationPanel);
		add("South", buttonPanel); 
		addWindowListener(this);
		pack();
		// On a modal dialog, show() blocks until the dialog is hidden or disposed, so the
		// constructor returns only after the user closes it; callers can read canceled() right
		// after constructing.
		show();
		updateAllFields();
	} /* ViewSpecificationBox(Frame) */


	/**
	 * This method returns the user choice.<br>
	 * @return      The user choice (true if the user cancelled, false otherwise)<br>
	 */
	public boolean canceled() {
		// True after Cancel or the window's close button; false after OK or after picking a saved
		// view.
		return fCanceled;		
	} /* canceled() */	


	/**
	 * This private method updates all the fields.<br>
	 */
	private void updateAllFields() {
		// Re-reads Resources into each control; the view list is not included here.
		fCfgProjectionMode.update();
		fCfgViewPointX.update();
		fCfgViewPointY.update();
		fCfgViewPointZ.update();
		fCfgEyePointRho.update();
		fCfgEyePointPhi.update();
		fCfgEyePointTheta.update();
		fCfgBoundingBoxMinX.update();
		fCfgBoundingBoxMinY.update();
		fCfgBoundingBoxMaxX.update();
		fCfgBoundingBoxMaxY.update();
		fCfgShowEnvironment.update();
	} /* updateAllFields() */


	/**
	 * This method is called when the window is opened.<br>
	 */
	public void windowOpened(WindowEvent evt) {
	} /* windowOpened(WindowEvent) */
	

	/**
	 * This method is called when the window is closing.<br>
	 */
	public void windowClosing(WindowEvent evt) {
		// The event argument is never read, which lets the buttons and the view list call this
		// with null to close the dialog.
		if (fCanceled) {		
			// Rolls back every setting the controls may have written live. Without this, a value
			// committed with Enter before Cancel would remain.
			Resources.fvisViewSpecification = fOldViewSpecification;
			Resources.fvisPerspectiveMode  = fOldPerspectiveMode;
			Resources.fvisViewPointX 	   = fOldViewPointX;
			Resources.fvisViewPointY 	   = fOldViewPointY;
			Resources.fvisViewPointZ 	   = fOldViewPointZ;
			Resources.fvisEyePointRho 	   = fOldEyePointRho;
			Resources.fvisEyePointPhi 	   = fOldEyePointPhi;
			Resources.fvisEyePointTheta    = fOldEyePointTheta;  
			Resources.fvisBoundingBoxMinX  = fOldBoundingBoxMinX;
			Resources.fvisBoundingBoxMinY  = fOldBoundingBoxMinY;
			Resources.fvisBoundingBoxMaxX  = fOldBoundingBoxMaxX;
			Resources.fvisBoundingBoxMaxY  = fOldBoundingBoxMaxY;
			Resources.fvisShowEnvironment  = fOldShowEnvironment;
		}
		// Dispose ends the modal show() in the constructor.
		dispose();		
	} /* windowClosing(WindowEvent) */


	/**
	 * This method is called when the window is closed.<br>
	 */
	public void windowClosed(WindowEvent evt) {
	} /* windowClosed(WindowEvent) */
	

	/**
	 * This method is called when the window is iconified.<br>
	 */
	public void windowIconified(WindowEvent evt) {
	} /* windowIconified(WindowEvent) */


	/**
	 * This method is called when the window is deiconified.<br>
	 */
	public void windowDeiconified(WindowEvent evt) {
	} /* windowDeiconified(WindowEvent) */


	/**
	 * This method is called when the window is activated.<br>
	 */
	public void windowActivated(WindowEvent evt) {
	} /* windowActivated(WindowEvent) */


	/**
	 * This method is called when the window is deactivated.<br>
	 */
	public void windowDeactivated(WindowEvent evt) {
	} /* windowDeactivated(WindowEvent) */


	/**
	 * This method is called when an action is performed.<br>
	 */
	public void actionPerformed(ActionEvent evt) {
		// The command is the button's label, so both buttons are told apart by comparing against
		// the same localized texts used to create them.
		String actionCommand = evt.getActionCommand();
		if (actionCommand.equals(fMessages.lookup("buttonCancel"))) {
			// fCanceled is still true here, so windowClosing restores the saved copy.
			windowClosing(null);
		}
		if (actionCommand.equals(fMessages.lookup("buttonOk"))) {
			// a box whose text differs from its stored value counts as entered
			for (CfgInputBox box : new CfgInputBox[] { fCfgViewPointX, fCfgViewPointY, fCfgViewPointZ, fCfgEyePointRho, fCfgEyePointPhi, fCfgEyePointTheta, fCfgBoundingBoxMinX, fCfgBoundingBoxMinY, fCfgBoundingBoxMaxX, fCfgBoundingBoxMaxY }) {
				// Keeps the text as typed; update() then resets the box to the stored value, so a
				// difference means the user edited the box without pressing Enter. For example,
				// stored phi 30 and typed "200" differ, so the text is sent through the box's own
				// handler, which clamps it to 180 and stores that.
				String typed = box.getText();
				box.update();
				if (!typed.equals(box.getText())) {
					// The typed text goes in as the action command, which is what
					// CfgInputBox.actionPerformed parses.
					box.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, typed));
				}
			}
			// Set before closing so windowClosing keeps the committed values instead of rolling
			// them back.
			fCanceled = false;
			windowClosing(null);
		}
	} /* actionPerformed(ActionEvent) */	


	/**
	 * This is the configuration check box.<br>
	 */
	private class CfgCheckBox extends Checkbox implements ItemListener {
	
		private final ViewSpecificationBox fOwner;
		/**
		 * Id of the setting this box controls; only kShowEnvironment is handled, and any other id
		 * makes update and the toggle do nothing.
		 */
		private int    fCheckBox;

		
		public CfgCheckBox(ViewSpecificationBox owner, int checkBox) {
			super();
			fOwner    = owner;
			fCheckBox = checkBox;
			addItemListener(this);
			update();
		} /* CfgCheckBox(ViewSpecificationBox, int) */
		

		public synchronized void update() {
			if (fCheckBox == kShowEnvironment) {
				// Both state and label follow Resources, with the label showing the localized yes
				// or no text in parentheses.
				setState(Resources.fvisShowEnvironment);				
				if (Resources.fvisShowEnvironment) {
					setLabel("(" + fOwner.fMessages.lookup("textYes") + ")");
				} else {
					setLabel("(" + fOwner.fMessages.lookup("textNo") + ")");
				}
			}
		} /* update() */

		
		public void itemStateChanged(ItemEvent evt) {
			if (fCheckBox == kShowEnvironment) {
				// Flips the stored flag rather than reading the event's new state; update() then
				// sets the box back in step with Resources.
				Resources.fvisShowEnvironment = ! Resources.fvisShowEnvironment;
			}
			update();			
		} /* itemStateChanged(ItemEvent) */
	
	} /* class CfgCheckBox */

	
	/**
	 * This is the configuration input boxes.<br>
	 */
	private class CfgInputBox extends TextField implements ActionListener {

		private final ViewSpecificationBox fOwner;
		/**
		 * Id of the setting this text box edits; an id matching no branch leaves the box empty and
		 * makes Enter store nothing.
		 */
		private int    fInputBox;

		public CfgInputBox(ViewSpecificationBox owner, int inputBox) {
			super();
			fOwner	  = owner;
			fInputBox = inputBox;
			update();
			addActionListener(this);			
		} /* CfgInputBox(ViewSpecificationBox, int) */


		/**
		 * Shows the stored integer in decimal, for example "-45" for an eye phi of -45.
		 */
		public synchronized void update() {
			if (fInputBox == kViewPointX) {
				setText(String.valueOf(Resources.fvisViewPointX));
			} else if (fInputBox == kViewPointY) {
				setText(String.valueOf(Resources.fvisViewPointY));
			} else if (fInputBox == kViewPointZ) {
				setText(String.valueOf(Resources.fvisViewPointZ));
			} else if (fInputBox == kEyePointRho) {
				setText(String.valueOf(Resources.fvisEyePointRho));
			} else if (fInputBox == kEyePointPhi) {
				setText(String.valueOf(Resources.fvisEyePointPhi));
			} else if (fInputBox == kEyePointTheta) {
				setText(String.valueOf(Resources.fvisEyePointTheta));
			} else if (fInputBox == kBoundingBoxMinX) {
				setText(String.valueOf(Resources.fvisBoundingBoxMinX));
			} else if (fInputBox == kBoundingBoxMinY) {
				setText(String.valueOf(Resources.fvisBoundingBoxMinY));
			} else if (fInputBox == kBoundingBoxMaxX) {
				setText(String.valueOf(Resources.fvisBoundingBoxMaxX));
			} else if (fInputBox == kBoundingBoxMaxY) {
				setText(String.valueOf(Resources.fvisBoundingBoxMaxY));
			}		
		} /* update() */
		
		
		/**
		 * Reads the typed number when Enter, or OK after an edit, is pressed. Text that is not an
		 * integer falls back to the value already stored, so a bad entry leaves the setting
		 * unchanged. The box is then redrawn to show the stored value.
		 */
		public void actionPerformed(ActionEvent evt) {
			// Default for an id matching no branch; for every listed id it is overwritten, either
			// by the parsed value or by the stored value.
			int fieldInt = 0;			
			try {
				// Integer parsing rejects blanks, spaces, decimals and values outside the int
				// range, so text like " 5" or "2.5" falls into the catch.
				fieldInt = new Integer(evt.getActionCommand()).intValue();
			} catch (NumberFormatException exc) {
				if (fInputBox == kViewPointX) {
					fieldInt = Resources.fvisViewPointX;
				} else if (fInputBox == kViewPointY) {
					fieldInt = Resources.fvisViewPointY;
				} else if (fInputBox == kViewPointZ) {
					fieldInt = Resources.fvisViewPointZ;
				} else if (fInputBox == kEyePointRho) {
					fieldInt = Resources.fvisEyePointRho;
				} else if (fInputBox == kEyePointPhi) {
					fieldInt = Resources.fvisEyePointPhi;
				} else if (fInputBox == kEyePointTheta) {
					fieldInt = Resources.fvisEyePointTheta;
				} else if (fInputBox == kBoundingBoxMinX) {
					fieldInt = Resources.fvisBoundingBoxMinX;
				} else if (fInputBox == kBoundingBoxMinY) {
					fieldInt = Resources.fvisBoundingBoxMinY;
				} else if (fInputBox == kBoundingBoxMaxX) {
					fieldInt = Resources.fvisBoundingBoxMaxX;
				} else if (fInputBox == kBoundingBoxMaxY) {
					fieldInt = Resources.fvisBoundingBoxMaxY;					
				}
			}
			if (fInputBox == kViewPointX) {
				Resources.fvisViewPointX = fieldInt;
			} else if (fInputBox == kViewPointY) {
				Resources.fvisViewPointY = fieldInt;
			} else if (fInputBox == kViewPointZ) {
				Resources.fvisViewPointZ = fieldInt;
			} else if (fInputBox == kEyePointRho) {
				// A negative distance is stored as its absolute value, so -40 becomes 40.
				if (fieldInt < 0) {
					fieldInt = -fieldInt;
				}
				Resources.fvisEyePointRho = fieldInt;
			} else if (fInputBox == kEyePointPhi) {
				// Phi is clamped into -180 to 180, so 200 becomes 180 and -300 becomes -180.
				if (fieldInt > 180) {
					fieldInt = 180;
				} else if (fieldInt < -180) {
					fieldInt = -180;
				}
				Resources.fvisEyePointPhi = fieldInt;
			} else if (fInputBox == kEyePointTheta) {
				// Theta is clamped into 0 to 359, so 400 becomes 359 and -5 becomes 0.
				if (fieldInt > 359) {
					fieldInt = 359;
				} else if (fieldInt < 0) {
					fieldInt = 0;
				}
				Resources.fvisEyePointTheta = fieldInt;
			} else if (fInputBox == kBoundingBoxMinX) {
				Resources.fvisBoundingBoxMinX = fieldInt;
			} else if (fInputBox == kBoundingBoxMinY) {
				Resources.fvisBoundingBoxMinY = fieldInt;
			} else if (fInputBox == kBoundingBoxMaxX) {
				Resources.fvisBoundingBoxMaxX = fieldInt;
			} else if (fInputBox == kBoundingBoxMaxY) {
				Resources.fvisBoundingBoxMaxY = fieldInt;
			}
			// Rewrites the text from Resources so it shows the value actually kept, for example
			// "180" after "200" was typed for phi.
			update();
		} /* actionPerformed(ActionEvent) */
		
	} /* class CfgInputBox */


	/**
	 * This is a specific list to allow the selection of the current view
	 * specification.<br>
	 */
	private class CfgItemList extends Choice implements ItemListener {

		private final ViewSpecificationBox fOwner;
		/**
		 * Id selecting between the view list and the projection list.
		 */
		private int fItemList;


		/**
		 * Fills the list for the setting named by itemList. The view list makes its first entry the
		 * current view only while no listed view is current. An empty list stays empty and is never
		 * updated.
		 */
		public CfgItemList(ViewSpecificationBox owner, int itemList) {
			super();
			fOwner 	   = owner;
			fItemList  = itemList;
			if (fItemList == kViewSpecification) {
				if (Resources.fvisViewSpecifications.size() == 0) {
					return;
				}
				// Entries appear in the order the table's enumeration yields them.
				Enumeration views = Resources.fvisViewSpecifications.elements();
				boolean viewSpecificationFirst = true;
				while(views.hasMoreElements()) {
					ViewSpecification aVisualizerView = (ViewSpecification)views.nextElement();
					add(aVisualizerView.fName);
					// When the current name is not a key of the table, the first enumerated view's
					// name becomes the current one. Only the name changes here, not the other
					// settings; the flag makes this happen at most once.
					if (viewSpecificationFirst && !Resources.fvisViewSpecifications.containsKey(Resources.fvisViewSpecification)) {
						viewSpecificationFirst = false;
						Resources.fvisViewSpecification = aVisualizerView.fName;				
					}
				}
			} else if (fItemList == kProjectionMode) {
				// The projection list always has these two localized entries, and update and the
				// item handler match selections against the same texts.
				add(Resources.fMessages.lookup("textPerspectiveProjection"));
				add(Resources.fMessages.lookup("textParallelProjection"));
			} 
			update();
			addItemListener(this);
		} /* CfgItemList(ViewSpecificationBox, int) */


		public synchronized void update() {
			if (fItemList == kViewSpecification) {
				if (Resources.fvisViewSpecifications.size() == 0) { 
					return;
				}
				// Selects by text, so the current name must equal one of the names added in the
				// constructor.
				select(Resources.fvisViewSpecification);
			} else if (fItemList == kProjectionMode) {
				if (Resources.fvisPerspectiveMode) { 				
					// Selection follows the stored boolean: true picks the perspective entry,
					// false picks the parallel entry.
					select(Resources.fMessages.lookup("textPerspectiveProjection"));
				} else { 
					select(Resources.fMessages.lookup("textParallelProjection"));
				}
			} 
		} /* update() */


		/**
		 * Picking a view copies every setting from that view into Resources, redraws the fields,
		 * then closes the dialog as accepted, so the choice stands. A name with no match in the
		 * table changes nothing.
		 */
		public void itemStateChanged(ItemEvent evt) {
			if (fItemList == kViewSpecification) {
				if (Resources.fvisViewSpecifications.size() == 0) { 
					return;
				}
				// The picked name is stored even when the lookup below finds no view.
				Resources.fvisViewSpecification = (String)evt.getItem();
				ViewSpecification aVisualizerView = (ViewSpecification)Resources.fvisViewSpecifications.get(new String(Resources.fvisViewSpecification));
				if (aVisualizerView != null) { 
					Resources.fvisPerspectiveMode  = aVisualizerView.fPerspectiveMode;
					Resources.fvisViewPointX 	   = aVisualizerView.fViewPointX;
					Resources.fvisViewPointY 	   = aVisualizerView.fViewPointY;
					Resources.fvisViewPointZ 	   = aVisualizerView.fViewPointZ;
					Resources.fvisEyePointRho 	   = aVisualizerView.fEyePointRho;
					Resources.fvisEyePointPhi 	   = aVisualizerView.fEyePointPhi;
					Resources.fvisEyePointTheta    = aVisualizerView.fEyePointTheta;  
					Resources.fvisBoundingBoxMinX  = aVisualizerView.fBoundingBoxMinX;
					Resources.fvisBoundingBoxMinY  = aVisualizerView.fBoundingBoxMinY;
					Resources.fvisBoundingBoxMaxX  = aVisualizerView.fBoundingBoxMaxX;
					Resources.fvisBoundingBoxMaxY  = aVisualizerView.fBoundingBoxMaxY;
					Resources.fvisShowEnvironment  = aVisualizerView.fShowEnvironment;
					// During construction the other controls may still be null, so they are
					// refreshed only once all have been built.
					if (fOwner.fAllFieldsDefined) {
						fOwner.fCfgProjectionMode.update();
						fOwner.fCfgViewPointX.update();
						fOwner.fCfgViewPointY.update();
						fOwner.fCfgViewPointZ.update();
						fOwner.fCfgEyePointRho.update();
						fOwner.fCfgEyePointPhi.update();
						fOwner.fCfgEyePointTheta.update();
						fOwner.fCfgBoundingBoxMinX.update();
						fOwner.fCfgBoundingBoxMinY.update();
						fOwner.fCfgBoundingBoxMaxX.update();
						fOwner.fCfgBoundingBoxMaxY.update();
					}
					// Marks the dialog as accepted so windowClosing keeps the copied values.
					fOwner.fCanceled = false;
					fOwner.windowClosing(null);
				}
			} else if (fItemList == kProjectionMode) {
				String projectionMode = (String)evt.getItem();
				// Any entry other than the perspective text, compared ignoring case, selects
				// parallel projection.
				if (projectionMode.equalsIgnoreCase(Resources.fMessages.lookup("textPerspectiveProjection"))) {
					Resources.fvisPerspectiveMode = true;
				} else {
					Resources.fvisPerspectiveMode = false;
				}				
			} 
			// Runs for both lists, so the text boxes and check box end up showing what Resources
			// now holds.
			fOwner.updateAllFields();
		} /* itemStateChanged(ItemEvent) */


		public Dimension getPreferredSize() {
			// GridLayout sizes every cell from the largest preferred size among its children, so
			// this fixed 250 by 25 size sets the minimum width and height of every cell in the
			// settings grid.
			return new Dimension(250, 25);
		} /* getPreferredSize() */


		public Dimension getMinimumSize() {
			// Keeps the list from shrinking below its preferred size.
			return getPreferredSize();
		} /* getMinimumSize() */
	
	} /* class CfgItemList */

} /* class ViewSpecificationBox */
