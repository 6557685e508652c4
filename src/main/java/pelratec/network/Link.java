package pelratec.network;

import java.util.Vector;

import pelratec.engine3d.Point3D;
import pelratec.util.Integrator;
import pelratec.util.Messages;

//------------------------------------------------------------------------------
/** This class represents a link.
  */
public class Link
{
  /** Identifier of this link. */
  public int fID = 0;
  /** Number of nodes along this link. */
  public int fNrOfNodes = 0;
  /** Array of nodes that along this link. */
  public Node[] fNodes = null;
  /** Number of lanes on this link. */
  public int fNrOfLanes = 1;
  /** Number of lanes at self.fNodes[i]. */
  public int[] fNrOfLanesAtNode = null;
  /** Array of lengths of the segments that form this link. */
  public int[] fLengths = null;
  /** Array of grades in between each pair of nodes along this link. */
  public float[] fGrades = null;
  /** Speed limit on this link. */
  public int fSpeedLimit = 120;
  /** Terminator link. */
  public boolean fIsTerminator = false;
  /** Identifier of the link to which this link is connected. 0 values indicates
    * that self ramp is not connected to another link via the main link.
    */
  public int fMainLinkConnectedToLink = 0;
  /** Part of fMainLinkConnectedToLink to which the self links main link is connected. */
  public int fMainLinkConnectedToPart = 0;
  /** Tunnel. Highway link. Separated onramp link. Merged onramp link.
    * Separated offramp link. Merged offramp link. Narrowing link. Widening link.
    */
  public short fType = kTunnel;
  /** Left link. Right link.
    */
  public short fLocation = kLeft;
  /** Identifier of the link to which this off-ramp is connected. 0 values indicates
    * that self ramp is not connected to another link.
    */
  public int fOffRampConnectedToLink = 0;
  /** Part of fOffRampConnectedToLink to which this off-ramp is connected. */
  public int fOffRampConnectedToPart = 0;
  /** Number of lanes on the (on)off ramp. */
  public int fNrOfLanesOnRamp = 1;
  /** New total number of lanes after narrowing or widening. */
  public int fNewNrOfLanes = 1; // Narrowing,Widening
  /** The lane change permissions, two entries (kAllowed or kNotAllowed) per pair of adjacent lanes. */
  public int fNrOfLaneChangePermissions = 2;
  public int[] fLaneChangePermissions = null;
  /** Name of this link */
  public String fName = "";

  /** The upstream link on the main link. */
  public Link fMainLinksPreviousLink = null;
  /** The upstream link onthe ramp. */
  public Link fOnRampsPreviousLink = null;
  /** The downstream link on the main link. */
  public Link fMainLinksNextLink = null;
  /** The downstream link on the ramp. */
  public Link fOffRampsNextLink = null;

  /** Flag that indicates that the connection from the previous link upto this link is already defined. */
  public boolean fConnectionToMyMainLinkIsAlreadyDefined = false;
  /** Flag that indicates that the connection from the previous link upto the ramp is already defined. */
  public boolean fConnectionToMyOnRampIsAlreadyDefined = false;

  /** Flag that indicates that the link is topologically sorted. */
  public boolean fTopologicallySorted = false;

  /** Link types. */
  public static final short kTunnel = 1;
  public static final short kHighway = 2;
  public static final short kSeparatedOnRamp = 3;
  public static final short kMergedOnRamp = 4;
  public static final short kSeparatedOffRamp = 5;
  public static final short kMergedOffRamp = 6;
  public static final short kNarrowing = 7;
  public static final short kWidening = 8;
  /** Connection kinds. */
  public static final short kConnectedToMainLink = 1;
  public static final short kConnectedToOnRamp = 2;
  /** Left ramp or right ramp. */
  public static final short kLeft = 1;    // Left link
  public static final short kRight = 2;    // Right link
  /** Lane change permission values. */
  public static final short kAllowed = 1;
  public static final short kNotAllowed = 2;

  public Vector fVehicleQueue = null;

  // Per-segment traffic state
  public float[] fSegmentAverageSpeed = null;
  public float[] fSegmentDensity = null;
  public float fRampLength = 0.0f; // length of the ramp

  /** Class for spline path integration. */
  private class SplineIntegrator extends Integrator
  {
    float quartic;
    float cubic;
    float quadratic;
    float linear;
    float constant;
    public SplineIntegrator() {}

