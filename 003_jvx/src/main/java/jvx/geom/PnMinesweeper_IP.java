/*
 * Panel of fixed text labels that explain the rules of the minesweeper game: finding mined faces,
 * opening faces, marking with Shift, opening around a face whose marks match its count, and
 * rotating with the 'o' key.
 */
package jvx.geom;

import java.awt.Label;

import jv.object.PsPanel;

public class PnMinesweeper_IP extends PsPanel {

    /**
     * For a subclass, init is not called here.
     */
    public PnMinesweeper_IP() {
        // Possibly initialize.
        if (this.getClass() == PnMinesweeper_IP.class) {
            this.init();
        }
    }

    public void init() {
        super.init();

        String mess;
        // Each sentence is split over several labels, one line per label, and they are added in
        // reading order.
        mess = "Your task is to find all mined faces.";
        this.add(new Label(mess));
        mess = "Click on faces without mines to get them opened.";
        this.add(new Label(mess));
        mess = "On every opened face will appear the number of mined";
        this.add(new Label(mess));
        mess = "neighbour-faces (neighbours are all faces with at";
        this.add(new Label(mess));
        mess = "least one common vertex). You can mark the faces,";
        this.add(new Label(mess));
        mess = "that you take for mines, by left mouse-click with";
        this.add(new Label(mess));
        mess = "shift-key pressed. If you click on an opened face,";
        this.add(new Label(mess));
        mess = "which has as much marked as mined neighbour-faces,";
        this.add(new Label(mess));
        mess = "all not marked neighbours get opened. To rotate";
        this.add(new Label(mess));
        mess = "the surface hold 'o'-key pressed.";
        this.add(new Label(mess));
    }

}
