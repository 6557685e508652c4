/*
 * Presents a modal AWT dialog for adding or editing one road link. The dialog edits the Link
 * object passed in: each control writes its attribute straight into that object when the user
 * changes it, then calls updateAllFields. updateAllFields reloads every control from the link and
 * enables or disables fields according to the link type, the terminator flag and the node count.
 * Node and link IDs are checked against the shared Resources.fNetwork tables. The constructor
 * blocks until the dialog closes; the caller then reads canceled() and getLink().
 */
package pelratec.modeler;

import pelratec.network.Link;
import pelratec.network.Node;
import pelratec.resources.Resources;

/**
 * Registers itself both as its own window listener and as the listener of the Cancel and OK
 * buttons.
 */
public class LinkBox extends java.awt.Dialog implements java.awt.event.WindowListener, java.awt.event.ActionListener {
  
  /**
   * The constructor compares the mode only against these two values. Any other value leaves the
   * title unset and the ID field editable.
   */
  public static final int kAddMode = 1
                        , kEditMode = 2;
  
  /**
   * A new Resources instance is created per dialog and supplies fMessages. The network tables are
   * read through the static Resources.fNetwork instead.
   */
  private Resources fResources;
  
  /** A reference to the localizable messages. */
  private pelratec.util.Messages fMessages;
  
  /**
   * Holds kAddMode or kEditMode. It is read only while the dialog is being built: it picks the
   * title and decides whether the ID can be edited.
   */
  private int fDialogMode;

  /**
   * The link being edited. Every Cfg control reads and writes its fields through owner.fLink, so
   * this reference is shared by all of them for the life of the dialog.
   */
  private pelratec.network.Link fLink; 
  
  /** The identification of the components. */
  private final int kID = 1
                  , kNrOfLanes = 2
                  , kNodes = 3
                  , kSpeedLimit = 4
                  , kIsTerminator = 5
                  , kMainLinkConnectedToLink = 6
                  , kMainLinkConnectedToPart = 7
                  , kType = 8
                  , kLocation = 9
                  , kOffRampConnectedToLink = 10
                  , kOffRampConnectedToPart = 11
                  , kNrOfLanesOnRamp = 12
                  , kNewNrOfLanes = 13
                  , kName = 14;
  
  /** Input fields for modifying the links. */
  private java.awt.Label fLabelID;
  private CfgInputBox fCfgID;
  private CfgItemList fCfgNrOfLanes;
  private CfgNodesInputBox fCfgNodes;
  private java.awt.Label fLabelNodes;
  /**
   * Edits the speed limit. Its value and colour come from the link, and the text of
   * fLabelSpeedLimit is rewritten on each update.
   */
  private CfgScrollBar fCfgSpeedLimit;
  private java.awt.Label fLabelSpeedLimit;
  private java.awt.Label fLabelIsTerminator;
  private CfgCheckBox fCfgIsTerminator;
  private java.awt.Label fLabelMainLinkConnectedToLink;
  private CfgInputBox fCfgMainLinkConnectedToLink;
  private java.awt.Label fLabelMainLinkConnectedToPart;
  private CfgItemList fCfgMainLinkConnectedToPart;
  private CfgItemList fCfgType;
  private java.awt.Label fLabelLocation;
  private CfgItemList fCfgLocation;
  private java.awt.Label fLabelOffRampConnectedToLink;
  private CfgInputBox fCfgOffRampConnectedToLink;
  private java.awt.Label fLabelOffRampConnectedToPart;
  private CfgItemList fCfgOffRampConnectedToPart;
  private java.awt.Label fLabelNrOfLanesOnRamp;
  private CfgItemList fCfgNrOfLanesOnRamp;
  private java.awt.Label fLabelNewNrOfLanes;
  private CfgItemList fCfgNewNrOfLanes;
  private CfgInputBox fCfgName;

  /** The OK button. */
  private java.awt.Button fOkButton;
  
  /**
   * fCanceled stays true unless OK closes the dialog. fFieldsDefined stays false until every
   * component exists, because component constructors call update methods that touch labels created
   * later and updateAllFields enables controls that may still be null.
   */
  private boolean fCanceled,
                  fFieldsDefined;
  
