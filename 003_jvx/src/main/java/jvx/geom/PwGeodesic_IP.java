/*
 * Builds a panel with two tabs: one to choose between shortest and straightest geodesics and which
 * endpoint the next pick sets, and one holding a read-only explanation. Checkbox selections are
 * passed on to the PwGeodesic that is set as parent. setParent stores that owner and appends the
 * info panels of its start, end, length and angle elements to the compute tab. setParent must run
 * before any checkbox event, because itemStateChanged calls methods on the stored owner.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
 * Info panel for connecting two picked points on a surface with a geodesic.
 */
public class PwGeodesic_IP extends PsPanel implements ItemListener {

  /**
   * Owner stored by setParent. It is null until then, and every handled item event calls into it.
   */
  protected PwGeodesic  m_PwGeodesic;

  protected PsTabPanel  m_tabPanel;

  protected PsPanel     m_pConn;

  protected Checkbox    m_cFirst;

  protected Checkbox    m_cLast;

  protected CheckboxGroup m_gGroup;

  protected Checkbox    m_cShortest;

  protected Checkbox    m_cStraightest;

  protected CheckboxGroup m_gGroup2;

  public PwGeodesic_IP() {
    addTitle("Connect Points with Geodesic");

    m_tabPanel = new PsTabPanel();
    m_tabPanel.init();
    m_pConn = new PsPanel();
    m_tabPanel.addPanel("Compute Geodesic", m_pConn);
    add(m_tabPanel);

    // add explanatory text
    TextArea info = new TextArea();
    // Read-only text placed in the Center of a BorderLayout panel so that it fills the Info tab.
    info.setEditable(false);
    info.append("You can switch between two different types of \n");
    info.append("geodesics, so here comes a short description\n");
    info.append("of both:\n\n");
    info.append("Straightest geodesics:\n");
    info.append("------------------------------------\n");
    info.append("Straightest geodesics are constructed in the\n");
    info.append("following way:\n");
    info.append("1. At points in the interior of triangles the curve\n");
    info.append("  is a straight line.\n");
    info.append("2. At points on edges the curve is a straight\n");
    info.append("  line if you unfold the surface to a plane.\n");
    info.append("3. At points on vertices the angles left and right\n");
    info.append("  from the curve (measured on the surface)\n");
    info.append("  coincide.\n\n");
    info.append("Straightest geodesics that hit a spherical vertex \n");
    info.append("aren't local shortest curves as you always find \n");
    info.append("a shorter way around the vertex.\n");
    info.append("You can always construct a unique straightest \n");
    info.append("geodesic with given initial point and direction.\n");
    info.append("(You can modify the direction by parameter\n");
    info.append("'angle'. That's the angle between the curve\n");
    info.append("and the first edge of the starting triangle.)\n");
    info.append("You cannot always connect two arbitrary points\n");
    info.append("on the surface with a straightest geodesic\n");
    info.append("(e.g. if the endpoint lies directly behind a\n");
    info.append("hyperbolic vertex).\n");
    info.append("\nShortest geodesics:\n");
    info.append("------------------------------------\n");
    info.append("Shortest geodesics are local shortest curves.\n");
    info.append("You can always find a shortest geodesic that\n");
    info.append("connects two arbitrary points. Shortest\n");
    info.append("geodesics never cross spherical vertices, so\n");
    info.append("you cannot always find a shortest geodesic\n");
    info.append("with given initial point, direction and length.\n");
    info.append("Shortest geodesics are not always straightest \n");
    info.append("geodesics (if they hit hyperbolic vertices).");

    PsPanel infops = new PsPanel();
    infops.setLayout(new BorderLayout());
    infops.add("Center", info);

    m_tabPanel.addPanel("Info", infops);

    // Shows the compute tab first, even though Info was added last.
    m_tabPanel.setVisible("Compute Geodesic");

    m_gGroup2 = new CheckboxGroup();
    // Shortest starts selected. The panel never reads the owner's current method, so the owner
    // only learns the selection through later clicks.
    m_cShortest = new Checkbox("shortest geodesic", m_gGroup2, true);
    m_cShortest.addItemListener(this);

    m_cStraightest = new Checkbox("straightest geodesic", m_gGroup2, false);
    m_cStraightest.addItemListener(this);

    Panel p1 = new Panel();
    // Two-by-two grid: the label and an empty filler label take the left column, so both method
    // boxes line up on the right.
    p1.setLayout(new GridLayout(2, 2));
    p1.add(new Label("Compute ..."));
    p1.add(m_cShortest);
    p1.add(new Label());
    p1.add(m_cStraightest);
    m_pConn.add(p1);
    m_pConn.addLine(1);

    m_gGroup = new CheckboxGroup();
    // Second radio group, choosing which end a later pick on the triangulation updates. The
    // starting point is selected at first.
    m_cFirst = new Checkbox("Pick starting point", m_gGroup, true);
    m_cFirst.addItemListener(this);
    m_cLast = new Checkbox("Pick endpoint", m_gGroup, false);
    m_cLast.addItemListener(this);

    m_pConn.add(new Label("press 'i' and pick point on triangulation"));
    Panel p2 = new Panel();
    p2.setLayout(new GridLayout(1, 2));
    p2.add(m_cFirst);
    p2.add(m_cLast);
    m_pConn.add(p2);

    // Same guard as in the dialog: a subclass calls init itself once its own constructor is done.
    if (this.getClass() == PwGeodesic_IP.class)
      init();
  }

  public void itemStateChanged(ItemEvent e) {
    // Each branch also requires getState to be true, so an event reporting a deselection is
    // ignored and only a newly selected box calls the owner.
    if (e.getSource() == m_cFirst && m_cFirst.getState()) {
      m_PwGeodesic.setPickFirst();
    } else if (e.getSource() == m_cLast && m_cLast.getState()) {
      m_PwGeodesic.setPickLast();
    } else if (e.getSource() == m_cShortest && m_cShortest.getState()) {
      m_PwGeodesic.setMethodShortest();
    } else if (e.getSource() == m_cStraightest && m_cStraightest.getState()) {
      m_PwGeodesic.setMethodStraightest();
    }

  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The cast throws ClassCastException if the parent is not a PwGeodesic.
    m_PwGeodesic = (PwGeodesic) parent;
    // Each element's panel is added only when the element exists and returns a non-null info
    // panel. The panels are appended below the pick row in the order start, end, length, angle.
    if (m_PwGeodesic.m_startElem != null
        && ((PsObject) m_PwGeodesic.m_startElem).getInfoPanel() != null)
      m_pConn
          .add(((PsObject) m_PwGeodesic.m_startElem).getInfoPanel());

    if (m_PwGeodesic.m_endElem != null
        && ((PsObject) m_PwGeodesic.m_endElem).getInfoPanel() != null)
      m_pConn
          .add(((PsObject) m_PwGeodesic.m_endElem).getInfoPanel());

    if (m_PwGeodesic.m_len != null
        && ((PsObject) m_PwGeodesic.m_len).getInfoPanel() != null)
      m_pConn.add(((PsObject) m_PwGeodesic.m_len).getInfoPanel());

    if (m_PwGeodesic.m_angle != null
        && ((PsObject) m_PwGeodesic.m_angle).getInfoPanel() != null)
      m_pConn.add(((PsObject) m_PwGeodesic.m_angle).getInfoPanel());
  }

  /**
   * Adds no handling of its own. Events go straight to the PsPanel implementation.
   */
  public boolean update(Object event) {
    return super.update(event);
  }

  /**
   * Only delegates to PsPanel.init, which the constructor calls for this exact class.
   */
  public void init() {
    super.init();
  }
}
