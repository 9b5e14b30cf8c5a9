package jvx.numeric;

/**
 * Smooth pseudo-random noise in the plane: every point (i,j) of the integer lattice gets a value in
 * [-1,1] from a hash of i and j, and between lattice points the values are blended with a smooth
 * (quintic) fade. Sampled at integer coordinates it is white noise, one value per pixel; sampled at
 * coordinates scaled down by a factor below 1 it becomes coarser and smooth.
 */
public class PnNoise {

	/** Create a noise generator. */
	public PnNoise() {
	}

	/** Smooth pseudo-random value in [-1,1] at the point (x,y); equal points give equal values. */
	public double noise(double x, double y) {
		double fx = Math.floor(x);
		double fy = Math.floor(y);
		// Floor before the cast, so that negative coordinates round down: x = -0.3 gives ix = -1
		// and fraction 0.7.
		int ix = (int)fx;
		int iy = (int)fy;
		double u = fade(x-fx);
		double v = fade(y-fy);
		double n0 = lattice(ix, iy)   + u*(lattice(ix+1, iy)   - lattice(ix, iy));
		double n1 = lattice(ix, iy+1) + u*(lattice(ix+1, iy+1) - lattice(ix, iy+1));
		return n0 + v*(n1 - n0);
	}

	/** Fade curve 6t^5-15t^4+10t^3, with zero first and second derivative at 0 and 1. */
	private static double fade(double t) {
		return t*t*t*(t*(t*6.-15.)+10.);
	}

	/** Pseudo-random value in [-1,1] of the lattice point (i,j). */
	private static double lattice(int i, int j) {
		// int overflow wraps around, as the hash relies on. >>> shifts in zeros whatever the sign.
		int h = i*374761393 + j*668265263;
		h = (h ^ (h >>> 13))*1274126177;
		h ^= h >>> 16;
		// The low 24 bits map linearly: 0 gives -1 and 0xFFFFFF gives 1.
		return (h & 0xFFFFFF)/(double)0xFFFFFF*2. - 1.;
	}
}