  /**
   * Builds all controls, syncs them with iLink, then shows the dialog. Because the dialog is
   * modal, the constructor returns only after windowClosing disposes it.
   */
  public LinkBox(java.awt.Frame iOwner, int iDialogMode, pelratec.network.Link iLink) {
    super(iOwner);
    
    fResources = new Resources();
    
    fMessages = fResources.fMessages;
    
    fDialogMode = iDialogMode;
    fLink = iLink;
    
    // Starting as canceled means that closing through the window frame or the Cancel button both
    // report a cancel. Only the OK path clears this flag.
    fCanceled = true;
    fFieldsDefined = false;
    
    setFont(new java.awt.Font(fMessages.lookup("textFontName"), java.awt.Font.PLAIN, 14));
    
    setResizable(false);
    
    // Offsets the dialog 20 pixels right and 60 pixels down from the owner frame's top-left
    // corner, so iOwner must not be null.
    java.awt.Point lPosition = iOwner.getLocation();
    setLocation(lPosition.x + 20, lPosition.y + 60);
    
    if (fDialogMode == kAddMode) {
      setTitle(fMessages.lookup("textAddLinkDialogTitle"));
    }
    else {
      if (fDialogMode == kEditMode) setTitle(fMessages.lookup("textEditLinkDialogTitle"));
    }
    
    setModal(true);
    setBackground(java.awt.Color.lightGray);
    setForeground(java.awt.Color.black);

    java.awt.Container lFieldPanel = new java.awt.Panel();
    java.awt.Container lButtonPanel = new java.awt.Panel();
    
    // There are 18 rows of 3 cells: a right-aligned label, the control, and a trailing label or
    // blank. If a row is added or removed without changing 18, the grid reflows.
    lFieldPanel.setLayout(new java.awt.GridLayout(18, 3));
    lButtonPanel.setLayout(new java.awt.GridLayout(1, 2));
    
    fLabelID = new java.awt.Label(fMessages.lookup("textLinkID")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelID);
    
    fCfgID = new CfgInputBox(this, kID);
    lFieldPanel.add(fCfgID);
    lFieldPanel.add(new java.awt.Label());
    
    // In edit mode the ID is fixed, so CfgInputBox's ID uniqueness check can only be reached when
    // adding a link.
    if (fDialogMode == kEditMode) {
      fLabelID.setEnabled(false);
      fCfgID.setEnabled(false);
    }
    
    lFieldPanel.add(new java.awt.Label(fMessages.lookup("textLinkNrOfLanes")+" = ", java.awt.Label.RIGHT));
    fCfgNrOfLanes = new CfgItemList(this, kNrOfLanes);
    lFieldPanel.add(fCfgNrOfLanes);
    lFieldPanel.add(new java.awt.Label());
    
    lFieldPanel.add(new java.awt.Label(fMessages.lookup("textLinkNodesOnLink")+" = ", java.awt.Label.RIGHT));
    fCfgNodes = new CfgNodesInputBox(this);
    lFieldPanel.add(fCfgNodes);
    // This is a placeholder. CfgNodesInputBox.update replaces it with the node count once
    // fFieldsDefined is true, for example " (# = 3)".
    fLabelNodes = new java.awt.Label(" (# = )", java.awt.Label.LEFT);
    lFieldPanel.add(fLabelNodes);
    
    lFieldPanel.add(new java.awt.Label(fMessages.lookup("textLinkSpeedLimit")+" = ", java.awt.Label.RIGHT));
    fCfgSpeedLimit = new CfgScrollBar(this, kSpeedLimit);
    lFieldPanel.add(fCfgSpeedLimit);
    fLabelSpeedLimit = new java.awt.Label(" ("+fMessages.lookup("textSpeedLimitUnit")+")");
    lFieldPanel.add(fLabelSpeedLimit);

    // Three empty labels fill one whole grid row, which acts as a visual separator.
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    
    fLabelIsTerminator = new java.awt.Label(fMessages.lookup("textLinkIsTerminator")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelIsTerminator);

    fCfgIsTerminator = new CfgCheckBox(this, kIsTerminator);
    lFieldPanel.add(fCfgIsTerminator);
    lFieldPanel.add(new java.awt.Label());
    
    fLabelMainLinkConnectedToLink = new java.awt.Label(fMessages.lookup("textLinkMainLinkConnectedToLink")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelMainLinkConnectedToLink);
    
    fCfgMainLinkConnectedToLink = new CfgInputBox(this, kMainLinkConnectedToLink);
    lFieldPanel.add(fCfgMainLinkConnectedToLink);
    lFieldPanel.add(new java.awt.Label());
    
    fLabelMainLinkConnectedToPart = new java.awt.Label(fMessages.lookup("textLinkMainLinkConnectedToPart")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelMainLinkConnectedToPart);
    
    fCfgMainLinkConnectedToPart = new CfgItemList(this, kMainLinkConnectedToPart);
    lFieldPanel.add(fCfgMainLinkConnectedToPart);
    lFieldPanel.add(new java.awt.Label());
    
    lFieldPanel.add(new java.awt.Label(fMessages.lookup("textLinkType")+" = ", java.awt.Label.RIGHT));
    fCfgType = new CfgItemList(this, kType);
    lFieldPanel.add(fCfgType);
    lFieldPanel.add(new java.awt.Label());

    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    
    fLabelLocation = new java.awt.Label(fMessages.lookup("textLinkLocation")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelLocation);
    
    fCfgLocation = new CfgItemList(this, kLocation);
    lFieldPanel.add(fCfgLocation);
    lFieldPanel.add(new java.awt.Label());

    fLabelOffRampConnectedToLink = new java.awt.Label(fMessages.lookup("textLinkOffRampConnectedToLink")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelOffRampConnectedToLink);
    
    fCfgOffRampConnectedToLink = new CfgInputBox(this, kOffRampConnectedToLink);
    lFieldPanel.add(fCfgOffRampConnectedToLink);
    lFieldPanel.add(new java.awt.Label());

    fLabelOffRampConnectedToPart = new java.awt.Label(fMessages.lookup("textLinkOffRampConnectedToPart")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelOffRampConnectedToPart);
    
    fCfgOffRampConnectedToPart = new CfgItemList(this, kOffRampConnectedToPart);
    lFieldPanel.add(fCfgOffRampConnectedToPart);
    lFieldPanel.add(new java.awt.Label());
    
    fLabelNrOfLanesOnRamp = new java.awt.Label(fMessages.lookup("textLinkNrOfLanesOnRamp")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelNrOfLanesOnRamp);
    fCfgNrOfLanesOnRamp = new CfgItemList(this, kNrOfLanesOnRamp);
    lFieldPanel.add(fCfgNrOfLanesOnRamp);
    lFieldPanel.add(new java.awt.Label());

    fLabelNewNrOfLanes = new java.awt.Label(fMessages.lookup("textLinkNewNrOfLanes")+" = ", java.awt.Label.RIGHT);
    lFieldPanel.add(fLabelNewNrOfLanes);
    fCfgNewNrOfLanes = new CfgItemList(this, kNewNrOfLanes);
    lFieldPanel.add(fCfgNewNrOfLanes);
    lFieldPanel.add(new java.awt.Label());
    
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    
    lFieldPanel.add(new java.awt.Label(fMessages.lookup("textLinkName")+" = ", java.awt.Label.RIGHT));
    fCfgName = new CfgInputBox(this, kName);
    lFieldPanel.add(fCfgName);
    lFieldPanel.add(new java.awt.Label());
    
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    lFieldPanel.add(new java.awt.Label());
    
    java.awt.Button lCancelButton = new java.awt.Button(fMessages.lookup("buttonCancel"));
    lCancelButton.addActionListener(this);
    lButtonPanel.add(lCancelButton);
    
    fOkButton = new java.awt.Button(fMessages.lookup("buttonOk"));
    fOkButton.addActionListener(this);
    lButtonPanel.add(fOkButton);
    
    // NORTH and SOUTH give both panels their preferred heights. pack() then sizes the dialog to
    // fit them.
    this.setLayout(new java.awt.BorderLayout());
    this.add(lFieldPanel, java.awt.BorderLayout.NORTH);
    this.add(lButtonPanel, java.awt.BorderLayout.SOUTH);
    
    this.addWindowListener(this);
    
    // Only from this point on is it safe for update methods to touch fLabelNodes and
    // fLabelSpeedLimit and to change enabled states. This first updateAllFields applies those
    // parts that were skipped while the components were being built.
    fFieldsDefined = true;
    updateAllFields();
    
    pack();
    // On a modal dialog, show() blocks until dispose is called from windowClosing.
    show();
    
  } // constructor
  