    /**
     * Square root of the polynomial form of |P'(u)|^2 set up in calcGeometry.
     */
    public float integrandum(float u)
    {
      return (float)Math.sqrt(constant+u*(linear+u*(quadratic+u*(cubic+u*quartic))));
    }
  }

//------------------------------------------------------------------------------
/** Converts a numeric code of the type of link to a string. */
public String translate(Messages aMsgs)
{
  if (fType == kTunnel)    return aMsgs.lookup("textTunnelLink");
  if (fType == kHighway)    return aMsgs.lookup("textHighwayLink");
  if (fType == kSeparatedOnRamp)    return aMsgs.lookup("textSeparatedOnRampLink");
  if (fType == kMergedOnRamp)    return aMsgs.lookup("textMergedOnRampLink");
  if (fType == kSeparatedOffRamp)    return aMsgs.lookup("textSeparatedOffRampLink");
  if (fType == kMergedOffRamp)    return aMsgs.lookup("textMergedOffRampLink");
  if (fType == kNarrowing)    return aMsgs.lookup("textNarrowingLink");
  if (fType == kWidening)    return aMsgs.lookup("textWideningLink");
  return "";
}

  public void show()
  {
    System.out.println("Link #"+fID+" : type="+" "+fType+"["+fName+"]");
  }

//------------------------------------------------------------------------------
public void calcGeometry()
{
  int nrOfIntegrationSegments = 1024;
  float[] coefX = new float[4];
  float[] coefY = new float[4];
  float[] coefZ = new float[4];
  Point3D[] point = new Point3D[4];
  for (int i=0; i<4; i++) point[i] = new Point3D();
  SplineIntegrator integrator = new SplineIntegrator();
  // Requires fLengths and fGrades to hold at least fNrOfNodes-1 entries; they are not allocated
  // here.
  for (int i=0; i<fNrOfNodes-1; i++) {
    if (i==0) {
      // The first segment takes its leading tangent point from the second to last node of the
      // upstream link, so the curve runs smoothly across the joint. With no upstream link, node 0
      // is repeated.
      if (fMainLinksPreviousLink!=null) convertNode(fMainLinksPreviousLink.fNodes[fMainLinksPreviousLink.fNrOfNodes-2],point[0]);
      else if (fOnRampsPreviousLink!=null) convertNode(fOnRampsPreviousLink.fNodes[fOnRampsPreviousLink.fNrOfNodes-2],point[0]);
      else convertNode(fNodes[0],point[0]);
      convertNode(fNodes[0],point[1]);
      convertNode(fNodes[1],point[2]);
      if (fNrOfNodes>2) convertNode(fNodes[2],point[3]);
      else {
        // With only two nodes, the trailing tangent point comes from node 1 of the downstream
        // link, or node 1 of this link is repeated.
        if (fMainLinksNextLink!=null) convertNode(fMainLinksNextLink.fNodes[1],point[3]);
        else if (fOffRampsNextLink!=null) convertNode(fOffRampsNextLink.fNodes[1],point[3]);
        else convertNode(fNodes[1],point[3]);
      }
    }
    else if (i<fNrOfNodes-2) {
      // Always true in this branch, since i>=1 and i<fNrOfNodes-2 already imply at least four
      // nodes.
      if (fNrOfNodes>=4) {
        convertNode(fNodes[i-1],point[0]);
        convertNode(fNodes[i],point[1]);
        convertNode(fNodes[i+1],point[2]);
        convertNode(fNodes[i+2],point[3]);
      }
    }
    else {
      // Last segment. With two nodes it is also the first segment, and this recomputes the same
      // points as the i==0 branch.
      if (fNrOfNodes>2) convertNode(fNodes[fNrOfNodes-3],point[0]);
      else {
        if (fMainLinksPreviousLink!=null) convertNode(fMainLinksPreviousLink.fNodes[fMainLinksPreviousLink.fNrOfNodes-2],point[0]);
        else if (fOnRampsPreviousLink!=null) convertNode(fOnRampsPreviousLink.fNodes[fOnRampsPreviousLink.fNrOfNodes-2],point[0]);
        else convertNode(fNodes[0],point[0]);
      }
      convertNode(fNodes[fNrOfNodes-2],point[1]);
      convertNode(fNodes[fNrOfNodes-1],point[2]);
      if (fMainLinksNextLink!=null) convertNode(fMainLinksNextLink.fNodes[1],point[3]);
      else if (fOffRampsNextLink!=null) convertNode(fOffRampsNextLink.fNodes[1],point[3]);
      else convertNode(fNodes[fNrOfNodes-1],point[3]);
    }
    // Catmull-Rom spline through point[1]..point[2], with point[0] and point[3] as tangent
    // neighbours. These are the doubled coefficients of u^3, u^2, u, 1; the loop below halves
    // them.
    coefX[0] = -1.0f*point[0].fX+3*point[1].fX+-3*point[2].fX+point[3].fX;
    coefX[1] = 2.0f*point[0].fX+-5*point[1].fX+4*point[2].fX+-1*point[3].fX;
    coefX[2] = -1.0f*point[0].fX+point[2].fX;
    coefX[3] = 2*point[1].fX;
    coefY[0] = -1.0f*point[0].fY+3*point[1].fY+-3*point[2].fY+point[3].fY;
    coefY[1] = 2.0f*point[0].fY+-5*point[1].fY+4*point[2].fY+-1*point[3].fY;
    coefY[2] = -1.0f*point[0].fY+point[2].fY;
    coefY[3] = 2*point[1].fY;
    coefZ[0] = -1.0f*point[0].fZ+3*point[1].fZ+-3*point[2].fZ+point[3].fZ;
    coefZ[1] = 2.0f*point[0].fZ+-5*point[1].fZ+4*point[2].fZ+-1*point[3].fZ;
    coefZ[2] = -1.0f*point[0].fZ+point[2].fZ;
    coefZ[3] = 2*point[1].fZ;
    for (int j=0; j<4; j++) {
      coefX[j] /= 2.0f;
      coefY[j] /= 2.0f;
      coefZ[j] /= 2.0f;
    }
    // Squared speed |P'(u)|^2 for P'(u)=3a u^2+2b u+c, written as a quartic in u; integrandum
    // takes its square root, so the integral over 0..1 is the arc length.
    integrator.quartic   = 9.0f*coefX[0]*coefX[0] + 9.0f*coefY[0]*coefY[0] + 9.0f*coefZ[0]*coefZ[0];
    integrator.cubic     = 12.0f*coefX[0]*coefX[1] + 12.0f*coefY[0]*coefY[1] + 12.0f*coefZ[0]*coefZ[1];
    integrator.quadratic = 6.0f*coefX[0]*coefX[2] + 4.0f*coefX[1]*coefX[1] + (6.0f*coefY[0]*coefY[2] + 4.0f*coefY[1]*coefY[1]) + (6.0f*coefZ[0]*coefZ[2] + 4.0f*coefZ[1]*coefZ[1]);
    integrator.linear    = 4.0f*coefX[1]*coefX[2] + 4.0f*coefY[1]*coefY[2] + 4.0f*coefZ[1]*coefZ[2];
    integrator.constant  = coefX[2]*coefX[2] + coefY[2]*coefY[2] + coefZ[2]*coefZ[2];
    // The arc length is truncated to an int. A segment shorter than one unit gives 0, and the
    // grade division below then yields infinity or NaN.
    fLengths[i] = (int)integrator.integrate(0.0f,1.0f,nrOfIntegrationSegments);
    // Grade in percent of rise over arc length, e.g. a 5 rise on a 200 length segment gives 2.5.
    fGrades[i] = (100.0f/fLengths[i])*(fNodes[i+1].fZPos-fNodes[i].fZPos);
  }

  // the lanes...
  fNrOfLanesAtNode = new int[fNrOfNodes];
  for (int i=0; i<fNrOfNodes; i++) {
    fNrOfLanesAtNode[i] = fNrOfLanes;
    if (fType == kSeparatedOnRamp) {
      // A separated on-ramp carries its ramp lanes alongside the main lanes at every node.
      fNrOfLanesAtNode[i] = fNrOfLanes+fNrOfLanesOnRamp;
    }
    else if (fType == kMergedOnRamp) {
      // A merged on-ramp has lost its ramp lanes at the last node.
      if (i < fNrOfNodes-1) {
        fNrOfLanesAtNode[i] = fNrOfLanes+fNrOfLanesOnRamp;
      }
      else {
        fNrOfLanesAtNode[i] = fNrOfLanes;
      }
    }
    else if (fType == kSeparatedOffRamp) {
      // An off-ramp widens after the first node.
      if (i == 0) {
        fNrOfLanesAtNode[i] = fNrOfLanes;
      }
      else {
        fNrOfLanesAtNode[i] = fNrOfLanes+fNrOfLanesOnRamp;
      }
    }
    else if (fType == kMergedOffRamp) {
      fNrOfLanesAtNode[i] = fNrOfLanes;
    }
    else if (fType == kNarrowing) {
      if (i < fNrOfNodes-1) {
        fNrOfLanesAtNode[i] = fNrOfLanes;
      }
      else {
        fNrOfLanesAtNode[i] = fNewNrOfLanes;
      }
    }
    else if (fType == kWidening) {
      if (i == 0) {
        fNrOfLanesAtNode[i] = fNrOfLanes;
      }
      else {
        fNrOfLanesAtNode[i] = fNewNrOfLanes;
      }
    }
  }

  // the segments...
  fSegmentAverageSpeed = new float[fNrOfNodes-1];
  for (int i=0; i<fNrOfNodes-1; i++) {
    fSegmentAverageSpeed[i] = 0.0f;
  }
  fSegmentDensity = new float[fNrOfNodes-1];
  for (int i=0; i<fNrOfNodes-1; i++) {
    fSegmentDensity[i] = 0.0f;
  }

  // calculate ramp length
  fRampLength = 0.0f;
  // On-ramp length sums all segments except the last. Off-ramp length skips the first segment.
  // With fewer than three nodes it stays 0.
  if (fType == kSeparatedOnRamp || fType == kMergedOnRamp) {
    for (int i=0; i<fNrOfNodes-2; i++) {
      fRampLength += fLengths[i];
    }
  }
  else if (fType == kSeparatedOffRamp || fType == kMergedOffRamp) {
    for (int i=1; i<fNrOfNodes-1; i++) {
      fRampLength += fLengths[i];
    }
  }
}

