/*
 * Turns menu choices into operations on one element set. init(ps) keeps the prototype as
 * m_elementSet and builds the Curvature, Modeling (with an Explode submenu) and Harmonic menus
 * from the localized texts in m_elementSetMethod. applyMethod later receives the text of a chosen
 * item, offers it to the point set menu first, and otherwise maps it back to its MTHD_ index to
 * run a static helper or open a tool dialog on m_elementSet. init must run before applyMethod,
 * since every case uses the stored element set.
 */
package jvx.geom;

import java.awt.Dialog;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsViewerIf;
import jv.objectGui.PsMethodMenu;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

import jvx.thirdParty.acmeGui.ButtonDialog;
import jvx.thirdParty.acmeGui.ErrorBox;
import jvx.thirdParty.acmeGui.YesNoBox;

/**
 * The PgElementSetMenu contains the full list of methods
 * available for the PgElementSet.
 */
public class PgElementSet_Menu extends PgPointSet_Menu {

  // standard method
  public final static int MTHD_GAUSS_CURVATURE = 0;
  public final static int MTHD_MEAN_CURVATURE_NORMALS = 1;
  public final static int MTHD_PRINCIPAL_CURVATURE = 2;
  public final static int MTHD_PRINCIPAL_CURVATURE_AREA = 3;
  public final static int MTHD_PRINCIPAL_CURVATURE_ANGLE = 4;
  public final static int MTHD_NON_CONFORMING = 5;
  public final static int MTHD_CONFORMING = 6;
  public final static int MTHD_CONFORMING_TO_FULL = 7;
  public final static int MTHD_NON_CONFORMING_TO_FULL = 8;
  public final static int MTHD_NON_CONFORMING_TO_QUARTER = 9;
  public final static int MTHD_MODELING = 10;
  public final static int MTHD_CELLOPERATOR = 11;
  public final static int MTHD_MINESWEEPER = 12;
  public final static int MTHD_RIVARA_BISECTION = 13;
  public final static int MTHD_SIMPLIFY = 14;
  public final static int MTHD_CLIP = 15;
  public final static int MTHD_REMOVE_DEGENERATE_ELEMENTS = 16;
  public final static int MTHD_REMOVE_UNUSED_VERTICES = 17;
  public final static int MTHD_IDENTIFY_CLOSE_VERTICES = 18;
  public final static int MTHD_IDENTIFY_EQUAL_VERTICES = 19;
  public final static int MTHD_ORIENTATE = 20;
  public final static int MTHD_MAKE_LIC = 21;
  public final static int MTHD_MODEL_VECTOR_FIELD = 22;
  public final static int MTHD_SHORTEST_GEODESIC = 23;
  public final static int MTHD_HODGE_SPLIT = 24;
  public final static int MTHD_EXPLODE_POLYTOPE = 25;
  public final static int MTHD_EXPLODE_ELEMENTSET = 26;

  /**
   * Each entry's position must equal the MTHD_ constant of the same item, because the lookup in
   * applyMethod returns the array position and the switch compares it with those constants;
   * inserting an entry anywhere but the end shifts every later index. The texts are looked up
   * once, when the class is initialized, because the array is a static final field.
   */
  public final static String[] m_elementSetMethod = {
    PsConfig.getMessage("MTHD_GAUSS_CURVATURE"),
    PsConfig.getMessage("MTHD_MEAN_CURVATURE_NORMALS"),
    PsConfig.getMessage("MTHD_PRINCIPAL_CURVATURE"),
    PsConfig.getMessage("MTHD_PRINCIPAL_CURVATURE_AREA"),
    PsConfig.getMessage("MTHD_PRINCIPAL_CURVATURE_ANGLE"),
    PsConfig.getMessage("MTHD_NON_CONFORMING"),
    PsConfig.getMessage("MTHD_CONFORMING"),
    PsConfig.getMessage("MTHD_CONFORMING_TO_FULL"),
    PsConfig.getMessage("MTHD_NON_CONFORMING_TO_FULL"),
    PsConfig.getMessage("MTHD_NON_CONFORMING_TO_QUARTER"),
    PsConfig.getMessage("MTHD_MODELING"),
    PsConfig.getMessage("MTHD_CELLOPERATOR"),
    PsConfig.getMessage("MTHD_MINESWEEPER"),
    PsConfig.getMessage("MTHD_RIVARA_BISECTION"),
    PsConfig.getMessage("MTHD_SIMPLIFY"),
    PsConfig.getMessage("MTHD_CLIP"),
    PsConfig.getMessage("MTHD_REMOVE_DEGENERATE_ELEMENTS"),
    PsConfig.getMessage("MTHD_REMOVE_UNUSED_VERTICES"),
    PsConfig.getMessage("MTHD_IDENTIFY_CLOSE_VERTICES"),
    PsConfig.getMessage("MTHD_IDENTIFY_EQUAL_VERTICES"),
    PsConfig.getMessage("MTHD_ORIENTATE"),
    PsConfig.getMessage("MTHD_MAKE_LIC"),
    PsConfig.getMessage("MTHD_MODEL_VECTOR_FIELD"),
    PsConfig.getMessage("MTHD_SHORTEST_GEODESIC"),
    PsConfig.getMessage("MTHD_HODGE_SPLIT"),
    PsConfig.getMessage("EXPLODE_POLYTOPE"),
    PsConfig.getMessage("EXPLODE_ELEMENTSET")
     };