  /**
   * True unless the dialog was closed through OK with at least two nodes. Read it after the
   * constructor returns.
   */
  public boolean canceled() {
    return fCanceled;
  }
  
  /**
   * Returns the same Link instance that was passed to the constructor, now holding whatever the
   * controls wrote into it, whether the dialog was cancelled or not.
   */
  public pelratec.network.Link getLink() {
    return fLink;
  }
  
  /** Update all inputlists and textboxes. */  
  private void updateAllFields() {
    fCfgID.update();
    fCfgNrOfLanes.update();
    fCfgNodes.update();
    fCfgSpeedLimit.update();
    fCfgIsTerminator.update();
    fCfgMainLinkConnectedToLink.update();
    fCfgMainLinkConnectedToPart.update();
    fCfgType.update();
    fCfgLocation.update();
    fCfgOffRampConnectedToLink.update();
    fCfgOffRampConnectedToPart.update();
    fCfgNrOfLanesOnRamp.update();
    fCfgNewNrOfLanes.update();
    fCfgName.update();
    
    // A link needs at least two nodes to be accepted. actionPerformed relies on this enabled state
    // to decide whether OK may close the dialog.
    if (fLink.fNrOfNodes < 2) fOkButton.setEnabled(false);
    else fOkButton.setEnabled(true);
    
    // Skipped during construction, when some of the controls referenced below may not exist yet.
    if (fFieldsDefined) {
      // This is the base rule: ramp-related fields are off for tunnel and highway links and on for
      // every ramp, narrowing and widening type. The blocks after it override parts of this for
      // specific types, so their order matters.
      switch (fLink.fType) {
        case Link.kTunnel:
        case Link.kHighway:
          fLabelLocation.setEnabled(false);
          fCfgLocation.setEnabled(false);
          fLabelOffRampConnectedToLink.setEnabled(false);
          fCfgOffRampConnectedToLink.setEnabled(false);
          fLabelOffRampConnectedToPart.setEnabled(false);
          fCfgOffRampConnectedToPart.setEnabled(false);
          fLabelNrOfLanesOnRamp.setEnabled(false);
          fCfgNrOfLanesOnRamp.setEnabled(false);
          fLabelNewNrOfLanes.setEnabled(false);
          fCfgNewNrOfLanes.setEnabled(false);
          break;
        case Link.kSeparatedOnRamp:
        case Link.kMergedOnRamp:
        case Link.kSeparatedOffRamp:
        case Link.kMergedOffRamp:
        case Link.kNarrowing:
        case Link.kWidening:
          fLabelLocation.setEnabled(true);
          fCfgLocation.setEnabled(true);
          fLabelOffRampConnectedToLink.setEnabled(true);
          fCfgOffRampConnectedToLink.setEnabled(true);
          fLabelOffRampConnectedToPart.setEnabled(true);
          fCfgOffRampConnectedToPart.setEnabled(true);
          fLabelNrOfLanesOnRamp.setEnabled(true);
          fCfgNrOfLanesOnRamp.setEnabled(true);
          fLabelNewNrOfLanes.setEnabled(true);
          fCfgNewNrOfLanes.setEnabled(true);
          break;
      }
      
      // Only these four types may be terminators. A terminator link hides its main-link connection
      // fields, and a non-terminator shows them.
      if (fLink.fType == Link.kHighway ||
          fLink.fType == Link.kTunnel ||
          fLink.fType == Link.kNarrowing ||
          fLink.fType == Link.kWidening) {
        fLabelIsTerminator.setEnabled(true);
        fCfgIsTerminator.setEnabled(true);
        if (fLink.fIsTerminator) {
          fLabelMainLinkConnectedToLink.setEnabled(false);
          fCfgMainLinkConnectedToLink.setEnabled(false);
          fLabelMainLinkConnectedToPart.setEnabled(false);
          fCfgMainLinkConnectedToPart.setEnabled(false);
        }
        else {
          fLabelMainLinkConnectedToLink.setEnabled(true);
          fCfgMainLinkConnectedToLink.setEnabled(true);
          fLabelMainLinkConnectedToPart.setEnabled(true);
          fCfgMainLinkConnectedToPart.setEnabled(true);
        }
      }
      else if (fLink.fType == Link.kSeparatedOnRamp ||
               fLink.fType == Link.kMergedOnRamp ||
               fLink.fType == Link.kSeparatedOffRamp ||
               fLink.fType == Link.kMergedOffRamp) {
        // Ramp links cannot be terminators, but their main-link connection is always editable.
        fLabelIsTerminator.setEnabled(false);
        fCfgIsTerminator.setEnabled(false);
        fLabelMainLinkConnectedToLink.setEnabled(true);
        fCfgMainLinkConnectedToLink.setEnabled(true);
        fLabelMainLinkConnectedToPart.setEnabled(true);
        fCfgMainLinkConnectedToPart.setEnabled(true);
      }
      
      // Overrides the switch for narrowing and widening links. Location and the new lane count
      // stay on, while the off-ramp and ramp lane fields go off. For example, Narrowing ends with
      // location on, new lanes on, off-ramp link off and ramp lanes off.
      if (fLink.fType == Link.kNarrowing ||
          fLink.fType == Link.kWidening) {
        fLabelLocation.setEnabled(true);
        fCfgLocation.setEnabled(true);
        fLabelOffRampConnectedToLink.setEnabled(false);
        fCfgOffRampConnectedToLink.setEnabled(false);
        fLabelOffRampConnectedToPart.setEnabled(false);
        fCfgOffRampConnectedToPart.setEnabled(false);
        fLabelNrOfLanesOnRamp.setEnabled(false);
        fCfgNrOfLanesOnRamp.setEnabled(false);
        fLabelNewNrOfLanes.setEnabled(true);
        fCfgNewNrOfLanes.setEnabled(true);
      }
      
      // For all four ramp types the new lane count is turned off. On-ramps also lose the off-ramp
      // connection fields, while off-ramps keep them; location and ramp lanes stay on from the
      // switch.
      if (fLink.fType == Link.kSeparatedOnRamp ||
          fLink.fType == Link.kMergedOnRamp ||
          fLink.fType == Link.kSeparatedOffRamp ||
          fLink.fType == Link.kMergedOffRamp) {
        fLabelNewNrOfLanes.setEnabled(false);
        fCfgNewNrOfLanes.setEnabled(false);
        
        if (fLink.fType == Link.kSeparatedOnRamp ||
            fLink.fType == Link.kMergedOnRamp) {
          fLabelOffRampConnectedToLink.setEnabled(false);
          fCfgOffRampConnectedToLink.setEnabled(false);
          fLabelOffRampConnectedToPart.setEnabled(false);
          fCfgOffRampConnectedToPart.setEnabled(false);
        } 
      }
    }
    
  } // updateAllFields

