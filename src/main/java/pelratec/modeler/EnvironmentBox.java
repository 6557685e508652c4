package pelratec.modeler;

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
import java.util.Vector;

import pelratec.network.Environment;
import pelratec.network.Node;
import pelratec.resources.Resources;
import pelratec.util.Messages;

/*******************************************************************************************
*                                                                                          *
*                                      E n v i r o n m e n t B o x                         *
*                                                                                          *
* Dialog to configure/reconfigure an environment                                           *
*                                                                                          *
********************************************************************************************/
public class EnvironmentBox extends Dialog implements WindowListener, ActionListener {

  // Reference on the static resources
  private Resources fResources;
  private Messages fMessages;

  // Configuration of the environmeent dialog
  public static final int kAddMode = 1;
  public static final int kEditMode = 2;
  private int fDialogMode;

  // Environment under configuration
  private Environment fEnvironment;

  // Gli id rappresentanti come costanti i campi associati
  // ai labels di configurazione dell'ambiente
  private final int kType = 1;
  private final int kColor = 2;
  private final int kFilled = 3;
  private final int kNodes = 4;
  private final int kXRadius = 5;
  private final int kYRadius = 6;
  private final int kName = 7;

  // I campi del form
  private CfgItemList  fCfgType;
  private Label        fLabelColor;
  private CfgItemList  fCfgColor;
  private Label        fLabelFilled;
  private CfgCheckBox  fCfgFilled;
  private CfgNodesInputBox fCfgNodes;
  private Label        fLabelNodes;
  private Label        fLabelXRadius;
  private CfgInputBox  fCfgXRadius;
  private Label        fLabelXRadiusDistanceUnit;
  private Label        fLabelYRadius;
  private CfgInputBox  fCfgYRadius;
  private Label        fLabelYRadiusDistanceUnit;
  private CfgInputBox  fCfgName;
  private Button       fOkButton;

  // Becomes false if the dialog box has been
  // confirmed with the ok button
  private boolean fCanceled;

  // Must become true if all the fields have been
  // defined for showing the dialog
  private boolean fFieldsDefined;
  

  // Constructor
  public EnvironmentBox(Frame frame, int mode, Environment environment) {
    // The owning frame is also used below to place the dialog, so frame must not be null.
    super(frame);

    // Retrieving the reference to the static resources
    fResources = new Resources();
    fMessages = Resources.fMessages;

    // Configuration of the environment dialog
    fDialogMode = mode;
    
    // Staring the dialog for the configuration of a environment   
    fEnvironment = environment;

    // Inizializzazioni generali
    fCanceled = true;
    // Stays false until every label and input box exists; CfgNodesInputBox.update() runs inside
    // its own constructor before fLabelNodes is created and relies on this flag to skip the label.
    fFieldsDefined = false;

    // Impostazione font e GUI
    setFont (new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));
    setResizable(false);

    // Posizionamento e titolo
    Point p = frame.getLocation();
    setLocation(p.x+20,p.y+60);
    if (fDialogMode == kAddMode) {
      setTitle(fMessages.lookup("textAddEnvironmentDialogTitle"));
    }
    else if (fDialogMode == kEditMode) {
      setTitle(fMessages.lookup("textEditEnvironmentDialogTitle"));
    }

    // Modalita' di dialogo
    setModal(true);

    // Impostazione colore
    setBackground(Color.lightGray);
    setForeground(Color.black);

    // Creaioni del pannello di lavoro e del pannello
    // di controllo
    Panel workPanel = new Panel();
    Panel controlPanel = new Panel();

    // Layout
    workPanel.setLayout(new GridLayout(11,3));
    controlPanel.setLayout(new GridLayout(1,2));

