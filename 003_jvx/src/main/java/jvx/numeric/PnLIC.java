package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/** This class is used to compute a line integral convolution image
 * restricted to the elements of an element set.
 * <p>
 * Streamlines of a vector field are integrated on the element set by a
 * geodesic Runge-Kutta method, and a noise image is convolved along them to
 * obtain a LIC image on the elements of the set. The image is computed for
 * the texture of the mesh, so it can be mapped onto the element set.
 *
 * <ul>
 *     <li>If you change the vector field, you have to call {@link #makeLIC}
 *         again, to have effect.</li>
 *     <li>If you call {@link #makeLIC}, you have to get new pixels using
 *         {@link #getPixArray}.</li>
 * </ul>
 * <b>Implementation details:</b>
 * The image data for the LIC are stored in one array of int in the format
 * that is used for <code>java.awt.Image</code>. Access is adapted to simulate
 * 2D-arrays. Computation is performed by first finding all pixels belonging
 * to a triangle, then taking samples along streamtraces, convolving them and
 * building the sum resp. average.<br>
 * The alpha-channel is used for a temporary sum image, counting the hits of
 * each pixel. When getting the pixels, the averaged image is returned.
 */
public class PnLIC {

	/** Element set.  */
	protected PgElementSet m_geom;
	/** Maximum number of hits in a pixel */
	protected int m_maxhits = 5;
	/** Runge-Kutta solver. */
	protected PnGeodesicRK m_rk;
	/** Integral step size. */
	protected double m_integralh = 0.26666666666666666;
	/** Image dimensions. */
	protected int m_width, m_height;
	/** Pixel data */
	protected int[] m_pix;
	/** Texture coordinates */
	protected PdVector[][] m_texCoords;

	/** Maximal space between two neighbouring points of an integral line to do
	 * a convolution. */
	protected double m_steplen;
	/** Convolution filter width */
	protected int m_kernelwidth = 15;
	/** Minimal convolution filter width */
	protected int m_minKernel  = 1;
	/** Noise filter coarseness */
	protected double m_coarseness = 1.;

	/** Noise generator
	 * generate random colors */
	protected PnNoise m_noise;

	/** Current polygon on an element, with arbitrary length. */
	private PgPolygonOnElementSet m_poly,
	/** Polygon from last call of {@link #makeNextStep} */
								  m_lastpoly;

	/** Vector for the elements a line should be evaluated on. */
	private PiVector m_evalelem;
	/** Barycentric coordinates for the elements a line should be evaluated
	 * on. */
	private PdVector[] m_evalbary;
	/** Evaluation size */
	private int m_evalsize;
	/** x-coordinates for the elements a line should be evaluated
	 * on. */
	private PiVector m_evalx;
	/** y-coordinates for the elements a line should be evaluated
	 * on. */
	private PiVector m_evaly;
	/** Noise color vector for the elements a line should be evaluated
	 * on. */
	private PdVector m_noisecol;
	/** LIC-convolution window size */
	private PiVector m_kernelW;
	/** Convolution width for the next integral step */
	private int m_nextkernelw;
	/** Number of evaluation points of the next polygon. */
	private int m_nextpolysize;
	/** If boundary of element reached in {@link #makeNextStep} */
	private boolean m_nextedgereached;
	/** Buffer for polygon length */
	private PgPolygon m_lenBuf;
	/** Kernel factor for pixel computation (integrals). */
	private double m_kernelFac;
	/** Maximal number of integration steps in {@link #makeNextStep} */
	private static final int m_maxIter = 30;


	/***********************************************************************
	 * Attribute access
	 */

	/** Returns image width */
	public int getTextureWidth() {
		return m_width;
	}

	/** Returns image height */
	public int getTextureHeight() {
		return m_height;
	}

	/***********************************************************************
	 * Constructors
	 */

