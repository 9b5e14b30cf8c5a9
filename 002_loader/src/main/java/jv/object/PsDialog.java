package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowAdapter;

/**
 * Dialog of an object: takes part in the update chain, listens to its own buttons and items, and
 * closes on its Ok, Cancel and Close buttons and on the window's close.
 */
public class PsDialog extends Dialog implements PsUpdateIf, ActionListener, ItemListener {
	/** Flag of the Ok button in getBottomButtons. */
	public static final int	BUTTON_OK		= 1;
	/** Flag of the Apply button in getBottomButtons. */
	public static final int	BUTTON_APPLY	= 2;
	/** Flag of the Cancel button in getBottomButtons. */
	public static final int	BUTTON_CANCEL	= 4;
	/** Flag of the Reset button in getBottomButtons. */
	public static final int	BUTTON_RESET	= 8;
	/** Flag of the Close button in getBottomButtons. */
	public static final int	BUTTON_CLOSE	= 16;
	/** Parent object of this dialog. */
	protected PsUpdateIf		m_parent;
	/** Flag of the button that was pressed last, 0 before any. */
	protected int				m_action;
	/** Ok button. */
	protected Button			m_bOk;
	/** Apply button. */
	protected Button			m_bApply;
	/** Cancel button. */
	protected Button			m_bCancel;
	/** Reset button. */
	protected Button			m_bReset;
	/** Close button. */
	protected Button			m_bClose;

	/** Create a dialog of the frame with a title, modal or not. */
	public PsDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		// The adapter forwards to public methods, so subclasses can override the window handling.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				PsDialog.this.windowClosing(event);
			}
			public void windowClosed(WindowEvent event) {
				PsDialog.this.windowClosed(event);
			}
		});
	}
	/** Reset the dialog to its initial state: no button pressed, layout renewed. */
	public void init() {
		// Zero means no button pressed yet, which lets windowClosed record Close again.
		m_action = 0;
		validate();
	}
	/** Parent object of this dialog. */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	/** Set the parent object of this dialog. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Refresh the fields from the parent; the base dialog has none and only revalidates. */
	public boolean update(Object event) {
		validate();
		return true;
	}
	/** Panel with the buttons whose flags are set in the given sum of BUTTON_* flags. */
	public Panel getBottomButtons(int buttons) {
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		// Flags are powers of two and combine by sum, so BUTTON_OK+BUTTON_CANCEL is 5. Buttons
		// always appear in the order Ok, Apply, Cancel, Reset, Close.
		if ((buttons & BUTTON_OK) != 0)
			m_bOk = addButton(panel, "bOk");
		if ((buttons & BUTTON_APPLY) != 0)
			m_bApply = addButton(panel, "bApply");
		if ((buttons & BUTTON_CANCEL) != 0)
			m_bCancel = addButton(panel, "bCancel");
		if ((buttons & BUTTON_RESET) != 0)
			m_bReset = addButton(panel, "bReset");
		if ((buttons & BUTTON_CLOSE) != 0)
			m_bClose = addButton(panel, "bClose");
		return panel;
	}
	private Button addButton(Panel panel, String key) {
		// The label comes from the messages, or is the key itself when there is no text.
		Button button = new Button(PsConfig.getMessage(key));
		button.addActionListener(this);
		panel.add(button);
		return button;
	}
	/** Handle the bottom buttons: Ok, Cancel and Close close the dialog. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// Fields of buttons that were never requested are null. A null source would match them, so
		// it returns first.
		if (source == null)
			return;
		if (source == m_bOk)
			m_action = BUTTON_OK;
		else if (source == m_bApply)
			m_action = BUTTON_APPLY;
		else if (source == m_bCancel)
			m_action = BUTTON_CANCEL;
		else if (source == m_bReset)
			m_action = BUTTON_RESET;
		else if (source == m_bClose)
			m_action = BUTTON_CLOSE;
		// Apply and Reset keep the dialog open.
		if (source == m_bOk || source == m_bCancel || source == m_bClose)
			dispose();
	}
	/** Item changes of the dialog's own fields are handled by subclasses. */
	public void itemStateChanged(ItemEvent event) {
		// The base update only revalidates, so subclasses react to their own fields here.
		update(event.getSource());
	}
	/** Close the dialog when its window is closed. */
	public void windowClosing(WindowEvent event) {
		// dispose then leads to windowClosed.
		dispose();
	}
	/** Window closed: counts as the Close button when no button was pressed. */
	public void windowClosed(WindowEvent event) {
		// A close through the window frame counts as Close. A button pressed before keeps its
		// flag, as with Cancel, whose dispose also ends here.
		if (m_action == 0)
			m_action = BUTTON_CLOSE;
	}
}
