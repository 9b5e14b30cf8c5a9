/*
 * Computes a line integral convolution texture on a triangulated element set in a background
 * thread and shows it as the geometry's element texture. setGeometry has to be called before
 * startLIC. run then builds an element-based or vertex-based Runge-Kutta integrator for the first
 * vector field, creates PnLIC with the chosen size, processes each element while writing progress
 * into the info panel's button label, and turns the pixel array into an image. Each parameter
 * object gets its range in init, and update keeps the minimum convolution width no larger than the
 * convolution width. startLIC and stopLIC manage the single worker thread field m_LIC.
 */
package jvx.geom;

import java.awt.Component;
import java.awt.image.MemoryImageSource;
import java.util.Date;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsObject;

import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnLIC;
import jvx.numeric.PnVertexRK;

/**
* Make a line integral convolution image.
* It is acompanied by the PwLIC_IP class.
* It uses the PnLIC class.
*/

public class PwLIC extends PsObject implements Runnable {
	
	protected static final int m_dimOfDomain = 2;	
	protected PgElementSet    m_geom;
	protected PgVectorField   m_vf;
	/**
	 * This is the worker thread. It is null before the first start and after stopLIC.
	 */
	protected Thread          m_LIC;
	protected PuInteger       m_LICSize;
	protected PuInteger       m_conv;
	protected PuInteger       m_minConv;
	protected PuDouble        m_coarseness;
	protected boolean         m_fast = false;
	/**
	 * This holds the button label captured when run begins, so that it can be restored after
	 * completion or after stopLIC.
	 */
	private   String          m_origLabel = null;



	public boolean isComputingLIC(){
		if(m_LIC != null && m_LIC.isAlive())
			return true;
		return false;
	}

/**
* Default constructor.
*/

	public PwLIC() {
		setName("LIC Workshop");
		m_vf		      = null;
		// The two convolution widths are built with this workshop as parent, which is how update
		// receives their changes and can compare them; size and coarseness have no parent.
		m_LICSize         = new PuInteger("LIC size",        null);
		m_conv		      = new PuInteger("Convolution Width", 		this);
		m_minConv		  = new PuInteger("Min. Convolution Width", 		this);
		m_coarseness      = new PuDouble ("Noise Coarseness", null);
		if ( getClass() == PwLIC.class ) {
			init();
		}
	}

	public void setFast( boolean x ) {
		m_fast = x;
	}
	public void startLIC(){
		// Only one computation runs at a time, so a running thread is stopped before a new one is
		// created.
		if(isComputingLIC()){
			stopLIC();
		}
		m_LIC = new Thread(this);
		m_LIC.start();
	}
	public void stopLIC(){
		if(m_LIC == null)
			return;
		// A stopped thread never reaches the label reset at the end of run, so the label is
		// restored here instead.
		m_LIC.stop();
		m_LIC = null;
		System.gc();
		 PwLIC_IP il =((PwLIC_IP) getInfoPanel());
		 if(il!=null)
		 il.m_bMakeLIC.setLabel(m_origLabel);
	}
	
	public boolean update( Object event ) {
		if ( event == null ) {
			super.update( null );
		} else if ( event == m_infoPanel ) {
			if ( m_vf != null )
				m_vf.update( null );
			return true;	
		}else if (event == m_minConv){
			// Raising the minimum above the width clamps it back. For example, with a width of 35,
			// setting the minimum to 40 gives 35.
			if(m_minConv.getValue()>m_conv.getValue()){
				m_minConv.setValue(m_conv.getValue());
			}
		}else if (event == m_conv){
			// Lowering the width drags the minimum down with it. For example, a width of 10 with a
			// minimum of 20 leaves both at 10.
			if(m_minConv.getValue()>m_conv.getValue()){
				m_minConv.setValue(m_conv.getValue());
			}
			return true;
		}
		return super.update( event );
	}


/**
* Set the geometry on which the LIC is computed; it gets triangulated, and its first vector field,
* if any, is the one that the info panel's updates refresh.
* 
* @param geom geometry where LIC should be computed.
*/

