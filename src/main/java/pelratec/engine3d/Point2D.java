/*
 * Mutable float pair that holds a point after projection, before WVMapping.map turns it into
 * pixels.
 */
package pelratec.engine3d;

public class Point2D {
	public float fX, fY;
	
	public Point2D() {
		set(0,0);
	}
	
	public Point2D(float inX, float inY) {
		set(inX,inY);
	}
	
	public void set(float inX, float inY) {
		fX = inX;
		fY = inY;
	}
	
	public void show() {
		System.out.println("(X,Y) = ("+fX+","+fY+")");
	}
	
}
