package pelratec.modeler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/** This class is to add a new node to the network or to modify the details
  * of an existing node - the modes of operation are defined by the kAddMode
  * and kEditMode constants. The node has the following details: an id number,
  * a position in the space given by (x,y,z) coordinates, a type or purpose,
  * and a name. The node type refers to its purpose: a node is either an
  * origin, or a destination, or a junction, or a bend point, or is in the
  * environment. The name describes better the node in a graphic dialog */

public class NodeBox extends Dialog implements
								WindowListener,
								ActionListener {

	// ------------- constants ------------

	/** the dialog works in add mode */
	public static final int kAddMode = 1;

	/** the dialog works in edit mode */
	public static final int kEditMode = 2;


	// ------------- resources ------------

	private Resources fResources;
	private Messages fMessages;
	private int fDialogMode;


	// ------------- internal data ------------

	private Node fNode;

	private final int kID = 1;
	private final int kXPosition = 2;
	private final int kYPosition = 3;
	private final int kZPosition = 4;
	private final int kType = 5;
	private final int kName = 6;

	private Label fLabelID;
	private CfgInputBox fCfgID;
	private CfgInputBox fCfgXPosition;
	private CfgInputBox fCfgYPosition;
	private CfgInputBox fCfgZPosition;
	private CfgItemList fCfgType;
	private CfgInputBox fCfgName;

	private boolean fCanceled;


// ------------- constructor for: Add/Edit Node -------------

public NodeBox (Frame parent,
				int dialogMode,
				Node givenNode) {
	super(parent);

	// initialize internal data
	fResources = new Resources();
	fMessages = Resources.fMessages;

	fDialogMode = dialogMode;
	// Edits go straight into givenNode as each field is committed, so Cancel does not undo them.
	// Callers that need rollback must pass a copy.
	fNode = givenNode;	// modifies the actual network node

	Panel cfgenv,cfgbuttons;

	// Defaults to canceled, so closing the window any way other than OK reports a cancel.
	fCanceled = true;

	// initialize the gui

	setFont( new Font(fMessages.lookup("textFontName"),
		Font.PLAIN,14));
	setResizable(false);

	Point p = parent.getLocation();
	setLocation(p.x + 20,p.y + 60);

	if (fDialogMode == kAddMode) {
		setTitle(fMessages.lookup("textAddNodeDialogTitle"));
	} else if (fDialogMode == kEditMode) {
		setTitle(fMessages.lookup("textEditNodeDialogTitle"));
	}

	setModal(true);		// the window is modal so the user must
						// finish working there first
						// then work with the other windows
	setBackground(Color.lightGray);
	setForeground(Color.black);

	cfgenv = new Panel();
	cfgbuttons = new Panel();

	// The grid is 7 rows by 3 columns (label, input, unit). Every row must add exactly three
	// components, including blank Labels, or later fields shift into the wrong cells.
	cfgenv.setLayout(new GridLayout(7,3));
	cfgbuttons.setLayout(new GridLayout(1,2));

	fLabelID = new Label(fMessages.lookup("textNodeID") + " = ",
											Label.RIGHT);
	cfgenv.add(fLabelID);
	fCfgID = new CfgInputBox(this,kID);
	cfgenv.add(fCfgID);
	cfgenv.add(new Label());

	// The ID cannot be changed in edit mode; it can only be typed when adding a node.
	if (fDialogMode == kEditMode) {
		fLabelID.setEnabled(false);
		fCfgID.setEnabled(false);
	}

	cfgenv.add(new Label(fMessages.lookup("textNodeXPosition") + " = ",
											Label.RIGHT));
	fCfgXPosition = new CfgInputBox(this,kXPosition);
	cfgenv.add(fCfgXPosition);
	cfgenv.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
											Label.LEFT));

	cfgenv.add(new Label(fMessages.lookup("textNodeYPosition") + " = ",
											Label.RIGHT));
	fCfgYPosition = new CfgInputBox(this,kYPosition);
	cfgenv.add(fCfgYPosition);
	cfgenv.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
											Label.LEFT));

	cfgenv.add(new Label(fMessages.lookup("textNodeZPosition") + " = ",
											Label.RIGHT));
	fCfgZPosition = new CfgInputBox(this,kZPosition);
	cfgenv.add(fCfgZPosition);
	cfgenv.add(new Label(" " + fMessages.lookup("textDistanceUnit"),
											Label.LEFT));

	cfgenv.add(new Label(fMessages.lookup("textNodeType") + " = ",
											Label.RIGHT));
	fCfgType = new CfgItemList(this,kType);
	cfgenv.add(fCfgType);
	cfgenv.add(new Label());

	cfgenv.add(new Label(fMessages.lookup("textNodeName") + " = ",
											Label.RIGHT));
	fCfgName = new CfgInputBox(this,kName);
	cfgenv.add(fCfgName);
	cfgenv.add(new Label());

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

