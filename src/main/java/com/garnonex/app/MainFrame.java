package com.garnonex.app;

/**
 * Entry point that forwards to com.calrovik.manager.app.MainFrame.
 */
public class MainFrame {

    public static void main(String[] args) {
        // Arguments pass through unchanged to the delegated main method.
        com.calrovik.manager.app.MainFrame.main(args);
    }

}
