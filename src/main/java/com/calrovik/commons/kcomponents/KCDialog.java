/*
 * A modal JDialog whose content pane is a KCDiv that callers fill through KC_GetRootDiv. Size is
 * stored as a preferred size and takes effect only when KC_Show packs the dialog.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class KCDialog extends JDialog {
    private KCDiv rootdiv = new KCDiv();


    public KCDialog() {
        super();
        this.setModal(true);
        this.setContentPane(rootdiv);
    }

    public KCDialog(String title, int w, int h) {
        super();
        this.setModal(true);

        this.setContentPane(rootdiv);

        // Centres the dialog on the full screen size. A 400 px wide dialog on a 1920 px screen
        // gets x = 760, and a dialog wider than the screen gets a negative coordinate.
        int x = (Toolkit.getDefaultToolkit().getScreenSize().width - w) / 2;
        int y = (Toolkit.getDefaultToolkit().getScreenSize().height - h) / 2;
        this.setLocation(x, y);
        this.setPreferredSize(new Dimension(w, h));
        this.setTitle(title);


    }

    public void KC_SetTitle(String title) {
        this.setTitle(title);
    }

    public void KC_SetLocation(int x, int y) {
        this.setLocation(x, y);
    }

    public void KC_SetSize(int width, int height) {
        this.setPreferredSize(new Dimension(width, height));
    }

    public void KC_SetModel(boolean model) {
        this.setModal(model);
    }

    public KCDiv KC_GetRootDiv() {
        return this.rootdiv;
    }

    public void KC_Show() {
        this.pack();
        this.setVisible(true);
    }

    public void KC_Dispose() {
        this.dispose();
    }

}
