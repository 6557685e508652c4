package pelratec.visualizer;

import java.awt.Color;

/**
 * Calculates the color for a given parameter.
 */
public class ColorInterpolator {

	/**
	 * Returns the resulting color for a given color code.
	 * @param code Color code (0-100).
	 * @return Resulting color.
	 */
	public Color interpolate(int code) {
		// Control the range
		if (code < 0) {
			// Codes outside 0 to 100 are clamped, so -5 gives the same color as 0.
			code = 0;
		} else if (code > 100) {
			// A code of 100 takes the final branch, giving dark blue (0, 0, 0.5). Codes from 75 to
			// 99 fade green over a half-blue base; e.g. code 80 gives green 0.8, blue 0.5.
			code = 100;
		}

		// Calculate color components
		float r = 0.0f, g = 0.0f, b = 0.0f;

		// Red to yellow - the first 1/4
		if (code < 25) {
			// Red is plain
			r = 1.0f;
			// Green grows up
			g = ((float)code) / 25.0f;
			// No blue
			b = 0.0f;
		// Yellow to green - second 1/4
		} else if (code < 50) {
			// Red decreases
			r = 1.0f - (float)(code - 25) / 25.0f;
			// Green is plain
			g = 1.0f;
			// No blue
			b = 0.0f;
		// Green to cyan - third 1/4
		} else if (code < 75) {
			// No red
			r = 0.0f;
			// Green is plain
			g = 1.0f;
			// Blue increases
			b = ((float)(code - 50)) / 25.0f;
		// Exit blue - final 1/4
		} else if (code < 100) {
			// No red
			r = 0.0f;
			// Green decreases
			g = 1.0f - ((float)(code - 75)) / 25.0f;
			// Blue is not plain
			b = 0.5f;
		// End blue
		} else {
			// No red
			r = 0.0f;
			// No green
			g = 0.0f;
			// Blue is not plain
			b = 0.5f;
		}

		// Done
		return new Color(r, g, b);
	}
}
