package pelratec.network;

/**
 * Axis-aligned integer box with inclusive bounds; while fUndefined is true the bounds carry no
 * meaning.
 */
public class BoundingBox
{
  // min X
  public int fMinX = 0;

  // min Y
  public int fMinY = 0;

  // min Z
  public int fMinZ = 0;

  // max X
  public int fMaxX = 0;

  // max Y
  public int fMaxY = 0;

  // max Z
  public int fMaxZ = 0;

  // area undefined
  public boolean fUndefined = true;

  // BoundingBox
  public BoundingBox()
  {
  }

  // calculate union of two BoundingBox objects
  public void calcUnion(BoundingBox B)
  {
    // An undefined box adds nothing, so merging it leaves this box unchanged.
    if (B.fUndefined)
    {
      return;
    }

    // The first defined box is copied as is, so the default zero bounds never widen the result;
    // merging (5,5)-(9,9) into an undefined box gives (5,5)-(9,9), not (0,0)-(9,9).
    if (fUndefined)
    {
      fMinX = B.fMinX;
      fMinY = B.fMinY;
      fMinZ = B.fMinZ;
      fMaxX = B.fMaxX;
      fMaxY = B.fMaxY;
      fMaxZ = B.fMaxZ;
      fUndefined = false;
    }
    else
    {
      if (B.fMinX < fMinX) fMinX = B.fMinX;

      if (B.fMinY < fMinY) fMinY = B.fMinY;

      if (B.fMinZ < fMinZ) fMinZ = B.fMinZ;

      if (B.fMaxX > fMaxX) fMaxX = B.fMaxX;

      if (B.fMaxY > fMaxY) fMaxY = B.fMaxY;

      if (B.fMaxZ > fMaxZ) fMaxZ = B.fMaxZ;

      // area is defined
      fUndefined = false;
    }
  }

  // test if we are in 2D (projection along Z) a 3D point
  public boolean contains2D(int x, int y)
  {
    // Ignores fUndefined, so an undefined box answers as if it were the point (0,0).
    return ( (x>=fMinX) && (y>=fMinY) && (x<=fMaxX) && (y<=fMaxY) );
  }

  // test if we are in a 3D point
  public boolean contains3D(int x, int y, int z)
  {
    // Bounds are inclusive; a flat box with fMinZ == fMaxZ contains only points at exactly that z.
    return( contains2D(x, y) && (z>=fMinZ) && (z<=fMaxZ) );
  }

  // show BoundingBox
  public void show()
  {
    System.out.println("(" + fMinX + "," + fMinY + "," + fMinZ
                       + "," + fMaxX + "," + fMaxY + "," + fMaxZ + ","
                       + fUndefined + ")"
                      );
  }

  // clone to some other BoundingBox
  public void cloneTo(BoundingBox B)
  {
    B.fMinX = fMinX;
    B.fMinY = fMinY;
    B.fMinZ = fMinZ;
    B.fMaxX = fMaxX;
    B.fMaxY = fMaxY;
    B.fMaxZ = fMaxZ;
    B.fUndefined = fUndefined;
  }
}
