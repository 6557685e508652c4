/*
 * Mutable integer pixel coordinate produced by WVMapping.map and then flipped vertically by
 * Renderer.renderPoint.
 */
package pelratec.engine3d;

public class ViewportPoint {
	public int fX, fY;
	
	public ViewportPoint() {
		set(0,0);
	}
	
	public ViewportPoint(int inX, int inY) {
		set(inX,inY);
	}
	
	public void set(int inX, int inY) {
		fX = inX;
		fY = inY;
	}
	
	public void show() {
		System.out.println("(vpX,vpY) = ("+fX+","+fY+")");
	}
}