	/** Creates a LIC for a given vector field.
	 * @param eset element set to work on, its element textures are replaced
	 * @param rk vector field integral, will not be changed
	 * @param image_width image width used to scale the texture coordinates
	 * @param step_size not used */
	public PnLIC(PgElementSet eset, int image_width, double step_size,
			PnGeodesicRK rk) {
		m_geom = eset;
		m_rk = rk;

		// Compute texture coordinates and image size
		double a[] = triangleElemTexCoords(m_geom, image_width);
		// Scale is pixels per world unit, so its inverse is the world length spanned by one pixel;
		// integration steps are accumulated until they cover about this length.
		m_steplen  = 1./a[0];
		m_width    = (int)a[1];
		m_height   = (int)a[2];

		// Compute pixels
		m_pix = new int[m_width * m_height];

		// Make local stuff for computations
		m_noise = new PnNoise();
		m_texCoords = m_geom.getElementTextures();
		m_poly = new PgPolygonOnElementSet(m_geom);
		m_lastpoly = new PgPolygonOnElementSet(m_geom);
		m_lenBuf = new PgPolygon(m_geom.getDimOfVertices());
		// Evaluation vectors don't exactly have enough space to pick up
		// all values, so do it for the first ones and enlarge when needed.
		m_evalsize = (m_width + m_height)/2;
		// One buffer per barycentric coordinate; index k across the three vectors gives the
		// coordinates of evaluation point k.
		m_evalbary = new PdVector[3];
		for (int i = 0; i < 3; i++) {
			m_evalbary[i] = new PdVector(m_evalsize);
		}
		m_evalelem = new PiVector(m_evalsize);
		m_evalx = new PiVector(m_evalsize);
		m_evaly = new PiVector(m_evalsize);
		m_kernelW = new PiVector(m_evalsize);
		m_noisecol = new PdVector(m_evalsize);
	}


	/***********************************************************************
	 * Computation
	 */

	/** Compute x,y-coordinates at which material living on an element
	 * (identified by entry <code>u</code> of m_evalelem) should be read or
	 * written.
	 * Coordinates are stored into entry <code>pos</code>.
	 * @param s_bary vector for the barycentric coordinates
	 * @param s_col not used
	 * @param eval texture coordinates of evaluation point */
	private void makeEvalXY(int u, int pos, PdBary s_bary,
			PdVector[] s_col, PdVector eval) {
		int i;

		/* Get position on texture triangle utilizing precomputed values */
		PdVector[] s_tex = m_texCoords[m_evalelem.m_data[u]];
		for (i = 0; i < 3; i++) {
			s_bary.m_data[i] = m_evalbary[i].m_data[u];
		}
		PdBary.getVertex(eval, s_bary, s_tex[0], s_tex[1], s_tex[2]);

		/* Compute x,y-position on image */
		m_evalx.m_data[pos] = (int)(eval.m_data[0] * (m_width-1));
		m_evaly.m_data[pos] = (int)((1. - eval.m_data[1]) * (m_height-1));
	}


	public int[] getPixArray(int[] pix) {
		int numpix;
		int a;

		if (pix == null)
			pix = new int[m_pix.length];
		numpix = Math.min(m_pix.length, pix.length);

		for (int i = 0; i < numpix; i++) {
			// Get hits (encoded in alpha channel)
			a = (m_pix[i] & 0xff000000)>>>24;
			// Set alpha channel to 0
			pix[i] = m_pix[i] & 0xffffff;
			// Compute average
			if (a != 0)
				pix[i] /= a;

			// Make hermite interpolant for gamma correction
			if (pix[i] > 255)
				pix[i] = 255;
			double t = pix[i]/255.;
			// Smoothstep 3t^2 - 2t^3 keeps 0 and 255 fixed and raises contrast around the middle;
			// t = 0.25 maps to about 40.
			pix[i] = (int) (255 * t*t*(3-2*t));

			// Copy gray value to all color channels and make alpha opaque
			pix[i] += (pix[i]<<8) + (pix[i]<<16);
			// Subtracting 1<<24 from a value below 1<<24 wraps to a top byte of 0xff, an opaque
			// alpha.
			pix[i] -= 1<<24;
		}

		return pix;
	}