  private void convertNode(Node aNode, Point3D aPoint)
  {
    aPoint.set(aNode.fXPos,aNode.fYPos,aNode.fZPos);
  }

  private double sqr(double aValue) { return aValue*aValue; }

  public void cloneTo(Link aLink)
  {
    aLink.fID = fID;
    aLink.fNrOfNodes = fNrOfNodes;
    if (fNodes!=null) {
      // Only the array is new. The Node objects, the neighbour links and fVehicleQueue are shared
      // with the source.
      aLink.fNodes = new Node[fNrOfNodes];
      for (int k=0; k<fNrOfNodes; k++) aLink.fNodes[k] = fNodes[k];
    }
    aLink.fNrOfLanes = fNrOfLanes;
    if (fNrOfLanesAtNode!=null) {
      aLink.fNrOfLanesAtNode = new int[fNrOfLanesAtNode.length];
      for (int k=0; k<fNrOfLanesAtNode.length; k++) aLink.fNrOfLanesAtNode[k] = fNrOfLanesAtNode[k];
    }
    if (fLengths!=null) {
      // Sized by fNrOfNodes-1 rather than by the source array length, so the source arrays must
      // have at least that many entries.
      aLink.fLengths = new int[fNrOfNodes-1];
      for (int k=0; k<fNrOfNodes-1; k++) aLink.fLengths[k] = fLengths[k];
    }
    if (fGrades!=null) {
      aLink.fGrades = new float[fNrOfNodes-1];
      for (int k=0; k<fNrOfNodes-1; k++) aLink.fGrades[k] = fGrades[k];
    }
    aLink.fSpeedLimit = fSpeedLimit;
    aLink.fIsTerminator = fIsTerminator;
    aLink.fMainLinkConnectedToLink = fMainLinkConnectedToLink;
    aLink.fMainLinkConnectedToPart = fMainLinkConnectedToPart;
    aLink.fType = fType;
    aLink.fLocation = fLocation;
    aLink.fOffRampConnectedToLink = fOffRampConnectedToLink;
    aLink.fOffRampConnectedToPart = fOffRampConnectedToPart;
    aLink.fNrOfLanesOnRamp = fNrOfLanesOnRamp;
    aLink.fNewNrOfLanes = fNewNrOfLanes;
    aLink.fNrOfLaneChangePermissions = fNrOfLaneChangePermissions;
    if (fLaneChangePermissions!=null) {
      aLink.fLaneChangePermissions = new int[fNrOfLaneChangePermissions];
      for (int k=0; k<fNrOfLaneChangePermissions; k++) aLink.fLaneChangePermissions[k] = fLaneChangePermissions[k];
    }
    aLink.fName = new String(fName);
    aLink.fMainLinksPreviousLink = fMainLinksPreviousLink;
    aLink.fOnRampsPreviousLink = fOnRampsPreviousLink;
    aLink.fMainLinksNextLink = fMainLinksNextLink;
    aLink.fOffRampsNextLink = fOffRampsNextLink;
    aLink.fConnectionToMyMainLinkIsAlreadyDefined = fConnectionToMyMainLinkIsAlreadyDefined;
    aLink.fConnectionToMyOnRampIsAlreadyDefined = fConnectionToMyOnRampIsAlreadyDefined;
    aLink.fTopologicallySorted = fTopologicallySorted;
    aLink.fVehicleQueue = fVehicleQueue;
    if (fSegmentAverageSpeed!=null) {
      aLink.fSegmentAverageSpeed = new float[fSegmentAverageSpeed.length];
      for (int k=0; k<fSegmentAverageSpeed.length; k++) aLink.fSegmentAverageSpeed[k] = fSegmentAverageSpeed[k];
    }
    if (fSegmentDensity!=null) {
      aLink.fSegmentDensity = new float[fSegmentDensity.length];
      for (int k=0; k<fSegmentDensity.length; k++) aLink.fSegmentDensity[k] = fSegmentDensity[k];
    }
    aLink.fRampLength = fRampLength;
  }

