package pelratec.network;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pelratec.exceptions.GeneralError;
import pelratec.util.FileParser;
import pelratec.util.Messages;
import pelratec.util.Report;

//------------------------------------------------------------------------------
/** This class represents a traffic network: its nodes, links and environments,
  * read from and written to a sectioned network file or a data stream.
  */
public class Network
{
  /** Nodes of this network, keyed by Integer ID. */
  public Hashtable fNodes;
  /** Links of this network, keyed by Integer ID. */
  public Hashtable fLinks;
  /** Environments of this network, in drawing order. */
  public Vector fEnvironment;
  /** Union of the bounding boxes of all links and environments. */
  public BoundingBox fBoundingBox;
  /** General settings. */
  public String fTitle;
  /**
   * Lane width in network units; clear sets it to 3.5, and the file and the stream both overwrite
   * it.
   */
  public float fLaneWidth;
  public float fRailroadWidth;
  /** Time at which this network was handed to the simulator. */
  public long fTimeStamp;
  /** Model section: the modeler's view on this network. */
  public int fOriginXOffset;
  public int fOriginYOffset;
  public int fMapXOffset;
  public int fMapYOffset;
  public float fScaleFactor;
  public float fZoomFactor;
  public String fMapFilename;

  /**
   * Becomes true only at the end of a complete Model section; clear resets it, so it always
   * describes the most recent load.
   */
  private boolean fModelSectionRead = false;
  private Messages fMessages;

