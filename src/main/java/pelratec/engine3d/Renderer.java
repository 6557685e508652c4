/*
 * Projects 3D world points onto an AWT Graphics surface. calcTransformationMatrix builds a
 * world-to-eye matrix from the view point and the spherical eye point. renderPoint applies that
 * matrix, divides by depth (perspective mode) or by the eye distance (parallel mode), maps the
 * result through WVMapping and flips Y using the offset. Every plot method goes through
 * renderPoint and draws on the shared Graphics object, using or changing its current color. The
 * view and eye setters recompute the matrix at once; the mapping, graphics and offset setters only
 * store their values.
 */
package pelratec.engine3d;

import java.awt.Color;
import java.awt.Graphics;

/* 
 * CHECKLIST
 * +++++++++
 * 1) set the Graphics object to be used:                       raCamera.setGraphics(g);
 * 2) set the Y-offset for world-to-viewport mapping:           raCamera.setYOffset(offset);
 * 3) set window coordinates for world-to-viewport mapping:     raCamera.setWVMapping(x1w,y1w,x2w,y2w,x1vp,y1vp,x2vp,y2vp);
 */

public class Renderer {
	/**
	 * Values for plotSpline's inRailroad flag: kRailroad draws each segment as a white-bordered
	 * line, kLine as a plain line in the current color.
	 */
	static public final boolean kRailroad =  true;
	static public final boolean kLine     = false;
	
	private WVMapping		fWVMapping;
	private Point3D 		fViewPoint;
	private SphericalPoint	fEyePoint;
	/**
	 * World-to-eye matrix of 3 rows by 4 columns; entry [0][2] is never assigned and
	 * transformPointToEye never reads it, because row 0 has no Z coefficient.
	 */
	private float[][]		fTransformationMatrix;
	/**
	 * Drawing surface shared by every plot method; plotDot and plotRailroad leave their last color
	 * set on it.
	 */
	private Graphics		fGr;
	/**
	 * Value that renderPoint subtracts the mapped Y from, so a larger world Y ends up higher on
	 * screen.
	 */
	private int 			fYOffset;
	private boolean			fPerspectiveMode;
	
	// Constructor and Initialization Routines
	
	public Renderer(float x1w, float y1w, float x2w, float y2w,
					int x1vp, int y1vp, int x2vp, int y2vp,
					Graphics inGr, int inYOffset) {
		fWVMapping = new WVMapping(x1w, y1w, x2w, y2w,
								   x1vp, y1vp, x2vp, y2vp);
		// Defaults are a view point at the origin and an eye at rho 1, phi 0, theta 0 in
		// perspective mode; the matrix is computed here so renderPoint works before any setter is
		// called.
		fViewPoint = new Point3D(0,0,0);
		fEyePoint = new SphericalPoint(1,0,0);
		fTransformationMatrix = new float[3][4];
		for (int i=0;i<2;i++) 
			for (int j=0;j<3;j++) fTransformationMatrix[i][j] = 0;
		
		setPerspectiveMode();
		calcTransformationMatrix();
		setGraphics(inGr);
		setYOffset(inYOffset);
	}
	
	public void setWVMapping(float winX1, float winY1, float winX2, float winY2,
							 int vpX1, int vpY1, int vpX2, int vpY2) {
		fWVMapping.setWVMapping(winX1, winY1, winX2, winY2,
						vpX1, vpY1, vpX2, vpY2);
	}
	
	public void setViewPoint(float x, float y, float z) {
		fViewPoint.fX = x;
		fViewPoint.fY = y;
		fViewPoint.fZ = z;		
		calcTransformationMatrix();
	}
	
	/**
	 * Angles must be radians because they go straight into Math.sin and Math.cos; rho is the eye's
	 * distance from the view point and is also the divisor in parallel mode.
	 */
	public void setEyePoint(float rho, float phi, float theta) {
		fEyePoint.fRho   = rho;
		fEyePoint.fPhi   = phi;
		fEyePoint.fTheta = theta;
		calcTransformationMatrix();
	}
	
	public void setGraphics(Graphics g) {
		fGr = g;
	}
	
	public void setYOffset(int offset) {
		fYOffset = offset;
	}
	
	public void setPerspectiveMode() {
		fPerspectiveMode = true;
	}
	
	public void setParallelMode() {
		fPerspectiveMode = false;
	}
	
	// Coordinate Transformation Routines	
	
	public float convertRadToDeg(float rad) {
		return (float) (rad * (180/Math.PI));
	}
	
	public float convertDegToRad(float deg) {
		return (float) (deg * (Math.PI/180));
	}
	