public Node getNode() { return fNode; }

// ------------- private function for updating all fields -------------

private void update() {

	fCfgID.update();
	fCfgXPosition.update();
	fCfgYPosition.update();
	fCfgZPosition.update();
	fCfgType.update();
	fCfgName.update();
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

	// Buttons are identified by their localized caption, so the two captions must differ.
	if (fCommand.equals(fMessages.lookup("buttonCancel"))) {
		windowClosing(null);
	}
	if (fCommand.equals(fMessages.lookup("buttonOk"))) {
		// a box whose text differs from its stored value counts as entered
		for (CfgInputBox box : new CfgInputBox[] {fCfgID, fCfgXPosition, fCfgYPosition, fCfgZPosition, fCfgName}) {
			String typed = box.getText();
			box.update();
			if (!typed.equals(box.getText()))
				box.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, typed));
		}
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

	final private NodeBox owner;
	private int fInputBox;

	public CfgInputBox(NodeBox dialog, int boxID) {
		owner = dialog;
		fInputBox = boxID;
		update(); // displays the current value of the box
		addActionListener(this);
	}

	// this function updates the text box with the current value
	//    of the network variable that the text box represents

	public synchronized void update() {
		// kType has no case here; the Choice box CfgItemList shows the type instead.
		if (fInputBox == owner.kID) {
			setText(String.valueOf(owner.fNode.fID));
		} else if (fInputBox == owner.kXPosition) {
			setText(String.valueOf(owner.fNode.fXPos));
		} else if (fInputBox == owner.kYPosition) {
			setText(String.valueOf(owner.fNode.fYPos));
		} else if (fInputBox == owner.kZPosition) {
			setText(String.valueOf(owner.fNode.fZPos));
		} else if (fInputBox == owner.kName) {
			setText(String.valueOf(owner.fNode.fName));
		}
		return;
	}

	// this function updates the network variable with the value that
	//    is typed in this text box by the user - a number that cannot
	//    be parsed keeps the previous value

	public void actionPerformed(ActionEvent e) {
		int value = 0;
		String text = "";

		try {
			// Fields are committed on an action event, which for a TextField means pressing Enter;
			// OK commits every edited field the same way. All fields except the name must parse as
			// an int, and invalid input falls back to the node's current value.
			if (fInputBox != owner.kName) {
				value = new Integer(e.getActionCommand()).intValue();
			} else {
				text = e.getActionCommand();
			}
		} catch(NumberFormatException a) {
			if (fInputBox == owner.kID) {
				value = owner.fNode.fID;
			} else if (fInputBox == owner.kXPosition) {
				value = owner.fNode.fXPos;
			} else if (fInputBox == owner.kYPosition) {
				value = owner.fNode.fYPos;
			} else if (fInputBox == owner.kZPosition) {
				value = owner.fNode.fZPos;
			}
		}

		// A new ID is accepted only if Resources.fNetwork.fNodes has no node under that key;
		// otherwise the old ID stays. Re-entering the node's own ID while it is already in the map
		// is also ignored.
		if (fInputBox == owner.kID) {
			// make sure that there will be no double entries of an id number
			Node findNode = (Node)Resources.fNetwork.
											fNodes.get(new Integer(value));
			if (findNode == null) {
				// if nothing found - id number is unique
				owner.fNode.fID = value;
			}
		} else if (fInputBox == owner.kXPosition) {
			owner.fNode.fXPos = value;
		} else if (fInputBox == owner.kYPosition) {
			owner.fNode.fYPos = value;
		} else if (fInputBox == owner.kZPosition) {
			owner.fNode.fZPos = value;
		} else if (fInputBox == owner.kName) {
			owner.fNode.fName = text;
		}

		// Rewrites the box from the node, so rejected or unparsable input visibly reverts.
		update();
		return;
	}

} // end of CfgInputBox class