	public void setGeometry( PgElementSet geom ) {
		m_geom = geom;
		// The element set is triangulated in place before the integrator and PnLIC read it.
		PgElementSet.triangulate(m_geom);
		m_vf = m_geom.getVectorField(0);
	}
	public void run(){
		PnLIC      lic      = null;		
		int        twidth,theight,size,
		           offset   =  0;
		Date       end;
		long	   totalDuration;
		// get inital vector field and model
		if (m_geom.getNumVectorFields() < 1) {
			return;
		}
		PgVectorField field;
		field = m_geom.getVectorField(0); 
		end = new Date();
		 PwLIC_IP il =(PwLIC_IP) getInfoPanel();
		if(il!=null)
		m_origLabel = il.m_bMakeLIC.getLabel();
		
		//compute LIC
		if(il!=null)
			il.m_bMakeLIC.setLabel("LIC preparing...");
		if(il!=null)
		il.m_bMakeLIC.setLabel("LIC make barycentric...");
		
		//make Geodesic Runge Kutta
		PnGeodesicRK geodesicRungeKutta = null;
		
		// element based vector field
		if (field.getBasedOn() == 1) {
			PnElementRK templateRK = new PnElementRK(m_geom);
			templateRK.setVectorField(field);
			geodesicRungeKutta = templateRK;
		}
		else {
			PnVertexRK templateRK = new PnVertexRK(m_geom);
			templateRK.setVectorField(field);
			geodesicRungeKutta = templateRK;
		}

		// The fast checkbox switches the integrator to first order, which the panel labels Euler
		// mode.
		geodesicRungeKutta.setFirstOrder( m_fast );

		//make texture
		PgTexture texture = new PgTexture();
		
		//get frame
		Component frame = PsConfig.getFrame();
		//get LIC size
		size = m_LICSize.getValue();
		if(il!=null)
		il.m_bMakeLIC.setLabel("LIC init...");
		
		lic = new PnLIC( m_geom, size, offset, geodesicRungeKutta);
		int[] array = null;
		twidth      = lic.getTextureWidth();
		theight = lic.getTextureHeight();
		
		//set settings
		lic.setConvolutionWidth(m_conv.getValue());
		lic.setMinConvolutionWidth(m_minConv.getValue());
		lic.setCoarseness       ( m_coarseness.getValue() );
		int numElements = m_geom.getNumElements();

		if(il!=null)
			il.m_bMakeLIC.setLabel("LIC 0%");
		// first pass
		
			int ticks  = 10;
			// Progress is shown in tenths, counting down from the last element. With 250 elements
			// the step is 25, and at i = 225 the label reads 100 - (225/25)*10 = 10%. The && stops
			// the modulo from running with a step of 0 when there are fewer than 10 elements. In
			// that case every element updates the label; with 4 elements, i = 3 gives 25%.
			int percentageTicks = numElements/ ticks;
			for (int i=numElements-1; i >=0; i--) {
				lic.makeElement( i );
				if(numElements >= ticks &&  i % (percentageTicks) == 0){
					if(il!=null)
					il.m_bMakeLIC.setLabel("LIC "+(100-(int)((i/(numElements/(double)ticks))*ticks))+"%");

				}else if (numElements <ticks){
					if(il!=null)
					il.m_bMakeLIC.setLabel("LIC "+ (int) (((double)(numElements-i)*100/(double)numElements)) + "%" );

				}
			}
		synchronized(this){


			// MemoryImageSource gets a scansize equal to the texture width, so it reads the array
			// as rows packed back to back from offset 0.
			array = lic.getPixArray(array);
			texture.setImage(frame.createImage( 
												new MemoryImageSource(	twidth, // w
																		theight, // h
																		array, 
																		0, // offset
																		twidth ))); // scansize
			// show texture in geometry
			m_geom.setTexture(texture);
			m_geom.showElements(true);
			m_geom.showElementTexture( true );
			m_geom.update(null);
			System.gc();
		}
		if(il!=null)
		il.m_bMakeLIC.setLabel(m_origLabel);
		// end was taken before the integrator was built, so the time covers setup, the element
		// pass and texture creation, in milliseconds.
		totalDuration = (new Date()).getTime() - end.getTime();
		if(il!= null)il.setTime(totalDuration);
	}

/**
* Initialize PwLIC to default values.
*/

	public void init() {
		super.init();
		// The defaults are size 120 in 10 to 500, width 35 in 2 to 100, minimum width 2 in 1 to
		// 50, and coarseness 0 in 0 to 1.
		m_LICSize.setDefBounds(10, 500, 5, 50);
		m_LICSize.setDefValue( 120 );
		m_LICSize.init();
		m_conv.setDefBounds(2, 100, 1, 5);
		m_conv.setDefValue( 35 );
		m_conv.init();
		m_minConv.setDefBounds(1, 50, 1, 5);
		m_minConv.setDefValue( 2 );
		m_minConv.init();
		m_coarseness.setDefBounds( 0.0, 1.0, 0.05, 0.1 );
		m_coarseness.setDefValue( 0.00 );
		m_coarseness.init();
	}
}
