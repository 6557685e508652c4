package pelratec.network;

import java.awt.Color;

import pelratec.util.Messages;

/**
 * Drawn area of the network; fNodes gives its geometry, fNrOfNodes entries of which are used.
 */
public class Environment
{
  // Environment types
  /** Environment type rectangle */
  public final static short kRectangle  = 1;

  /** Environment type polygon */
  public final static short kPolygon    = 2;

  /** Environment type oval */
  public final static short kOval       = 3;

  /** Environment type railroad */
  public final static short kRailroad   = 4;

  // type of environment
  public short fType = kRectangle;

  // color of the environment
  public Color fColor = Color.black;

  // filled
  public boolean fFilled = false;

  // number of nodes of this environment
  public int fNrOfNodes = 0;

  // pointer to nodes
  public Node[] fNodes = null;

  // X radius
  public int fXRadius = 0;

  // Y radius
  public int fYRadius = 0;

  // the bounding box
  public BoundingBox fBoundingBox = new BoundingBox();

  // name of this environment
  public String fName = "";

  // Environment constructor
  public Environment()
  {
  }

  // translate type of environment
  public String translate(Messages messages)
  {
    String typestr = "";

    if (fType == kRectangle)
    {
      typestr = messages.lookup("textRectangleEnvironment");
    }
    else if (fType == kPolygon)
    {
      typestr = messages.lookup("textPolygonEnvironment");
    }
    else if (fType == kOval)
    {
      typestr = messages.lookup("textOvalEnvironment");
    }
    else if (fType == kRailroad)
    {
      typestr = messages.lookup("textRailroadEnvironment");
    }
    // An unknown type gives an empty string.
    return(typestr);
  }

  // show
  public void show()
  {
    System.out.println("Environment : type= " + fType + "[" + fName + "]");
  }

  // calculate bounding box
  public void calcBoundingBox()
  {
    // With no nodes the box is left as it was, including its fUndefined flag.
    if (fNrOfNodes == 0) return;

    // calculate bounding box
    if ( (fType == kRectangle) || (fType == kPolygon) || (fType == kRailroad) )
    {
      for (int i=0; i<fNrOfNodes; i++)
      {
        if (i == 0)
        {
          // set min and max for X and Y based upon the first node
          fBoundingBox.fMinX = fNodes[0].fXPos;
          fBoundingBox.fMinY = fNodes[0].fYPos;
          fBoundingBox.fMaxX = fNodes[0].fXPos;
          fBoundingBox.fMaxY = fNodes[0].fYPos;
        }
        else
        {
          if (fNodes[i].fXPos < fBoundingBox.fMinX) fBoundingBox.fMinX = fNodes[i].fXPos;

          if (fNodes[i].fYPos < fBoundingBox.fMinY) fBoundingBox.fMinY = fNodes[i].fYPos;

          if (fNodes[i].fXPos > fBoundingBox.fMaxX) fBoundingBox.fMaxX = fNodes[i].fXPos;

          if (fNodes[i].fYPos > fBoundingBox.fMaxY) fBoundingBox.fMaxY = fNodes[i].fYPos;
        }
      }

      // min and max of Z
      fBoundingBox.fMinZ = fNodes[0].fZPos;
      fBoundingBox.fMaxZ = fBoundingBox.fMinZ;
    }
    else if (fType == kOval)
    {
      // An oval is centred on its one node; centre (10,20) with radii 5 and 3 gives
      // (5,17)-(15,23).
      fBoundingBox.fMinX = fNodes[0].fXPos - fXRadius;
      fBoundingBox.fMinY = fNodes[0].fYPos - fYRadius;
      fBoundingBox.fMaxX = fNodes[0].fXPos + fXRadius;
      fBoundingBox.fMaxY = fNodes[0].fYPos + fYRadius;

      // min and max of Z
      fBoundingBox.fMinZ = fNodes[0].fZPos;
      fBoundingBox.fMaxZ = fBoundingBox.fMinZ;
    }

    // everything set
    fBoundingBox.fUndefined = false;
  }

  // clone this object
  public void cloneTo(Environment E)
  {
    E.fType = fType;
    E.fColor = fColor;
    E.fFilled = fFilled;
    E.fNrOfNodes = fNrOfNodes;
    // A new array is made, but the Node objects are shared with this environment, not copied.
    E.fNodes = new Node[fNrOfNodes];

    // With null fNodes the copy still gets an array of fNrOfNodes null entries.
    if (fNodes != null)
    {
      for (int i=0; i<fNrOfNodes; i++)
      {
        E.fNodes[i] = fNodes[i];
      }
    }
    E.fXRadius = fXRadius;
    E.fYRadius = fYRadius;
    fBoundingBox.cloneTo(E.fBoundingBox);
    E.fName = new String(fName);
  }

  // is the number of nodes compliant with the kind of polygon ?
  public boolean nodeCompliant()
  {
    // Rectangle needs exactly 2 nodes, polygon at least 3, oval exactly 1 and railroad at least 2;
    // any other type fails.
    return( ( (fType==kRectangle) && (fNrOfNodes == 2)
            ) || ( (fType==kPolygon) && (fNrOfNodes >= 3)
                 )
            || ( (fType==kOval) && (fNrOfNodes == 1)
               ) || ( (fType==kRailroad) && (fNrOfNodes >= 2)
                    )
          );
  }
}