// ########## class CfgItemList ##########
// this class handles all the configuration choice boxes

private static class CfgItemList
				extends Choice
				implements ItemListener {

	final private NodeBox owner;
	private int fItemList;

	public CfgItemList(NodeBox dialog, int listID)
    {
		owner = dialog;
		fItemList = listID;
		// Item captions here must match the lookup strings used in update and itemStateChanged.
		// fType codes 1..5 map in this order: origin, destination, junction, bend, environment.
		if (fItemList == owner.kType) {
			add(dialog.fMessages.lookup("textOriginNode"));
			add(dialog.fMessages.lookup("textDestinationNode"));
			add(dialog.fMessages.lookup("textJunctionNode"));
			add(dialog.fMessages.lookup("textBendNode"));
			add(dialog.fMessages.lookup("textEnvironmentNode"));
		}
		update();
		addItemListener(this);
	}

	// this function updates the choice box with the current value
	//    of the network variable that the choice box represents

	public synchronized void update() {
		if (fItemList == owner.kType) {
			// An fType outside 1..5 leaves the Choice at its default first item, origin, without
			// changing the node.
			if (owner.fNode.fType == Node.kOrigin) {
				select(owner.fMessages.lookup("textOriginNode"));
			} else if (owner.fNode.fType == Node.kDestination) {
				select(owner.fMessages.lookup("textDestinationNode"));
			} else if (owner.fNode.fType == Node.kJunction) {
				select(owner.fMessages.lookup("textJunctionNode"));
			} else if (owner.fNode.fType == Node.kBend) {
				select(owner.fMessages.lookup("textBendNode"));
			} else if (owner.fNode.fType == Node.kEnvironment) {
				select(owner.fMessages.lookup("textEnvironmentNode"));
			}
		}
		return;
	}

	// this function updates the network variable with the value that
	//    has been selected in this choice box by the user

	public void itemStateChanged(ItemEvent e) {
		if (fItemList == owner.kType) {
			String theString = (String)e.getItem();
			// Matching is case-insensitive. Two type captions that differ only in case would
			// always resolve to the earlier type.
			if (theString.equalsIgnoreCase(
			owner.fMessages.lookup("textOriginNode"))) {
				owner.fNode.fType = Node.kOrigin;
			} else if (theString.equalsIgnoreCase(
			owner.fMessages.lookup("textDestinationNode"))) {
				owner.fNode.fType = Node.kDestination;
			} else if (theString.equalsIgnoreCase(
			owner.fMessages.lookup("textJunctionNode"))) {
				owner.fNode.fType = Node.kJunction;
			} else if (theString.equalsIgnoreCase(
			owner.fMessages.lookup("textBendNode"))) {
				owner.fNode.fType = Node.kBend;
			} else if (theString.equalsIgnoreCase(
			owner.fMessages.lookup("textEnvironmentNode"))) {
				owner.fNode.fType = Node.kEnvironment;
			}
		}
		return;
	}

} // end of CfgItemList class

} // end of NodeBox class