  /**
   * The geometry every menu action works on; it is null until init assigns it by casting the
   * prototype object.
   */
  protected PgElementSet m_elementSet;

  /**
   * Apply the method to the protoype geometry.
   * @param cmd string of the mehtod
   */
  public boolean applyMethod(String cmd) {
    // The inherited point set items get the first chance; when the superclass handles the string,
    // nothing below runs, so a text present in both tables only triggers the superclass action.
    if (super.applyMethod(cmd))
      return true;
    // A text found nowhere in the table yields -1, and returning false tells the caller the string
    // was not handled here.
    switch (PsMethodMenu.getIndexOfMethod(m_elementSetMethod, cmd)) {
      case -1 : // String is not a valid menu item
        return false;
      case MTHD_GAUSS_CURVATURE:
        PwCurvature.showGaussCurvature(m_elementSet);
        break;
      case MTHD_MEAN_CURVATURE_NORMALS:
        PwCurvature.getMeanCurvature(m_elementSet);
        break;
      case MTHD_PRINCIPAL_CURVATURE:
        PwCurvature.getPrincipalCurvature(m_elementSet);
        break;
      case MTHD_PRINCIPAL_CURVATURE_AREA:
        PwCurvature.getPrincipalCurvatureArea(m_elementSet);
        break;
      case MTHD_PRINCIPAL_CURVATURE_ANGLE:
        PwCurvature.getPrincipalCurvatureAngle(m_elementSet);
        break;

        //FIXME add appropriate methods
      case MTHD_NON_CONFORMING:
        PnConjugate.makeNonConforming(m_elementSet);
        break;
      case MTHD_CONFORMING:
        PnConjugate.makeConforming(m_elementSet);
        break;
      case MTHD_CONFORMING_TO_FULL :
        PnConjugate.makeConformingToFull(m_elementSet);
        break;
      case MTHD_NON_CONFORMING_TO_FULL:
        PnConjugate.makeConforming(m_elementSet);
        break;
      case MTHD_NON_CONFORMING_TO_QUARTER:
        PnConjugate.makeConforming(m_elementSet);
        break;
      case MTHD_MODELING:
        PwModel.getDialog(m_elementSet);
        break;
      case MTHD_CELLOPERATOR:
        PnCellOperator cellOp = new PnCellOperator(m_elementSet);
        Dialog dia = (Dialog)cellOp.getDialog();
        dia.show();
        break;
      case MTHD_MINESWEEPER:
        PnMinesweeper.getDialog(m_elementSet);
        break;
      case MTHD_RIVARA_BISECTION:
        // Two passes over the elements: the first counts those tagged 1 so the index array can be
        // sized exactly, the second fills it. For five elements with elements 1 and 3 tagged, j is
        // 2 and markedCube becomes {1, 3}.
        PiVector[] cube = m_elementSet.getElements();
        int numCube = m_elementSet.getNumElements();
        int j = 0;
        for (int i = 0; i < numCube; i++)
          if (cube[i].hasTag(1))
            j++;
        // With nothing tagged the method warns and still returns true, so the item counts as
        // handled although no refinement happened.
        if (j == 0) {
          PsDebug.warning("no elements marked for refinement.");
          return true;
        }
        int[] markedCube = new int[j];
        int k = 0;
        for (int i = 0; i < numCube; i++)
          if (cube[i].hasTag(1))
            markedCube[k++] = i;
        PwRivaraBisection refine = new PwRivaraBisection();
        refine.rivaraRefinement(m_elementSet, markedCube);
        // The element set is updated after the refinement has changed it.
        m_elementSet.update(m_elementSet);
        break;
      case MTHD_SIMPLIFY:
        PwSimplify.getDialog(m_elementSet);
        break;
      case MTHD_CLIP:
        // The clip is computed once on the current geometry before the dialog is opened with the
        // same clipper.
        PwClip clipper = new PwClip();
        clipper.setGeometry(m_elementSet);
        clipper.clip();
        PwClip_Dialog clipd = new PwClip_Dialog(clipper);
        dia = (Dialog)clipd;
        dia.show();
        break;
      case MTHD_REMOVE_DEGENERATE_ELEMENTS:
        PwCleanMesh.removeDegenerateElements(m_elementSet);
        break;
      case MTHD_REMOVE_UNUSED_VERTICES:
        m_elementSet.removeUnusedVertices();
        break;
      case MTHD_IDENTIFY_CLOSE_VERTICES:
        PwCleanMesh.getDialog(m_elementSet);
        break;
      case MTHD_IDENTIFY_EQUAL_VERTICES:
        // A tolerance of zero merges only vertices with identical coordinates, unlike the 1.e-10
        // tolerance used for the geodesic preparation below.
        PwCleanMesh.identifyVertices(m_elementSet, 0.);
        break;
      case MTHD_ORIENTATE:
        PwCleanMesh.orientate(m_elementSet);
        break;
      case MTHD_MAKE_LIC:
        PwLIC lic = new PwLIC();
        lic.setGeometry(m_elementSet);
        PwLIC_Dialog licd = new PwLIC_Dialog(lic);
        licd.setVisible(true);
        break;
      case MTHD_MODEL_VECTOR_FIELD:
        // The cast requires the configured viewer to be a PvViewer; any other viewer class makes
        // this case throw a ClassCastException.
        PsViewerIf viewer = PsConfig.getViewer();
        PwVectorField field = new PwVectorField(((PvViewer)viewer).getDisplay());
        field.setGeometry(m_elementSet);
        PwVectorField_Dialog fied = new PwVectorField_Dialog(field);
        fied.setVisible(true);
        break;
      case MTHD_SHORTEST_GEODESIC:
        // Geodesics are only computed on elements with three vertices. The user is asked first;
        // any answer other than 1 leaves the switch with the mesh unchanged and the method still
        // returns true.
        if (m_elementSet.getDimOfElements() != 3) {
          ButtonDialog button =
          new YesNoBox(
            PsConfig.getFrame(),
            "Cannot compute shortest geodesics",
              "Geometry is not triangulated. Triangulate?");
          button.show();
          if (button.getAnswer() != 1)
            break;
          PgElementSet.triangulate(m_elementSet);
          m_elementSet.update(null);
        }
        // This check runs after a possible triangulation, so it sees the triangulated mesh.
        // Accepting merges vertices closer than 1.e-10 and updates the geometry before the
        // geodesic tool is created.
        if (PwCleanMesh.isDegenerated(m_elementSet)) {
          ButtonDialog button =
          new YesNoBox(
            PsConfig.getFrame(),
            "Cannot compute shortest geodesics",
              "Geometry is degenerated. Remove degenerated elements/edges and close vertices?");
          button.show();
          if (button.getAnswer() != 1)
            break;
          PwCleanMesh.identifyVertices(m_elementSet, 1.e-10);
          m_elementSet.update(null);
        }
        // The display is set on the tool before the geometry, and both are set before the dialog
        // is built around it.
        PwGeodesic geodesic = new PwGeodesic();
        geodesic.setDisplay(((PvViewer)PsConfig.getViewer()).getDisplay());
        geodesic.setGeometry(m_elementSet);
        PwGeodesic_Dialog dialog = new PwGeodesic_Dialog(geodesic);
        dialog.setVisible(true);
        break;
      case MTHD_HODGE_SPLIT:
        // Without at least one vector field an error box is shown and the case ends; otherwise the
        // Hodge tool always uses vector field 0.
        if (m_elementSet.getNumVectorFields() < 1) {
          new ErrorBox(
            PsConfig.getFrame(),
            "Cannot apply Hodge-Split",
            "Geometry has no vector field.").show();
          break;
        }
        PwHodge hodge = new PwHodge();
        hodge.setVectorField(m_elementSet, 0);
        PwHodge_Dialog hodged = new PwHodge_Dialog(hodge);
        hodged.setVisible(true);
        break;
      case MTHD_EXPLODE_POLYTOPE:
        PnExplodePolytope.getDialog(m_elementSet);
        break;
      case MTHD_EXPLODE_ELEMENTSET:
        PnExplodeElementSet.getDialog(m_elementSet);
        break;
      // Reached only for an index that has no case above; after a warning it reports the string as
      // not handled.
      default :
        PsDebug.warning(
          "menu string = " + cmd + " does not match a constant");
        return false;
    }
    // True means the item was recognized, including the cases where the user declined or an error
    // box was shown.
    return true;
  }