    // Costruzione del pannello di lavoro
    // Riga 1
    workPanel.add(
      new Label(
        fMessages.lookup("textEnvironmentType") + " = ", Label.RIGHT
      )
    );
    // Row 1 has the type chooser plus one filler, and the four filler labels after it make up row
    // 1 and row 2 with the trailing cell, keeping the grid at three per row.
    fCfgType = new CfgItemList(this,kType);
    workPanel.add(fCfgType);
    // Riga 1a
    workPanel.add(new Label());
    // Riga 1b
    workPanel.add(new Label());
    workPanel.add(new Label());
    workPanel.add(new Label());
    // Riga 2
    fLabelColor = 
    new Label(
      fMessages.lookup("textEnvironmentColor") + " = ", Label.RIGHT
    );
    workPanel.add(fLabelColor);
    fCfgColor = new CfgItemList(this,kColor);
    workPanel.add(fCfgColor);
    workPanel.add(new Label());
    // Riga 3
    fLabelFilled = 
    new Label(
      fMessages.lookup("textEnvironmentFilled") + " = ", Label.RIGHT
    );
    workPanel.add(fLabelFilled);
    fCfgFilled = new CfgCheckBox(this,kFilled);
    workPanel.add(fCfgFilled);
    workPanel.add(new Label());
    // Riga 4
    workPanel.add(
      new Label(
        fMessages.lookup("textEnvironmentNodes") + " = ", Label.RIGHT
      )
    );
    // Riga 4
    fCfgNodes = new CfgNodesInputBox(this);
    workPanel.add(fCfgNodes);
    // Placeholder text; the real count is written by CfgNodesInputBox.update() once fFieldsDefined
    // is true.
    fLabelNodes = new Label(" (# = )",Label.LEFT);
    workPanel.add(fLabelNodes);
    // Riga 5
    workPanel.add(new Label());
    // Riga 6
    workPanel.add(new Label());
    workPanel.add(new Label());
    // Riga 7
    fLabelXRadius = new Label(
      fMessages.lookup("textEnvironmentXRadius") + " = ", Label.RIGHT
    );
    workPanel.add(fLabelXRadius);
    fCfgXRadius = new CfgInputBox(this, kXRadius);
    workPanel.add(fCfgXRadius);
    fLabelXRadiusDistanceUnit = new Label(
      " " + fMessages.lookup("textDistanceUnit"), Label.LEFT
    );
    workPanel.add(fLabelXRadiusDistanceUnit);
   // Riga 8
    fLabelYRadius = new Label(
      fMessages.lookup("textEnvironmentYRadius") + " = ", Label.RIGHT
    );
    workPanel.add(fLabelYRadius);
    fCfgYRadius = new CfgInputBox(this, kYRadius);
    workPanel.add(fCfgYRadius);
    fLabelYRadiusDistanceUnit = new Label(
      " " + fMessages.lookup("textDistanceUnit"), Label.LEFT
    );
    workPanel.add(fLabelYRadiusDistanceUnit);
    // Riga 9
    workPanel.add(new Label());
    // Riga 10
    workPanel.add(new Label());
    workPanel.add(new Label());
    // Riga 11
    workPanel.add(
      new Label(
        fMessages.lookup("textEnvironmentName") + " = ", Label.RIGHT
      )
    );
    fCfgName = new CfgInputBox(this,kName);
    workPanel.add(fCfgName);
    // Riga 11a
    workPanel.add(new Label());
    // Riga 11b
    workPanel.add(new Label());
    workPanel.add(new Label());
    workPanel.add(new Label());
    
    // Costruzione del pannello di controllo
    Button button;
    button = new Button(fMessages.lookup("buttonCancel"));
    button.addActionListener(this);
    controlPanel.add(button);
    fOkButton = new Button(fMessages.lookup("buttonOk"));
    fOkButton.addActionListener(this);
    controlPanel.add(fOkButton);
  
    // Costruzione del dialogo
    setLayout(new BorderLayout());
    add(workPanel,"North");
    add(controlPanel,"South");

    // Attivazione WindowListener
    addWindowListener(this);