  /** Environment colors and the names they are stored under. */
  private static final Color[] kColors = { Color.black, Color.blue, Color.cyan, Color.gray, Color.green,
                                           Color.magenta, Color.orange, Color.red, Color.white, Color.yellow };
  /**
   * Kept parallel to kColors: the name at index i belongs to kColors[i]. Files store the name and
   * streams store the index. For example, Color.orange is at index 6 and is written as "orange" in
   * a file and as 6 in a stream.
   */
  private static final String[] kColorNames = { "black", "blue", "cyan", "gray", "green",
                                                "magenta", "orange", "red", "white", "yellow" };

//------------------------------------------------------------------------------
public Network(Messages aMsgs)
{
  fMessages = aMsgs;
  // clear creates every collection, so a new network can be used, saved or streamed at once
  // without being loaded.
  clear();
}

//------------------------------------------------------------------------------
/** Empties this network and resets its settings to their defaults. */
public void clear()
{
  // New collections replace the old ones rather than emptying them, so anyone still holding the
  // previous tables keeps their old contents.
  fNodes = new Hashtable();
  fLinks = new Hashtable();
  fEnvironment = new Vector();
  fBoundingBox = new BoundingBox();
  fTitle = "";
  fLaneWidth = 3.5f;
  fRailroadWidth = 1.435f;
  fOriginXOffset = 0;
  fOriginYOffset = 0;
  fMapXOffset = 0;
  fMapYOffset = 0;
  fScaleFactor = 1.0f;
  fZoomFactor = 1.0f;
  fMapFilename = "";
  fModelSectionRead = false;
}

//------------------------------------------------------------------------------
/** True when the last load found a model section. */
public boolean modelSectionRead() { return fModelSectionRead; }

//------------------------------------------------------------------------------
/** Reads the sections General, Nodes, Links, Environments and the optional Model. */
public void loadFromFile(String aFilename) throws GeneralError
{
  // Because the network is cleared first, a load that fails keeps whatever was read before the
  // failing line.
  clear();
  FileParser parser = new FileParser(fMessages, aFilename);
  try {
    parser.readSectionHeader("General");
    // The General section is exactly one line. Successive separatePrefix calls take its fields in
    // order: the title, the lane width and the railroad width.
    parser.readNextLineFromFile();
    fTitle = parser.separatePrefix();
    fLaneWidth = Float.parseFloat(parser.separatePrefix());
    fRailroadWidth = Float.parseFloat(parser.separatePrefix());
    // The line after the settings line must close the section; any second settings line is
    // rejected by checkForSectionClosure.
    parser.readNextLineFromFile();
    parser.checkForSectionClosure();

    // id type x y z "name"
    parser.readSectionHeader("Nodes");
    parser.readNextLineFromFile();
    // Node lines are read until a line that begins with the closing brace.
    while (parser.fLineRead.charAt(0) != '}') {
      Node node = new Node();
      node.fID = Integer.parseInt(parser.separatePrefix());
      node.fType = Short.parseShort(parser.separatePrefix());
      node.fXPos = Integer.parseInt(parser.separatePrefix());
      node.fYPos = Integer.parseInt(parser.separatePrefix());
      node.fZPos = Integer.parseInt(parser.separatePrefix());
      node.fName = parser.separatePrefix();
      // A repeated node ID replaces the earlier node. Links are read only after this loop, so they
      // resolve to the last node given for that ID.
      fNodes.put(new Integer(node.fID), node);
      parser.readNextLineFromFile();
    }

    // id type location lanes speed terminator mainlink part offramplink part ramplanes newlanes "name"
    // #nodes node... #permissions permission...
    parser.readSectionHeader("Links");
    parser.readNextLineFromFile();
    while (parser.fLineRead.charAt(0) != '}') {
      Link link = new Link();
      link.fID = Integer.parseInt(parser.separatePrefix());
      link.fType = Short.parseShort(parser.separatePrefix());
      link.fLocation = Short.parseShort(parser.separatePrefix());
      link.fNrOfLanes = Integer.parseInt(parser.separatePrefix());
      link.fSpeedLimit = Integer.parseInt(parser.separatePrefix());
      link.fIsTerminator = readYesNo(parser);
      link.fMainLinkConnectedToLink = Integer.parseInt(parser.separatePrefix());
      link.fMainLinkConnectedToPart = Integer.parseInt(parser.separatePrefix());
      link.fOffRampConnectedToLink = Integer.parseInt(parser.separatePrefix());
      link.fOffRampConnectedToPart = Integer.parseInt(parser.separatePrefix());
      link.fNrOfLanesOnRamp = Integer.parseInt(parser.separatePrefix());
      link.fNewNrOfLanes = Integer.parseInt(parser.separatePrefix());
      link.fName = parser.separatePrefix();
      // The count read here sizes the node array, and the loop below then reads exactly that many
      // node IDs from the same line.
      setLinkNodes(link, Integer.parseInt(parser.separatePrefix()));
      // Because the Nodes section is complete by now, each known ID resolves to the shared Node
      // object that is stored in fNodes.
      for (int i=0; i<link.fNrOfNodes; i++) link.fNodes[i] = nodeFor(Integer.parseInt(parser.separatePrefix()));
      link.fNrOfLaneChangePermissions = Integer.parseInt(parser.separatePrefix());
      link.fLaneChangePermissions = new int[link.fNrOfLaneChangePermissions];
      for (int i=0; i<link.fNrOfLaneChangePermissions; i++) link.fLaneChangePermissions[i] = Integer.parseInt(parser.separatePrefix());
      // A repeated link ID replaces the earlier link.
      fLinks.put(new Integer(link.fID), link);
      parser.readNextLineFromFile();
    }

    // type color filled xradius yradius "name" #nodes node...
    parser.readSectionHeader("Environments");
    parser.readNextLineFromFile();
    while (parser.fLineRead.charAt(0) != '}') {
      Environment env = new Environment();
      env.fType = Short.parseShort(parser.separatePrefix());
      String color = parser.separatePrefix();
      int index = 0;
      while (index < kColors.length && !kColorNames[index].equalsIgnoreCase(color)) index++;
      if (index == kColors.length)
        throw new GeneralError(fMessages.lookup("errorInvalidValue", color, String.valueOf(parser.fLineNr)), GeneralError.kParseError);
      env.fColor = kColors[index];
      env.fFilled = readYesNo(parser);
      env.fXRadius = Integer.parseInt(parser.separatePrefix());
      env.fYRadius = Integer.parseInt(parser.separatePrefix());
      env.fName = parser.separatePrefix();
      env.fNrOfNodes = Integer.parseInt(parser.separatePrefix());
      env.fNodes = new Node[env.fNrOfNodes];
      for (int i=0; i<env.fNrOfNodes; i++) env.fNodes[i] = nodeFor(Integer.parseInt(parser.separatePrefix()));
      // Environments stay in file order, which is also the order in which saveToFile and
      // writeToStream emit them.
      fEnvironment.addElement(env);
      parser.readNextLineFromFile();
    }

    // the model section is optional: the end of the file may come first
    try {
      parser.readSectionHeader("Model");
    }
    catch (GeneralError e) {
      if (parser.fLineRead != null) throw e;
      return;
    }
    parser.readNextLineFromFile();
    fOriginXOffset = Integer.parseInt(parser.separatePrefix());
    fOriginYOffset = Integer.parseInt(parser.separatePrefix());
    fScaleFactor = Float.parseFloat(parser.separatePrefix());
    fZoomFactor = Float.parseFloat(parser.separatePrefix());
    fMapXOffset = Integer.parseInt(parser.separatePrefix());
    fMapYOffset = Integer.parseInt(parser.separatePrefix());
    fMapFilename = parser.separatePrefix();
    parser.readNextLineFromFile();
    parser.checkForSectionClosure();
    // The flag is set only after the closing brace has been checked, so a Model section that is
    // cut short never counts as read.
    fModelSectionRead = true;
  }
  catch (NumberFormatException e) {
    // Any bad number in any section becomes a parse error that names the current line.
    // GeneralErrors thrown by the parser pass through unchanged.
    throw new GeneralError(fMessages.lookup("errorInvalidNumber", String.valueOf(parser.fLineNr)), GeneralError.kParseError);
  }
  finally {
    // This closes the file on every exit: after a normal end, after the early return when there is
    // no model section, and after an exception.
    parser.close();
  }
}

