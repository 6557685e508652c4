package pelratec.visualizer;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;

import pelratec.resources.Resources;
import pelratec.util.Messages;

/**
 * Legend window.
 */
public class VLegend extends Frame {

	// Configuration vars
	private Resources fResources;
	/**
	 * Read by LegendCanvas for its label texts.
	 */
	private Messages fMessages;

	// Canvas
	private LegendCanvas fLegendCanvas;

	// Instance flag
	private static boolean fInstanceCreated = false;

	/**
	 * Constructor
	 */
	public VLegend() {
		// Configure frame (singleton pattern)
		if (!VLegend.fInstanceCreated) {
			// Set flag
			VLegend.fInstanceCreated = true;
		} else {
			// Do nothing
			return;
		}

		// Read configuration values
		fResources = new Resources();
		// Every constructor call after the first returns before this point, leaving that frame
		// without messages or a canvas; repaintLegend() on such an instance would hit a null
		// canvas.
		fMessages = Resources.fMessages;

		// Set font
		setFont(new Font(fMessages.lookup("textFontName"), Font.PLAIN, 14));

		// Configure frame
		setSize(Resources.fvisLegendXSize, Resources.fvisLegendYSize);
		// The canvas is made 20 pixels smaller than these sizes in each direction, and pack() then
		// sizes the frame from the canvas.
		setResizable(false);
		setLocation(100, 100);
		setTitle(fMessages.lookup("textLegendWindowTitle"));
		setBackground(Color.lightGray);
		setForeground(Color.black);

		// Set icon
		setIconImage(Toolkit.getDefaultToolkit().getImage("M2000Icon.jpg"));

		// Layout frame
		setLayout(new BorderLayout());

		// Create the canvas
		fLegendCanvas = new LegendCanvas(this, Resources.fvisLegendXSize - 20, Resources.fvisLegendYSize - 20);

		// Add to center
		add("Center", fLegendCanvas);

		// Show frame
		pack();
		// The flag is never cleared, so no second legend window is built while this class stays
		// loaded, even after this one closes.
		show();
	}

	/**
	 * Repaint the legend window.
	 */
	public void repaintLegend() {
		// Repaint canvas
		fLegendCanvas.repaint();
	}

	/**
	 * Canvas drawing the legend.
	 */
	private static class LegendCanvas extends Canvas {
		// Parent frame
		private final VLegend fLegend;
		// Margins
		private int cx1;
		/**
		 * Margins are recomputed in each paint() from the current size and the parent frame's
		 * insets.
		 */
		private int cy1;
		private int cx2;
		private int cy2;
		// Canvas width
		private int cwidth;
		// Canvas height
		private int cheight;

		// Color interpolator
		private ColorInterpolator fColorInterpolator;

		/**
		 * Constructor
		 * @param legend Parent frame.
		 * @param width Canvas width.
		 * @param height Canvas height.
		 */
		public LegendCanvas(VLegend legend, int width, int height) {
			fLegend = legend;

			// Set the initial canvas size
			setSize(width, height);

			// Create the color interpolator
			fColorInterpolator = new ColorInterpolator();
		}

		/**
		 * Default update
		 * @param g Target.
		 */
		public void update(Graphics g) {
			// Use paint()
			paint(g);
		}