    // From this point on all constructor fields have been defined
    fFieldsDefined = true;
    
    // Aggiornamento descrizione dei campi
    updateAllFields();

    // Dialog to be shown from the constructor
    pack();
    // The dialog is modal, so show() blocks here until dispose(); by the time the constructor
    // returns, canceled() and getEnvironment() already hold the final result.
    show();
  }

  // This method can be called after construction for testing if
  // this Environment dialog was creted successfully
  public boolean canceled() {
    // True unless the Ok button was used; closing the window or pressing Cancel both leave it
    // true. The environment is edited in place either way, so a caller that cancels still sees any
    // changes made.
    return fCanceled;
  }

  // Get method
  public Environment getEnvironment() {
    return fEnvironment;
  }

/********************************************************************
*                                                                   *
*       Altri metodi e campi per la gestione della finestra         *
*                                                                   *
********************************************************************/

  // Metodo per l'aggiornamento simultaneo di tutti i campi
  // per l'input della configurazione dell'ambiente
  private void updateAllFields() {
    fCfgType.update();
    fCfgColor.update();
    fCfgFilled.update();
    fCfgNodes.update();
    fCfgXRadius.update();
    fCfgYRadius.update();
    fCfgName.update();

    // Disabling the ok button for polygons for which the number
    // of vertexes is not valid
    if (fEnvironment.fType == Environment.kRectangle) {     
      if (fEnvironment.fNrOfNodes != 2) {
        fOkButton.setEnabled(false);      
      }
      else {
        fOkButton.setEnabled(true);      
      }
    }
    else if (fEnvironment.fType == Environment.kPolygon) {     
      if (fEnvironment.fNrOfNodes < 3) {
        fOkButton.setEnabled(false);      
      }
      else {
        fOkButton.setEnabled(true);      
      }
    }
    else if (fEnvironment.fType == Environment.kOval) {  
      if (fEnvironment.fNrOfNodes != 1) {
        fOkButton.setEnabled(false);      
      }
      else {
        fOkButton.setEnabled(true);      
      }
    }
    else if (fEnvironment.fType == Environment.kRailroad) {
      if (fEnvironment.fNrOfNodes < 2) {
        fOkButton.setEnabled(false);      
      }
      else {
        fOkButton.setEnabled(true);      
      }
    }
    
    // Disabling field names if they do not have to be displothed
    if (
      fEnvironment.fType == Environment.kRectangle ||
      fEnvironment.fType == Environment.kPolygon ||
      fEnvironment.fType == Environment.kOval
    ) {
      fLabelColor.setEnabled(true);
      fCfgColor.setEnabled(true);
      fLabelFilled.setEnabled(true);
      fCfgFilled.setEnabled(true);
    }
    else if (fEnvironment.fType == Environment.kRailroad) {
      fLabelColor.setEnabled(false);
      fCfgColor.setEnabled(false);
      fLabelFilled.setEnabled(false);
      fCfgFilled.setEnabled(false);
    }
   
    // Radii apply only to the oval; all other types grey them out.
    if (
      fEnvironment.fType == Environment.kRectangle ||
      fEnvironment.fType == Environment.kPolygon ||
      fEnvironment.fType == Environment.kRailroad
    ) {
      fLabelXRadius.setEnabled(false);
      fCfgXRadius.setEnabled(false);
      fLabelXRadiusDistanceUnit.setEnabled(false);
      fLabelYRadius.setEnabled(false);
      fCfgYRadius.setEnabled(false);
      fLabelYRadiusDistanceUnit.setEnabled(false);
    }
    else if (fEnvironment.fType == Environment.kOval) {
      fLabelXRadius.setEnabled(true);
      fCfgXRadius.setEnabled(true);
      fLabelXRadiusDistanceUnit.setEnabled(true);
      fLabelYRadius.setEnabled(true);
      fCfgYRadius.setEnabled(true);
      fLabelYRadiusDistanceUnit.setEnabled(true);
    }
  }

  // Gestore per le chiusure
  public void windowOpened(WindowEvent e) {}
  public void windowClosing(WindowEvent e) {
    dispose();
  }
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

