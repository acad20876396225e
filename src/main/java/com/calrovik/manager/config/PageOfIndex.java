/*
 * Shows and edits the folder where the index service stores its data, kept as the IndexRoot
 * element of server.xml under the install directory. The constructor builds a titled panel with
 * the path field and a save button, then InitParams loads the current value. A confirmed save
 * checks that the entered path is an existing directory before writing it back. The new path takes
 * effect only after the index service restarts.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfIndex extends KCDiv implements ActionListener {
    /**
     * Static, so the field is shared by every instance and by the static InitParams.
     */
    private static KCText Text_IndexFile = new KCText();

    private static KCButton Button_SaveIndex = new KCButton("保存");

    public PageOfIndex() {
        this.KC_SetLayout_Top();
        this.KC_SetMargin(100, 100, 10, 10);

        KCDiv IndexPanel = new KCDiv();
        IndexPanel.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("索引文件夹"));
        IndexPanel.KC_SetMargin(10, 10, 10, 10);
        IndexPanel.KC_SetGap(10);
        IndexPanel.KC_SetLayout_Top();
        this.KC_Add(IndexPanel, "-1");
        IndexPanel.KC_Add(new KCLabel("请在下面设置系统的索引数据的存储位置(文件夹)."), "-1");
        IndexPanel.KC_Add(new KCLabel("系统会将索引数据存储到该文件夹下, 系统的索引服务需要用到这些数据."), "-1");

        KCDiv IndexRowPanel = new KCDiv();
        IndexRowPanel.KC_SetLayout_Left();
        IndexRowPanel.KC_SetGap(5);
        IndexPanel.KC_Add(IndexRowPanel, "-1");
        IndexRowPanel.KC_Add(new KCLabel("索引文件夹位置的存储位置: "), "-1");
        IndexRowPanel.KC_Add(Text_IndexFile, "-2");
        IndexRowPanel.KC_Add(Button_SaveIndex, "-1");
        Button_SaveIndex.KC_OnClick(this);

        InitParams();
    }

    /**
     * Leaves the field empty when the install directory is missing or is not a directory; read
     * errors are logged.
     */
    private static void InitParams() {
        try {
            String installDir = _Global.getInstallDir();
            if (!KFileTools.isExist(installDir) || !KFileTools.isDir(installDir))
                return;

            String filePath = KStringTools
                    .parsePath(installDir + "/service/index-service/conf/server.xml");
            String IndexRoot = KXmlTools.getFileElement(filePath, "/Server/IndexRoot");
            Text_IndexFile.KC_SetText(IndexRoot);
        } catch (Exception e) {
            KLog.error(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            JButton button = (JButton) event.getSource();
            // Only the yes answer (YES_OPTION, which is 0) saves.
            if (button.equals(Button_SaveIndex)) {
                int response = JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定",
                        JOptionPane.YES_NO_OPTION); // 0=yes
                if (response == 0) {
                    doSaveIndex();
                }
            }
        } catch (Exception e) {
            KLog.error(e);
        }
    }

    /**
     * The path is normalised through parsePath, checked to be an existing directory, and only then
     * written to server.xml. A path that fails the check produces a message, and the file is left
     * unchanged.
     */
    private void doSaveIndex() {
        try {
            String IndexRoot = KStringTools.parsePath(Text_IndexFile.KC_GetText());
            String installDir = _Global.getInstallDir();
            if (!KFileTools.isExist(IndexRoot) || !KFileTools.isDir(IndexRoot)) {
                JOptionPane.showMessageDialog(null, "该文件夹不存在");
                return;
            }
            String filePath = KStringTools
                    .parsePath(installDir + "/service/index-service/conf/server.xml");
            KXmlTools.setFileElement(filePath, "/Server/IndexRoot", IndexRoot);
            JOptionPane.showMessageDialog(null, "操作成功. 重启索引服务后生效");
        } catch (Exception e) {
            KLog.error(e);
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
