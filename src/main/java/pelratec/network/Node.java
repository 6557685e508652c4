package pelratec.network;

import pelratec.util.Messages;

//------------------------------------------------------------------------------
/** This class represents a node.
  */
public class Node
{
  /** Identifier of this node. */
  public int fID;
  /** X coordinate of this node inside traffic network. */
  public int fXPos;
  /** Y coordinate of this node inside traffic network. */
  public int fYPos;
  /** Z coordinate of this node inside traffic network. */
  public int fZPos;

  /** Origin node. Destination node. Junction node. Bend node. Environment node. */
  public short fType;
  public static final short kOrigin = 1;
  public static final short kDestination = 2;
  public static final short kJunction = 3;
  public static final short kBend = 4;
  public static final short kEnvironment = 5;

  /** Optional name of this node. */
  public String fName;

//------------------------------------------------------------------------------
public Node()
{
  // A new node defaults to the origin type at the coordinate origin.
  fID = 0;
  fXPos = 0;
  fYPos = 0;
  fZPos = 0;
  fType = kOrigin;
  fName = "";
}

//------------------------------------------------------------------------------
public void set(int aXPos,int aYPos,int aZPos)
{
  fXPos = aXPos;
  fYPos = aYPos;
  fZPos = aZPos;
}

//------------------------------------------------------------------------------
public String translate(Messages aMsgs)
{
  // Codes outside kOrigin..kEnvironment give an empty string.
  if (fType == kOrigin)      return aMsgs.lookup("textOriginNode");
  if (fType == kDestination) return aMsgs.lookup("textDestinationNode");
  if (fType == kJunction)    return aMsgs.lookup("textJunctionNode");
  if (fType == kBend)        return aMsgs.lookup("textBendNode");
  if (fType == kEnvironment) return aMsgs.lookup("textEnvironmentNode");
  return "";
}

//------------------------------------------------------------------------------
public void show()
{
  System.out.println("Node #"+fID+" : ("+fXPos+","+fYPos+","+fZPos+") type="+" "+fType+"["+fName+"]");
}

//------------------------------------------------------------------------------
public void cloneTo(Node aNode)
{
  // Copies all fields into an existing node. The name is copied as a new String object.
  aNode.fID = fID;
  aNode.fXPos = fXPos;
  aNode.fYPos = fYPos;
  aNode.fZPos = fZPos;
  aNode.fType = fType;
  aNode.fName = new String(fName);
}

}
