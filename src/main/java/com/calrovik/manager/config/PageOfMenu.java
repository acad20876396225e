/*
 * Lists the top menus from model-topmenu.xml in a grid and lets the user pick one for editing.
 * doRefresh reads each menu's id, name, dependent model and order, sorts the ids by order, and
 * drops menus whose dependent model _Global.isInvalidModel rejects. It then adds one row per
 * remaining menu, each with a radio keyed by the menu id plus its hidden and default flags.
 * Clicking the button reads the selected radio's id and opens DialogOfCustomerMenu for that menu.
 * The static datagrid and radiogroup are replaced by the constructor and by each refresh.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class PageOfMenu extends KCDiv implements ActionListener {
    KCButton button_save = new KCButton("修改菜单");

    public static KCDatagrid datagrid = null;

    public static KCRadioGroup radiogroup = null;

    public PageOfMenu() {
        this.KC_SetLayout_Top();
        this.KC_SetMargin(20, 20, 10, 20);
        this.KC_Add(new KCLabel("系统菜单列表:"), "-1");
        // Each pair gives a column title and its width share; the five columns match the five
        // values built for each row in doRefresh.
        datagrid = new KCDatagrid(new String[][] { { "选择", "10%" },
                { "菜单ID", "30%" }, { "菜单名称", "30%" }, { "是否显示", "15%" },
                { "默认菜单", "15%" } });
        this.KC_Add(datagrid, "-2");
        this.KC_Add(new KCDiv(), "10");

        KCDiv buttonPanel = new KCDiv();
        buttonPanel.KC_SetLayout_Right();
        this.KC_Add(buttonPanel, "-1");
        buttonPanel.KC_Add(button_save, "-1");
        button_save.KC_OnClick(this);

        doRefresh();
    }

    // 刷新
    public void doRefresh() {
        // Clears the grid and creates a new radio group first, so each refresh starts from empty
        // and the selection always refers to the rows now shown.
        try {
            datagrid.KC_RemoveAllRows();
            radiogroup = new KCRadioGroup();
            Object[] rowdata = null;

            String installDir = _Global.getInstallDir();
            String xmlFile = KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-topmenu.xml");

            String defaultMenuId = KXmlTools.getFileElement(xmlFile, "/Topmenu/DefaultMenuId");
            String hideMenuId = KXmlTools.getFileElement(xmlFile, "/Topmenu/HideMenuIds");
            // A null result skips the whole build, so the grid stays empty.
            String[] menuList = KXmlTools.getFileElementChildren(xmlFile, "/Topmenu/MenuList");

            String[] DestOrderedMenuList = null;
            Map<String, String> MenuNameList = new HashMap<String, String>();
            Map<String, String> MenuDependModelList = new HashMap<String, String>();
            if (menuList != null) {
                String[] menuid = new String[menuList.length];
                int[] order = new int[menuList.length];
                for (int i = 0; i < menuList.length; i++) {
                    String id = KXmlTools.getFileElement(xmlFile, menuList[i] + "/Id");
                    String name = KXmlTools.getFileElement(xmlFile, menuList[i] + "/Name");
                    KXmlTools.getFileElement(xmlFile, menuList[i] + "/Desc");
                    String dependModel = KXmlTools.getFileElement(xmlFile, menuList[i] + "/DependModel");

                    String temp = KXmlTools.getFileElement(xmlFile, menuList[i] + "/Order");
                    // Keyed by id, so if two entries share an id, the later one's name and
                    // dependent model win, while both ids stay in the list.
                    MenuNameList.put(id, name);
                    MenuDependModelList.put(id, dependModel);
                    order[i] = KStringTools.toInt(temp);
                    menuid[i] = id;
                }

                // Sorts the orders in ascending order and swaps the ids in step so each id keeps
                // its order value. For example, orders [3,1,2] with ids [a,b,c] become [1,2,3]
                // with ids [b,c,a].
                if (menuList.length > 1) {
                    for (int i = 0; i < order.length; i++) {
                        for (int j = i + 1; j < order.length; j++) {
                            if (order[i] > order[j]) {
                                int itemp = order[i];
                                order[i] = order[j];
                                order[j] = itemp;

                                String menutemp = menuid[i];
                                menuid[i] = menuid[j];
                                menuid[j] = menutemp;
                            }
                        }
                    }
                }

                DestOrderedMenuList = new String[menuid.length];
                for (int i = 0; i < menuid.length; i++) {
                    DestOrderedMenuList[i] = menuid[i];
                }
            }

            if (DestOrderedMenuList != null) {
                for (int i = 0; i < DestOrderedMenuList.length; i++) {
                    String dependmodel = MenuDependModelList.get(DestOrderedMenuList[i]);
                    // A menu with no dependent model is always kept; one whose model is rejected
                    // is blanked to "", which the clearing step below removes.
                    if (dependmodel != null && dependmodel.length() > 0) {
                        if (_Global.isInvalidModel(dependmodel)) {
                            DestOrderedMenuList[i] = "";
                        }
                    }
                }
            }

            // 清除DestOrderedMenuList中的空串，用datagrid把菜单
            // 显示出来
            String[] clearedmenulist = KStringTools.stringsClear(DestOrderedMenuList);
            if (clearedmenulist != null) {
                for (int i = 0; i < clearedmenulist.length; i++) {
                    String menuid = clearedmenulist[i];
                    String tempMenuName = MenuNameList.get(menuid);
                    tempMenuName = _Global.getLang(tempMenuName);

                    String isShown = "是";
                    if (hideMenuId != null && hideMenuId.length() > 0) {
                        // Ids are compared exactly after splitting on commas, so a space after a
                        // comma keeps that menu marked as shown.
                        String[] hidemenuid = hideMenuId.split(",");
                        for (int j = 0; j < hidemenuid.length; j++) {
                            if (hidemenuid[j].equals(menuid))
                                isShown = "否";
                        }
                    }

                    String IsDefault = "否";
                    // If no default id is stored, equals returns false and no row is marked as the
                    // default.
                    if (menuid.equals(defaultMenuId))
                        IsDefault = "是";

                    // The radio is keyed by the menu id, which is what actionPerformed later reads
                    // back as the selection.
                    rowdata = new Object[] { radiogroup.KC_NewRadio(menuid), menuid, tempMenuName, isShown, IsDefault };

                    datagrid.KC_AddRow(rowdata);
                }
            }
        } catch (Exception e) {
            KLog.error(e);
        }
    }

    /**
     * Ignores events from other sources and does nothing when no radio is selected. Otherwise it
     * passes the selected menu id and this page to the dialog, and any error is both shown and
     * logged.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            boolean flag = false;
            if (event.getSource() == button_save) {
                flag = true;
            }
            if (flag == false)
                return;

            String menuId = "";
            if (radiogroup == null) {
                return;
            }
            menuId = radiogroup.KC_GetSelectedRadioId();

            if (menuId == null || menuId.length() == 0)
                return;

            new DialogOfCustomerMenu(this, menuId);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString());
            KLog.error(e);
        }
    }
}