  /**
   * Accepts YES or NO in any letter case, so "yes" and "No" are both valid; any other word is a
   * parse error.
   */
  private boolean readYesNo(FileParser aParser) throws GeneralError
  {
    String word = aParser.separatePrefix();
    if (word.equalsIgnoreCase("YES")) return true;
    if (word.equalsIgnoreCase("NO")) return false;
    throw new GeneralError(fMessages.lookup("errorInvalidValue", word, String.valueOf(aParser.fLineNr)), GeneralError.kParseError);
  }

  /** The node with this ID; one that does not exist stands in as a new node, for analyse to report. */
  private Node nodeFor(int aID)
  {
    Node node = (Node)fNodes.get(new Integer(aID));
    if (node == null) {
      node = new Node();
      node.fID = aID;
    }
    return node;
  }

  /**
   * The lengths and grades arrays get one entry fewer than the node count, with a floor of zero.
   * For example, 3 nodes give 2 entries, and 0 or 1 node give none.
   */
  private void setLinkNodes(Link aLink, int aNrOfNodes)
  {
    aLink.fNrOfNodes = aNrOfNodes;
    aLink.fNodes = new Node[aNrOfNodes];
    aLink.fLengths = new int[Math.max(aNrOfNodes-1, 0)];
    aLink.fGrades = new float[Math.max(aNrOfNodes-1, 0)];
  }

  private static String quote(String aText) { return "\"" + aText + "\""; }

