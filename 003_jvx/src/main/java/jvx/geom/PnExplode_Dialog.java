/*
 * Dialog that drives either an element-set explosion or a polytope explosion, chosen by
 * explodePolytope(b). The caller sets the mode, center, animation panel and explosion object
 * before init(), which in polytope mode adds sliders for the explosion center. Slider changes
 * write into the shared center vector and redraw at the current animation time; dispose() stops
 * the animation and restores the geometry.
 */
package jvx.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.vecmath.PdVector;

public class PnExplode_Dialog extends PsDialog {
	protected PuDouble m_centerX, m_centerY, m_centerZ;
	protected boolean m_bExplodePolytope;
	protected PdVector m_center;
	protected PnExplodeElementSet m_expElementSet;
	protected PnExplodePolytope m_expPolytope;
	protected PsAnimation_IP	m_animPanel;
	protected double m_diam = 1.0;
	public void setExpElSet(PnExplodeElementSet expElementSet){
		m_expElementSet = expElementSet;
	}
	public PnExplode_Dialog(String name){
		super(PsConfig.getFrame(), name, false);
		setSize(350, 300);
	}

	public void setExpPolytope(PnExplodePolytope expPolytope) {
		m_expPolytope = expPolytope;
	}

	public void explodePolytope(boolean b){
		m_bExplodePolytope = b;
	}

	public void setCenter(PdVector center){
		m_center = center;
	}
	public boolean update(Object caller){
		// m_center is the same vector the polytope explosion holds, so writing a component moves
		// the explosion center directly.
		if(m_centerX == caller){
			m_center.m_data[0]=m_centerX.getValue();
		}
		else if(m_centerY == caller){
			m_center.m_data[1]=m_centerY.getValue();
		}
		else if(m_centerZ == caller){
			m_center.m_data[2]=m_centerZ.getValue();
		}
		else return super.update(caller);
		// Redraws at the current time so a center change shows while paused; this assumes polytope
		// mode, where m_expPolytope is set.
		m_expPolytope.setTime(new PsTimeEvent(((PnExplodePolytope)m_expPolytope).getAnimation().getTime()));  
		return true;
	}     

	public void setAnimPanel(PsAnimation_IP animPanel){
		m_animPanel = animPanel;
	}
	public void dispose(){
		// Polytope mode rewinds the animation to time 0; element-set mode copies back the saved
		// geometry and updates it to redraw.
		if(m_bExplodePolytope){
			m_expPolytope.getAnimation().stop();
			m_expPolytope.getAnimation().setTime(0.0);
			super.dispose();
        } else{
			m_expElementSet.getAnimation().stop();
			m_expElementSet.reset();
			m_expElementSet.m_geom.update(m_expElementSet.m_geom);
			super.dispose();
        }
	}

	public void init(){
		super.init();
		if(m_bExplodePolytope){
			 Panel p = new Panel(new GridLayout(4,1));
			p.add(new Label("Center of explosion"));
			m_centerX = new PuDouble("x value",this);
			// Slider range is the current coordinate plus or minus m_diam, e.g. x = 2 gives [1,
			// 3].
			m_centerX.setBounds(m_center.m_data[0]-m_diam,m_center.m_data[0]+m_diam);
			m_centerX.setDefValue(m_center.m_data[0]);
			m_centerX.init();
			p.add(((PsObject)m_centerX).getInfoPanel());
			m_centerY = new PuDouble("y value",this);
			m_centerY.setBounds(m_center.m_data[1]-m_diam,m_center.m_data[1]+m_diam);
			m_centerY.setDefValue(m_center.m_data[1]);
			m_centerY.init();
			p.add(((PsObject)m_centerY).getInfoPanel());
			m_centerZ = new PuDouble("z value",this);
			m_centerZ.setBounds(m_center.m_data[2]-m_diam,m_center.m_data[2]+m_diam);
			m_centerZ.setDefValue(m_center.m_data[2]);
			m_centerZ.init();
			p.add(((PsObject)m_centerZ).getInfoPanel());
			add(p);
		}
		// setAnimPanel must be called before init(), or a null panel is added.
		add(m_animPanel);
		validate();
	}
}
