/*
 * A compound component pairing a text field with a button that opens a file chooser and writes the
 * chosen absolute path into the field. The chooser is built fresh on every click from the current
 * m_CanSelectFile and m_CanSelectDir values, so KC_SetCanSelectFile and KC_SetCanSelectDir take
 * effect on the next click. The text field is the only store of the path: KC_SetFilePath and
 * KC_GetFilePath write and read it directly, and typed text is returned as it stands.
 */
package com.calrovik.commons.kcomponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class KCFile extends JComponent {

    // Components
    private JTextField text = null;
    private JButton button = null;

    private boolean m_CanSelectFile = true;
    private boolean m_CanSelectDir = true;
    private String m_SelectDialogTitle = "";

    private static final String BUTTON_DEFAULT_LABEL = "Select";
    private static final String SELECT_TITLE = "Select File / Folder";

    public KCFile() {
        this(true, true, "", "", "");
    }

    /**
     * @param canSlectFile  whether files can be selected
     * @param canSelectDir  whether folders can be selected
     * @param defaultPath   text defaultPath
     * @param buttonLabel   buttonLabel by default is 'Select'
     * @param selectorTitle selectorTitle  by default is 'Select File / Folder'
     */
    public KCFile(boolean canSlectFile, boolean canSelectDir, String defaultPath, String buttonLabel, String selectorTitle) {


        m_CanSelectFile = canSlectFile;
        m_CanSelectDir = canSelectDir;


        text = new JTextField(defaultPath);
        // A null or empty label or title falls back to the class defaults, so the no-argument
        // constructor gets "Select" and "Select File / Folder".
        if (buttonLabel != null && buttonLabel.length() > 0) {
            button = new JButton(buttonLabel);
        } else {
            button = new JButton(BUTTON_DEFAULT_LABEL);
        }

        if (selectorTitle != null && selectorTitle.length() > 0) {
            m_SelectDialogTitle = selectorTitle;
        } else {
            m_SelectDialogTitle = SELECT_TITLE;
        }


        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileHidingEnabled(false);
                // When both flags are true, or both are false, control falls through to the else
                // branch, which allows files and directories alike.
                if (m_CanSelectFile && !m_CanSelectDir) { //only select file
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

                } else if (!m_CanSelectFile && m_CanSelectDir) { //only select folder
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                } else {
                    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                }

                chooser.setMultiSelectionEnabled(false);


                chooser.setDialogType(JFileChooser.OPEN_DIALOG);

                chooser.setDialogTitle(m_SelectDialogTitle);


                // Cancelling or closing the chooser leaves the existing text unchanged.
                int val = chooser.showOpenDialog(null);
                if (val == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();//get the absolutely path
                    text.setText(file.getAbsolutePath());


                }


            }
        });


        this.setLayout(new KCLayout(1));

        this.add(text, "-2");
        this.add(button, "-1");
    }


    public KCFile KC_SetName(String name) {
        this.setName(name);
        return this;
    }

    public String KC_GetName() {
        return this.getName();
    }


    public void KC_SetFilePath(String path) {
        this.text.setText(path);
    }

    /**
     * get the selected absoute file path
     */
    public String KC_GetFilePath() {
        return this.text.getText();
    }

    /**
     * Turning editing off also disables the button, so the user can change the path neither by
     * typing nor through the chooser. Turning it on re-enables both.
     */
    public void KC_SetEditable(boolean editable) {
        this.text.setEditable(editable);
        if (!editable) {
            this.button.setEnabled(false);
        } else {
            this.button.setEnabled(true);
        }

    }

    public void KC_SetCanSelectFile(boolean selectFileAble) {
        this.m_CanSelectFile = selectFileAble;
    }

    public void KC_SetCanSelectDir(boolean selectDirAble) {
        this.m_CanSelectDir = selectDirAble;
    }

}