/********************************************************************
*                                                                   *
*                        Metodi secondari                           *
*                                                                   *
*                          (secondary methods)                      *
*                                                                   *
********************************************************************/

  // Gestore eventi di interfaccia relativamente al pannello
  // di controllo
  public void actionPerformed(ActionEvent e) {
    // Buttons are told apart by their label text, so the two lookups here must match the labels
    // set in the constructor.
    String comando = e.getActionCommand();

    // Processando il bottone per la cancellazione
    if (comando.equals(fMessages.lookup("buttonCancel"))) {
      windowClosing(null);
    }

    // Processando il bottone per la conferma. Text typed without Enter counts as entered: all
    // fields are read first, because storing one refreshes every field, and a field whose text
    // differs from its stored value is entered. A node list that leaves the environment invalid
    // disables Ok and keeps the dialog open.
    if (comando.equals(fMessages.lookup("buttonOk"))) {
      TextField[] fields = { fCfgNodes, fCfgXRadius, fCfgYRadius, fCfgName };
      String[] typed = { fCfgNodes.getText(), fCfgXRadius.getText(), fCfgYRadius.getText(), fCfgName.getText() };
      updateAllFields();
      for (int i = 0; i < fields.length; i++)
        if (!typed[i].equals(fields[i].getText()))
          ((ActionListener)fields[i]).actionPerformed(new ActionEvent(fields[i], ActionEvent.ACTION_PERFORMED, typed[i]));
      if (fOkButton.isEnabled()) {
        fCanceled = false;
        windowClosing(null);
      }
    }
  }


/********************************************************************
*                                                                   *
*                Class CfgInputBox                                  *
*                                                                   *
********************************************************************/
  private static class CfgInputBox extends TextField 
  implements ActionListener {
 
  // Id del campo a cui l'input box è associato
  private int fInputBox;

  // Reference to the outer environment box
  private final EnvironmentBox fBox;

  // Costruttore
  public CfgInputBox(EnvironmentBox box, int inputBox) {
    super();
    fBox = box;
    fInputBox = inputBox;
    update();
    addActionListener(this);
  }

  // Aggiornamento del campo
  public synchronized void update() {

    // Reads the kX/kY/kName ids through the outer box; the id given at construction picks which
    // environment field this box mirrors.
    if (fInputBox == fBox.kXRadius) {
      setText(String.valueOf(fBox.fEnvironment.fXRadius));
    }
    else if (fInputBox == fBox.kYRadius) {
      setText(String.valueOf(fBox.fEnvironment.fYRadius));
    }
    else if (fInputBox == fBox.kName) {
      setText(String.valueOf(fBox.fEnvironment.fName));
    }
  }

  // Processing the input
  public void actionPerformed(ActionEvent e) {
    int intValue = 0;
    float floatValue = 0;
    String stringValue = "";

    // Parsing the input
    try {
      if (fInputBox == fBox.kXRadius || fInputBox == fBox.kYRadius) {
        // An entry that is not an integer keeps the old radius, through the catch below, instead
        // of failing.
        intValue = new Integer(e.getActionCommand()).intValue();
      }
      else if (fInputBox == fBox.kName) {
        // Any text, including an empty string, is stored as the name.
        stringValue = e.getActionCommand();
      }
    }
    catch(NumberFormatException numberFormatException) {
      if (fInputBox == fBox.kXRadius) {
        intValue = fBox.fEnvironment.fXRadius;      
      }
      else if (fInputBox == fBox.kYRadius) {
        intValue = fBox.fEnvironment.fYRadius;      
      }
    }
      
    // Updating the environment
    if (fInputBox == fBox.kXRadius) {
      fBox.fEnvironment.fXRadius = intValue;
    }
    else if (fInputBox == fBox.kYRadius) {
      fBox.fEnvironment.fYRadius = intValue;
    }
    else if (fInputBox == fBox.kName) {
      fBox.fEnvironment.fName = stringValue;
    }

    // Updating all the fields
    fBox.updateAllFields();
  }
  }

