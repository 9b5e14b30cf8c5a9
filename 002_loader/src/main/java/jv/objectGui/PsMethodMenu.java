package jv.objectGui;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsObject;

/**
 * Menu of the methods of an object: submenus and items are found by their labels, and choosing an
 * item calls applyMethod with the item's label, which subclasses override to run their methods.
 */
public class PsMethodMenu extends Menu implements ActionListener {
	/** Object whose methods this menu applies. */
	protected PsObject			m_object;

	/** Create an empty method menu. */
	public PsMethodMenu() {
		super();
	}
	/** Set the object whose methods this menu applies; subclasses add their submenus and items. */
	public void init(PsObject object) {
		m_object = object;
		// A null object or a null name leaves the menu label as it was; the object is stored
		// either way.
		if (object != null && object.getName() != null)
			setLabel(object.getName());
	}
	/** Apply the method of the given item label; true when done. This menu has no methods of its own. */
	public boolean applyMethod(String label) {
		return false;
	}
	/** Position of the label in the names counting from 0, or -1 when it is absent. */
	public static int getIndexOfMethod(String [] names, String label) {
		if (names == null || label == null)
			return -1;
		// When a label occurs more than once, the first match is returned.
		for (int i=0; i<names.length; i++)
			if (label.equals(names[i]))
				return i;
		return -1;
	}
	/** Submenu of this menu with the given label, created and appended when there is none yet. */
	public Menu addMenu(String name) {
		return addMenu(this, name);
	}
	/** Submenu with the given label inside the submenu named parentName (created when missing). */
	public Menu addMenu(String parentName, String name) {
		// The parent submenu is looked up or created only among the direct children of this menu,
		// not deeper.
		return addMenu(addMenu(parentName), name);
	}
	/** Submenu of the parent menu with the given label, created and appended when there is none yet. */
	public Menu addMenu(Menu parent, String name) {
		// Only direct children are searched, so an equal label deeper down does not count. name
		// must not be null, because name.equals is called. Reusing a found submenu keeps repeated
		// calls from adding duplicates.
		for (int i=0; i<parent.getItemCount(); i++) {
			MenuItem item = parent.getItem(i);
			if (item instanceof Menu && name.equals(item.getLabel()))
				return (Menu)item;
		}
		Menu menu = new Menu(name);
		parent.add(menu);
		return menu;
	}
	/** Add an item to the submenu named menuName anywhere below this menu (created when missing). */
	public MenuItem addMenuItem(String menuName, String item) {
		// Searched at any depth. A missing submenu is created directly under this menu.
		Menu menu = findMenu(this, menuName);
		if (menu == null)
			menu = addMenu(menuName);
		return addMenuItem(menu, item);
	}
	/** Add an item to the menu; choosing it calls applyMethod with its label. */
	public MenuItem addMenuItem(Menu menu, String item) {
		MenuItem menuItem = new MenuItem(item);
		menuItem.addActionListener(this);
		menu.add(menuItem);
		return menuItem;
	}
	/** A chosen item applies the method of its label. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// The item's label is preferred, because applyMethod dispatches on labels. Other sources
		// fall back to the action command.
		String label = source instanceof MenuItem ? ((MenuItem)source).getLabel() : event.getActionCommand();
		applyMethod(label);
	}
	/** Submenu with the given label in the menu or its submenus, or null. */
	private static Menu findMenu(Menu menu, String name) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (!(item instanceof Menu))
				continue;
			if (name.equals(item.getLabel()))
				return (Menu)item;
			// Depth first: a match inside an earlier submenu wins over a later sibling with the
			// same label.
			Menu found = findMenu((Menu)item, name);
			if (found != null)
				return found;
		}
		return null;
	}
}
