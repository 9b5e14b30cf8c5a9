/*
 * Shows a dialog that runs a minesweeper game on a given element set. The constructor creates the
 * game, takes picks for it and attaches it to the first display of the geometry for Shift keys and
 * the explosion view; init lays out the game's info panel with Reset and Close buttons. Reset
 * starts a new board through the game's init. Close disposes, which detaches the game from display
 * and geometry and restores the original face names, colours and index setting.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

public class PnMinesweeper_Dialog extends PsDialog implements ActionListener {
    protected PnMinesweeper m_minesweeper;
    protected PsPanel m_infoPanel;

    public void init() {
        super.init();

        this.setLayout(new FlowLayout());

        // The buttons are added into the game's info panel, which becomes the dialog's only child.
        m_infoPanel = m_minesweeper.getInfoPanel();
        m_infoPanel.setVisible(true);

        PsPanel panel = new PsPanel();
        panel.setLayout(new FlowLayout());

        this.m_bReset = new Button(PsConfig.getMessage("bReset"));
        this.m_bReset.addActionListener(this);
        panel.add(this.m_bReset);

        this.m_bClose = new Button(PsConfig.getMessage("bClose"));
        this.m_bClose.addActionListener(this);
        panel.add(this.m_bClose);
        m_infoPanel.add(panel);

        this.add(m_infoPanel);
    }

    public PnMinesweeper_Dialog(PgElementSet geom) {
        super(PsConfig.getFrame(), PsConfig.getMessage("MTHD_MINESWEEPER"), false);

        this.setSize(400, 350);

        this.m_minesweeper = new PnMinesweeper(geom);
        // super.setParent bypasses this class's override, which would cast and call init a second
        // time.
        super.setParent(this.m_minesweeper);

        this.m_minesweeper.requestPick();

        // Shift-state tracking needs key events from the display. Major mode 6 is set while the
        // game runs, and dispose sets it back to 0 and removes the key listener.
        PvDisplayIf d = (PvDisplayIf) ((PgGeometry) geom).getDisplays().nextElement();
        d.addKeyListener(this.m_minesweeper);
        d.setMajorMode(6);
        this.m_minesweeper.setExplodeDisplay(d);

        // Possibly initialize.
        if (this.getClass() == PnMinesweeper_Dialog.class) {
            this.init();
        }
    }

    public void dispose() {
        // The same first display the constructor attached to.
        PvDisplayIf d = (PvDisplayIf) ((PgGeometry) this.m_minesweeper.m_geom).getDisplays().nextElement();
        d.setMajorMode(0);
        d.removeKeyListener(this.m_minesweeper);

        this.m_minesweeper.releasePick();
        // The listener is removed before restoring, so the following geometry update does not
        // rerun init and blank the names again.
        this.m_minesweeper.m_geom.removeUpdateListener(this.m_minesweeper);
        this.m_minesweeper.restoreColors();
        this.m_minesweeper.m_geom.update(this.m_minesweeper.m_geom);

        this.m_parent = null;
        super.dispose();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.m_bClose) {
            this.dispose();
        }
        if (source == this.m_bReset) {
            this.m_minesweeper.init();
        }
    }

    /**
     * The parent must be a PnMinesweeper, or the cast throws; the layout is then built again by
     * init.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        this.m_minesweeper = (PnMinesweeper) parent;
        this.init();
    }

    public boolean update(Object event) {
        return super.update(event);
    }

}