/********************************************************************
*                                                                   *
*                Class CfgNodesInputBox                             *
*                                                                   *
********************************************************************/
  private static class CfgNodesInputBox extends TextField 
  implements ActionListener {

  // Reference to the outer environment box
  private final EnvironmentBox fBox;

  // Costruttore
  public CfgNodesInputBox(EnvironmentBox box) {
    super();
    fBox = box;
    update();
    addActionListener(this);
  }

  // Aggiornamento del campo
  public synchronized void update() {
  
    String nodes = "";
    // Shows node IDs joined with commas, e.g. nodes 4, 7 and 9 give "4,7,9"; zero nodes give an
    // empty field.
    for (int i=0; i < fBox.fEnvironment.fNrOfNodes; i++) {
      nodes = nodes.concat(String.valueOf(fBox.fEnvironment.fNodes[i].fID));
      if (i < fBox.fEnvironment.fNrOfNodes-1) {
        nodes = nodes.concat(",");
      }
    }
    setText(nodes);
  
    // Updating the text associated to the label
    if (fBox.fFieldsDefined) {
      fBox.fLabelNodes.setText(" (# = " 
                               + String.valueOf(fBox.fEnvironment.fNrOfNodes) 
                               + ")");
    }
                         
  }

  // Processing the input
  public void actionPerformed(ActionEvent e) {
    // Splits the input on commas; a piece that does not parse or names no node in the network is
    // dropped silently. Example: "3,x,5" with node 5 absent yields only node 3. Duplicates are
    // kept.
    String input = e.getActionCommand();
    String nodeIDsString = "";
    Vector nodeIDs = new Vector();
 
    String numberString = "";
    for (int i = 0; i < input.length(); i++) {
      char currentChar = input.charAt(i);
      if (currentChar != ',') {
        numberString = numberString.concat(String.valueOf(currentChar));
      }
      else {
        // Refreshing the currently configured nodes
        try {
          int nodeID = new Integer(numberString).intValue();
          if (
            Resources.fNetwork.fNodes.get(new Integer(nodeID)) != null
          ) {
            nodeIDsString = 
            nodeIDsString.concat(numberString + ",");
            nodeIDs.addElement(new Integer(numberString));
          }
        }
        catch(NumberFormatException numberFormatException) {
          // Char string is not a valid number
        }
        numberString = "";
      }
    }
    // Adding the last string as data
    // if no special char is present at the end
    try {
      // The text after the last comma has no following comma, so it is handled here; an empty tail
      // throws NumberFormatException and is ignored.
      int nodeID = new Integer(numberString).intValue();
      if (
        Resources.fNetwork.fNodes.get(new Integer(nodeID)) != null
      ) {
        nodeIDsString = 
        nodeIDsString.concat(numberString + ",");
        nodeIDs.addElement(new Integer(numberString));
      }
    }
    catch(NumberFormatException numberFormatException) {
      // Char string is not a valid number
    }
    if (nodeIDsString.endsWith(",")) {
      nodeIDsString.substring(0,nodeIDsString.length() - 1);
    }
          
    // Updating the environment nodes
    fBox.fEnvironment.fNodes = new Node[nodeIDs.size()];
    fBox.fEnvironment.fNrOfNodes = nodeIDs.size();
    Enumeration nodeenum = nodeIDs.elements();
    int k = 0;
    while (nodeenum.hasMoreElements()) {
      fBox.fEnvironment.fNodes[k] =  
      (Node)Resources.fNetwork.fNodes.get((Integer)nodeenum.nextElement());
      k++;
    }
    
    // Updating all the input fields
    fBox.updateAllFields();
  }

  // Preferred size
  public Dimension getPreferredSize() {
    // A fixed width keeps the nodes field from collapsing in the grid layout.
    return new Dimension(150,25);
  }
  
    // Minimum size
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  }


