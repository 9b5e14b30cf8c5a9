/*
 * Non-modal dialog that previews and merges mesh vertices lying within a chosen distance of each
 * other. Moving the distance slider re-marks near-coincident vertices with tag 1 through
 * PwCleanMesh.markVertices. Identify merges them with identifyVertices and clears the marks, and
 * Reset restores the copy taken at construction. The distance is either a percent of the mesh
 * diameter or an absolute length, and each call converts it to an absolute length before it
 * reaches PwCleanMesh.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;

public class PwCleanMesh_Dialog extends PsDialog {
  protected PgElementSet    m_geom;
  /**
   * Copy of the geometry as it was when the dialog opened, used by Reset to undo merges.
   */
  protected PgElementSet    m_geomOriginal;
  protected PuDouble        m_eps;
  // Distance in percent of diameter, initially selected.
  protected Checkbox        m_cPercent;
  // Distance absolute.
  protected Checkbox        m_cAbsolute;
  // Diameter
  protected double          m_diam;
  /**
   * True while m_eps holds a percent value; itemStateChanged checks it so bounds and value are
   * converted only when the unit really switches.
   */
  protected boolean         bUsePercentValue;

  public PwCleanMesh_Dialog(PgElementSet geom) {		
    super(PsConfig.getFrame(), PsConfig.getMessage("MTHD_IDENTIFY_CLOSE_VERTICES"), false);
    m_geom = geom;
    m_geomOriginal = new PgElementSet(m_geom.getDimOfVertices());
    m_geomOriginal.copy(m_geom);

    // The layout is built only when the runtime class is exactly this dialog, not a subclass.
    if (getClass()==jvx.geom.PwCleanMesh_Dialog.class) {
      init();
      setSize(350,150);
    }
  }

  public void itemStateChanged(ItemEvent event) {
    Object source = event.getSource();
    if (source==this.m_cPercent) {
      if (!bUsePercentValue) {
        // Recompute value for dist*.
        double val = (m_eps.getValue())*100/m_diam;
        double min = (m_eps.getMin())*100/m_diam;
        double max = (m_eps.getMax())*100/m_diam;
        double linI= (m_eps.getLineIncr())*100/m_diam;
        double pageI= (m_eps.getPageIncr())*100/m_diam;
        m_eps.setBounds(min, max, linI, pageI);
        m_eps.setValue(val);
      }
      bUsePercentValue = true;
    } else if (source==this.m_cAbsolute) { 
      if (bUsePercentValue) {
        // Recompute value for dist*.
        double val = (m_eps.getValue())*m_diam/100;
        double min = (m_eps.getMin())*m_diam/100;
        double max = (m_eps.getMax())*m_diam/100;
        double linI= (m_eps.getLineIncr())*m_diam/100;
        double pageI= (m_eps.getPageIncr())*m_diam/100;
        m_eps.setBounds(min, max, linI, pageI);
        m_eps.setValue(val);
      }
      bUsePercentValue = false;
    }
  }
  public boolean update(Object source) {
    if (source==this.m_eps) {
      // Slider moves only re-mark vertices and leave the mesh unchanged; percent mode passes value
      // * diameter / 100.
      if (m_cPercent.getState()==true)
        PwCleanMesh.markVertices(m_geom, m_eps.getValue()*m_diam/100);
      else
        PwCleanMesh.markVertices(m_geom, m_eps.getValue());
      m_geom.update(null);
      return true;
    } else {
      return super.update(source);
    }
  }
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    // Reset copies the original back over the shared geometry, which drops any earlier merges,
    // then re-marks with the current distance.
    if (source==this.m_bReset) {
      m_geom.copy(m_geomOriginal);
      if (m_cPercent.getState()==true)
        PwCleanMesh.markVertices(m_geom, m_eps.getValue()*m_diam/100);
      else
        PwCleanMesh.markVertices(m_geom, m_eps.getValue());
      m_geom.update(m_geom);
    } else if (source==this.m_bOk) {
      if (m_cPercent.getState()==true)
        PwCleanMesh.identifyVertices(m_geom, m_eps.getValue()*m_diam/100);
      else
        PwCleanMesh.identifyVertices(m_geom, m_eps.getValue());
      // The preview marks are cleared once the merge is done.
      PwCleanMesh.removeMarks(m_geom);
      m_geom.update(m_geom);
    } else if (source==this.m_bClose) {
      // Code 16 tells dispose that the dialog is closing through the Close button.
      m_action = 16;
      dispose();
    }
  }
  public void dispose() {
    // Tags are removed only on this path; any other disposal leaves the tag-1 marks on the
    // geometry.
    if (m_action==16) {
      PwCleanMesh.removeMarks(m_geom);
      m_geom.update(null);
    }
    super.dispose();
  }

  public void init() {

    Panel aPanel = new Panel(new GridLayout(2,1));

    Panel pPanel = new Panel(new GridLayout(1,2));
    CheckboxGroup cbg = new CheckboxGroup();
    m_cPercent = new Checkbox(PsConfig.getMessage("distPercent"),cbg,true);
    // Kept in step with the percent box, which starts out selected.
    bUsePercentValue = true;
    this.m_cPercent.addItemListener(this);
    pPanel.add(m_cPercent);
    m_cAbsolute    = new Checkbox(PsConfig.getMessage("distAbsolute"),cbg,false);
    this.m_cAbsolute.addItemListener(this);
    pPanel.add(m_cAbsolute);
    aPanel.add(pPanel);

    m_eps = new PuDouble(PsConfig.getMessage("dist"),this);
    // The diameter is read once here, so later changes to the mesh size do not rescale the percent
    // conversion.
    m_diam = m_geom.getDiameter();
    // In percent mode the default 0.01 means 0.01 percent of the diameter, e.g. 0.0004 for
    // diameter 4.
    m_eps.setDefValue(0.01);
    m_eps.setDefBounds(0.0,1.0,0.01,0.1);
    m_eps.init();
    aPanel.add(m_eps.getInfoPanel());
    add(aPanel);

    Panel bPanel = new Panel();
    bPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    this.m_bOk = new Button(PsConfig.getMessage("bIdentify"));
    this.m_bOk.addActionListener(this);
    bPanel.add(m_bOk);
    this.m_bReset = new Button(PsConfig.getMessage("bReset"));
    this.m_bReset.addActionListener(this);
    bPanel.add(m_bReset);
    this.m_bClose = new Button(PsConfig.getMessage("bClose"));
    this.m_bClose.addActionListener(this);
    bPanel.add(m_bClose);
    this.setLayout(new FlowLayout());
    this.add(bPanel);
    this.validate();

    // Initial preview, so the marks show as soon as the dialog opens.
    if (m_cPercent.getState()==true)
    	PwCleanMesh.markVertices(m_geom, m_eps.getValue()*m_diam/100);
    else
    	PwCleanMesh.markVertices(m_geom, m_eps.getValue());
    m_geom.update(null);
  }
}