	/** Convert texture coordinates to screen coordinates and return scan
	 * line representation of edges of triangle.
	 * The return value is the number of vertices of the outline. */
	protected int getOutline(PdVector[] ids, int width, int height,
			PiVector xr, PiVector yr) {
		int numvert = 3;
		int tmptar = 0;
		int counter;
		int i, e;

		PiVector[] c = new PiVector[numvert];

		/* Compute 2D screen points for texture coordinates */
		for (i = 0; i < numvert; i++) {
			c[i] = new PiVector(2);
			c[i].m_data[0] = (int)(ids[i].m_data[0] * ((double)width-1.));
			c[i].m_data[1] = (int)((1. - ids[i].m_data[1]) * (height-1.));
		}
		/* Find top most corner */
		double topmost = c[0].m_data[1];
		for (i = 1; i < c.length; i++) {
			if (topmost > c[i].m_data[1]
				|| (topmost >= c[i].m_data[1] && i == tmptar + 1)) {
				topmost = c[i].m_data[1];
				tmptar = i;
			}
		}
		/* Compute the position (integer) of a line after Bresenham */
		counter = 0;
		for (e = tmptar; e < tmptar + numvert; e++) {
			int x = c[e % numvert].m_data[0];
			int y = c[e % numvert].m_data[1];
			int dy = c[(e + 1) % numvert].m_data[1] - y;
			int ddy = Math.abs(dy);
			int dx = c[(e + 1) % numvert].m_data[0] - x;
			int err, xstep, ystep;
			// Degenerate edges of zero length add no points.
			if (ddy != 0 || dx != 0) {
				err = 0;
				ystep = 1;
				if (dy < 0)
					ystep = -1;
				int absdy = Math.abs(dy);
				xstep = 1;
				if (dx < 0)
					xstep = -1;
				dx = Math.abs(dx);
				// One point is emitted per row crossed; x advances by whole pixels each time the
				// error passes |dy|, so a horizontal edge yields a single point.
				do {
					xr.setEntry(counter, x);
					yr.setEntry(counter, y);
					y += ystep;
					err += dx;
					while (err >= absdy && absdy != 0) {
						x += xstep;
						err -= absdy;
					}
					ddy--;
					counter++;
				} while (ddy > 0);
			}
		}
		/* Close outline with top most corner */
		i = (tmptar + numvert) % numvert;
		xr.setEntry(counter, c[i].m_data[0]);
		yr.setEntry(counter, c[i].m_data[1]);
		counter++;
		return counter;
	}