/********************************************************************
*                                                                   *
*                Class CfgCheckBox                                  *
*                                                                   *
********************************************************************/
  private static class CfgCheckBox extends Checkbox 
  implements ItemListener {
 
  // Id del campo a cui l'input box è associato
  private int fCheckBox;

  // Reference to the outer environment box
  private final EnvironmentBox fBox;

  // Costruttore
  public CfgCheckBox(EnvironmentBox box, int checkBox) {
    super();
    fBox = box;
    fCheckBox = checkBox;
    // The listener is added before update(); setState() from code does not raise item events, so
    // this does not toggle the flag.
    addItemListener(this);
    update();
  }

  // Aggiornamento del campo
  public synchronized void update() {

    if (fCheckBox == fBox.kFilled) {
      setState(fBox.fEnvironment.fFilled);
      if (fBox.fEnvironment.fFilled) {
        setLabel("(" + fBox.fMessages.lookup("textYes") + ")");
      }
      else {
        setLabel("(" + fBox.fMessages.lookup("textNoOutlined") + ")");
      }
    }
  }

  // In caso di evento
  public void itemStateChanged(ItemEvent e) {

    // Updating the environment
    if (fCheckBox == fBox.kFilled) {
      // Toggles rather than reading the checkbox state, so the field stays correct only while each
      // user click raises exactly one event.
      fBox.fEnvironment.fFilled = !fBox.fEnvironment.fFilled;
    }

    // Aggiornamento contestuale di tutti i campi
    fBox.updateAllFields();
  }
  }

