/*
 * Stores a world window and a viewport rectangle, derives one uniform scale from them and maps
 * projected points to pixels. map reads the cached scale, so it depends on setWVMapping having
 * run, which the constructor ensures.
 */
package pelratec.engine3d;

/*
 * Calculates the scaling and displacement factors
 * for world-to-viewport mapping, and performs the mapping.
 */

public class WVMapping {
	private float fWorldX1, fWorldY1;
	private float fWorldX2, fWorldY2;
	private int fViewportX1, fViewportY1;
	private int	fViewportX2, fViewportY2;
	private float fScaleX, fScaleY;
	
	public WVMapping(float worldX1, float worldY1, float worldX2, float worldY2,
					 int viewportX1, int viewportY1, int viewportX2, int viewportY2) {
		setWVMapping(worldX1, worldY1, worldX2, worldY2, viewportX1, viewportY1, viewportX2, viewportY2);
	}
	
	public void setWVMapping(float worldX1, float worldY1, float worldX2, float worldY2,
							 int viewportX1, int viewportY1, int viewportX2, int viewportY2) {	
		fWorldX1 	 = worldX1;
		fWorldY1 	 = worldY1;
		fWorldX2 	 = worldX2;
		fWorldY2 	 = worldY2;
		fViewportX1  = viewportX1;
		fViewportY1  = viewportY1;
		fViewportX2  = viewportX2;
		fViewportY2  = viewportY2;

		fScaleX = (fViewportX2 - fViewportX1) / (fWorldX2 - fWorldX1);
		fScaleY = (fViewportY2 - fViewportY1) / (fWorldY2 - fWorldY1);
		// Using the smaller scale for both axes keeps the aspect ratio: world 0..10 by 0..5 into a
		// 200x200 viewport gives 20 for X and 40 for Y, so 20 is used for both.
		if (fScaleX < fScaleY) {
			// use fScaleX for Y
			fScaleY = fScaleX;
		}
		else {
			// use fScaleY for X
			fScaleX = fScaleY;
		}
	}
	
	public ViewportPoint map(Point2D p) {
		ViewportPoint vp = new ViewportPoint();
		
		// Offsets from world corner 1 are scaled onto viewport corner 1, and Math.round snaps the
		// result to whole pixels.
		vp.fX = fViewportX1 + Math.round((p.fX - fWorldX1) * fScaleX);
		vp.fY = fViewportY1 + Math.round((p.fY - fWorldY1) * fScaleY);
		
		return vp;
	}
}