	/** Computes the LIC image on one element according to stored parameters.
	 * Rather use {@link #makeLIC} for the whole element set. */
	public void makeElement(int elem) {
		final int e = elem;
		int i, x, y, xstart, xend;
		final PdBary s_bary = new PdBary(3);
		final PdVector[] s_col = null;
		final PdVector s_eval = new PdVector(2);
		final PdBary s_vertbary = new PdBary(3);
		PdVector[] s_tex;
		int endarray_calc, nexta;

		/* Temporary values */
		int t, t2;
		int pos, pix, pixtar;
		double tmp, tmp2;

		PiVector xr = new PiVector(1);
		PiVector yr = new PiVector(1);

		int numv, tmparr;
		int nn;

		// Kernel growth per evaluation point; m_minKernel is added later so the window never falls
		// below the minimum width.
		m_kernelFac = m_steplen / m_integralh * (m_kernelwidth - m_minKernel);

		/* Seed point generation. Triangle, scanline conversion, computation */

		endarray_calc  = m_evalx.getSize();	/* End of usable arrays */

		s_tex = m_texCoords[e];             /* Take triangle texture */

		// Store bounding edges for horizontal scanlines
		numv = getOutline(s_tex, m_width, m_height, xr, yr);
		/* Fill pixel on horizontal scanline after initial integration */
		for (int hor = 0; hor < numv/2; hor++) {
			// Entry hor and its mirror numv-hor-1 lie on the same row from the two sides of the
			// outline; their order decides which end is left.
			if (xr.m_data[hor] <= xr.m_data[numv-hor-1]) {
				xstart = xr.m_data[hor];
				xend   = xr.m_data[numv-hor-1];
			} else {
				xstart = xr.m_data[numv-hor-1];
				xend   = xr.m_data[hor];
			}
			y = yr.m_data[hor];
			/* Pixels on current scanline */
			for (x = xstart; x <= xend; x++) {
				pix = x + y * m_width;
				/* Skip pixels which already have enough hits */
				if (((m_pix[pix] & 0xff000000)>>>24) > m_maxhits) continue;

				// Make point
				s_eval.m_data[0] = (double)x / (m_width-1.);
				s_eval.m_data[1] = (m_height-(double)y-1.) / (m_height-1.);

				/* Clamp negative barycentric coordinates to move the point into the triangle */
				PdBary.getBary(s_bary, s_eval, s_tex[0], s_tex[1], s_tex[2]);
				// Seeds from the rasterised outline can fall slightly outside the triangle;
				// negative coordinates are clamped to zero and renormalised before integration.
				for (i = 0; i < 3; i++) {
					if (s_bary.m_data[i] < 0.) {
						s_bary.m_data[i] = 0.;
						s_bary.validate();
					}
				}

				// Begin integral computation:
				m_rk.prepareSolve(m_poly, e, s_bary, m_integralh);
				boolean edgereached = false, stop = false;
				int hits = 0;
				/* Number of points evaluated resp. convolved so far */
				int nexti = 0, nextiend = 0;
				// The first polygon is computed before the loop so each pass can already look at
				// the following step when interpolating kernel widths.
				makeNextStep();				/* on m_rk */

				do {	/* for all polygons on current path */
					/* Build noise vector */
					nn = m_nextpolysize;
					nexta = m_nextkernelw;
					edgereached = m_nextedgereached;

					// Buffers grow by at least m_evalsize, so repeated small overflows do not
					// cause a resize for every polygon.
					if (endarray_calc < nexti + nn) {
						endarray_calc += Math.max(m_evalsize, nn);
						m_evalx.setSize(endarray_calc);
						m_evaly.setSize(endarray_calc);
						m_kernelW.setSize(endarray_calc);
						m_noisecol.setSize(endarray_calc);
					}
					for (i = nexti; i < nexti + nn; i++) {
						makeEvalXY(i -  nexti, i, s_vertbary, s_col, s_eval);
						// Yes got the coordinates: now compute noise color!
						tmp = (m_noise.noise(  m_coarseness * m_evalx.m_data[i],
								m_coarseness * m_evaly.m_data[i])+1.)/2. * 255.;
						m_noisecol.m_data[i] = tmp;
					}

					makeNextStep();

					// Compute Kernel Windows
					tmp = (double)(m_nextkernelw - nexta)/nn;
					tmp2 = nexta;
					for (i = 0; i < nn; i++) {
						m_kernelW.m_data[nexti] = (int)tmp2;
						tmp2 += tmp;
						nexti++;
					}

					// Convolve
					t2 = m_kernelW.m_data[nextiend];
					/* Continue as long as the kernel window fits into the
					 * evaluated points and not too many hits */
					while (nextiend < nexti && nexti - nextiend >= t2) {
						t = t2;
						pos = m_evalx.m_data[nextiend] + m_evaly.m_data[nextiend] * m_width;
						// Count number of points obtained for each location
						if (((m_pix[pos] & 0xff000000)>>>24) > m_maxhits) {
							// Streamlines are stopped after more than m_maxhits visits to
							// saturated pixels, keeping dense regions from costing too much time.
							if (hits > m_maxhits) {
								stop = true;
								break;
							}
							// count hits
							hits++;
						}

						// take all weights for the convolution window and add up
						tmp = 0;
						for (i = nextiend; i < nextiend + t; i++){
							tmp += m_noisecol.m_data[i];
						}
						/* Compute average (grayscale value) and add one hit
						 * to high-order byte that serves as alpha */
						pixtar = 0x1000000 + (int)(tmp / t);
						m_pix[pos] += pixtar;
						// Paint middle point too
						if (nextiend == 0) {	/* We are at implicit point */
							/* If start point is not at implicit middle point, the
							 * midpoint will be painted duplicately anyway, but
							 * needs not to */
							if (m_evalx.m_data[0] != x ||
									m_evaly.m_data[0] != y) {
								pix = y * m_width + x;
								m_pix[pix] += pixtar;
							}
						}
						nextiend++;
						t2 = m_kernelW.m_data[nextiend];
					}
				} while (!edgereached && !stop);	// Exit only for edge reached or too many hits
				// Once the edge is reached, leftover points are flushed; windows reaching past the
				// end wrap around with modulo nexti.
				if (edgereached)
					for (;nextiend < nexti; nextiend++) {
						pos = m_evalx.m_data[nextiend] +  m_evaly.m_data[nextiend] * m_width;
						t = m_kernelW.m_data[nextiend];
						tmp = 0;
						for (i = nextiend; i < nextiend + t; i++){
							tmp += m_noisecol.m_data[i%nexti];
						}
						pixtar = 0x1000000 + (int)(tmp / t);
						m_pix[pos] += pixtar;
						// Paint middle point too
						if (nextiend == 0) {	/* We are at implicit point,
                             If start point is not at implicit middle point, the
                             midpoint will be painted twice, but needs not to */
							if (m_evalx.m_data[0] != x ||
									m_evaly.m_data[0] != y) {
								pix = y * m_width + x;
								m_pix[pix] += pixtar;
							}
						}
					}

			} /* loop over all pix on current scanline */

			/* Close holes by spreading the end points of the scanline */
			t2 = y * m_width;
			for (t = 1; t <= 2; t++) {
				if (xstart - t >= 0)
					m_pix[t2 + xstart - t] += m_pix[t2 + xstart];
				if (xend + t < m_width)
					m_pix[t2 + xend + t] += m_pix[t2 + xend];
			}
		}	/* loop over scanlines */


		/* Copy the last scanline into the row below it */
		if (numv/2 >= 1){ /* Line was more than just an edge */
			nn = yr.m_data[numv/2-1]+1;    /* row below the last scanline */
			if (nn < m_height){/* Else, nothing to paint: row
                is outside the image. */

				if (xr.m_data[numv/2-1] <= xr.m_data[numv-numv/2]) {
					xstart = Math.max(xr.m_data[numv/2-1]-1, 0);
					xend =  Math.min(xr.m_data[numv-numv/2]+1, m_width-1);
				} else {
					xstart = Math.max(xr.m_data[numv-numv/2]-1, 0);
					xend =  Math.min(xr.m_data[numv/2-1]+1, m_width-1);
				}

				nn *= m_width;
				tmparr = (nn - m_width);
				for (x = xstart; x <= xend; x++) {
					m_pix[nn+x] += m_pix[tmparr+x];		/* Read out upper neighbours */
				}
			}
		}
	}


