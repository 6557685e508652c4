/*
 * Opens a window with a color legend for the network view: node colors in a left column, and link
 * colors in a right column. The constructor builds the frame only the first time the class is
 * constructed, sizes it from Resources and puts a LegendCanvas in its center. The canvas paint
 * picks the link rows by Resources.fnmColorLinksAccordingToType, showing either link types or
 * speed bands, and places the railroad row under whichever list it drew. repaintLegend redraws the
 * canvas, so a change of color mode shows without reopening.
 */
package pelratec.modeler;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;

import pelratec.resources.Resources;
import pelratec.util.Messages;

/** This class contains the color scheme legend display for the modeler */

public class MLegend extends Frame {


private Resources fResources;
private Messages fMessages;

private LegendCanvas fLegendCanvas;

/**
 * Static and shared by every instance; nothing shown resets it, so only one construction per run
 * builds a window.
 */
private static boolean fInstanceCreated = false; // this is for the Singleton



// ------------- constructor for specifying the color scheme legend ---------
public MLegend () {

	// Any later construction returns here before any field is set, so that instance keeps null
	// fields and shows nothing.
	if (fInstanceCreated) return; // for the Singleton only
	else fInstanceCreated = true;  // for the Singleton only

	// initialize internal data
	fResources = new Resources();
	// Labels are read from the static Resources.fMessages, not through the fResources instance.
	fMessages = Resources.fMessages;

	// initialize the gui
	setFont( new Font(fMessages.lookup("textFontName"),
				Font.PLAIN,14));
	setSize(Resources.fnmLegendXSize,Resources.fnmLegendYSize);
	setResizable(false);
	setLocation(100,100);
	setTitle(fMessages.lookup("textLegendWindowTitle"));
	setBackground(Color.lightGray);
	setForeground(Color.black);
	setIconImage(Toolkit.getDefaultToolkit().
		getImage("M2000Icon.jpg"));
	setLayout(new BorderLayout());

	// The canvas is 20 pixels smaller than the configured frame size in each direction.
	fLegendCanvas = new LegendCanvas(this,
		Resources.fnmLegendXSize - 20,
		Resources.fnmLegendYSize - 20);
	add("Center",fLegendCanvas);
	pack();
	show();

}

/**
 * AWT routes this repaint through the canvas update, which calls paint directly without clearing
 * first.
 */
public void repaintLegend () { fLegendCanvas.repaint(); }


// ########## class LegendCanvas ##########
// this class handles the coloring of the color scheme

private static class LegendCanvas extends Canvas {

	final private MLegend owner;
	
	private int cx1,cy1, cx2,cy2, cwidth,cheight;

	public LegendCanvas(MLegend aLegend, int width,	int height) {
		owner = aLegend;
		setSize(width,height);
	}

	// this function paints the legend canvas directly, without
	//    clearing the background first
	public void update (Graphics g) { paint(g);}

