/*
 * Presents a modal dialog for the viewer's display settings and writes each change straight into
 * the static fields of Resources as soon as a control reports it. Field initializers snapshot
 * every setting when the box is built. Closing by Cancel or by the window's close button writes
 * those snapshots back. Ok first commits any text typed into the input boxes without pressing
 * Enter, then closes and keeps the edits. Three nested control classes share one pattern: an
 * integer ID taken from the owner's constants picks the setting, update copies the Resources value
 * into the control, and the event handler writes the user's choice back.
 */
package pelratec.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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

import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * The dialog is its own WindowListener and ActionListener, so the close button, Cancel and Ok all
 * end in windowClosing, the one place that decides between restoring and keeping the settings.
 */
public class ViewOptionsBox extends Dialog implements WindowListener, ActionListener {
  /*
  === Variables ===
  */
  // Settings
  private Resources fResources = new Resources();
  /**
   * Every visible text comes from this lookup, including the button labels that actionPerformed
   * later compares against the action command, so the labels and the comparisons use the same
   * keys.
   */
  private Messages fMessages = Resources.fMessages;
  // Item ID constants
  private final int kProjectionMode = 1;
  /**
   * The IDs are only compared for equality inside the nested controls, and each control class
   * handles just its own subset. A control built with an ID its class does not test stays blank
   * and its handler changes nothing.
   */
  private final int kShowIDs = 2;
  private final int kShowNodes = 3;
  private final int kShowLinks = 4;
  private final int kRenderSplines = 5;
  private final int kSplineInterpolation = 6;
  private final int kShowEnvironment = 7;
  private final int kOvalInterpolation = 8;
  private final int kShowBoundingBox = 9;
  private final int kShowAxes = 10;
  private final int kShowGrid = 11;
  private final int kGridType = 12;
  private final int kGridFrequency = 13;
  private final int kGridHeight = 14;
  private final int kDistanceStepSize = 15;
  private final int kRotateStepSize = 16;
  // GUI items
  private CfgItemList fCfgProjectionMode;
  private CfgCheckBox fCfgShowIDs;
  private CfgCheckBox fCfgShowNodes;
  private CfgCheckBox fCfgShowLinks;
  private CfgCheckBox fCfgRenderSplines;
  private CfgInputBox fCfgSplineInterpolation;
  private CfgCheckBox fCfgShowEnvironment;
  private CfgInputBox fCfgOvalInterpolation;
  private CfgCheckBox fCfgShowBoundingBox;
  private CfgCheckBox fCfgShowAxes;
  private CfgCheckBox fCfgShowGrid;
  private CfgItemList fCfgGridType;
  private CfgInputBox fCfgGridFrequency;
  private CfgInputBox fCfgGridHeight;
  private CfgInputBox fCfgDistanceStepSize;
  private CfgInputBox fCfgRotateStepSize;
  // Old values
  private boolean fOldPerspectiveMode = Resources.fnvPerspectiveMode;
  private boolean fOldShowIDs = Resources.fnvShowIDs;
  private boolean fOldShowNodes = Resources.fnvShowNodes;
  private boolean fOldShowLinks = Resources.fnvShowLinks;
  private boolean fOldRenderSplines = Resources.fnvRenderSplines;
  private int fOldSplineInterpolation = Resources.fnvSplineInterpolation;
  private boolean fOldShowEnvironment = Resources.fnvShowEnvironment;
  private int fOldOvalInterpolation = Resources.fnvOvalInterpolation;
  private boolean fOldShowBoundingBox = Resources.fnvShowBoundingBox;
  private boolean fOldShowAxes = Resources.fnvShowAxes;
  private boolean fOldShowGrid = Resources.fnvShowGrid;
  private boolean fOldPointGridType = Resources.fnvPointGridType;
  private int fOldGridFrequency = Resources.fnvGridFrequency;
  private int fOldGridHeight = Resources.fnvGridHeight;
  private int fOldDistanceStepSize = Resources.fnvDistanceStepSize;
  private int fOldRotateStepSize = Resources.fnvRotateStepSize;
  // Cancel state
  private boolean fCanceled;
  /*
  === Constructors and destructors ===
  */
  public ViewOptionsBox(Frame xOwner) {
    // Init superclass
    super(xOwner);
    // Init variables
    fCanceled = true;
    // Set font
    setFont(new Font(fMessages.lookup("textFontName"),Font.PLAIN,14));
    // Disable resizing
    setResizable(false);
    // Position
    Point xParentLocation = xOwner.getLocation();
    // Places the box 20 pixels right of and 60 pixels below the owner's top-left corner; for
    // example, an owner at (100, 50) puts the box at (120, 110).
    setLocation(xParentLocation.x+20,xParentLocation.y+60);
    // Set title
    setTitle(fMessages.lookup("textViewOptionsBoxTitle"));
    // Make the box modal
    setModal(true);
    // Set colors
    setBackground(Color.lightGray);
    setForeground(Color.black);
    // Create panels 
    Container fOptionsPanel = new Panel();
    // Options
    fOptionsPanel.setLayout(new GridLayout(19,3));
    fOptionsPanel.add(new Label(fMessages.lookup("textProjectionMode")+" : ",Label.RIGHT));
    fCfgProjectionMode = new CfgItemList(this,kProjectionMode);
    fOptionsPanel.add(fCfgProjectionMode);
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label(fMessages.lookup("textShowIDs")+" : ",Label.RIGHT));
    fCfgShowIDs = new CfgCheckBox(this,kShowIDs);
    fOptionsPanel.add(fCfgShowIDs); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textShowNodes")+" : ",Label.RIGHT));
    fCfgShowNodes = new CfgCheckBox(this,kShowNodes);
    fOptionsPanel.add(fCfgShowNodes); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textShowLinks")+" : ",Label.RIGHT));
    fCfgShowLinks = new CfgCheckBox(this,kShowLinks);
    fOptionsPanel.add(fCfgShowLinks); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textRenderSplines")+" : ",Label.RIGHT));
    fCfgRenderSplines = new CfgCheckBox(this,kRenderSplines);
    fOptionsPanel.add(fCfgRenderSplines);
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label(fMessages.lookup("textSplineInterpolation")+" : ",Label.RIGHT));
    fCfgSplineInterpolation = new CfgInputBox(this,kSplineInterpolation);
    fOptionsPanel.add(fCfgSplineInterpolation); 
    // Unit captions sit in the third column, with a leading space so they do not touch the input
    // box.
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textPoints"),Label.LEFT));
    // A row of three empty Labels acts as a spacer between the spline settings and the environment
    // settings.
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textShowEnvironment")+" : ",Label.RIGHT));
    fCfgShowEnvironment = new CfgCheckBox(this,kShowEnvironment);
    fOptionsPanel.add(fCfgShowEnvironment);
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label(fMessages.lookup("textOvalInterpolation")+" : ",Label.RIGHT));
    fCfgOvalInterpolation = new CfgInputBox(this,kOvalInterpolation);
    fOptionsPanel.add(fCfgOvalInterpolation); 
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textPoints"),Label.LEFT));
    fOptionsPanel.add(new Label(fMessages.lookup("textShowBoundingBox")+" : ",Label.RIGHT));
    fCfgShowBoundingBox = new CfgCheckBox(this,kShowBoundingBox);
    fOptionsPanel.add(fCfgShowBoundingBox); 
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label(fMessages.lookup("textShowAxes")+" : ",Label.RIGHT));
    fCfgShowAxes = new CfgCheckBox(this,kShowAxes);
    fOptionsPanel.add(fCfgShowAxes); 
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label(fMessages.lookup("textShowGrid")+" : ",Label.RIGHT));
    fCfgShowGrid = new CfgCheckBox(this,kShowGrid);
    fOptionsPanel.add(fCfgShowGrid); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textGridType")+" : ",Label.RIGHT));
    fCfgGridType = new CfgItemList(this,kGridType);
    fOptionsPanel.add(fCfgGridType); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textGridFrequency")+" : ",Label.RIGHT));
    fCfgGridFrequency = new CfgInputBox(this,kGridFrequency);
    fOptionsPanel.add(fCfgGridFrequency); 
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textDistanceUnit"),Label.LEFT)); 
    fOptionsPanel.add(new Label(fMessages.lookup("textGridHeight")+" : ",Label.RIGHT));
    fCfgGridHeight = new CfgInputBox(this,kGridHeight);
    fOptionsPanel.add(fCfgGridHeight);
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textDistanceUnit"),Label.LEFT)); 
    // A second all-empty row separates the grid settings from the two step sizes.
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label()); 
    fOptionsPanel.add(new Label());
    fOptionsPanel.add(new Label(fMessages.lookup("textDistanceStepSize")+" : ",Label.RIGHT));
    fCfgDistanceStepSize = new CfgInputBox(this,kDistanceStepSize);
    fOptionsPanel.add(fCfgDistanceStepSize); 
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textDistanceUnit"),Label.LEFT)); 
    fOptionsPanel.add(new Label(fMessages.lookup("textRotateStepSize")+" : ",Label.RIGHT));
    fCfgRotateStepSize = new CfgInputBox(this,kRotateStepSize);
    fOptionsPanel.add(fCfgRotateStepSize);
    fOptionsPanel.add(new Label(" "+fMessages.lookup("textRotateUnit"),Label.LEFT)); 
    // Button
    Container fButtonPanel = new Panel();
    // Cancel is added first, so it takes the left cell and Ok the right one; both report to this
    // dialog's actionPerformed.
    fButtonPanel.setLayout(new GridLayout(1,2));
    Button fButton = new Button(fMessages.lookup("buttonCancel"));
    fButton.addActionListener(this);
    fButtonPanel.add(fButton);
    fButton = new Button(fMessages.lookup("buttonOk"));
    fButton.addActionListener(this);
    fButtonPanel.add(fButton);
    // Add panels
    this.setLayout(new BorderLayout());
    // The options grid goes in the north and the buttons in the south, and pack then sizes the box
    // to fit both.
    this.add("North",fOptionsPanel);
    this.add("South",fButtonPanel);
    // Add listener
    this.addWindowListener(this);
    // Pack
    this.pack();
    // Display the box
    show();
  } 
  /*
  === Update ===
  */
  private void update() {
    // Update configuration items
    fCfgProjectionMode.update();
    // Each control reads only its own Resources field, so these refreshes can run in any order.
    fCfgShowIDs.update();
    fCfgShowNodes.update();
    fCfgShowLinks.update();
    fCfgRenderSplines.update();
    fCfgSplineInterpolation.update();
    fCfgShowEnvironment.update();
    fCfgOvalInterpolation.update();
    fCfgShowBoundingBox.update();
    fCfgShowAxes.update();
    fCfgShowGrid.update();
    fCfgGridType.update();
    fCfgGridFrequency.update();
    fCfgGridHeight.update();
    fCfgDistanceStepSize.update();
    fCfgRotateStepSize.update();
  }
  /*
  === Events ===
  */
  public void windowOpened(WindowEvent xEvent) {}
  /**
   * Both buttons call this method with null, and AWT calls it for the title bar close button. The
   * event is never read. While fCanceled is still true, meaning Ok was not the path taken, every
   * snapshot is written back before the box is disposed.
   */
  public void windowClosing(WindowEvent xEvent) {
    // Reinitialize values
    if (fCanceled) {
      // The restore must cover every field the controls can change, since the controls write to
      // Resources immediately rather than on Ok.
      Resources.fnvPerspectiveMode = fOldPerspectiveMode;
      Resources.fnvShowIDs = fOldShowIDs;
      Resources.fnvShowNodes = fOldShowNodes;
      Resources.fnvShowLinks = fOldShowLinks;
      Resources.fnvRenderSplines = fOldRenderSplines;
      Resources.fnvSplineInterpolation = fOldSplineInterpolation;
      Resources.fnvShowEnvironment = fOldShowEnvironment;
      Resources.fnvOvalInterpolation = fOldOvalInterpolation;
      Resources.fnvShowBoundingBox = fOldShowBoundingBox;
      Resources.fnvShowAxes = fOldShowAxes;
      Resources.fnvShowGrid = fOldShowGrid;
      Resources.fnvPointGridType = fOldPointGridType;
      Resources.fnvGridFrequency = fOldGridFrequency;
      Resources.fnvGridHeight = fOldGridHeight;
      Resources.fnvDistanceStepSize = fOldDistanceStepSize;
      Resources.fnvRotateStepSize = fOldRotateStepSize;
    }
    // Close window
    dispose();
  }
  /**
   * The remaining window events need no handling; the close request alone matters here.
   */
  public void windowClosed(WindowEvent xEvent) {}
  public void windowIconified(WindowEvent xEvent) {}
  public void windowDeiconified(WindowEvent xEvent) {}
  public void windowActivated(WindowEvent xEvent) {}
  public void windowDeactivated(WindowEvent xEvent) {}
  /*
  === Input interface ===
  */
  public void actionPerformed(ActionEvent xEvent) {
    // Get button name
    String fButton = xEvent.getActionCommand();
    // Cancel?
    if (fButton.equals(fMessages.lookup("buttonCancel"))) windowClosing(null);
    // Ok?
    if (fButton.equals(fMessages.lookup("buttonOk"))) {
      // A box whose text differs from its stored value counts as entered
      for (CfgInputBox box : new CfgInputBox[] {fCfgSplineInterpolation, fCfgOvalInterpolation, fCfgGridFrequency, fCfgGridHeight, fCfgDistanceStepSize, fCfgRotateStepSize}) {
        // A box's text is committed only when Enter fires its ActionEvent, so Ok applies any text
        // still pending. For example, with a stored grid frequency of 10 and "25" typed: update
        // resets the text to "10", which differs from "25", so a synthetic event carrying "25"
        // stores 25. After that, fCanceled is cleared so windowClosing keeps the edits.
        String typed = box.getText();
        // Calling update here rewrites the box from Resources, which gives the stored value as
        // text to compare with the typed string.
        box.update();
        // The typed string is passed as the action command, which CfgInputBox.actionPerformed
        // parses. Text equal to the stored value is skipped, since parsing it would change
        // nothing.
        if (!typed.equals(box.getText())) box.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, typed));
      }
      // Set cancel state
      fCanceled = false;
      // Close window
      windowClosing(null);
    }
  }
  /*
  === Checkboxes ===
  */
  private static class CfgCheckBox extends Checkbox implements ItemListener {
    /*
    === Variables ===
    */
    private final ViewOptionsBox owner;
    // Private variables
    private int fCheckBox; // Specifies the id of the checkbox
    /*
    === Constructors and destructors ===
    */
    public CfgCheckBox(ViewOptionsBox xOwner,int xCheckBox) {
      // Get owner
      owner = xOwner;
      // Get options
      fCheckBox = xCheckBox;
      // Add listener
      addItemListener(this);
      // Update
      update();
    }
    /*
    === Update ===
    */
    public synchronized void update() {
      // Show IDs
      if (fCheckBox == owner.kShowIDs) {
        // setState called from code does not fire an ItemEvent in AWT, so refreshing the box here
        // does not re-enter itemStateChanged and toggle the setting again.
        setState(Resources.fnvShowIDs);
        if (Resources.fnvShowIDs) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }
      // Show nodes
      else if (fCheckBox == owner.kShowNodes) {
        setState(Resources.fnvShowNodes);
        if (Resources.fnvShowNodes) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }
      // Show links
      else if (fCheckBox == owner.kShowLinks) {
        setState(Resources.fnvShowLinks);
        if (Resources.fnvShowLinks) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }
      // Render splines
      else if (fCheckBox == owner.kRenderSplines) {
        setState(Resources.fnvRenderSplines);
        // For splines, the unticked label reads "use straight lines" rather than "no", naming the
        // alternative rendering.
        if (Resources.fnvRenderSplines) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textUseStraightLines")+")");
      }    
      // Render environment
      else if (fCheckBox == owner.kShowEnvironment) {
        setState(Resources.fnvShowEnvironment);
        if (Resources.fnvShowEnvironment) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }     
      // Render bounding box
      else if (fCheckBox == owner.kShowBoundingBox) {
        setState(Resources.fnvShowBoundingBox);
        if (Resources.fnvShowBoundingBox) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }     
      // Render axes
      else if (fCheckBox == owner.kShowAxes) {
        setState(Resources.fnvShowAxes);
        if (Resources.fnvShowAxes) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }     

      // Render grid
      else if (fCheckBox == owner.kShowGrid) {
        setState(Resources.fnvShowGrid);
        if (Resources.fnvShowGrid) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }     
    }
    /*
    === Events ===
    */
    public void itemStateChanged(ItemEvent xEvent) {
      // Show IDs
      if (fCheckBox == owner.kShowIDs) {
        // The handler flips the stored flag instead of reading getState. This relies on the box
        // and Resources agreeing, which update restores after every change. For example,
        // fnvShowIDs false plus a tick gives true and the label "(Yes)".
        Resources.fnvShowIDs = !Resources.fnvShowIDs;
      }
      // Show nodes
      else if (fCheckBox == owner.kShowNodes) {
        Resources.fnvShowNodes = !Resources.fnvShowNodes;
      }
      // Show links
      else if (fCheckBox == owner.kShowLinks) {
        Resources.fnvShowLinks = !Resources.fnvShowLinks;
      }
      // Render splines
      else if (fCheckBox == owner.kRenderSplines) {
        Resources.fnvRenderSplines = !Resources.fnvRenderSplines;
      }
      // Render environment
      else if (fCheckBox == owner.kShowEnvironment) {
        Resources.fnvShowEnvironment = !Resources.fnvShowEnvironment;
      }
      // Render bounding box
      else if (fCheckBox == owner.kShowBoundingBox) {
        Resources.fnvShowBoundingBox = !Resources.fnvShowBoundingBox;
      }
      // Render axes
      else if (fCheckBox == owner.kShowAxes) {
        Resources.fnvShowAxes = !Resources.fnvShowAxes;
      }
      // Render grid
      else if (fCheckBox == owner.kShowGrid) {
        Resources.fnvShowGrid = !Resources.fnvShowGrid;
      }
      // Update
      update();
    }
  }
  /*
  === Input boxes ===
  */
  private static class CfgInputBox extends TextField implements ActionListener {
    /*
    === Variables ===
    */
    private final ViewOptionsBox owner;
    // Private variables
    private int fInputBox; // Specifies the id of the input box
    /*
    === Constructors and destructors ===
    */
    public CfgInputBox(ViewOptionsBox xOwner,int xInputBox) {
      // Get owner
      owner = xOwner;
      // Get options
      fInputBox = xInputBox;
      // Update
      update();
      // Add listener
      addActionListener(this);
    }
    /*
    === Update ===
    */
    public synchronized void update() {
      // Spline interpolation
      if (fInputBox == owner.kSplineInterpolation) setText(String.valueOf(Resources.fnvSplineInterpolation));
      // Oval interpolation
      else if (fInputBox == owner.kOvalInterpolation) setText(String.valueOf(Resources.fnvOvalInterpolation));
      // Grid frequency
      else if (fInputBox == owner.kGridFrequency) setText(String.valueOf(Resources.fnvGridFrequency));
      // Grid height
      else if (fInputBox == owner.kGridHeight) setText(String.valueOf(Resources.fnvGridHeight));
      // Distance step size
      else if (fInputBox == owner.kDistanceStepSize) setText(String.valueOf(Resources.fnvDistanceStepSize));
      // Rotate step size
      else if (fInputBox == owner.kRotateStepSize) setText(String.valueOf(Resources.fnvRotateStepSize));
    }
    /*
    === Events ===
    */
    public void actionPerformed(ActionEvent xEvent) {
      // fN starts at zero only so that it is assigned on every path; parsing or the catch block
      // always replaces it before use.
      int fN = 0;
      try {
        // The action command is the box's text. Input that cannot be parsed, such as "abc", an
        // empty string or "99999999999" (too large for an int), throws NumberFormatException, and
        // the catch keeps the current stored value.
        fN = new Integer(xEvent.getActionCommand()).intValue(); 
      } 
      catch (NumberFormatException err) {
        // Keep the current value on invalid input
        // Spline interpolation
        if (fInputBox == owner.kSplineInterpolation) fN = Resources.fnvSplineInterpolation;
        // Oval interpolation
        else if (fInputBox == owner.kOvalInterpolation) fN = Resources.fnvOvalInterpolation;
        // Grid frequency
        else if (fInputBox == owner.kGridFrequency) fN = Resources.fnvGridFrequency;
        // Grid height
        else if (fInputBox == owner.kGridHeight) fN = Resources.fnvGridHeight;
        // Distance step size
        else if (fInputBox == owner.kDistanceStepSize) fN = Resources.fnvDistanceStepSize;
        // Rotate step size
        else if (fInputBox == owner.kRotateStepSize) fN = Resources.fnvRotateStepSize;
      }
      // Spline interpolation
      if (fInputBox == owner.kSplineInterpolation) {
        // Values below the minimum in Resources are raised to it; for example, a minimum of 2
        // turns an entry of 1 into 2. The oval interpolation and grid frequency boxes follow the
        // same rule.
        if (fN < Resources.knvMinSplineInterpolation) fN = Resources.knvMinSplineInterpolation;
        Resources.fnvSplineInterpolation = fN;
      }
      // Oval interpolation
      else if (fInputBox == owner.kOvalInterpolation) {
        if (fN < Resources.knvMinOvalInterpolation) fN = Resources.knvMinOvalInterpolation;
        Resources.fnvOvalInterpolation = fN;
      }
      // Grid frequency
      else if (fInputBox == owner.kGridFrequency) {
        if (fN < Resources.knvMinGridFrequency) fN = Resources.knvMinGridFrequency;
        Resources.fnvGridFrequency = fN;
      }
      // Grid height
      else if (fInputBox == owner.kGridHeight) {
        // The grid height has no bound and is stored exactly as parsed, including zero or negative
        // numbers.
        Resources.fnvGridHeight = fN;
      }
      // Distance step size
      if (fInputBox == owner.kDistanceStepSize) {
        // A step size is made positive, and zero becomes 1; for example, -5 gives 5 and 0 gives 1.
        if (fN < 0) fN = Math.abs(fN);
        if (fN == 0) fN = 1;
        Resources.fnvDistanceStepSize = fN;
      }
      // Rotate step size
      else if (fInputBox == owner.kRotateStepSize) {
        if (fN < 0) fN = Math.abs(fN);
        if (fN == 0) fN = 1;
        // The rotate step also gets an upper bound of 180 after the sign fix, so 270 gives 180 and
        // -30 gives 30.
        if (fN > 180) fN = 180;
        Resources.fnvRotateStepSize = fN;
      }
      // Rewriting the text shows the value actually stored, so an entry of 0 in a step box is
      // displayed as 1 and rejected text reverts to the old number.
      update();
    }
  }
  /*
  === Item list ===
  */
  private static class CfgItemList extends Choice implements ItemListener {
    /*
    === Variables ===
    */
    private final ViewOptionsBox owner;
    // Private variables
    private int fItemList; // Specifies the id of the item list
    /*
    === Constructors and destructors ===
    */
    public CfgItemList(ViewOptionsBox xOwner,int xItemList) {
      // Get owner
      owner = xOwner;
      // Texts
      fItemList = xItemList;
      // The list entries are the looked-up texts, and update and itemStateChanged find entries by
      // those same texts. The first entry of each pair stands for the true value of its flag.
      if (fItemList == owner.kProjectionMode) {
        add(Resources.fMessages.lookup("textPerspectiveProjection"));
        add(Resources.fMessages.lookup("textParallelProjection"));
      }
      else if (fItemList == owner.kGridType) {
        add(Resources.fMessages.lookup("textPointGridType"));
        add(Resources.fMessages.lookup("textLineGridType"));
      }
      // Update
      update();
      // Add listener
      addItemListener(this);
    }
    /*
    === Update ===
    */
    public synchronized void update() {
      // Projection mode
      if (fItemList == owner.kProjectionMode) {
        // select called from code does not fire an ItemEvent in AWT, so this refresh does not feed
        // back into itemStateChanged.
        if (Resources.fnvPerspectiveMode) select(Resources.fMessages.lookup("textPerspectiveProjection"));
        else select(Resources.fMessages.lookup("textParallelProjection"));
      }
      // Grid type
      else if (fItemList == owner.kGridType) {
        if (Resources.fnvPointGridType) select(Resources.fMessages.lookup("textPointGridType"));
        else select(Resources.fMessages.lookup("textLineGridType"));
      }
    }
    /*
    === Events ===
    */
    public void itemStateChanged(ItemEvent xEvent) {
      // Projection mode
      if (fItemList == owner.kProjectionMode) {
        // The chosen entry is matched case-insensitively against the perspective text, and
        // anything else counts as parallel projection. The grid type below follows the same rule,
        // with a non-point entry counting as a line grid.
        if (((String)xEvent.getItem()).equalsIgnoreCase(Resources.fMessages.lookup("textPerspectiveProjection"))) Resources.fnvPerspectiveMode=true;
        else Resources.fnvPerspectiveMode=false;
      }
      // Grid type
      else if (fItemList == owner.kGridType) {
        if (((String)xEvent.getItem()).equalsIgnoreCase(Resources.fMessages.lookup("textPointGridType"))) Resources.fnvPointGridType=true;
        else Resources.fnvPointGridType=false;
      }
    }
  }
}
