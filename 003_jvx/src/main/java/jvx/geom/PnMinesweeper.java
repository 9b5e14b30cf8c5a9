/*
 * Plays Minesweeper on the faces of an element set, with each face a cell whose state in m_markI
 * is 0 for closed, 1 for marked or 2 for opened, coloured by state. Opened faces show their count
 * of mined neighbours as their element name. init clears the board, and the first opening pick
 * calls setMines so that no mine lies in the picked face's cell list. Later picks open faces and
 * flood-open zero-count areas through openNeighbours, or toggle marks while Shift is held, which
 * keyPressed and keyReleased track. Hitting a mine starts an explosion animation whose end event
 * restarts the game through update, and opening every unmined face reports the time and restarts.
 * restoreColors puts back the names and index setting saved by the constructor.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.thirdParty.acmeGui.GuiUtils;
import jvx.thirdParty.acmeGui.OkDialog;

public class PnMinesweeper extends PnCellOperator implements KeyListener {
    /**
     * Read by pickInitial to mark or unmark a face instead of opening it.
     */
    protected boolean m_bShift = false;
    protected Random m_random;
    /**
     * Allocated by setMines, so it is null before the first pick of the first game.
     */
    protected PiVector m_minedNeighbours; // count of mined neighbours per element
    /**
     * Indexed by face, true where a mine lies; init clears every entry.
     */
    protected boolean m_bMines[];
    /**
     * The game is won when opened faces plus mines equal the face count.
     */
    protected int m_numOpen, m_numMines;
    /**
     * True from init until the first opening pick; Shift picks are ignored while it is true.
     */
    protected boolean m_bFirstPick;
    protected PnExplodeElementSet m_expl;
    /**
     * These three values are handed to PnExplodeElementSet in explode.
     */
    protected double m_explSpeed = 0.5;
    protected double m_explGravity = 0.00981;
    protected double m_explRotationSpeed = 0.5;
    protected PvDisplayIf m_explodeDisplay;
    /**
     * Set when a mine is hit; it blocks picks and geometry-driven restarts until init clears it.
     */
    protected boolean m_bExploding;
    /**
     * Milliseconds from Date.getTime; the start is taken at the end of setMines, so time counts
     * from the first pick.
     */
    protected long m_startTime, m_endTime;

    /**
     * Face names and index visibility saved by the constructor before init overwrites them.
     */
    protected String m_origElNames[];
    protected boolean m_showIndices;

    /**
     * Resets all game state for a new board: marks, mines, counters, face names and the explosion
     * flag, then pushes the cleared colours out.
     */
    public void init() {
        // Colour per mark state: white closed, red marked, blue opened.
        this.m_numStates = 3;
        this.m_color = new Color[this.m_numStates];
        this.m_color[0] = new Color(255, 255, 255);
        this.m_color[1] = new Color(255, 0, 0);
        this.m_color[2] = new Color(107, 157, 255);

        this.m_markI = new PiVector(this.m_geom.getNumElements());

        this.m_random = new Random();

        this.m_bMines = new boolean[this.m_geom.getNumElements()];

        for (int i = 0, size = this.m_geom.getNumElements(); i < size; i++) {
            this.m_bMines[i] = false;
        }

        this.m_markI.setConstant(0);

        this.m_markI.setSize(this.m_geom.getNumElements());
        // setMines, openNeighbours and pickInitial read each slot as a list of face indices,
        // skipping -1 entries and treating entries from index 1 on as neighbours.
        this.m_infCell = new PiVector[this.m_geom.getNumElements()];
        this.m_geomElement = this.m_geom.getElements();
        this.m_geomNeighbour = this.m_geom.getNeighbours();

        this.m_geom.assureElementColors();
        this.m_geom.showElementColors(true);

        // Names stay empty on closed faces; opened faces get their count as name, shown through
        // the index display.
        for (int i = 0, len = this.m_geom.getNumElements(); i < len; i++) {
            ((P_Vector) this.m_geom.getElement(i)).setName("");
        }
        ((PgPointSet) this.m_geom).showIndices(true);

        this.makeInfluence();
        this.setColors();
        // update(this) raises m_bUpdateSender while it forwards, so the geometry event it causes
        // does not run init again.
        this.update(this);
        this.m_bFirstPick = true;
        this.m_numOpen = 0;
        // Mines are placed only on the first pick, so the count stays 0 until then.
        this.m_numMines = 0;

        this.m_bExploding = false;
    }

    public void start() {
    }

    public void stop() {
    }

    public void run() {
    }

    /**
     * Saves original face names and index visibility before init overwrites them, and listens to
     * the geometry so that outside changes restart the game.
     */
    public PnMinesweeper(PgElementSet geom) {
        super(geom);

        this.setOutputType(SET_COLOR);

        int numElements = geom.getNumElements();
        m_origElNames = new String[numElements];

        m_showIndices = ((PgPointSet) geom).isShowingIndices();
        for (int i = 0; i < numElements; i++) {
            P_Vector element = (P_Vector) geom.getElement(i);
            m_origElNames[i] = element.getName();
        }
        this.m_geom.addUpdateListener(this);

        // Possibly initialize.
        if (this.getClass() == PnMinesweeper.class) {
            // For a subclass, init is not called here.
            this.init();
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (KeyEvent.VK_SHIFT == e.getKeyCode()) {
            m_bShift = true;
        }
    }

    public void keyReleased(KeyEvent e) {
        if (KeyEvent.VK_SHIFT == e.getKeyCode()) {
            m_bShift = false;
        }
    }

    /**
     * Places numElements/5 mines at random, never on the picked face or its neighbours, then
     * counts mined neighbours for every face. For example, 100 faces give 20 mines, but never more
     * than the faces outside the picked cell's neighbourhood, so the retry loop always ends.
     */
    public void setMines(int noOpen) {
        int i, j;
        int num;
        int size;
        boolean b;

        // Integer division, so 7 faces give 1 mine and 4 faces give none.
        this.m_numMines = this.m_geom.getNumElements() / 5;
        num = this.m_geom.getNumElements();
        // Each valid entry of the picked cell list removes one face from those that may hold a
        // mine.
        for (j = 0; j < this.m_infCell[noOpen].getSize(); j++)
            if (this.m_infCell[noOpen].m_data[j] > -1)
                num--;
        this.m_numMines = Math.min(this.m_numMines, num);
        this.m_numOpen = 0;

        i = 0;
        while (i < this.m_numMines) {
            // Draws a face index; draws inside the picked cell list or on an existing mine are
            // discarded, so i counts only placed mines.
            num = Math.abs(this.m_random.nextInt()) % this.m_geom.getNumElements();
            b = false;
            size = this.m_infCell[noOpen].getSize();
            for (j = 0; j < size; j++) {
                if (this.m_infCell[noOpen].m_data[j] == num) {
                    b = true;
                }
            }
            if (!this.m_bMines[num] && b == false) {
                m_bMines[num] = true;
                i++;
            }
        }
        m_minedNeighbours = new PiVector(this.m_geom.getNumElements());
        size = this.m_geom.getNumElements();
        // For a list of face 5 given as {5, 3, -1, 8} with only face 8 mined, face 5 gets 1: entry
        // 0 is skipped and -1 is ignored.
        for (i = 0; i < size; i++) {
            m_minedNeighbours.m_data[i] = 0;
            int size1 = this.m_infCell[i].getSize();
            for (j = 1; j < size1; j++) {
                if (this.m_infCell[i].m_data[j] > -1
                        && this.m_bMines[this.m_infCell[i].m_data[j]]) {
                    m_minedNeighbours.m_data[i]++;
                }
            }
        }
        m_startTime = (new Date()).getTime();
    }

    /**
     * The dialog creates its own game on this geometry.
     */
    public static PsDialog getDialog(PgElementSet geom) {
        PnMinesweeper_Dialog msd = new PnMinesweeper_Dialog(geom);
        msd.setVisible(true);
        return msd;
    }

    public void setExplodeDisplay(PvDisplayIf display) {
        this.m_explodeDisplay = display;
    }

    /**
     * Opens each closed, unmarked neighbour, names it with its count and recurses from faces with
     * count 0, flood-filling empty areas. Marked and already opened faces are skipped, which also
     * keeps the recursion from revisiting faces. No mine check is made here: callers reach it only
     * from a zero-count face or after checking that no unmarked neighbour is mined.
     */
    protected void openNeighbours(int i) {
        for (int j = 1, size = this.m_infCell[i].getSize(); j < size; j++) {
            if (this.m_infCell[i].m_data[j] > -1
                    && this.m_markI.m_data[this.m_infCell[i].m_data[j]] == 0) {
                this.markElement(this.m_infCell[i].m_data[j], 2);
                ((P_Vector) this.m_geom.getElement(this.m_infCell[i].m_data[j]))
                        .setName(String.valueOf(m_minedNeighbours.m_data[this.m_infCell[i].m_data[j]]));
                m_numOpen++;
                if (this.m_minedNeighbours.m_data[this.m_infCell[i].m_data[j]] == 0) {
                    this.openNeighbours(this.m_infCell[i].m_data[j]);
                }
            }
        }
    }

    /**
     * Events from the geometry restart the game unless this object sent them itself or the
     * explosion runs. m_bUpdateSender stops that loop while it forwards its own changes. The end
     * event of the explosion resets the animation and starts a new game.
     */
    public boolean update(Object event) {
        if (event == this.m_geom) {
            if (this.m_bUpdateSender == false && !this.m_bExploding) {
                this.init();
            }
            return true;
        } else if (event == this) {
            this.m_bUpdateSender = true;
            this.m_geom.update(this.m_geom);
            this.m_bUpdateSender = false;
            return super.update(this);
        } else if (event == this.m_expl) {
            // explode left m_bUpdateSender raised; it is cleared only after init has redrawn the
            // new board.
            this.m_expl.reset();
            this.init();
            this.m_bUpdateSender = false;
            return true;
        }
        return super.update(event);
    }

    /**
     * Handles a face pick: with Shift it toggles a mark, otherwise it opens a closed face or opens
     * around an opened one, then checks for a win.
     */
    public void pickInitial(PvPickEvent e) {
        int i, pickedElementIndex;

        if (this.m_bExploding) {
            return;
        }
        // -1 means the pick hit no face.
        pickedElementIndex = e.getElementInd();
        if (pickedElementIndex != -1) {
            if (m_bShift) {
                // Set/remove marker on this element.
                if (!m_bFirstPick) {
                    // Only closed and marked faces toggle; Shift on an opened face does nothing.
                    if (this.m_markI.m_data[pickedElementIndex] == 0) {
                        this.markElement(pickedElementIndex, 1);
                        this.setColors();
                        this.update(this);
                    } else if (this.m_markI.m_data[pickedElementIndex] == 1) {
                        this.markElement(pickedElementIndex, 0);
                        this.setColors();
                        this.update(this);
                    }
                }
            } else {
                // Open this element.
                if (this.m_markI.m_data[pickedElementIndex] == 0) {
                    // Falls nicht markiert veraendern.
                    if (!m_bMines[pickedElementIndex]) {
                        this.markElement(pickedElementIndex, 2);
                        // On the first pick m_bMines is all false, so this branch is always taken.
                        // setMines keeps the picked cell list free of mines, which gives this face
                        // count 0 and flood-opens its area.
                        if (m_bFirstPick) {
                            // On first pick setup the mines adjoining not this element.
                            this.setMines(pickedElementIndex);
                            m_bFirstPick = false;
                        }
                        m_numOpen++;
                        ((P_Vector) this.m_geom.getElement(pickedElementIndex))
                                .setName(String.valueOf(m_minedNeighbours.m_data[pickedElementIndex]));
                        // If no neighbour is mined, open all neighbours
                        // that are not yet opened.
                        if (m_minedNeighbours.m_data[pickedElementIndex] == 0) {
                            this.openNeighbours(pickedElementIndex);
                        }
                        this.setColors();
                        this.update(this);
                    } else {
                        this.m_bExploding = true;
                        this.explode();
                    }
                } else if (this.m_markI.m_data[pickedElementIndex] == 2) {
                    // Opening around an opened face: count its marked neighbours and note whether
                    // any mined neighbour is unmarked.
                    int marked = 0;
                    boolean trueMine = false;
                    for (i = 1; i < this.m_infCell[pickedElementIndex].getSize(); i++) {
                        boolean neighbourMarked = false;
                        if (this.m_infCell[pickedElementIndex].m_data[i] > -1) {
                            if (this.m_markI.m_data[this.m_infCell[pickedElementIndex].m_data[i]] == 1) {
                                marked++;
                                neighbourMarked = true;
                            }
                            if (this.m_bMines[this.m_infCell[pickedElementIndex].m_data[i]]
                                    && !neighbourMarked) {
                                trueMine = true;
                            }
                        }
                    }
                    // Acts only when the marks equal the face's count. For a count of 2 with two
                    // marks, one of them wrong, the real mine is unmarked, trueMine is set and the
                    // board explodes; with wrong mark counts nothing opens.
                    if (marked == m_minedNeighbours.m_data[pickedElementIndex]) {
                        if (!trueMine) {
                            this.openNeighbours(pickedElementIndex);
                        } else {
                            this.m_bExploding = true;
                            this.explode();
                        }
                    }
                    this.setColors();
                    this.update(this);
                }
            }
        }
        // if everything is opened we have a win
        if (m_numOpen + m_numMines == this.m_geom.getNumElements()) {
            m_endTime = (new Date()).getTime();
            // Truncated to whole seconds.
            int sec = (int) ((m_endTime - m_startTime) / 1000);
            Frame frame = PsConfig.getFrame();
            (new OkDialog(frame, GuiUtils.noticeIcon(frame.getComponent(0)),
                    "You found " + m_numMines + " mines on " + this.m_geom.getNumElements() + " faces in "
                    + sec + " seconds.")
                    ).show();
            this.init();
        }
    }

    protected void explode() {
        // Suppresses re-initialisation from the geometry updates that the explosion causes, until
        // its end listener update(m_expl) clears the flag; the animation runs on its own thread.
        this.m_bUpdateSender = true;
        this.releasePick(); // Release pic while exploding.
        this.m_geom.showBoundaries(false); // turn off boundary lines
        PdMatrix dm = new PdMatrix(4);
        // The new matrix is replaced by the display's transformation matrix.
        dm = m_explodeDisplay.getTransMatrix(128);
        // The fourth component 0 keeps translations in the matrix from shifting this direction;
        // only the first three components go on as gravity direction.
        PdVector dir = new PdVector(0., -1., 0., 0.);
        dir.leftMultMatrix(dm);
        PdVector gdir = new PdVector(dir.m_data[0], dir.m_data[1], dir.m_data[2]);
        this.m_expl = new PnExplodeElementSet(this.m_geom);
        this.m_expl.setSpeed(this.m_explSpeed);
        this.m_expl.setGravity(this.m_explGravity);
        this.m_expl.setGravityDirection(gdir);
        this.m_expl.setRotationSpeed(this.m_explRotationSpeed);
        // The end event arrives through update(m_expl), which starts the next game.
        this.m_expl.setEndListener(this);
        this.m_expl.startAnimation();
        this.requestPick(); // Reobtain pick back.
    }

    public void restoreColors() {
        super.restoreColors();
        int numElements = this.m_geom.getNumElements();
        // Names are restored only if the face count is unchanged, since the saved array is indexed
        // by the original faces.
        if (numElements == m_origElNames.length) {
            for (int i = 0; i < numElements; i++) {
                P_Vector element = (P_Vector) this.m_geom.getElement(i);
                element.setName(m_origElNames[i]);
            }
        }
        ((PgPointSet) this.m_geom).showIndices(m_showIndices);
    }

}