  /** Called when the dialog window is opened. */
  public void windowOpened(java.awt.event.WindowEvent we) {
    
  } // windowOpened

  /** Called when the dialog window is closing. */
  public void windowClosing(java.awt.event.WindowEvent we) {
    // Disposing the modal dialog lets the blocked show() in the constructor return. Cancel and OK
    // reach this method with a null event.
    dispose();
    
  } // windowClosing

  /** Called when the dialog window is closed. */
  public void windowClosed(java.awt.event.WindowEvent we) {
    
  } // windowClosed

  /** Called when the dialog window is iconified. */
  public void windowIconified(java.awt.event.WindowEvent we) {
    
  } // windowIconified

  /** Called when the dialog window is deiconified. */
  public void windowDeiconified(java.awt.event.WindowEvent we) {
    
  } // windowDeiconified

  /** Called when the dialog window is activated. */
  public void windowActivated(java.awt.event.WindowEvent we) {
    
  } // windowActivated

  /** Called when the dialog window is deactivated. */
  public void windowDeactivated(java.awt.event.WindowEvent we) {
    
  } // windowDeactivated
  
  /**
   * Tells the buttons apart by comparing the action command with the localized labels, since an
   * AWT Button's command defaults to its label.
   */
  public void actionPerformed(java.awt.event.ActionEvent event) {
    String lAction = event.getActionCommand();
    
    // Closes the dialog while fCanceled is still true.
    if (lAction.equals(fMessages.lookup("buttonCancel"))) windowClosing(null);
    if (lAction.equals(fMessages.lookup("buttonOk"))) {
      // Text typed without Enter counts as entered: all fields are read first, because storing
      // one refreshes every field, and a field whose text differs from its stored value is
      // entered. A node list that leaves the link invalid disables OK and keeps the dialog open.
      java.awt.TextField[] lFields = { fCfgID, fCfgNodes, fCfgMainLinkConnectedToLink, fCfgOffRampConnectedToLink, fCfgName };
      // The texts must be captured before updateAllFields, which overwrites every field with the
      // stored link value.
      String[] lTyped = new String[lFields.length];
      for (int i = 0; i < lFields.length; i++) lTyped[i] = lFields[i].getText();
      updateAllFields();
      // Each changed field gets a synthetic event whose command is the typed text, so it is parsed
      // just as if Enter had been pressed. For example, typing "1,2" in the node field without
      // Enter on a link with no nodes: the refresh resets the field to "", the texts differ, and
      // the replay stores nodes 1 and 2 if both exist. The fields are replayed in array order: ID,
      // nodes, main link, off-ramp link, name.
      for (int i = 0; i < lFields.length; i++)
        if (!lTyped[i].equals(lFields[i].getText()))
          ((java.awt.event.ActionListener)lFields[i]).actionPerformed(new java.awt.event.ActionEvent(lFields[i], java.awt.event.ActionEvent.ACTION_PERFORMED, lTyped[i]));
      // After the replays, this enabled state reflects the final node count from updateAllFields.
      if (fOkButton.isEnabled()) {
        fCanceled = false;
        windowClosing(null);
      }
    }
    
  } // actionPerformed
  
  /** Input field for modifying a link attribute. */    
  private class CfgInputBox extends java.awt.TextField implements java.awt.event.ActionListener {
    
    private final LinkBox owner; 

    private int fInputBox;
    
    /**
     * The update() call must come before addActionListener so that loading the initial text cannot
     * fire this box's own handler.
     */
    public CfgInputBox(LinkBox iOwner, int iInputBox) {
      owner = iOwner;
      fInputBox = iInputBox;
      
      update();
      
      addActionListener(this);
      
    } // constructor
    
    /**
     * Shows the link attribute selected by fInputBox as text. Integer attributes are shown in
     * decimal; for example, an ID of 12 shows as "12".
     */
    public synchronized void update() {
      if (fInputBox == kID) setText(String.valueOf(owner.fLink.fID));
      else if (fInputBox == kMainLinkConnectedToLink) setText(String.valueOf(owner.fLink.fMainLinkConnectedToLink));
      else if (fInputBox == kOffRampConnectedToLink) setText(String.valueOf(owner.fLink.fOffRampConnectedToLink));
      else if (fInputBox == kName) setText(String.valueOf(owner.fLink.fName));
      
    } // update
    