  //----------------------------------------------------------------------------
  public boolean nodeCompliant() { return (fNrOfNodes>=2); }

//------------------------------------------------------------------------------
/** Create default lane change permission table for this link:
  * all lane changes are allowed, except the ones closed off by the
  * ramp, narrowing or widening layout of this link.
  */
public void createDefaultLaneChangePermissions()
{
  // Two entries per adjacent lane pair, so n lanes give 2*(n-1) entries, e.g. 3 lanes give 4. Each
  // pair presumably holds one entry per direction. An unknown type keeps the previous count.
  if (fType == kTunnel || fType == kHighway || fType == kNarrowing) {
    fNrOfLaneChangePermissions = 2*(fNrOfLanes-1);
  }
  else if (fType == kSeparatedOnRamp || fType == kMergedOnRamp || fType == kSeparatedOffRamp || fType == kMergedOffRamp) {
    fNrOfLaneChangePermissions = 2*(fNrOfLanesOnRamp+fNrOfLanes-1);
  }
  else if (fType == kWidening) {
    fNrOfLaneChangePermissions = 2*(fNewNrOfLanes-1);
  }
  fLaneChangePermissions = new int[fNrOfLaneChangePermissions];
  for (int i=0; i<fNrOfLaneChangePermissions; i++) {
    fLaneChangePermissions[i] = kAllowed;
  }

  // and the closures...
  if (fType == kMergedOnRamp) {
    if (fLocation == kLeft) {
      // Left merged on-ramp: closes the first entry of each pair beyond the main lanes, e.g. 3
      // main and 1 ramp lane closes index 4.
      int offset = 2*(fNrOfLanes-1);
      int limit = fNrOfLanesOnRamp;
      for (int i=0; i<limit; i++) {
        fLaneChangePermissions[offset+2*i] = kNotAllowed;
      }
    }
    else if (fLocation == kRight) {
      int limit = fNrOfLanesOnRamp;
      for (int i=0; i<limit; i++) {
        // Right merged on-ramp: closes the second entry of the first fNrOfLanesOnRamp pairs.
        fLaneChangePermissions[2*i+1] = kNotAllowed;
      }
    }
  }
  else if (fType == kSeparatedOffRamp) {
    if (fLocation == kLeft) {
      int i = 2*(fNrOfLanes-1)+1;
      fLaneChangePermissions[i] = kNotAllowed;
    }
    else if (fLocation == kRight) {
      int i = 2*(fNrOfLanesOnRamp-1);
      fLaneChangePermissions[i] = kNotAllowed;
    }
  }
  else if (fType == kMergedOffRamp) {
    if (fLocation == kLeft) {
      // Index 2*(fNrOfLanes-fNrOfLanesOnRamp-1)+1 must be non-negative, so this needs
      // fNrOfLanes>fNrOfLanesOnRamp.
      int i = 2*(fNrOfLanes-fNrOfLanesOnRamp-1)+1;
      fLaneChangePermissions[i] = kNotAllowed;
    }
    else if (fLocation == kRight) {
      int i = 2*(fNrOfLanesOnRamp-1);
      fLaneChangePermissions[i] = kNotAllowed;
    }
  }
  else if (fType == kNarrowing) {
    if (fLocation == kLeft) {
      // Narrowing closes pairs beyond the remaining lanes on the left, or the first pairs on the
      // right. The loop count is fNrOfLanes-fNewNrOfLanes.
      int offset = 2*(fNewNrOfLanes-1);
      int limit = fNrOfLanes-fNewNrOfLanes;
      for (int i=0; i<limit; i++) {
        fLaneChangePermissions[offset+2*i] = kNotAllowed;
      }
    }
    else if (fLocation == kRight) {
      int limit = fNrOfLanes-fNewNrOfLanes;
      for (int i=0; i<limit; i++) {
        fLaneChangePermissions[2*i+1] = kNotAllowed;
      }
    }
  }
}

}