	/** This computes the next polygon in the convolution process.
	 * After calling this method, the following values have the following
	 * meaning:
	 * <ul>
	 * <li><code>m_nextedgereached</code>: if edge of triangle was reached
	 *    or the maximal number of steps was taken
	 * <li><code>m_nextpolysize</code>: number of evaluation points
	 * <li><code>m_nextkernelw</code>: convolution kernel width
	 * <li><code>m_evalbary</code><code>[</code><i>p</i><code>][</code><i>k</i><code>]</code>: barycentric
	 *    coordinates of point <i>k</i>, for <i>p</i> from 0 to 2
	 * <li><code>m_evalelem</code><code>[</code><i>k</i><code>]</code>:
	 *    element of point <i>k</i>
	 * </ul> */
	private void makeNextStep() {
		int rkcounter;
		boolean go_on;
		double len;

		rkcounter = 0;				/* Step counter */
		// Both polygons restart from one point, the current solver position.
		m_poly.setNumVertices(1);           /* Start point for RK-methods */
		m_lastpoly.setNumVertices(1);
		go_on = false;
		len = 0.;
		do {
			rkcounter++;
			m_nextedgereached = !m_rk.nextStep();
			/* Sum up lengths and append step polygon to m_lastpoly,
			 * replacing its last point */
			len += m_rk.getStepLength();
			// The last point is dropped before appending because every step polygon starts where
			// the previous one ended.
			m_lastpoly.setNumVertices(m_lastpoly.getNumVertices()-1);
			m_lastpoly.addPolygon(m_rk.getStepPolygon());
			// At most m_maxIter solver steps per call; this is treated like an edge so the
			// streamline ends even when steps are tiny.
			if (rkcounter >= m_maxIter) {
				m_nextedgereached = true;
			}
			if (m_nextedgereached) {
				go_on = true;
			} else if (len >= m_steplen) {
				go_on = true;
			}
		} while (!go_on);

		/* Compute points on evaluation space */
		m_lastpoly.eval(m_evalbary[0], m_evalbary[1],	/* for all evaluation points */
				m_evalbary[2], m_evalelem, m_steplen);

		/* Set value for convolution window according to number of rk-steps */
		m_nextpolysize = m_evalelem.getSize() - 1; // eval points are more than edges
		// Width is scaled by evaluation points per solver step, so polygons with many points per
		// step get wider kernels.
		m_nextkernelw  = (int) (m_kernelFac * m_nextpolysize / rkcounter + m_minKernel);
		// Polygons with one point or fewer still yield one point with width 1, so the convolution
		// loops always advance.
		if (m_nextpolysize <= 1) {   /* Make sure to have at least one point
                and kernel width 1 */
			m_nextkernelw = 1;
			if (m_nextpolysize < 1) m_nextpolysize++;
		}
	 }