    /**
     * Stores the command text into the link attribute selected by fInputBox, then refreshes the
     * whole form.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
      int lValue = 0;
      String lValueS = "";
      
      // Every field except the name must hold an integer; a leading minus sign is accepted.
      try {
        if (fInputBox != kName) lValue = (new Integer(event.getActionCommand())).intValue();
        else lValueS = event.getActionCommand();
      }
      catch (NumberFormatException e) {
        // Text that cannot be parsed falls back to the current value, so the attribute stays the
        // same and the refresh restores the field text. For example, "abc" in the main-link field
        // leaves fMainLinkConnectedToLink unchanged.
        if (fInputBox == kID) lValue = owner.fLink.fID;
        else if (fInputBox == kMainLinkConnectedToLink) lValue = owner.fLink.fMainLinkConnectedToLink;
        else if (fInputBox == kOffRampConnectedToLink) lValue = owner.fLink.fOffRampConnectedToLink;
      }
      
      if (fInputBox == kID) {
        // An ID is accepted only if no link in the network already has it; otherwise the old ID
        // stays and the refresh shows it again.
        Link lLink = (Link)Resources.fNetwork.fLinks.get(new Integer(lValue));
        
        if (lLink == null) owner.fLink.fID = lValue;
      }
      else if (fInputBox == kMainLinkConnectedToLink) {
        owner.fLink.fMainLinkConnectedToLink = lValue;
      }
      else if (fInputBox == kOffRampConnectedToLink) {
        owner.fLink.fOffRampConnectedToLink = lValue;
      }
      else if (fInputBox == kName) {
        // The name is stored exactly as typed, including empty text, with no parsing.
        owner.fLink.fName = lValueS;
      }
      
      // Refreshing everything here also re-applies enabling rules and OK state after any text
      // change.
      owner.updateAllFields();
      
    } // actionPerformed
    
  } // class CfgInputBox

  /**
   * Text field for the link's ordered node list, given as node IDs separated by commas. Entering a
   * list rebuilds the link's node array and its per-segment arrays.
   */
  private class CfgNodesInputBox extends java.awt.TextField implements java.awt.event.ActionListener {
    
    private final LinkBox owner;
    
    public CfgNodesInputBox(LinkBox iOwner) {
      owner = iOwner;
      
      update();
      
      addActionListener(this);
      
    } // constructor
    
    /**
     * Joins the node IDs with commas, so nodes 3, 7 and 9 become "3,7,9". It also shows the count
     * beside the field once all fields exist.
     */
    public synchronized void update() {
      String lString = "";
      
      for (int i = 0; i < owner.fLink.fNrOfNodes; i++) {
        lString = lString.concat(String.valueOf(owner.fLink.fNodes[i].fID));
        if (i < owner.fLink.fNrOfNodes-1) lString = lString.concat(",");
      }
      
      setText(lString);
      
      // fLabelNodes is created after this box, so during the first update it is still null.
      if (owner.fFieldsDefined) {
        owner.fLabelNodes.setText(" (# = "+String.valueOf(owner.fLink.fNrOfNodes)+")");
      }
      
    } // update
    
    /**
     * Splits the text on commas and keeps, in order, each token that parses as an integer and
     * names a node in Resources.fNetwork.fNodes. Other tokens are dropped silently. For example,
     * "4,x,99,5" where only nodes 4 and 5 exist gives [4,5]. Tokens with spaces such as " 5" fail
     * to parse and are dropped, and duplicate IDs are kept.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
      String lString = event.getActionCommand();
      String lNodeString = "", lString2 = "";
      java.util.Vector lNodeVector = new java.util.Vector();
      
      // Characters collect into lNodeString until a comma ends the token; each token is then
      // looked up and reset.
      for (int i = 0; i < lString.length(); i++) {
        char lChar = lString.charAt(i);
        if (lChar != ',') lNodeString = lNodeString.concat(String.valueOf(lChar));
        else {
          try  {
            int lNodeValue = (new Integer(lNodeString)).intValue();
            Node lNode = (Node)Resources.fNetwork.fNodes.get(new Integer(lNodeValue));
            // Only IDs that resolve to an existing node are kept, so later steps never store a
            // null node.
            if (lNode != null) {
              lString2 = lString2.concat(lNodeString+",");
              lNodeVector.addElement(new Integer(lNodeString));
            }
          }
          catch (NumberFormatException e) {}
          
          lNodeString = "";
        }
      }
      
      // The final token has no trailing comma, so it is handled after the loop. Empty text gives
      // an empty token, which fails to parse and leaves the list empty.
      try  {
        int lNodeValue = (new Integer(lNodeString)).intValue();
        Node lNode = (Node)Resources.fNetwork.fNodes.get(new Integer(lNodeValue));
        if (lNode != null) {
          lString2 = lString2.concat(lNodeString+",");
          lNodeVector.addElement(new Integer(lNodeString));
        }
      }
      catch (NumberFormatException e) {}
      
      if (lString2.endsWith(",")) lString2.substring(0, lString2.length()-1);
      
      // Replaces the node array with the accepted nodes in input order. Zero accepted nodes gives
      // an empty array, and the OK button is then disabled.
      owner.fLink.fNrOfNodes = lNodeVector.size();
      owner.fLink.fNodes = new Node[owner.fLink.fNrOfNodes];
      
      int lIndex = 0;
      
      for (java.util.Enumeration els = lNodeVector.elements(); els.hasMoreElements();) {
        owner.fLink.fNodes[lIndex] = (Node)Resources.fNetwork.fNodes.get((Integer)els.nextElement());
        lIndex++;
      }
      
      // There is one length and one grade per segment between consecutive nodes: 3 nodes give 2
      // segments. Math.max keeps the size at 0 for zero or one node. Re-entering the node list
      // always resets all lengths and grades to zero.
      owner.fLink.fLengths = new int[Math.max(owner.fLink.fNrOfNodes-1, 0)];
      owner.fLink.fGrades = new float[Math.max(owner.fLink.fNrOfNodes-1, 0)];
      
      for (int i = 0; i < owner.fLink.fNrOfNodes-1; i++) {
        owner.fLink.fLengths[i] = 0;
        owner.fLink.fGrades[i] = 0.0f;
      }
      
      // Updates the node count label and the OK button, which depends on having at least two
      // nodes.
      owner.updateAllFields();
      
    } // actionPerformed
    
    /**
     * A fixed size of 150 by 25 pixels, also used as the minimum, keeps the node field at a usable
     * width inside the grid cell.
     */
    public java.awt.Dimension getPreferredSize() {
      return new java.awt.Dimension(150, 25);
    }
    
    public java.awt.Dimension getMinimumSize() {
      return getPreferredSize();
    }
    
  } // class CfgNodesInputBox

  /** Checkbox for modifying a link attribute. */
  private class CfgCheckBox extends java.awt.Checkbox implements java.awt.event.ItemListener {
    
    private final LinkBox owner;