  /**
   * Produces the two words that readYesNo accepts.
   */
  private static String yesNo(boolean aValue) { return aValue ? "YES" : "NO"; }

//------------------------------------------------------------------------------
/** Writes this network and its model section; false when the file can't be written. */
public boolean saveToFile(String aFilename)
{
  try {
    // Creating the FileWriter is the only step that can throw IOException here, which returns
    // false. Write errors after that are caught by the PrintWriter and read back through
    // checkError.
    PrintWriter out = new PrintWriter(new FileWriter(aFilename));
    out.println("# Pelratec 2000 network");
    out.println("[General]");
    out.println("{");
    out.println("# title lanewidth railroadwidth");
    out.println(quote(fTitle) + " " + fLaneWidth + " " + fRailroadWidth);
    out.println("}");
    out.println("[Nodes]");
    out.println("{");
    out.println("# id type x y z name");
    // Hashtable enumeration order is unspecified, so nodes and links are written in no fixed
    // order. Loading does not depend on that order because every node line comes before every link
    // line.
    Enumeration e = fNodes.elements();
    while (e.hasMoreElements()) {
      Node n = (Node)e.nextElement();
      out.println(n.fID + " " + n.fType + " " + n.fXPos + " " + n.fYPos + " " + n.fZPos + " " + quote(n.fName));
    }
    out.println("}");
    out.println("[Links]");
    out.println("{");
    out.println("# id type location lanes speedlimit terminator mainlink part offramplink part ramplanes newlanes name #nodes nodes #permissions permissions");
    e = fLinks.elements();
    while (e.hasMoreElements()) {
      Link l = (Link)e.nextElement();
      StringBuffer line = new StringBuffer();
      line.append(l.fID + " " + l.fType + " " + l.fLocation + " " + l.fNrOfLanes + " " + l.fSpeedLimit + " " + yesNo(l.fIsTerminator)
                  + " " + l.fMainLinkConnectedToLink + " " + l.fMainLinkConnectedToPart
                  + " " + l.fOffRampConnectedToLink + " " + l.fOffRampConnectedToPart
                  + " " + l.fNrOfLanesOnRamp + " " + l.fNewNrOfLanes + " " + quote(l.fName) + " " + l.fNrOfNodes);
      for (int i=0; i<l.fNrOfNodes; i++) line.append(" " + l.fNodes[i].fID);
      line.append(" " + l.fNrOfLaneChangePermissions);
      for (int i=0; i<l.fNrOfLaneChangePermissions; i++) line.append(" " + l.fLaneChangePermissions[i]);
      out.println(line.toString());
    }
    out.println("}");
    out.println("[Environments]");
    out.println("{");
    out.println("# type color filled xradius yradius name #nodes nodes");
    e = fEnvironment.elements();
    while (e.hasMoreElements()) {
      Environment env = (Environment)e.nextElement();
      StringBuffer line = new StringBuffer();
      // colorIndex turns any color outside the table into index 0, so such an environment is saved
      // as "black".
      line.append(env.fType + " " + kColorNames[colorIndex(env.fColor)] + " " + yesNo(env.fFilled) + " " + env.fXRadius
                  + " " + env.fYRadius + " " + quote(env.fName) + " " + env.fNrOfNodes);
      for (int i=0; i<env.fNrOfNodes; i++) line.append(" " + env.fNodes[i].fID);
      out.println(line.toString());
    }
    out.println("}");
    // The Model section is always written, using the defaults from clear when none was loaded, so
    // a saved file reads back with modelSectionRead true.
    out.println("[Model]");
    out.println("{");
    out.println("# originx originy scale zoom mapx mapy mapfile");
    out.println(fOriginXOffset + " " + fOriginYOffset + " " + fScaleFactor + " " + fZoomFactor + " "
                + fMapXOffset + " " + fMapYOffset + " " + quote(fMapFilename));
    out.println("}");
    out.close();
    // close flushes the remaining text first, so checkError also sees errors from that final
    // flush.
    return !out.checkError();
  }
  catch (IOException e) {
    return false;
  }
}

  /** Index of a color in kColors; a color outside the table counts as black. */
  private static int colorIndex(Color aColor)
  {
    // Color.equals compares RGB values, so any Color with the same value as a table entry matches
    // that entry, not only the constants themselves.
    for (int i=0; i<kColors.length; i++) if (kColors[i].equals(aColor)) return i;
    return 0;
  }

//------------------------------------------------------------------------------
/** Lists every fault that keeps this network from being simulated or drawn; empty when it is fit. */
public Report analyse()
{
  // The connections table maps a "target/part" key to the link that feeds it. checkConnection uses
  // it to find two links feeding the same point.
  Report report = new Report();
  Hashtable connections = new Hashtable();
  Enumeration e = fLinks.elements();
  while (e.hasMoreElements()) {
    Link l = (Link)e.nextElement();
    if (!l.nodeCompliant())
      report.addLine(fMessages.lookup("errorLinkNotCompliant", String.valueOf(l.fID)));
    for (int i=0; i<l.fNrOfNodes; i++)
      if (fNodes.get(new Integer(l.fNodes[i].fID)) != l.fNodes[i])
        report.addLine(fMessages.lookup("errorLinkNodeMissing", String.valueOf(l.fID), String.valueOf(l.fNodes[i].fID)));
    // A terminator has no main-link successor, so its main-link fields are not checked.
    if (!l.fIsTerminator) {
      if (fLinks.get(new Integer(l.fMainLinkConnectedToLink)) == null)
        report.addLine(fMessages.lookup("errorMainLinkMissing", String.valueOf(l.fID), String.valueOf(l.fMainLinkConnectedToLink)));
      else checkConnection(report, connections, l, l.fMainLinkConnectedToLink, l.fMainLinkConnectedToPart);
    }
    // Only the two off-ramp types use their off-ramp target, so the off-ramp fields of other links
    // are ignored.
    if (l.fType == Link.kSeparatedOffRamp || l.fType == Link.kMergedOffRamp) {
      if (fLinks.get(new Integer(l.fOffRampConnectedToLink)) == null)
        report.addLine(fMessages.lookup("errorOffRampLinkMissing", String.valueOf(l.fID), String.valueOf(l.fOffRampConnectedToLink)));
      else checkConnection(report, connections, l, l.fOffRampConnectedToLink, l.fOffRampConnectedToPart);
    }
  }
  // Environments have no ID, so messages number them by position, starting from 1.
  for (int k=0; k<fEnvironment.size(); k++) {
    Environment env = (Environment)fEnvironment.elementAt(k);
    if (!env.nodeCompliant())
      report.addLine(fMessages.lookup("errorEnvironmentNotCompliant", String.valueOf(k+1)));
    for (int i=0; i<env.fNrOfNodes; i++)
      if (fNodes.get(new Integer(env.fNodes[i].fID)) != env.fNodes[i])
        report.addLine(fMessages.lookup("errorEnvironmentNodeMissing", String.valueOf(k+1), String.valueOf(env.fNodes[i].fID)));
  }
  return report;
}