	/** Computes LIC image over all elements. */
	public void makeLIC() {
		// Elements run in reverse order; hits from earlier elements cap the work done for later
		// ones.
		for (int i = m_geom.getNumElements()-1; i >= 0; i--)
			makeElement(i);
	}


	/***********************************************************************
	 * Attribute methods
	 */

	/** Set filter convolution width
	 * @param w convolution width, should be at least 1.
	 * @return false if <code>w</code> is smaller than 1 */
	public boolean setConvolutionWidth(int w) {
		if (w < 1) return false;
		m_kernelwidth = w;
		return true;
	}

	/** Set image coarseness
	 * @param coarse coarseness in [0,1]
	 * @return false if <code>coarse</code> is out of range */
	public boolean setCoarseness(double coarse) {
		if (coarse < 0. || coarse > 1.) return false;
		// Coarseness is inverted into a frequency factor: 1 gives factor 0, constant noise, and 0
		// gives full pixel-rate noise.
		m_coarseness = 1. - coarse;
		return true;
	}

	/** Set minimal filter convolution width
	 * @param w minimal convolution width, between 1 and the convolution width.
	 * @return false if <code>w</code> is out of range */
	public boolean setMinConvolutionWidth(int w) {
		if (w < 1 || w > m_kernelwidth) return false;
		m_minKernel = w;
		return true;
	}

	/** Sets integral step size. */
	public void setStepSize(double h) {
		m_integralh = h;
	}

