package pelratec.util;

/**
* The view class contains all the information needed to initialize
* a view onto a certain part of the environment in the traffic simulation.
*/

public class ViewSpecification {
	// The viewpoint
	public String  fName = "";
	/**
	 * True means perspective projection; the viewpoint fields give the point looked at.
	 */
	public boolean fPerspectiveMode = true;
	public int     fViewPointX   = 0;
	public int     fViewPointY   = 0;
	public int     fViewPointZ   = 0;
	// The eyepoint
	public int     fEyePointRho   = 0;
	public int     fEyePointPhi   = 0;
	public int     fEyePointTheta = 0;
	// The bounding box
	public int     fBoundingBoxMinX = 0;
	public int     fBoundingBoxMinY = 0;
	public int     fBoundingBoxMaxX = 0;
	public int     fBoundingBoxMaxY = 0;
	// Show environment ?
	public boolean fShowEnvironment = true;
}