  /** Records that aLink feeds part aPart of link aTarget, and reports a second link feeding it. */
  private void checkConnection(Report aReport, Hashtable aConnections, Link aLink, int aTarget, int aPart)
  {
    // The key combines the target link and its part; for example, link 5 part 1 gives "5/1".
    // Hashtable.put returns the previous holder of the key. If links A, B and C all feed "5/1", B
    // is reported with A, and C is then reported with B.
    String point = aTarget + "/" + aPart;
    Link other = (Link)aConnections.put(point, aLink);
    if (other != null)
      aReport.addLine(fMessages.lookup("errorConnectionUsedTwice", String.valueOf(other.fID), String.valueOf(aLink.fID), String.valueOf(aTarget)));
  }

//------------------------------------------------------------------------------
/** Rebuilds the links between links, then the geometry of every link and environment. */
public void calcGeometry()
{
  // Clearing every reference first means that connections removed since the last call do not
  // survive as old neighbour pointers.
  Enumeration e = fLinks.elements();
  while (e.hasMoreElements()) {
    Link l = (Link)e.nextElement();
    l.fMainLinksPreviousLink = null;
    l.fOnRampsPreviousLink = null;
    l.fMainLinksNextLink = null;
    l.fOffRampsNextLink = null;
    l.fConnectionToMyMainLinkIsAlreadyDefined = false;
    l.fConnectionToMyOnRampIsAlreadyDefined = false;
  }
  e = fLinks.elements();
  while (e.hasMoreElements()) {
    Link l = (Link)e.nextElement();
    if (!l.fIsTerminator) {
      // The lookup returns null for a missing target. connect then does nothing, and
      // fMainLinksNextLink stays null.
      l.fMainLinksNextLink = (Link)fLinks.get(new Integer(l.fMainLinkConnectedToLink));
      // When two links feed the same part, the one enumerated last wins. Enumeration order is
      // unspecified, which is one reason analyse reports such duplicates.
      connect(l, l.fMainLinksNextLink, l.fMainLinkConnectedToPart);
    }
    if (l.fType == Link.kSeparatedOffRamp || l.fType == Link.kMergedOffRamp) {
      l.fOffRampsNextLink = (Link)fLinks.get(new Integer(l.fOffRampConnectedToLink));
      connect(l, l.fOffRampsNextLink, l.fOffRampConnectedToPart);
    }
  }
  // Each node position is wrapped in a box of zero size so that calcUnion can grow the total box
  // one point at a time.
  fBoundingBox = new BoundingBox();
  e = fLinks.elements();
  while (e.hasMoreElements()) {
    Link l = (Link)e.nextElement();
    // This runs only after the loop above has set the neighbours of every link.
    l.calcGeometry();
    for (int i=0; i<l.fNrOfNodes; i++) {
      Node n = l.fNodes[i];
      BoundingBox point = new BoundingBox();
      point.fMinX = point.fMaxX = n.fXPos;
      point.fMinY = point.fMaxY = n.fYPos;
      point.fMinZ = point.fMaxZ = n.fZPos;
      point.fUndefined = false;
      fBoundingBox.calcUnion(point);
    }
  }
  e = fEnvironment.elements();
  while (e.hasMoreElements()) {
    Environment env = (Environment)e.nextElement();
    env.calcBoundingBox();
    fBoundingBox.calcUnion(env.fBoundingBox);
  }
}

