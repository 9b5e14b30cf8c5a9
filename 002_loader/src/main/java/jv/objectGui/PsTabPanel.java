package jv.objectGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;

/**
 * Panel showing one of several named panels at a time, chosen with a row of buttons, one button
 * for each panel.
 */
public class PsTabPanel extends PsPanel implements ActionListener {
	/** Row of buttons, one for each panel. */
	protected Panel				m_pButtons;
	/** Panel holding the named panels, showing one of them. */
	protected Panel				m_pCards;
	/** Layout of m_pCards. */
	protected CardLayout		m_cards;

	/** Create an empty tab panel. */
	public PsTabPanel() {
		setLayout(new BorderLayout());
		m_pButtons = new Panel(new FlowLayout(FlowLayout.LEFT));
		m_cards = new CardLayout();
		m_pCards = new Panel(m_cards);
		add(m_pButtons, BorderLayout.NORTH);
		add(m_pCards, BorderLayout.CENTER);
	}
	/** Remove all panels and their buttons. */
	public void init() {
		m_pButtons.removeAll();
		m_pCards.removeAll();
		// Both rows are emptied together, so every button keeps a matching card.
		super.init();
	}
	/** Add a panel under the name, with its button; the first panel added is shown. */
	public void addPanel(String name, PsPanel panel) {
		Button button = new Button(name);
		button.addActionListener(this);
		m_pButtons.add(button);
		// The name is the card key and also the button label. actionPerformed shows cards by
		// label, so the two must stay equal.
		m_pCards.add(panel, name);
		// Marks the layout stale so the new button and card are laid out.
		invalidate();
	}
	/** Show the panel of the given name. */
	public void setVisible(String name) {
		m_cards.show(m_pCards, name);
	}
	/** A button shows the panel of its name. */
	public void actionPerformed(ActionEvent event) {
		// Only the buttons made in addPanel register this listener, so the source is always a
		// Button.
		setVisible(((Button)event.getSource()).getLabel());
	}
}