	/** Lays out all triangles of the element set in a texture image and sets
	 * the element textures accordingly. Triangles are placed alternately along
	 * the top and the bottom border of the image, with their longest side
	 * on the border.
	 * @return scale factor from world to pixel coordinates, image width and
	 *   image height */
	protected static double[] triangleElemTexCoords(final PgElementSet geo,
			final int imgwidth) {
		double tmp;
		int e, i;

		//	Require texture part
		geo.setDimOfTextures(2);
		geo.assureElementTextures();

		int numelems = geo.getNumElements();	/* Number of entries in arrays */

		double maxlen = 0.;		/* Longest side over all elements */
		double maxheight = 0.;		/* Largest height over all elements */

		PiVector longside  = new PiVector(numelems);	/* Index of longest side */
		PdVector sidelen   = new PdVector(numelems);	/* Length of longest side */
		PdVector proj      = new PdVector(numelems);	/* Projection of next side onto longest side */
		PdVector height    = new PdVector(numelems);	/* Height over longest side */
		PdVector angleleft = new PdVector(numelems);	/* Angle at start of longest side */
		PdVector angleright = new PdVector(numelems);	/* Angle at end of longest side */

		PdBaryDir s_barydir  = new PdBaryDir(3);
		PdBaryDir s_barydirs = new PdBaryDir(3);

		/* Measure all elements */
		for (e = 0; e < numelems; e++) {
			longside.m_data[e] = 0;
			sidelen.m_data[e] = 0.;

			for (i = 0; i < 3; i++) {
				s_barydir.m_data[i] = 0.;
				s_barydir.m_data[(i+1) % 3] = 1.;
				s_barydir.m_data[(i+2) % 3] = -1.;
				// Direction (0,1,-1) rotated by i is the difference of two vertices, i.e. the side
				// opposite vertex i; its norm is that side length.
				tmp = PwBary.norm(geo, e, s_barydir, i == 0);
				if (tmp > sidelen.m_data[e]) {
					longside.m_data[e] = i;
					sidelen.m_data[e] = tmp;
				}
				if (tmp > maxlen) {
					maxlen = tmp;
				}
			}
			i = longside.m_data[e];
			s_barydir.m_data[i]          = 0.;
			s_barydir.m_data[(i+1) % 3]  = 1.;
			s_barydir.m_data[(i+2) % 3]  = -1.;
			s_barydirs.m_data[i]         = 1.;
			s_barydirs.m_data[(i+1) % 3] = 0.;
			s_barydirs.m_data[(i+2) % 3] = -1.;
			// Scalar product of the longest side with the side from its start to the apex, divided
			// by the length, is the apex foot position along the base.
			proj.m_data[e] = PwBary.scalar(geo, e, s_barydir, s_barydirs, false) / sidelen.m_data[e];
			tmp = PwBary.norm(geo, e, s_barydirs, false);
			tmp = tmp * tmp - proj.m_data[e] * proj.m_data[e];
			// Rounding can make the squared height slightly negative for flat triangles.
			if (tmp < 0.) tmp = 0.;
			height.m_data[e] = Math.sqrt(tmp);
			if (height.m_data[e] > maxheight) {
				maxheight = height.m_data[e];
			}
			// Near-zero or negative projections give a right angle instead of dividing by zero.
			if (proj.m_data[e] < 1e-10) {
				angleleft.setEntry(e, Math.PI/2);
			} else {
				angleleft.setEntry(e, Math.atan(height.m_data[e] / proj.m_data[e]));
			}
			tmp = sidelen.m_data[e] - proj.m_data[e];
			if (tmp < 1e-10) {
				angleright.setEntry(e, Math.PI/2);
			} else {
				angleright.setEntry(e, Math.atan(height.m_data[e] / tmp));
			}
		}

		// The longest side of any triangle spans imgwidth pixels; the image may then grow wider as
		// triangles are packed side by side.
		double scale = imgwidth / maxlen;
		int imgheight = (int)Math.ceil(maxheight * scale + 1.);
		PiVector[][] pixv = new PiVector[numelems][3];
		int gap = 8;			/* Space between elements */
		int xtop = gap / 2;		/* Next free position on top row */
		int xbottom = gap / 2;		/* Next free position on bottom row */
		boolean[] elemfree = new boolean[numelems];
		for (e = 0; e < numelems; e++)
			elemfree[e] = true;

		for (e = 0; e < numelems; e++) {
			// The row whose next free position lies further left gets the next triangle, so both
			// rows stay balanced.
			if (xtop <= xbottom) {
				/* Place an element with its longest side on the top row */
				double ang;
				if (xtop == xbottom) {
					ang = Math.PI/2;
				} else {
					ang = Math.atan((double)imgheight / (xbottom - xtop));
				}
				/* Find the free element whose angle fits best, preferably not larger */
				double angabove = 1000.;
				double distabove = 1000.;
				int idxabove = -1;
				double angbelow = 1000.;
				double distbelow = 1000.;
				int idxbelow = -1;
				for (i = 0; i < numelems; i++) {
					if (elemfree[i]) {
						double entry = angleleft.getEntry(i);
						double dist = Math.abs(entry - ang);
						if (dist < distbelow && entry <= ang) {
							distbelow = dist;
							angbelow = entry;
							idxbelow = i;
						} else if (dist < distabove && entry > ang) {
							distabove = dist;
							angabove = entry;
							idxabove = i;
						}
					}
				}
				int idx;
				double angle;
				if (idxbelow == -1) {
					idx = idxabove;
					angle = angabove;
				} else {
					idx = idxbelow;
					angle = angbelow;
				}
				elemfree[idx] = false;
				int xstart;
				if (angle <= ang) {
					xstart = xtop;
				} else {
					// A steeper triangle is moved left so its sloped side meets the gap left on
					// the opposite row.
					xstart = (int)Math.ceil(xbottom - proj.m_data[idx] * scale);
				}
				int xapex = (int)Math.ceil(xstart + proj.m_data[idx] * scale);
				int yapex = (int)Math.floor(height.m_data[idx] * scale);
				int side = longside.m_data[idx];
				pixv[idx][(side + 2) % 3] = new PiVector(xstart, 0);
				pixv[idx][side] = new PiVector(xapex, yapex);
				int xend = (int)Math.ceil(xstart + sidelen.m_data[idx] * scale);
				pixv[idx][(side + 1) % 3] = new PiVector(xend, 0);
				xtop = xend + gap;
				/* Where the right side of the element meets the bottom row */
				int xcut = xapex + (int)Math.ceil((double)((xapex - xend) * (imgheight - 1 - yapex)) / yapex);
				if (xcut + gap > xbottom) {
					xbottom = xcut + gap;
				}
			} else {
				/* Place an element with its longest side on the bottom row */
				double ang = Math.atan((double)imgheight / (xtop - xbottom));
				double angabove = 1000.;
				double distabove = 1000.;
				int idxabove = -1;
				double angbelow = 1000.;
				double distbelow = 1000.;
				int idxbelow = -1;
				for (i = 0; i < numelems; i++) {
					if (elemfree[i]) {
						double entry = angleright.getEntry(i);
						double dist = Math.abs(entry - ang);
						if (dist < distbelow && entry <= ang) {
							distbelow = dist;
							angbelow = entry;
							idxbelow = i;
						} else if (dist < distabove && entry > ang) {
							distabove = dist;
							angabove = entry;
							idxabove = i;
						}
					}
				}
				int idx;
				double angle;
				if (idxbelow == -1) {
					idx = idxabove;
					angle = angabove;
				} else {
					idx = idxbelow;
					angle = angbelow;
				}
				elemfree[idx] = false;
				double rest = sidelen.m_data[idx] - proj.m_data[idx];
				int xstart;
				if (angle <= ang) {
					xstart = xbottom;
				} else {
					xstart = (int)Math.ceil(xtop - rest * scale);
				}
				int xapex = (int)Math.ceil(xstart + rest * scale);
				int yapex = (int)Math.ceil(imgheight - 1 - height.m_data[idx] * scale);
				int side = longside.m_data[idx];
				pixv[idx][(side + 1) % 3] = new PiVector(xstart, imgheight - 1);
				pixv[idx][side] = new PiVector(xapex, yapex);
				int xend = (int)Math.ceil(xstart + sidelen.m_data[idx] * scale);
				pixv[idx][(side + 2) % 3] = new PiVector(xend, imgheight - 1);
				xbottom = xend + gap;
				/* Where the right side of the element meets the top row */
				int xcut = xapex + (int)Math.ceil((double)((xapex - xend) * yapex) / (imgheight - 1 - yapex));
				if (xcut + gap > xtop) {
					xtop = xcut + gap;
				}
			}
		}

		/* Compute image width */
		int texwidth;
		if (xbottom > xtop) {
			texwidth = xbottom + 1;
		} else {
			texwidth = xtop + 1;
		}
		// Pixel positions become texture coordinates in [0,1], with v flipped to match the image
		// row direction.
		double invh = 1. / (imgheight - 1);
		double invw = 1. / (texwidth - 1);
		// Convert pixel positions to texture coordinates
		PdVector[][] tex = new PdVector[numelems][3];
		for (e = 0; e < numelems; e++) {
			for (i = 0; i < 3; i++) {
				tex[e][i] = new PdVector(pixv[e][i].m_data[0] * invw, 1. - pixv[e][i].m_data[1] * invh);
			}
		}
		geo.setElementTextures(tex);
		// Entries are scale, width and height in this order; the constructor reads them by index.
		double[] a = new double[3];
		a[0] = scale;
		a[1] = texwidth;
		a[2] = imgheight;
		return a;
	}
}