  /** Makes aLink the upstream link of part aPart of aNext. */
  private void connect(Link aLink, Link aNext, int aPart)
  {
    // A part value that is neither main link nor on-ramp sets nothing, just like a missing target.
    if (aNext == null) return;
    if (aPart == Link.kConnectedToMainLink) {
      aNext.fMainLinksPreviousLink = aLink;
      aNext.fConnectionToMyMainLinkIsAlreadyDefined = true;
    }
    else if (aPart == Link.kConnectedToOnRamp) {
      aNext.fOnRampsPreviousLink = aLink;
      aNext.fConnectionToMyOnRampIsAlreadyDefined = true;
    }
  }

//------------------------------------------------------------------------------
/** Moves every node of this network once. */
public void translate(int aDX, int aDY, int aDZ)
{
  Enumeration e = fNodes.elements();
  while (e.hasMoreElements()) {
    Node n = (Node)e.nextElement();
    n.set(n.fXPos+aDX, n.fYPos+aDY, n.fZPos+aDZ);
  }
}

//------------------------------------------------------------------------------
/** Writes what readFromStream reads, then flushes. IO errors are ignored. */
public void writeToStream(DataOutputStream aOut)
{
  // Every list is preceded by its count, and every field by its fixed binary width. An IOException
  // stops the writing silently, so the reader may receive a stream that is cut short.
  try {
    aOut.writeUTF(fTitle);
    aOut.writeFloat(fLaneWidth);
    aOut.writeFloat(fRailroadWidth);
    aOut.writeInt(fNodes.size());
    Enumeration e = fNodes.elements();
    while (e.hasMoreElements()) {
      Node n = (Node)e.nextElement();
      aOut.writeInt(n.fID);
      aOut.writeShort(n.fType);
      aOut.writeInt(n.fXPos);
      aOut.writeInt(n.fYPos);
      aOut.writeInt(n.fZPos);
      aOut.writeUTF(n.fName);
    }
    aOut.writeInt(fLinks.size());
    e = fLinks.elements();
    while (e.hasMoreElements()) {
      Link l = (Link)e.nextElement();
      aOut.writeInt(l.fID);
      aOut.writeShort(l.fType);
      aOut.writeShort(l.fLocation);
      aOut.writeInt(l.fNrOfLanes);
      aOut.writeInt(l.fSpeedLimit);
      aOut.writeBoolean(l.fIsTerminator);
      aOut.writeInt(l.fMainLinkConnectedToLink);
      aOut.writeInt(l.fMainLinkConnectedToPart);
      aOut.writeInt(l.fOffRampConnectedToLink);
      aOut.writeInt(l.fOffRampConnectedToPart);
      aOut.writeInt(l.fNrOfLanesOnRamp);
      aOut.writeInt(l.fNewNrOfLanes);
      aOut.writeUTF(l.fName);
      aOut.writeInt(l.fNrOfNodes);
      for (int i=0; i<l.fNrOfNodes; i++) aOut.writeInt(l.fNodes[i].fID);
      aOut.writeInt(l.fNrOfLaneChangePermissions);
      for (int i=0; i<l.fNrOfLaneChangePermissions; i++) aOut.writeInt(l.fLaneChangePermissions[i]);
    }
    aOut.writeInt(fEnvironment.size());
    e = fEnvironment.elements();
    while (e.hasMoreElements()) {
      Environment env = (Environment)e.nextElement();
      aOut.writeShort(env.fType);
      // The color is written as an index into kColors, which readFromStream uses directly.
      aOut.writeInt(colorIndex(env.fColor));
      aOut.writeBoolean(env.fFilled);
      aOut.writeInt(env.fXRadius);
      aOut.writeInt(env.fYRadius);
      aOut.writeUTF(env.fName);
      aOut.writeInt(env.fNrOfNodes);
      for (int i=0; i<env.fNrOfNodes; i++) aOut.writeInt(env.fNodes[i].fID);
    }
    aOut.flush();
  }
  catch (IOException e) { }
}

//------------------------------------------------------------------------------
/** Clears this network and fills it from a stream; aShowProgress prints a dot per item read. */
public void readFromStream(DataInputStream aIn, boolean aShowProgress)
{
  // Any IOException ends the read silently, and the network keeps whatever items were read before
  // it.
  clear();
  try {
    fTitle = aIn.readUTF();
    fLaneWidth = aIn.readFloat();
    fRailroadWidth = aIn.readFloat();
    int count = aIn.readInt();
    for (int k=0; k<count; k++) {
      Node n = new Node();
      n.fID = aIn.readInt();
      n.fType = aIn.readShort();
      n.fXPos = aIn.readInt();
      n.fYPos = aIn.readInt();
      n.fZPos = aIn.readInt();
      n.fName = aIn.readUTF();
      // Nodes arrive before links and environments, so nodeFor can resolve the IDs that follow to
      // these same objects.
      fNodes.put(new Integer(n.fID), n);
      // When progress is on, one dot is printed to standard output for each node, link and
      // environment.
      if (aShowProgress) System.out.print(".");
    }
    count = aIn.readInt();
    for (int k=0; k<count; k++) {
      Link l = new Link();
      l.fID = aIn.readInt();
      l.fType = aIn.readShort();
      l.fLocation = aIn.readShort();
      l.fNrOfLanes = aIn.readInt();
      l.fSpeedLimit = aIn.readInt();
      l.fIsTerminator = aIn.readBoolean();
      l.fMainLinkConnectedToLink = aIn.readInt();
      l.fMainLinkConnectedToPart = aIn.readInt();
      l.fOffRampConnectedToLink = aIn.readInt();
      l.fOffRampConnectedToPart = aIn.readInt();
      l.fNrOfLanesOnRamp = aIn.readInt();
      l.fNewNrOfLanes = aIn.readInt();
      l.fName = aIn.readUTF();
      setLinkNodes(l, aIn.readInt());
      for (int i=0; i<l.fNrOfNodes; i++) l.fNodes[i] = nodeFor(aIn.readInt());
      l.fNrOfLaneChangePermissions = aIn.readInt();
      l.fLaneChangePermissions = new int[l.fNrOfLaneChangePermissions];
      for (int i=0; i<l.fNrOfLaneChangePermissions; i++) l.fLaneChangePermissions[i] = aIn.readInt();
      fLinks.put(new Integer(l.fID), l);
      if (aShowProgress) System.out.print(".");
    }
    count = aIn.readInt();
    for (int k=0; k<count; k++) {
      Environment env = new Environment();
      env.fType = aIn.readShort();
      // The index is one that colorIndex produced on the writing side.
      env.fColor = kColors[aIn.readInt()];
      env.fFilled = aIn.readBoolean();
      env.fXRadius = aIn.readInt();
      env.fYRadius = aIn.readInt();
      env.fName = aIn.readUTF();
      env.fNrOfNodes = aIn.readInt();
      env.fNodes = new Node[env.fNrOfNodes];
      for (int i=0; i<env.fNrOfNodes; i++) env.fNodes[i] = nodeFor(aIn.readInt());
      fEnvironment.addElement(env);
      if (aShowProgress) System.out.print(".");
    }
  }
  catch (IOException e) { }
}

//------------------------------------------------------------------------------
public void writeTimeStampToStream(DataOutputStream aOut)
{
  // The time stamp travels separately from the network data, as one 8-byte long, and is flushed at
  // once.
  try {
    aOut.writeLong(fTimeStamp);
    aOut.flush();
  }
  catch (IOException e) { }
}

//------------------------------------------------------------------------------
public void readTimeStampFromStream(DataInputStream aIn)
{
  // If the read fails, fTimeStamp keeps its previous value.
  try { fTimeStamp = aIn.readLong(); }
  catch (IOException e) { }
}

}