    private int fCheckBox;
    
    /**
     * The listener is added before update(), which is harmless because AWT does not fire item
     * events for programmatic setState calls.
     */
    public CfgCheckBox(LinkBox iOwner, int iCheckBox) {
      owner = iOwner;
      fCheckBox = iCheckBox;
      
      addItemListener(this);
      
      update();
      
    } // constructor

    /**
     * Syncs the tick with fIsTerminator and sets the box's own label to the localized yes or no in
     * brackets.
     */
    public synchronized void update() {
      if (fCheckBox == kIsTerminator) {
        setState(owner.fLink.fIsTerminator);
        
        if (owner.fLink.fIsTerminator) setLabel("("+owner.fMessages.lookup("textYes")+")");
        else setLabel("("+owner.fMessages.lookup("textNo")+")");
      }
      
    } // update
    
    /**
     * Flips the stored flag rather than reading the checkbox state, so each user click changes it
     * exactly once. The refresh then shows or hides the main-link connection fields.
     */
    public void itemStateChanged(java.awt.event.ItemEvent ie) {
      if (fCheckBox == kIsTerminator) owner.fLink.fIsTerminator = !owner.fLink.fIsTerminator;
        
      owner.updateAllFields();
      
    } // itemStateChanged
    
  } // class CfgCheckBox

  /** List for modifying a link attribute. */
  private class CfgItemList extends java.awt.Choice implements java.awt.event.ItemListener {
    
    private final LinkBox owner;
    
    private int fItemList;
    
    /**
     * Fills the choice list for the attribute given by iItemList. Lane counts get "1" to "12", the
     * two connection lists share the same two localized items, type gets the eight link kinds, and
     * location gets left and right.
     */
    public CfgItemList(LinkBox iOwner, int iItemList) {
      owner = iOwner;
      fItemList = iItemList;
      
      if (fItemList == kNrOfLanes || fItemList == kNrOfLanesOnRamp || fItemList == kNewNrOfLanes) {
        add("1");
        add("2");
        add("3");
        add("4");
        add("5");
        add("6");
        add("7");
        add("8");
        add("9");
        add("10");
        add("11");
        add("12");
      }
      else if (fItemList == kMainLinkConnectedToPart || fItemList == kOffRampConnectedToPart) {
        // Both connection lists use these same items, so update and itemStateChanged map them
        // through the same two message keys.
        add(iOwner.fMessages.lookup("textMainLinkConnection"));
        add(iOwner.fMessages.lookup("textOnRampConnection"));
      }
      else if (fItemList == kType) {
        add(iOwner.fMessages.lookup("textTunnelLink"));
        add(iOwner.fMessages.lookup("textHighwayLink"));
        add(iOwner.fMessages.lookup("textSeparatedOnRampLink"));
        add(iOwner.fMessages.lookup("textMergedOnRampLink"));
        add(iOwner.fMessages.lookup("textSeparatedOffRampLink"));
        add(iOwner.fMessages.lookup("textMergedOffRampLink"));
        add(iOwner.fMessages.lookup("textNarrowingLink"));
        add(iOwner.fMessages.lookup("textWideningLink"));
      }
      else if (fItemList == kLocation) {
        add(iOwner.fMessages.lookup("textLeftLocation"));
        add(iOwner.fMessages.lookup("textRightLocation"));
      }
      
      // update() runs before the listener is registered, so setting the initial selection never
      // writes back to the link.
      update();
      
      addItemListener(this);
      
    } // constructor
    
    /**
     * Selects the item matching the link's current value. A value with no matching item selects
     * nothing new, so the list keeps its previous selection (the first item right after
     * construction) while the link value stays the same.
     */
    public synchronized void update() {
      if (fItemList == kNrOfLanes) {
        if (owner.fLink.fNrOfLanes == 1) select("1");
        else if (owner.fLink.fNrOfLanes == 2) select("2");
        else if (owner.fLink.fNrOfLanes == 3) select("3");
        else if (owner.fLink.fNrOfLanes == 4) select("4");
        else if (owner.fLink.fNrOfLanes == 5) select("5");
        else if (owner.fLink.fNrOfLanes == 6) select("6");
        else if (owner.fLink.fNrOfLanes == 7) select("7");
        else if (owner.fLink.fNrOfLanes == 8) select("8");
        else if (owner.fLink.fNrOfLanes == 9) select("9");
        else if (owner.fLink.fNrOfLanes == 10) select("10");
        else if (owner.fLink.fNrOfLanes == 11) select("11");
        else if (owner.fLink.fNrOfLanes == 12) select("12");
      }
      else if (fItemList == kMainLinkConnectedToPart) {
        if (owner.fLink.fMainLinkConnectedToPart == Link.kConnectedToMainLink)
          select(owner.fMessages.lookup("textMainLinkConnection"));
        else if (owner.fLink.fMainLinkConnectedToPart == Link.kConnectedToOnRamp)
          select(owner.fMessages.lookup("textOnRampConnection"));
      }
      else if (fItemList == kType) {
        if (owner.fLink.fType == Link.kTunnel)
          select(owner.fMessages.lookup("textTunnelLink"));
        else if (owner.fLink.fType == Link.kHighway)
          select(owner.fMessages.lookup("textHighwayLink"));
        else if (owner.fLink.fType == Link.kSeparatedOnRamp)
          select(owner.fMessages.lookup("textSeparatedOnRampLink"));
        else if (owner.fLink.fType == Link.kMergedOnRamp)
          select(owner.fMessages.lookup("textMergedOnRampLink"));
        else if (owner.fLink.fType == Link.kSeparatedOffRamp)
          select(owner.fMessages.lookup("textSeparatedOffRampLink"));
        else if (owner.fLink.fType == Link.kMergedOffRamp)
          select(owner.fMessages.lookup("textMergedOffRampLink"));
        else if (owner.fLink.fType == Link.kNarrowing)
          select(owner.fMessages.lookup("textNarrowingLink"));
        else if (owner.fLink.fType == Link.kWidening)
          select(owner.fMessages.lookup("textWideningLink"));
      }
      else if (fItemList == kLocation) {
        if (owner.fLink.fLocation == Link.kLeft)
          select(owner.fMessages.lookup("textLeftLocation"));
        else if (owner.fLink.fLocation == Link.kRight)
          select(owner.fMessages.lookup("textRightLocation"));
      }
      else if (fItemList == kOffRampConnectedToPart) {
        if (owner.fLink.fOffRampConnectedToPart == Link.kConnectedToMainLink)
          select(owner.fMessages.lookup("textMainLinkConnection"));
        else if (owner.fLink.fOffRampConnectedToPart == Link.kConnectedToOnRamp)
          select(owner.fMessages.lookup("textOnRampConnection"));
      }
      else if (fItemList == kNrOfLanesOnRamp) {
        if (owner.fLink.fNrOfLanesOnRamp == 1) select("1");
        else if (owner.fLink.fNrOfLanesOnRamp == 2) select("2");
        else if (owner.fLink.fNrOfLanesOnRamp == 3) select("3");
        else if (owner.fLink.fNrOfLanesOnRamp == 4) select("4");
        else if (owner.fLink.fNrOfLanesOnRamp == 5) select("5");
        else if (owner.fLink.fNrOfLanesOnRamp == 6) select("6");
        else if (owner.fLink.fNrOfLanesOnRamp == 7) select("7");
        else if (owner.fLink.fNrOfLanesOnRamp == 8) select("8");
        else if (owner.fLink.fNrOfLanesOnRamp == 9) select("9");
        else if (owner.fLink.fNrOfLanesOnRamp == 10) select("10");
        else if (owner.fLink.fNrOfLanesOnRamp == 11) select("11");
        else if (owner.fLink.fNrOfLanesOnRamp == 12) select("12");
      }
      else if (fItemList == kNewNrOfLanes) {
        if (owner.fLink.fNewNrOfLanes == 1) select("1");
        else if (owner.fLink.fNewNrOfLanes == 2) select("2");
        else if (owner.fLink.fNewNrOfLanes == 3) select("3");
        else if (owner.fLink.fNewNrOfLanes == 4) select("4");
        else if (owner.fLink.fNewNrOfLanes == 5) select("5");
        else if (owner.fLink.fNewNrOfLanes == 6) select("6");
        else if (owner.fLink.fNewNrOfLanes == 7) select("7");
        else if (owner.fLink.fNewNrOfLanes == 8) select("8");
        else if (owner.fLink.fNewNrOfLanes == 9) select("9");
        else if (owner.fLink.fNewNrOfLanes == 10) select("10");
        else if (owner.fLink.fNewNrOfLanes == 11) select("11");
        else if (owner.fLink.fNewNrOfLanes == 12) select("12");
      }
      
    } // update
    