	public Point3D convertSphericalToCartesian(SphericalPoint sp) {
		Point3D p = new Point3D();
		
		// Phi is measured from +Z and theta in the XY plane from +X: rho 2, phi pi/2, theta 0
		// gives about (2,0,0).
		p.fX = (float) (sp.fRho * Math.sin(sp.fPhi) * Math.cos(sp.fTheta));
		p.fY = (float) (sp.fRho * Math.sin(sp.fPhi) * Math.sin(sp.fTheta));
		p.fZ = (float) (sp.fRho * Math.cos(sp.fPhi));

		return p;
	}
	
	public SphericalPoint convertCartesianToSpherical(Point3D p) {
		SphericalPoint sp = new SphericalPoint();
		
		sp.fRho = (float) Math.sqrt(sqr(p.fX)+sqr(p.fY)+sqr(p.fZ));
		// The origin has no direction, so both angles fall back to 0 rather than dividing by a
		// zero rho.
		if (sp.fRho == 0) {
			sp.fPhi = 0;
			sp.fTheta = 0;
		}
		else {
			sp.fPhi = (float) Math.acos(p.fZ/sp.fRho);
			// atan alone only covers the right half-plane, so pi is added for negative X: (-1,1)
			// gives atan(-1)+pi = 3pi/4. On the Y axis the result is pi/2 or 3pi/2, so theta lies
			// between -pi/2 and 3pi/2.
			if (p.fX > 0) sp.fTheta = (float) Math.atan(p.fY/p.fX);
			else {
				if (p.fX < 0) sp.fTheta = (float) (Math.atan(p.fY/p.fX)+Math.PI);
				else {
					if (p.fY >= 0) sp.fTheta = (float) Math.PI/2;
					else sp.fTheta = (float) (3*Math.PI/2);
				}
			}
		}
		
		return sp;
	}
	
	// 2D Curve Drawing Routines

	public void plotPoint(Point3D p) {
		ViewportPoint vp = renderPoint(p);

		// A 1x1 fillRect draws a single pixel in the current color.
		fGr.fillRect(vp.fX, vp.fY, 1, 1);
	}	
	
	public void plotDot(Point3D p) {
		// draw a small circle at point p
		ViewportPoint vp = renderPoint(p);
		// Fills an 11-pixel disc (5 pixels each side of the center) in the current color, then
		// outlines it in white; the Graphics color stays white afterwards.
		fGr.fillOval(vp.fX-5, vp.fY-5, 11, 11);
		fGr.setColor(Color.white);
		fGr.drawOval(vp.fX-5, vp.fY-5, 11, 11);
	}
	
	public void plotLine(Point3D p0, Point3D p1) {
		ViewportPoint vp0 = renderPoint(p0);
		ViewportPoint vp1 = renderPoint(p1);
		
		fGr.drawLine(vp0.fX, vp0.fY, vp1.fX, vp1.fY);	
	}
	
	public void plotRailroad(Point3D p0, Point3D p1) {
		ViewportPoint vp0 = renderPoint(p0);
		ViewportPoint vp1 = renderPoint(p1);
		
		// Four white lines, each shifted one pixel, sit under a black center line to give a white
		// border; the color is left black.
		fGr.setColor(Color.white);
		fGr.drawLine(vp0.fX-1,vp0.fY  ,vp1.fX-1,vp1.fY  );
		fGr.drawLine(vp0.fX+1,vp0.fY  ,vp1.fX+1,vp1.fY  );
		fGr.drawLine(vp0.fX  ,vp0.fY-1,vp1.fX  ,vp1.fY-1);
		fGr.drawLine(vp0.fX  ,vp0.fY+1,vp1.fX  ,vp1.fY+1);
		fGr.setColor(Color.black);
		fGr.drawLine(vp0.fX,vp0.fY,vp1.fX,vp1.fY);	
	}
	