/********************************************************************
*                                                                   *
*                Class CfgItemList                                  *
*                                                                   *
********************************************************************/
  private static class CfgItemList extends Choice
                                   implements ItemListener {

  // Id del campo a cui l'input box è associato
  private int fItemList;

  // Reference to the outer environment box
  private final EnvironmentBox fBox;

  // Costruttore
  public CfgItemList(EnvironmentBox box, int itemList) {
    super();
    fBox = box;
    fItemList = itemList;

    // Impostazioni specifiche per la lista
    if (fItemList == box.kType) {
      add(box.fMessages.lookup("textRectangleEnvironment"));
      add(box.fMessages.lookup("textPolygonEnvironment"));
      add(box.fMessages.lookup("textOvalEnvironment"));
      add(box.fMessages.lookup("textRailroadEnvironment"));
    }
    else if (fItemList == box.kColor) {
      add(box.fMessages.lookup("textColorBlack"));
      add(box.fMessages.lookup("textColorBlue"));
      add(box.fMessages.lookup("textColorCyan"));
      add(box.fMessages.lookup("textColorGray"));
      add(box.fMessages.lookup("textColorGreen"));
      add(box.fMessages.lookup("textColorMagenta"));
      add(box.fMessages.lookup("textColorOrange"));
      add(box.fMessages.lookup("textColorRed"));
      add(box.fMessages.lookup("textColorWhite"));
      add(box.fMessages.lookup("textColorYellow"));
    }
    
    // Aggiornamento 
    update();
 
    // Attivazione listener
    addItemListener(this);
  }

  // Aggiornamento
  public synchronized void update() {

    if (fItemList == fBox.kType) {
      if (fBox.fEnvironment.fType == Environment.kRectangle) {
        select(fBox.fMessages.lookup("textRectangleEnvironment"));
      }
      else if (fBox.fEnvironment.fType == Environment.kPolygon) {
        select(fBox.fMessages.lookup("textPolygonEnvironment"));
      }
      else if (fBox.fEnvironment.fType == Environment.kOval) {
        select(fBox.fMessages.lookup("textOvalEnvironment"));
      }
      else if (fBox.fEnvironment.fType == Environment.kRailroad) {
        select(fBox.fMessages.lookup("textRailroadEnvironment"));
      }
    }
    else if (fItemList == fBox.kColor) {
      // Colors are compared by identity with the Color constants; a color not among these ten
      // leaves the current selection unchanged.
      if (fBox.fEnvironment.fColor == Color.black) {
        select(fBox.fMessages.lookup("textColorBlack"));
      }
      else if (fBox.fEnvironment.fColor == Color.blue) {
        select(fBox.fMessages.lookup("textColorBlue"));
      }
      else if (fBox.fEnvironment.fColor == Color.cyan) {
        select(fBox.fMessages.lookup("textColorCyan"));
      }
      else if (fBox.fEnvironment.fColor == Color.gray) {
        select(fBox.fMessages.lookup("textColorGray"));
      }
      else if (fBox.fEnvironment.fColor == Color.green) {
        select(fBox.fMessages.lookup("textColorGreen"));
      }
      else if (fBox.fEnvironment.fColor == Color.magenta) {
        select(fBox.fMessages.lookup("textColorMagenta"));
      }
      else if (fBox.fEnvironment.fColor == Color.orange) {
        select(fBox.fMessages.lookup("textColorOrange"));
      }
      else if (fBox.fEnvironment.fColor == Color.red) {
        select(fBox.fMessages.lookup("textColorRed"));
      }
      else if (fBox.fEnvironment.fColor == Color.white) {
        select(fBox.fMessages.lookup("textColorWhite"));
      }
      else if (fBox.fEnvironment.fColor == Color.yellow) {
        select(fBox.fMessages.lookup("textColorYellow"));
      }  
    }
  }

  // In caso di evento
  public void itemStateChanged(ItemEvent e) {

    // Caso del tipo di ambiente
    if (fItemList == fBox.kType) {
      // The chosen item is matched back to its message text without case; the type numbers 1 to 4
      // follow the order the items were added.
      String item = (String)e.getItem();
      if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textRectangleEnvironment")
        )
      ) {
        fBox.fEnvironment.fType = Environment.kRectangle;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textPolygonEnvironment")
        )
      ) {
        fBox.fEnvironment.fType = Environment.kPolygon;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textOvalEnvironment")
        )
      ) {
        fBox.fEnvironment.fType = Environment.kOval;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textRailroadEnvironment")
        )
      ) {
        fBox.fEnvironment.fType = Environment.kRailroad;
      }
    }
    else if (fItemList == fBox.kColor) {
      String item = (String)e.getItem();
      if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorBlack")
        )
      ) {
        fBox.fEnvironment.fColor = Color.black;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorBlue")
        )
      ) {
        fBox.fEnvironment.fColor = Color.blue;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorCyan")
        )
      ) {
        fBox.fEnvironment.fColor = Color.cyan;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorGray")
        )
      ) {
        fBox.fEnvironment.fColor = Color.gray;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorGreen")
        )
      ) {
        fBox.fEnvironment.fColor = Color.green;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorMagenta")
        )
      ) {
        fBox.fEnvironment.fColor = Color.magenta;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorOrange")
        )
      ) {
        fBox.fEnvironment.fColor = Color.orange;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorRed")
        )
      ) {
        fBox.fEnvironment.fColor = Color.red;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorWhite")
        )
      ) {
        fBox.fEnvironment.fColor = Color.white;
      }
      else if (
        item.equalsIgnoreCase(
          fBox.fMessages.lookup("textColorYellow")
        )
      ) {
        fBox.fEnvironment.fColor = Color.yellow;
      }
    }

    // Aggiornamento contestuale di tutti i campi
    fBox.updateAllFields();
  }
  }


}
/*******************************************************************************************
*                                                                                          *
*                                  End of class E n v i r o n m e n t B o x                *
*                                                                                          *
********************************************************************************************/
