package pelratec.engine3d;

/**
 * Spherical coordinates: rho is a distance, phi is measured from +Z, theta is in the XY plane.
 * Angles are in radians.
 */
public class SphericalPoint {
	public float fRho, fPhi, fTheta; 

	/**
	 * The default is the unit distance along +Z (phi = 0).
	 */
	public SphericalPoint() {
		fRho 	= 1;
		fPhi 	= 0;
		fTheta 	= 0;
	}
	
	public SphericalPoint(float rho, float phi, float theta) {
		fRho 	= rho;
		fPhi 	= phi;		// must be in Radians
		fTheta 	= theta;	// must be in Radians
	}
	
	public void show() {
		System.out.println("(Rho,Phi,Theta) = ("+fRho + "," + fPhi + "," + fTheta+")");
	}
}