	// draws the cubic spline segment between B and C in kN steps, with A and D as neighbouring control points
	public void plotSpline(Point3D A, Point3D B, Point3D C, Point3D D, int kN, boolean inRailroad) {
		float[] XAB = new float[4];
		float[] YAB = new float[4];
		float[] ZAB = new float[4];
		
		// Catmull-Rom coefficients doubled here and halved below; the cubic in k equals B at k=0
		// and C at k=1, because at k=1 the A and D terms cancel and the B terms sum to zero.
		XAB[0] =   -1*A.fX +  3*B.fX +  -3*C.fX +  D.fX;
		XAB[1] =    2*A.fX + -5*B.fX +   4*C.fX + -1*D.fX;
		XAB[2] =   -1*A.fX +              +   C.fX;
		XAB[3] =  			2*B.fX;
				
		YAB[0] =   -1*A.fY +  3*B.fY +  -3*C.fY +  D.fY;
		YAB[1] =    2*A.fY + -5*B.fY +   4*C.fY + -1*D.fY;
		YAB[2] =   -1*A.fY +              +   C.fY;
		YAB[3] =  			2*B.fY;
		
		ZAB[0] =   -1*A.fZ +  3*B.fZ +  -3*C.fZ +  D.fZ;
		ZAB[1] =    2*A.fZ + -5*B.fZ +   4*C.fZ + -1*D.fZ;
		ZAB[2] =   -1*A.fZ +              +   C.fZ;
		ZAB[3] =  			2*B.fZ;
		
		for (int i = 0; i < 4; i++) {
			XAB[i] /= 2;
			YAB[i] /= 2;
			ZAB[i] /= 2;
		}
		
		Point3D currPoint = new Point3D();
		Point3D prevPoint = new Point3D();  
		// kN+1 samples from k=0 to k=1 give kN segments; kN must be positive, since 0 makes k
		// equal to 0 times infinity, which is NaN.
		for (int i = 0; i <= kN; i++) {
			float k = i * (1f/kN);
			
			// Horner evaluation of the cubic; Math.round snaps each coordinate to a whole world
			// unit, so curves with small coordinates come out stepped.
			currPoint.fX = Math.round(XAB[3] + k*(XAB[2] + k*(XAB[1] + k*XAB[0])));
			currPoint.fY = Math.round(YAB[3] + k*(YAB[2] + k*(YAB[1] + k*YAB[0])));
			currPoint.fZ = Math.round(ZAB[3] + k*(ZAB[2] + k*(ZAB[1] + k*ZAB[0])));
		
			// The first sample only seeds prevPoint; each later sample draws a segment from the
			// previous one.
			if (i != 0)
				if (inRailroad) plotRailroad(prevPoint,currPoint);
				else plotLine(prevPoint,currPoint);  				
  					
			// Values are copied rather than the reference, because currPoint is reused and
			// overwritten on the next pass.
			prevPoint.fX = currPoint.fX;
			prevPoint.fY = currPoint.fY;
			prevPoint.fZ = currPoint.fZ;
		}
	}
	
	// Support Routines	
	
	public ViewportPoint renderPoint(Point3D p) {
		// transform point to eye coordinate system
		Point3D eyePt = transformPointToEye(p);
		// project point onto projection plane
		Point2D projPt = new Point2D();
		// Perspective mode divides eye X and Y by depth, so eye point (2,1,4) projects to
		// (0.5,0.25); a depth of exactly 0 skips the division and passes X and Y through.
		if (fPerspectiveMode) {
			// Perspective Projection
			if (eyePt.fZ != 0) {
				projPt.fX = eyePt.fX / eyePt.fZ;	
				projPt.fY = eyePt.fY / eyePt.fZ;	
			}
			else { // eyePt.fZ = 0
				projPt.fX = eyePt.fX;	
				projPt.fY = eyePt.fY;	
			}
		}
		else { 
			// Parallel Projection
			projPt.fX = eyePt.fX / fEyePoint.fRho;
			// Parallel mode divides by the eye distance rho instead, so every depth shares one
			// scale.
			projPt.fY = eyePt.fY / fEyePoint.fRho;
		}
				
		// map point to device (screen) coordinate 'universe'
		ViewportPoint vp = fWVMapping.map(projPt);
		// Subtracting from the offset makes Y grow downward like AWT screen coordinates: a mapped
		// Y of 40 with offset 300 draws at 260.
		vp.fY = fYOffset - vp.fY;
		
		return vp;
	}
	
