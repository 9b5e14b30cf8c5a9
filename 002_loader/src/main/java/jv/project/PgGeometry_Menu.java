package jv.project;

import jv.objectGui.PsMethodMenu;

/**
 * Method menu of a geometry or of another object. It adds no methods of its own to
 * PsMethodMenu: subclasses add the submenus and items of their object in init(PsObject) and
 * handle them in applyMethod(String), handing names they do not know to this class.
 */
public class PgGeometry_Menu extends PsMethodMenu {
}