    /**
     * Maps the chosen item text back to the link attribute. Localized items are compared
     * case-insensitively against the same message keys used to build the list.
     */
    public void itemStateChanged(java.awt.event.ItemEvent ie) {
      if (fItemList == kNrOfLanes) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase("1")) owner.fLink.fNrOfLanes = 1;
        else if (lString.equalsIgnoreCase("2")) owner.fLink.fNrOfLanes = 2;
        else if (lString.equalsIgnoreCase("3")) owner.fLink.fNrOfLanes = 3;
        else if (lString.equalsIgnoreCase("4")) owner.fLink.fNrOfLanes = 4;
        else if (lString.equalsIgnoreCase("5")) owner.fLink.fNrOfLanes = 5;
        else if (lString.equalsIgnoreCase("6")) owner.fLink.fNrOfLanes = 6;
        else if (lString.equalsIgnoreCase("7")) owner.fLink.fNrOfLanes = 7;
        else if (lString.equalsIgnoreCase("8")) owner.fLink.fNrOfLanes = 8;
        else if (lString.equalsIgnoreCase("9")) owner.fLink.fNrOfLanes = 9;
        else if (lString.equalsIgnoreCase("10")) owner.fLink.fNrOfLanes = 10;
        else if (lString.equalsIgnoreCase("11")) owner.fLink.fNrOfLanes = 11;
        else if (lString.equalsIgnoreCase("12")) owner.fLink.fNrOfLanes = 12;
        