	/**
	 * Returns a point at distance length from p0, at angle radians relative to the direction from
	 * p0 to p1 in the XY plane, with p0's Z. Example: p0 (0,0), p1 (1,1), length 2, angle 0 gives
	 * theta pi/4 and about (1.414,1.414).
	 */
	public Point3D addPointByLine(Point3D p0, Point3D p1, float length, float angle) {	
		Point3D p0orig = new Point3D(p0.fX,p0.fY,p0.fZ);
		Point3D p1orig = new Point3D(p1.fX,p1.fY,p1.fZ);
		Point3D newPoint = new Point3D();
		float theta = 0;
		
		// p1 temporarily holds the difference p1-p0 so theta can be computed; it is restored
		// before returning.
		p1.fX = p1.fX - p0.fX;
		p1.fY = p1.fY - p0.fY;
		// A vertical direction would divide by zero in atan, so ±pi/2 is used instead; coincident
		// points (dY 0) take -pi/2.
		if (p1.fX == 0) {
			if (p1.fY > 0) theta = (float) (Math.PI/2);
			else theta = (float) (-1*(Math.PI/2));
		}
		else theta = (float) Math.atan(p1.fY/p1.fX);   
		
		// atan cannot tell opposite directions apart, so for p1 left of p0 pi is added: p0 (0,0),
		// p1 (-1,0) gives theta 0, and angle 0 becomes pi, which points toward p1.
		if (p1orig.fX < p0orig.fX) angle = angle + (float) Math.PI; 
		
		newPoint.fX = (float) (length * Math.cos(angle));		
		newPoint.fY = (float) (length * Math.sin(angle));

		// Rotates the offset vector by theta so that angle 0 lines up with the direction from p0
		// to p1.
		float x1 = (float) (newPoint.fX * Math.cos(theta) - newPoint.fY * Math.sin(theta));
		float y1 = (float) (newPoint.fX * Math.sin(theta) + newPoint.fY * Math.cos(theta));	
		
		newPoint.fX = x1 + p0.fX;
		newPoint.fY = y1 + p0.fY;
		newPoint.fZ = p0.fZ;
				
		p0.fX = p0orig.fX;
		p0.fY = p0orig.fY;
		p0.fZ = p0orig.fZ;
		
		// Puts back p1's original coordinates, undoing the difference stored above.
		p1.fX = p1orig.fX;
		p1.fY = p1orig.fY;
		p1.fZ = p1orig.fZ;
		
		return newPoint;		
	}
	
	/**
	 * Applies the matrix as an affine transform, a rotation plus the translation held in column 3.
	 */
	private Point3D transformPointToEye(Point3D p) {
		Point3D eyePt = new Point3D();
		
		eyePt.fX = (fTransformationMatrix[0][0] * p.fX)
				 + (fTransformationMatrix[0][1] * p.fY)
		 		 + (fTransformationMatrix[0][3]);
		
		eyePt.fY = (fTransformationMatrix[1][0] * p.fX)
		 		 + (fTransformationMatrix[1][1] * p.fY)
		 		 + (fTransformationMatrix[1][2] * p.fZ)
		 		 + (fTransformationMatrix[1][3]);
		
		eyePt.fZ = (fTransformationMatrix[2][0] * p.fX)
		 		 + (fTransformationMatrix[2][1] * p.fY)
		 		 + (fTransformationMatrix[2][2] * p.fZ)
		 		 + (fTransformationMatrix[2][3]);
		
		return eyePt;
	}
	
	private double sqr(double x) {
		return x*x;
	}
	
	/**
	 * Rows 0-2 are the eye's X, Y and Z axes derived from theta and phi. Column 3 holds their
	 * negated dot products with the view point, and row 2 adds rho, so the view point lands at
	 * depth rho. With phi 0, theta 0, rho 10 and a view point at the origin, eye coordinates are
	 * (y, -x, 10-z).
	 */
	private void calcTransformationMatrix() {
		float sTh = (float) Math.sin(fEyePoint.fTheta);
		float cTh = (float) Math.cos(fEyePoint.fTheta);
		float sPh = (float) Math.sin(fEyePoint.fPhi);
		float cPh = (float) Math.cos(fEyePoint.fPhi);
		
		// transformation matrix (3x4)
		fTransformationMatrix[0][0] = -sTh;
		fTransformationMatrix[0][1] =  cTh;
		fTransformationMatrix[0][3] = (sTh * fViewPoint.fX) - (cTh * fViewPoint.fY);
		fTransformationMatrix[1][0] = -cTh * cPh;
		fTransformationMatrix[1][1] = -sTh * cPh;
		fTransformationMatrix[1][2] =  sPh;
		fTransformationMatrix[1][3] = (cTh * cPh * fViewPoint.fX) + (sTh * cPh * fViewPoint.fY) - (sPh * fViewPoint.fZ);
		fTransformationMatrix[2][0] = -cTh * sPh;
		fTransformationMatrix[2][1] = -sTh * sPh;
		fTransformationMatrix[2][2] = -cPh;
		fTransformationMatrix[2][3] = fEyePoint.fRho + (cTh * sPh * fViewPoint.fX) + (sTh * sPh * fViewPoint.fY) + (cPh * fViewPoint.fZ);
	}
	
	
}