  /**
   * Show the fields of the object in the menu
   * @param ps prototype geometry
   */
  public void init(PsObject ps) {
    // The superclass sets up its own menu first; the cast then fails with a ClassCastException if
    // ps is not a PgElementSet.
    super.init(ps);
    m_elementSet = (PgElementSet) ps;
    // add curavture items
    String str = PsConfig.getMessage("Curvature");
    // Items are added under the same localized label that created the menu, so the label string
    // serves as the menu key.
    addMenu(str);
      addMenuItem(str, m_elementSetMethod[MTHD_GAUSS_CURVATURE]);
      addMenuItem(str, m_elementSetMethod[MTHD_MEAN_CURVATURE_NORMALS]);
      addMenuItem(str, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE]);
      addMenuItem(str, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE_AREA]);
      addMenuItem(str, m_elementSetMethod[MTHD_PRINCIPAL_CURVATURE_ANGLE]);
    // add creation items
    str = PsConfig.getMessage("Modeling");
    addMenu(str);
     // The order of items here is free, because applyMethod finds an item by its text, not by its
     // position in the menu; for example MAKE_LIC is listed after MODEL_VECTOR_FIELD although its
     // constant is smaller.
     addMenuItem(str, m_elementSetMethod[MTHD_MODELING]);
     addMenuItem(str, m_elementSetMethod[MTHD_CELLOPERATOR]);
     addMenuItem(str, m_elementSetMethod[MTHD_MINESWEEPER]);
     addMenuItem(str, m_elementSetMethod[MTHD_RIVARA_BISECTION]);
     addMenuItem(str, m_elementSetMethod[MTHD_SIMPLIFY]);
		 addMenuItem(str, m_elementSetMethod[MTHD_CLIP]);
     addMenuItem(str, m_elementSetMethod[MTHD_REMOVE_DEGENERATE_ELEMENTS]);
     addMenuItem(str, m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES]);
     addMenuItem(str, m_elementSetMethod[MTHD_IDENTIFY_CLOSE_VERTICES]);
     addMenuItem(str, m_elementSetMethod[MTHD_IDENTIFY_EQUAL_VERTICES]);
		 addMenuItem(str, m_elementSetMethod[MTHD_ORIENTATE]);
     addMenuItem(str, m_elementSetMethod[MTHD_MODEL_VECTOR_FIELD]);
     addMenuItem(str, m_elementSetMethod[MTHD_MAKE_LIC]);
     addMenuItem(str, m_elementSetMethod[MTHD_HODGE_SPLIT]);
		 addMenuItem(str, m_elementSetMethod[MTHD_SHORTEST_GEODESIC]);
     // add explode submenu
    str = PsConfig.getMessage("MENU_EXPLODE");
    // Here the Modeling label is passed together with the Explode label, and the two explode items
    // below are added under the Explode label.
    addMenu(PsConfig.getMessage("Modeling"), str);
     addMenuItem(str, m_elementSetMethod[MTHD_EXPLODE_POLYTOPE]);
     addMenuItem(str, m_elementSetMethod[MTHD_EXPLODE_ELEMENTSET]);
    // add harmonic mapping items
    str = PsConfig.getMessage("Harmonic");
    // The Harmonic menu collects the five items whose cases call the PnConjugate helpers in
    // applyMethod.
    addMenu(str);
      addMenuItem(str, m_elementSetMethod[MTHD_NON_CONFORMING]);
      addMenuItem(str, m_elementSetMethod[MTHD_CONFORMING]);
      addMenuItem(str, m_elementSetMethod[MTHD_CONFORMING_TO_FULL ]);
      addMenuItem(str, m_elementSetMethod[MTHD_NON_CONFORMING_TO_FULL]);
      addMenuItem(str, m_elementSetMethod[MTHD_NON_CONFORMING_TO_QUARTER]);
  }

}