        // Lane change permissions are rebuilt after every change to lane counts, type or location,
        // but not after a connection-part change.
        owner.fLink.createDefaultLaneChangePermissions();
      }
      else if (fItemList == kMainLinkConnectedToPart) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase(owner.fMessages.lookup("textMainLinkConnection")))
          owner.fLink.fMainLinkConnectedToPart = Link.kConnectedToMainLink;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textOnRampConnection")))
          owner.fLink.fMainLinkConnectedToPart = Link.kConnectedToOnRamp;
      }
      else if (fItemList == kType) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase(owner.fMessages.lookup("textTunnelLink")))
          owner.fLink.fType = Link.kTunnel;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textHighwayLink")))
          owner.fLink.fType = Link.kHighway;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textSeparatedOnRampLink")))
          owner.fLink.fType = Link.kSeparatedOnRamp;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textMergedOnRampLink")))
          owner.fLink.fType = Link.kMergedOnRamp;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textSeparatedOffRampLink")))
          owner.fLink.fType = Link.kSeparatedOffRamp;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textMergedOffRampLink")))
          owner.fLink.fType = Link.kMergedOffRamp;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textNarrowingLink")))
          owner.fLink.fType = Link.kNarrowing;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textWideningLink")))
          owner.fLink.fType = Link.kWidening;
        
        owner.fLink.createDefaultLaneChangePermissions();
      }
      else if (fItemList == kLocation) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase(owner.fMessages.lookup("textLeftLocation")))
          owner.fLink.fLocation = Link.kLeft;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textRightLocation")))
          owner.fLink.fLocation = Link.kRight;
        
        owner.fLink.createDefaultLaneChangePermissions();
      }
      else if (fItemList == kOffRampConnectedToPart) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase(owner.fMessages.lookup("textMainLinkConnection")))
          owner.fLink.fOffRampConnectedToPart = Link.kConnectedToMainLink;
        else if (lString.equalsIgnoreCase(owner.fMessages.lookup("textOnRampConnection")))
          owner.fLink.fOffRampConnectedToPart = Link.kConnectedToOnRamp;
      }
      
      // A plain if is enough here because fItemList holds a single kind, so at most one branch in
      // this method matches.
      if (fItemList == kNrOfLanesOnRamp) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase("1")) owner.fLink.fNrOfLanesOnRamp = 1;
        else if (lString.equalsIgnoreCase("2")) owner.fLink.fNrOfLanesOnRamp = 2;
        else if (lString.equalsIgnoreCase("3")) owner.fLink.fNrOfLanesOnRamp = 3;
        else if (lString.equalsIgnoreCase("4")) owner.fLink.fNrOfLanesOnRamp = 4;
        else if (lString.equalsIgnoreCase("5")) owner.fLink.fNrOfLanesOnRamp = 5;
        else if (lString.equalsIgnoreCase("6")) owner.fLink.fNrOfLanesOnRamp = 6;
        else if (lString.equalsIgnoreCase("7")) owner.fLink.fNrOfLanesOnRamp = 7;
        else if (lString.equalsIgnoreCase("8")) owner.fLink.fNrOfLanesOnRamp = 8;
        else if (lString.equalsIgnoreCase("9")) owner.fLink.fNrOfLanesOnRamp = 9;
        else if (lString.equalsIgnoreCase("10")) owner.fLink.fNrOfLanesOnRamp = 10;
        else if (lString.equalsIgnoreCase("11")) owner.fLink.fNrOfLanesOnRamp = 11;
        else if (lString.equalsIgnoreCase("12")) owner.fLink.fNrOfLanesOnRamp = 12;
        
        owner.fLink.createDefaultLaneChangePermissions();
      }
      
      if (fItemList == kNewNrOfLanes) {
        String lString = (String)ie.getItem();
        
        if (lString.equalsIgnoreCase("1")) owner.fLink.fNewNrOfLanes = 1;
        else if (lString.equalsIgnoreCase("2")) owner.fLink.fNewNrOfLanes = 2;
        else if (lString.equalsIgnoreCase("3")) owner.fLink.fNewNrOfLanes = 3;
        else if (lString.equalsIgnoreCase("4")) owner.fLink.fNewNrOfLanes = 4;
        else if (lString.equalsIgnoreCase("5")) owner.fLink.fNewNrOfLanes = 5;
        else if (lString.equalsIgnoreCase("6")) owner.fLink.fNewNrOfLanes = 6;
        else if (lString.equalsIgnoreCase("7")) owner.fLink.fNewNrOfLanes = 7;
        else if (lString.equalsIgnoreCase("8")) owner.fLink.fNewNrOfLanes = 8;
        else if (lString.equalsIgnoreCase("9")) owner.fLink.fNewNrOfLanes = 9;
        else if (lString.equalsIgnoreCase("10")) owner.fLink.fNewNrOfLanes = 10;
        else if (lString.equalsIgnoreCase("11")) owner.fLink.fNewNrOfLanes = 11;
        else if (lString.equalsIgnoreCase("12")) owner.fLink.fNewNrOfLanes = 12;
        
        owner.fLink.createDefaultLaneChangePermissions();
      }
      
      // Any selection, including a connection-part change, ends by refreshing the form so that the
      // type-dependent enabling follows a new type right away.
      owner.updateAllFields();
      
    } // itemStateChanged
    
  } // class CfgItemList

  /** ScrollBar for modifying a link attribute. */
  private class CfgScrollBar extends java.awt.Scrollbar implements java.awt.event.AdjustmentListener {
    
    private final LinkBox owner;
    
    private int fScrollBar;
    
    /**
     * Creates a horizontal bar bound to the attribute given by iScrollBar. Only kSpeedLimit is
     * handled.
     */
    public CfgScrollBar(LinkBox iOwner, int iScrollBar) {
      owner = iOwner;
      setOrientation(java.awt.Scrollbar.HORIZONTAL);
      
      fScrollBar = iScrollBar;
      
      // A visible amount of 50 with a maximum of 350 limits the user's range to 1 through 300,
      // because AWT caps the value at maximum minus visible. Out-of-range link values are clamped
      // on the bar only.
      if (fScrollBar == kSpeedLimit) setValues(iOwner.fLink.fSpeedLimit, 50, 1, 350);
      
      update();
      
      addAdjustmentListener(this);
      
    } // constructor
    
    /**
     * Moves the bar to the stored speed limit and colours it in bands of 20 below 120. For
     * example, 75 falls under 80 and gets the 60-to-79 colour, and 120 or more gets the top
     * colour.
     */
    public synchronized void update() {
      if (fScrollBar == kSpeedLimit) {
        setValue(owner.fLink.fSpeedLimit);
        
        if (owner.fLink.fSpeedLimit < 20) setBackground(Resources.knm0To19SpeedColor);
        else if (owner.fLink.fSpeedLimit < 40) setBackground(Resources.knm20To39SpeedColor);
        else if (owner.fLink.fSpeedLimit < 60) setBackground(Resources.knm40To59SpeedColor);
        else if (owner.fLink.fSpeedLimit < 80) setBackground(Resources.knm60To79SpeedColor);
        else if (owner.fLink.fSpeedLimit < 100) setBackground(Resources.knm80To99SpeedColor);
        else if (owner.fLink.fSpeedLimit < 120) setBackground(Resources.knm100To119SpeedColor);
        else setBackground(Resources.knm120AndUpSpeedColor);
        
        // fLabelSpeedLimit is created after this bar, so the guard skips the label during
        // construction. The constructor's placeholder text shows the unit only.
        if (owner.fFieldsDefined) {
          owner.fLabelSpeedLimit.setText(" ("+String.valueOf(owner.fLink.fSpeedLimit)+" "+
                                         owner.fMessages.lookup("textSpeedLimitUnit")+")");
        }
      }
      
    } // update
    
    /**
     * Copies the bar value into the link on every adjustment, including while dragging, and
     * refreshes the form, which recolours the bar and rewrites its label.
     */
    public void adjustmentValueChanged(java.awt.event.AdjustmentEvent se) {
      if (fScrollBar == kSpeedLimit) owner.fLink.fSpeedLimit = se.getValue();
      
      owner.updateAllFields();
      
    } // adjustmentValueChanged
    
  } // class CfgScrollBar
  
} // class LinkBox
