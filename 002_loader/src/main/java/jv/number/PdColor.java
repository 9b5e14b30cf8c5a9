package jv.number;

import java.awt.Color;

/**
 * Utilities for colours.
 */
public class PdColor {
	/**
	 * Colour of the hue, saturation and value held in the red, green and blue slots of the given
	 * colour: red is the hue in degrees (a full turn is 360), green and blue are the saturation and
	 * the value scaled to 0..255.
	 */
	public static Color hsv2rgb(Color hsv) {
		// Example: (120, 255, 255) gives h = 2, sector 2, f = 0, so p = t = 0 and the result is
		// pure green (0, 255, 0).
		double h = (hsv.getRed()%360)/60.;
		double s = hsv.getGreen()/255.;
		double v = hsv.getBlue()/255.;
		int sector = (int)Math.floor(h);
		double f = h-sector;
		double p = v*(1.-s);
		double q = v*(1.-s*f);
		double t = v*(1.-s*(1.-f));
		double r, g, b;
		switch (sector) {
		case 0:  r = v; g = t; b = p; break;
		case 1:  r = q; g = v; b = p; break;
		case 2:  r = p; g = v; b = t; break;
		case 3:  r = p; g = q; b = v; break;
		case 4:  r = t; g = p; b = v; break;
		// The default branch covers sector 5; the red slot is never negative, so h is never
		// negative.
		default: r = v; g = p; b = q; break;
		}
		return new Color((int)Math.round(255.*r), (int)Math.round(255.*g), (int)Math.round(255.*b));
	}
	/** New colour a*ca+b*cb, each component clamped to 0..255. */
	public static Color blend(double a, Color ca, double b, Color cb) {
		// Example: 0.5 of (255,0,0) plus 0.5 of (0,0,255) gives (128,0,128), with 127.5 rounded
		// up. Weights summing above 1 saturate at 255.
		return new Color(clamp(a*ca.getRed()+b*cb.getRed()), clamp(a*ca.getGreen()+b*cb.getGreen()),
			clamp(a*ca.getBlue()+b*cb.getBlue()));
	}
	private static int clamp(double c) {
		return (int)Math.max(0, Math.min(255, Math.round(c)));
	}
}