		/**
		 * Paint legend
		 * @param g Graphics.
		 */
		public void paint(Graphics g) {
			// Calculate margins
			cx1 = 5;
			cy1 = 5;
			// Right edge = canvas width minus the frame's right inset and 5 pixels. E.g. width 280
			// and right inset 4 give cx2 = 271 and cwidth = 266.
			cx2 = cx1 + getSize().width - (fLegend.getInsets().right + 5 + cx1);
			cy2 = cy1 + getSize().height - (fLegend.getInsets().bottom + 5 + cy1);
			cwidth = cx2 - cx1;
			cheight = cy2 - cy1;

			// Set clip window
			g.setClip(cx1, cy1, cwidth, cheight);

			// Clear background
			g.setColor(Color.lightGray);
			g.fillRect(cx1, cy1, cwidth, cheight);

			// Interpolating traffic flow?
			if (Resources.fvisShowTrafficFlow) {
				// Vehicle animation?
				if (Resources.fvisAnimateVehicles) {
					// Color car aggression?
					if (Resources.fvisColorVehiclesByAggression) {
						// Show bars
						showColorBar(g, fColorInterpolator.interpolate(0), cy1 + 10, fLegend.fMessages.lookup("textAggressive"));
						// Bars are 20 pixels apart and use codes 0 to 100 in steps of 10, matching
						// the full range of the interpolator.
						showColorBar(g, fColorInterpolator.interpolate(10), cy1 + 30, "");
						showColorBar(g, fColorInterpolator.interpolate(20), cy1 + 50, "");
						showColorBar(g, fColorInterpolator.interpolate(30), cy1 + 70, "");
						showColorBar(g, fColorInterpolator.interpolate(40), cy1 + 90, "");
						showColorBar(g, fColorInterpolator.interpolate(50), cy1 + 110, "");
						showColorBar(g, fColorInterpolator.interpolate(60), cy1 + 130, "");
						showColorBar(g, fColorInterpolator.interpolate(70), cy1 + 150, "");
						showColorBar(g, fColorInterpolator.interpolate(80), cy1 + 170, "");
						showColorBar(g, fColorInterpolator.interpolate(90), cy1 + 190, "");
						showColorBar(g, fColorInterpolator.interpolate(100), cy1 + 210, fLegend.fMessages.lookup("textConservative"));

						// Draw vertical arrow
						g.setColor(Color.black);
						// The arrow spans the bars from the second to the last, with heads at both
						// ends.
						g.drawLine(cx1 + 110, cy1 + 30, cx1 + 110, cy1 + 205);
						g.drawLine(cx1 + 110, cy1 + 30, cx1 + 100, cy1 + 40);
						g.drawLine(cx1 + 110, cy1 + 30, cx1 + 120, cy1 + 40);
						g.drawLine(cx1 + 110, cy1 + 205, cx1 + 100, cy1 + 195);
						g.drawLine(cx1 + 110, cy1 + 205, cx1 + 120, cy1 + 195);
					// Show regular legend
					} else {
						// Show car
						g.setColor(Resources.kvisCarColor);
						g.fillRect(cx1 + 10, cy1 + 10, 14, 15);
						g.setColor(Resources.kvisCarEdgeColor);
						g.drawRect(cx1 + 10, cy1 + 10, 14, 15);
						g.setColor(Color.black);
						g.drawString(fLegend.fMessages.lookup("textCar"), cx1 + 80, cy1 + 10 + 12);

						// Show truck
						g.setColor(Resources.kvisTruckColor);
						g.fillRect(cx1 + 10, cy1 + 30, 60, 15);
						g.setColor(Resources.kvisTruckEdgeColor);
						g.drawRect(cx1 + 10, cy1 + 30, 60, 15);
						g.setColor(Color.black);
						g.drawString(fLegend.fMessages.lookup("textTruck"), cx1 + 80, cy1 + 30 + 12);

						// Show road
						g.setColor(Resources.kvisRoadSurfaceColor);
						g.fillRect(cx1 + 10, cy1 + 10 + 40, 60, 15);
						g.setColor(Resources.kvisRoadExtentColor);
						g.drawRect(cx1 + 10, cy1 + 10 + 40, 60, 15);
						g.setColor(Color.black);
						g.drawString(fLegend.fMessages.lookup("textRoad"), cx1 + 80, cy1 + 10 + 40 + 12);
					}
				// Show average speeds?
				} else if (Resources.fvisShowAverageSpeeds) {
					// Show bars
					showColorBar(g, fColorInterpolator.interpolate(0), cy1 + 10, fLegend.fMessages.lookup("textLessThan10Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(10), cy1 + 30, fLegend.fMessages.lookup("text10To19Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(20), cy1 + 50, fLegend.fMessages.lookup("text20To29Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(30), cy1 + 70, fLegend.fMessages.lookup("text30To39Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(40), cy1 + 90, fLegend.fMessages.lookup("text40To49Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(50), cy1 + 110, fLegend.fMessages.lookup("text50To59Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(60), cy1 + 130, fLegend.fMessages.lookup("text60To69Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(70), cy1 + 150, fLegend.fMessages.lookup("text70To79Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(80), cy1 + 170, fLegend.fMessages.lookup("text80To89Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(90), cy1 + 190, fLegend.fMessages.lookup("text90To99Kmh"));
					showColorBar(g, fColorInterpolator.interpolate(100), cy1 + 210, fLegend.fMessages.lookup("text100AndUpKmh"));
				// Show road densities?
				} else if (Resources.fvisShowDensities) {
					// Show bars
					showColorBar(g, fColorInterpolator.interpolate(0), cy1 + 10, fLegend.fMessages.lookup("text100AndUpVehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(10), cy1 + 30, fLegend.fMessages.lookup("text90To99VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(20), cy1 + 50, fLegend.fMessages.lookup("text80To89VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(30), cy1 + 70, fLegend.fMessages.lookup("text70To79VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(40), cy1 + 90, fLegend.fMessages.lookup("text60To69VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(50), cy1 + 110, fLegend.fMessages.lookup("text50To59VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(60), cy1 + 130, fLegend.fMessages.lookup("text40To49VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(70), cy1 + 150, fLegend.fMessages.lookup("text30To39VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(80), cy1 + 170, fLegend.fMessages.lookup("text20To29VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(90), cy1 + 190, fLegend.fMessages.lookup("text10To19VehKmLane"));
					showColorBar(g, fColorInterpolator.interpolate(100), cy1 + 210, fLegend.fMessages.lookup("textLessThan10VehKmLane"));
				}
			// Not interpolating. Show no legend available message.
			} else {
				// Show no legend message
				g.setColor(Color.black);
				g.drawString(fLegend.fMessages.lookup("messageNoLegendAvailable"), cx1 + 10, cy1 + 10 + 12);
			}
		}

		/**
		 * Show color bar
		 * @param g Graphics.
		 * @param c Color to show.
		 * @param h Vertical coordinate.
		 * @param message Message to display.
		 */
		private void showColorBar(Graphics g, Color c, int h, String message) {
			// Show bar
			g.setColor(c);
			// Each bar is 60 by 15 pixels; the label starts 10 pixels after its right end, and 12
			// pixels down puts its baseline inside the bar's height.
			g.fillRect(cx1 + 10, h, 60, 15);

			// Show message
			g.setColor(Color.black);
			g.drawString(message, cx1 + 10 + 60 + 10, h + 12);
		}
	}
}
