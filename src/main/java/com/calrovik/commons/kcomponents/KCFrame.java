/*
 * A JFrame whose content pane holds a single KCDiv root. The frame is centred on the usable screen
 * area when built and gets the shared default icon if one was registered. KC_GetRootDiv relies on
 * that root being the content pane's first child. The static KC_GetAllFrames scans all application
 * frames and returns the displayable KCFrame instances.
 */
package com.calrovik.commons.kcomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class KCFrame extends JFrame {


    /**
     * Static, and read only in the constructor, so KC_SetDefaultIcon affects frames created after
     * the call, not existing ones.
     */
    private static Image DefaultFrameImage = null;

    public static void KC_SetDefaultIcon(Image img) {
        DefaultFrameImage = img;
    }

    public static KCFrame[] KC_GetAllFrames() {
        Frame[] frames = JFrame.getFrames();
        // Returns null rather than an empty array when no displayable KCFrame exists. The first
        // pass counts matches so the result array is sized exactly.
        if (frames == null) {
            return null;
        }

        int count = 0;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof KCFrame && frames[i].isDisplayable())
                count++;
        }
        if (count == 0) {
            return null;
        }

        KCFrame[] kframes = new KCFrame[count];
        int index = 0;
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof KCFrame && frames[i].isDisplayable()) {
                kframes[index++] = (KCFrame) frames[i];
            }
        }
        return kframes;
    }

    public KCFrame(String title, int width, int height) {
        super();
        KCDiv rootdiv = null;

        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.setBackground(new Color(Integer.parseInt("c8ddf2", 16)));


        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The insets subtract screen space reserved by the system, such as a taskbar. With a 1080
        // px screen, a 40 px bottom inset and a 600 px frame, y = (1040 - 600) / 2 = 220.
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        int width2 = screenSize.width - screenInsets.left - screenInsets.right;
        int height2 = screenSize.height - screenInsets.top - screenInsets.bottom;

        int x = (width2 - width) / 2;
        int y = (height2 - height) / 2;
        this.setLocation(x, y);

        this.setSize(new Dimension(width, height));

        this.setTitle(title);

        this.getContentPane().setLayout(new GridLayout(1, 1));

        rootdiv = new KCDiv();
        this.getContentPane().add(rootdiv);

        if (DefaultFrameImage != null) {
            this.setIconImage(DefaultFrameImage);
        }


    }

    public void KC_SetBounds(Rectangle rect) {
        this.setBounds(rect);
    }


    public KCDiv KC_GetRootDiv() {

        return ((KCDiv) this.getContentPane().getComponent(0));
    }

    /**
     * The cast assumes the component's window has a KCDiv as its content pane's first child, as
     * the KCFrame constructor sets up.
     */
    public static KCDiv KC_GetRootDiv(JComponent comp) {
        return (KCDiv) comp.getRootPane().getContentPane().getComponent(0);
    }

    public void KC_Show() {
        this.setVisible(true);
        // Focus is requested after setVisible because requestFocusInWindow can only succeed once
        // the window is showing.
        if (this.getRootPane() != null && this.getRootPane().getDefaultButton() != null) {
            this.getRootPane().getDefaultButton().requestFocusInWindow();
        }
    }

    public void KC_Dispose() {
        this.dispose();
    }

    public void KC_SetDefaultClose_DoNothing() {
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    public void KC_SetDefaultClose_Exit() {
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }


    public void KC_SetDefaultButton(KCButton button) {
        this.getRootPane().setDefaultButton(button);
    }


    public void KC_SetResizable(boolean resizable) {
        this.setResizable(resizable);
    }

    public void KC_AddWindowListener(WindowListener listener) {
        this.addWindowListener(listener);
    }


    public void KC_ToFront() {
        // Setting the NORMAL state first restores a minimised frame before it is shown and raised.
        this.setExtendedState(JFrame.NORMAL);
        this.setVisible(true);
        super.toFront();
    }
}
