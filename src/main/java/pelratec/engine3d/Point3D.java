/*
 * Mutable float triple for 3D world coordinates; Renderer reads its public fields, and
 * addPointByLine rewrites them for a while and then restores them.
 */
package pelratec.engine3d;

public class Point3D {
	public float fX, fY, fZ;
	
	public Point3D() {
		set(0,0,0);
	}
	
	public Point3D(float inX, float inY, float inZ) {
		set(inX,inY,inZ);
	}
	
	public void set(float inX, float inY, float inZ) {
		fX = inX;
		fY = inY;
		fZ = inZ;
	}
	
	public void show() {
		System.out.println("(X,Y,Z) = ("+fX+","+fY+","+fZ+")");
	}
}