	/**
	 * Lays out every row from the fixed origin (cx1, cy1) at 20-pixel steps. Node rows start at x
	 * = cx1+10 and link rows at x = cx1+170.
	 */
	public void paint (Graphics g) {
		int lineOffset;


		// calculate the total drawing area
		cx1 = 5;
		cy1 = 5;
		// Subtracts the owning frame's insets, not the canvas's. For example, with a canvas width
		// of 380 and a right inset of 4, cx2 = 5+380-(4+10) = 371 and cwidth = 366.
		cx2 = cx1 + getSize().width - (owner.getInsets().right + 5 + 5);
		cy2 = cy1 + getSize().height - (owner.getInsets().bottom + 5 + 5);
		cwidth = cx2 - cx1;
		cheight = cy2 - cy1;


		// Since update skips the background clear, this fill erases the previous drawing inside
		// the clipped area.
		g.setClip(cx1,cy1,cwidth,cheight);
		g.setColor(Color.lightGray);
		g.fillRect(cx1,cy1,cwidth,cheight);
		
		// draw the node column of the legend

		g.setColor(Color.black);
		g.drawString(owner.fMessages.lookup("textNodesCaption"),
				cx1 + 10, cy1 + 20);
		// Drawing the caption again one pixel to the right thickens it, so it reads as bold.
		g.drawString(owner.fMessages.lookup("textNodesCaption"),
				cx1 + 11, cy1 + 20);

		showNode(g, Resources.knmOriginNodeColor, cy1 + 40,
			owner.fMessages.lookup("textOriginNode"));
		showNode(g, Resources.knmDestinationNodeColor, cy1 + 60,
			owner.fMessages.lookup("textDestinationNode"));
		showNode(g, Resources.knmJunctionNodeColor, cy1 + 80,
			owner.fMessages.lookup("textJunctionNode"));
		showNode(g, Resources.knmBendNodeColor, cy1 + 100,
			owner.fMessages.lookup("textBendNode"));
		showNode(g, Resources.knmEnvironmentNodeColor, cy1 + 120,
			owner.fMessages.lookup("textEnvironmentNode"));

		// draw the link column of the legend

		g.setColor(Color.black);
		g.drawString(owner.fMessages.lookup("textLinksCaption"),
				cx1 + 170, cy1 + 20);
		g.drawString(owner.fMessages.lookup("textLinksCaption"),
				cx1 + 171, cy1 + 20);

		// Type mode draws eight rows, from cy1+40 down to cy1+180. Speed mode draws seven rows,
		// down to cy1+160.
		if (Resources.fnmColorLinksAccordingToType) {
			showLink(g, Resources.knmTunnelLinkColor,
				cy1 + 40, owner.fMessages.lookup("textTunnelLink"));
			showLink(g, Resources.knmHighwayLinkColor,
				cy1 + 60, owner.fMessages.lookup("textHighwayLink"));
			showLink(g, Resources.knmSeparatedOnRampLinkColor,
				cy1 + 80, owner.fMessages.lookup("textSeparatedOnRampLink"));
			showLink(g, Resources.knmMergedOnRampLinkColor,
				cy1 + 100, owner.fMessages.lookup("textMergedOnRampLink"));
			showLink(g, Resources.knmSeparatedOffRampLinkColor,
				cy1 + 120, owner.fMessages.lookup("textSeparatedOffRampLink"));
			showLink(g, Resources.knmMergedOffRampLinkColor,
				cy1 + 140, owner.fMessages.lookup("textMergedOffRampLink"));
			showLink(g, Resources.knmNarrowingLinkColor,
				cy1 + 160, owner.fMessages.lookup("textNarrowingLink"));
			showLink(g, Resources.knmWideningLinkColor,
				cy1 + 180, owner.fMessages.lookup("textWideningLink"));

			// Records the offset of the last row drawn, so the railroad row lands 20 pixels below
			// it: cy1+200 in type mode, or cy1+180 in speed mode.
			lineOffset = 180;
		} else {
			showLink(g, Resources.knm0To19SpeedColor, cy1 + 40,
				owner.fMessages.lookup("textLessThan20Kmh"));
			showLink(g, Resources.knm20To39SpeedColor, cy1 + 60,
				owner.fMessages.lookup("text20To39Kmh"));
			showLink(g, Resources.knm40To59SpeedColor, cy1 + 80,
				owner.fMessages.lookup("text40To59Kmh"));
			showLink(g, Resources.knm60To79SpeedColor, cy1 + 100,
				owner.fMessages.lookup("text60To79Kmh"));
			showLink(g, Resources.knm80To99SpeedColor, cy1 + 120,
				owner.fMessages.lookup("text80To99Kmh"));
			showLink(g, Resources.knm100To119SpeedColor, cy1 + 140,
				owner.fMessages.lookup("text100To119Kmh"));
			showLink(g, Resources.knm120AndUpSpeedColor, cy1 + 160,
				owner.fMessages.lookup("text120AndUpKmh"));

			lineOffset = 160;
		}

		// draw the 1D-Link (Railroad environment) of the legend

		showRailroadEnvironment(g, cy1 + lineOffset + 20);
		return;
	}

	private void showNode(Graphics g, Color aColor, int y, String label) {

		g.setColor(aColor);
		// Draws a 10-pixel filled circle with a black outline. The label baseline at y+10 lines up
		// with the circle's bottom edge.
		g.fillOval(cx1 + 10, y, 10, 10);
		g.setColor(Color.black);
		g.drawOval(cx1 + 10, y, 10, 10);
		g.drawString(label, cx1 + 30, y + 10);
		return;
	}

	private void showLink(Graphics g, Color aColor, int y, String label) {

		g.setColor(aColor);
		// Draws a 20×5 swatch covering y-2 to y+2, with the label to its right at cx1+200.
		g.fillRect(cx1 + 170, y - 2, 20, 5);
		g.setColor(Color.black);
		g.drawString(label, cx1 + 200, y + 5);
		return;
	}

	private void showRailroadEnvironment(Graphics g, int y) {


		g.setColor(Color.white);
		// Draws a black 3-pixel bar (y-1 to y+1) between white lines at y-2 and y+2, so this entry
		// stands apart from the solid link swatches.
		g.drawLine(cx1 + 170,y - 2,cx1 + 190,y - 2);

		g.setColor(Color.black);
		g.fillRect(cx1 + 170, y - 1, 20, 3);

		g.setColor(Color.white);
		g.drawLine(cx1 + 170,y + 2,cx1 + 190,y + 2);

		g.setColor(Color.black);
		g.drawString(owner.fMessages.lookup("textRailroadEnvironment"),
				cx1 + 200, y + 5);
		return;
	}

} // end of LegendCanvas class

} // end of MLegend class
