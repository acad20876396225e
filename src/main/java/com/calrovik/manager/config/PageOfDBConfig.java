/*
 * Edits the database section of model-database.xml under the install directory through a form of
 * labelled rows. The constructor builds the rows, wires a change listener on the type selector and
 * on both buttons, then calls initDBParam to fill the fields from the file. Choosing a type fills
 * the driver and URL from three parallel arrays, and initDBParam overwrites the URL entry for the
 * saved type so that reselecting it brings back the saved URL. Test and Save both open a JDBC
 * connection with the entered values. Save writes the fields back only if that connection opens,
 * then reloads them. All widgets are static fields, shared by every instance and by the static
 * helpers.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfDBConfig extends KCDiv implements ActionListener {
    private static KCButton Button_Test = new KCButton("测试数据库连接");

    private static KCButton Button_Save = new KCButton("保存");

    /**
     * Position i in DefaultDBType, DefaultJdbcDriver and DefaultJdbcUrl describes the same
     * database type, so the three arrays must keep the same length and order; for example, index 0
     * pairs MYSQL with its driver class and URL.
     */
    private final static String[] DefaultDBType = { "MYSQL", "MSSQL",
            "ORACLE", "POSTGRESQL" };

    private final static String[] DefaultJdbcDriver = {
            "com.mysql.jdbc.Driver", "net.sourceforge.jtds.jdbc.Driver",
            "oracle.jdbc.driver.OracleDriver", "org.postgresql.Driver" };

    /**
     * The array reference is final but its entries are not: initDBParam replaces the entry for the
     * saved type with the URL read from the file.
     */
    private final static String[] DefaultJdbcUrl = {
            "jdbc:mysql://localhost:33306/kass",
            "jdbc:jtds:sqlserver://localhost:1433/kass",
            "jdbc:oracle:thin:@localhost:1521:kass",
            "jdbc:postgresql://localhost:5432/kass" };

    /**
     * The options are the DefaultDBType names in upper case; initDBParam upper-cases the stored
     * type so that it matches one of them.
     */
    private static KCSelect DbType = new KCSelect(DefaultDBType);

    private static KCText Text_JDBCDriver = new KCText();

    private static KCText Text_JDBCUrl = new KCText();

    private static KCText Text_UserName = new KCText();

    private static KCPassword Text_Password = new KCPassword();

    private static KCText MaxConnection = new KCText();

    /**
     * Choosing the first option is saved as "true" and the second as "false"; LogUpdateSql below
     * works the same way.
     */
    private static KCSelect LogQuerySql = new KCSelect(new String[] { "是", "否" });

    private static KCSelect LogUpdateSql = new KCSelect(new String[] { "是", "否" });

    public PageOfDBConfig() {
        this.KC_SetLayout_Top();
        this.KC_SetMargin(150, 150, 10, 10);
        this.KC_SetGap(5);

        KCDiv dbTypeRow = new KCDiv();
        dbTypeRow.KC_SetLayout_Left();
        this.KC_Add(dbTypeRow, "-1");
        dbTypeRow.KC_Add(new KCLabel("数据库类型:"), "220");
        dbTypeRow.KC_Add(DbType, "-2");

        // Finds the index whose type name equals the selection, ignoring case, and copies that
        // index's driver and URL into the fields. If no name matches, both fields stay as they
        // were, and the user name and password are never touched.
        DbType.KC_OnChange(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                String selected = DbType.KC_GetSelectedOption();
                for (int i = 0; i < DefaultDBType.length; i++) {
                    if (selected.equalsIgnoreCase(DefaultDBType[i])) {
                        Text_JDBCDriver.KC_SetText(DefaultJdbcDriver[i]);
                        Text_JDBCUrl.KC_SetText(DefaultJdbcUrl[i]);
                    }
                }
            }
        });

        KCDiv jdbcDriverRow = new KCDiv();
        jdbcDriverRow.KC_SetLayout_Left();
        this.KC_Add(jdbcDriverRow, "-1");
        jdbcDriverRow.KC_Add(new KCLabel("数据库驱动:"), "220");
        jdbcDriverRow.KC_Add(Text_JDBCDriver, "-2");
        // The driver can't be typed in, so it changes only through the type selector or through
        // the value loaded by initDBParam.
        Text_JDBCDriver.KC_SetEditable(false);

        KCDiv jdbcUrlRow = new KCDiv();
        jdbcUrlRow.KC_SetLayout_Left();
        this.KC_Add(jdbcUrlRow, "-1");
        jdbcUrlRow.KC_Add(new KCLabel("数据库URL:"), "220");
        jdbcUrlRow.KC_Add(Text_JDBCUrl, "-2");

        KCDiv userNameRow = new KCDiv();
        userNameRow.KC_SetLayout_Left();
        this.KC_Add(userNameRow, "-1");
        userNameRow.KC_Add(new KCLabel("数据库用户名:"), "220");
        userNameRow.KC_Add(Text_UserName, "-2");

        KCDiv passwordRow = new KCDiv();
        passwordRow.KC_SetLayout_Left();
        this.KC_Add(passwordRow, "-1");
        passwordRow.KC_Add(new KCLabel("数据库用户密码:"), "220");
        passwordRow.KC_Add(Text_Password, "-2");

        KCDiv maxConnRow = new KCDiv();
        maxConnRow.KC_SetLayout_Left();
        this.KC_Add(maxConnRow, "-1");
        maxConnRow.KC_Add(new KCLabel("数据库连接池的最大连接数:"), "220");
        maxConnRow.KC_Add(MaxConnection, "-2");

        KCDiv logQueryRow = new KCDiv();
        logQueryRow.KC_SetLayout_Left();
        this.KC_Add(logQueryRow, "-1");
        logQueryRow.KC_Add(new KCLabel("是否在日志中记录SQL查询语句:"), "220");
        logQueryRow.KC_Add(LogQuerySql, "-2");

        KCDiv logUpdateRow = new KCDiv();
        logUpdateRow.KC_SetLayout_Left();
        this.KC_Add(logUpdateRow, "-1");
        logUpdateRow.KC_Add(new KCLabel("是否在日志中记录SQL执行语句:"), "220");
        logUpdateRow.KC_Add(LogUpdateSql, "-2");

        this.KC_Add(new KCSeparator(), "-1");

        KCDiv buttonRow = new KCDiv();
        buttonRow.KC_SetLayout_Left();
        this.KC_Add(buttonRow, "-1");
        buttonRow.KC_Add(new KCLabel(""), "220");
        buttonRow.KC_Add(Button_Test, "-1");
        buttonRow.KC_Add(new KCLabel(""), "5");
        buttonRow.KC_Add(Button_Save, "-1");

        // Both buttons report to this object; actionPerformed tells them apart by comparing the
        // event source.
        Button_Test.KC_OnClick(this);
        Button_Save.KC_OnClick(this);

        // Runs after every row exists, so the loaded values land in fields that are already on the
        // page.
        initDBParam();
    }

    /**
     * Leaves every field empty when the install directory is missing or is not a directory.
     * Otherwise it reads each element from the file and then sets the fields in order; an
     * exception is logged, and any fields set before it keep their new values.
     */
    private static void initDBParam() {
        try {
            String installDir = _Global.getInstallDir();
            String dbType = "", jdbcDriver, jdbcUrl, userName, password,isLogQuerySql, isLogUpdateSql, maxConnection;
            if (!KFileTools.isExist(installDir) || !KFileTools.isDir(installDir)) {
                return;
            }

            String xmlFile = KStringTools.parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
            dbType = KXmlTools.getFileElement(xmlFile, "/Database/DatabaseType");
            jdbcDriver = KXmlTools.getFileElement(xmlFile, "/Database/JdbcDriver");
            jdbcUrl = KXmlTools.getFileElement(xmlFile, "/Database/JdbcUrl");
            userName = KXmlTools.getFileElement(xmlFile, "/Database/UserName");
            password = KXmlTools.getFileElement(xmlFile, "/Database/Password");
            maxConnection = KXmlTools.getFileElement(xmlFile, "/Database/MaxConnection");
            isLogQuerySql = KXmlTools.getFileElement(xmlFile, "/Database/IsLogQuerySql");
            isLogUpdateSql = KXmlTools.getFileElement(xmlFile, "/Database/IsLogUpdateSql");

            // Storing the loaded URL as the default for its type means the change listener hands
            // back this URL, not the built-in one, whenever that type is chosen again.
            for (int i = 0; i < DefaultDBType.length; i++) {
                if (dbType.equalsIgnoreCase(DefaultDBType[i])) {
                    DefaultJdbcUrl[i] = jdbcUrl;
                }
            }
            Text_JDBCDriver.KC_SetText(jdbcDriver);
            Text_JDBCUrl.KC_SetText(jdbcUrl);
            Text_UserName.KC_SetText(userName);
            Text_Password.KC_SetPassword(password);
            MaxConnection.KC_SetText(maxConnection);
            // doSave writes the type in lower case, so it is upper-cased here to match an option;
            // for example, a stored "mysql" selects "MYSQL".
            DbType.KC_SetSelectedOption(dbType.toUpperCase());

            // Only "true", in any letter case, selects the first option; any other text, such as
            // "1" or "yes", selects the second.
            if (isLogQuerySql.equalsIgnoreCase("true")) {
                LogQuerySql.KC_SetSelectedOption("是");
            } else {
                LogQuerySql.KC_SetSelectedOption("否");
            }
            if (isLogUpdateSql.equalsIgnoreCase("true")) {
                LogUpdateSql.KC_SetSelectedOption("是");
            } else {
                LogUpdateSql.KC_SetSelectedOption("否");
            }
        } catch (Exception e) {
            KLog.error(e);
        }
    }

    /**
     * Save first asks for confirmation, and only the yes answer (YES_OPTION, which is 0) goes on.
     * initDBParam then reloads the file so that the fields and the URL default show what was just
     * written.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            JButton button = (JButton) event.getSource();
            if (button.equals(Button_Save)) {
                int response = JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定",
                        JOptionPane.YES_NO_OPTION); // 0=yes
                if (response == 0) {
                    doSave();
                    initDBParam();
                }
            } else if (button.equals(Button_Test)) {
                doTestConnection();
            }
        } catch (Exception e) {
            KLog.error(e);
        }
    }

    /**
     * A connection is opened first with the entered driver, URL, user and password. If it fails, a
     * message is shown and nothing is written. Otherwise each element is written back to the file
     * one at a time.
     */
    private void doSave() {
        try {
            String jdbcDriver = Text_JDBCDriver.KC_GetText();
            String jdbcUrl = Text_JDBCUrl.KC_GetText();
            String userName = Text_UserName.KC_GetText();
            String password = Text_Password.KC_GetPassword();

            try {
                // Loading the driver class by name lets it register with DriverManager before
                // getConnection looks for a driver that accepts the URL.
                Class.forName(jdbcDriver);
                Connection conn = DriverManager.getConnection(jdbcUrl,
                        userName, password);
                if (conn == null) {
                    JOptionPane.showMessageDialog(null, "连接失败，请检查连接配置");
                    return;
                }
            } catch (Exception ee) {
                JOptionPane.showMessageDialog(null, "连接出错：" + ee.toString());
                return;
            }

            String installDir = _Global.getInstallDir();
            String filePath = KStringTools
                    .parsePath(installDir + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");

            String dbType = DbType.KC_GetSelectedOption();
            String maxConnOption = MaxConnection.KC_GetText();
            // Both flags start as "true" and become "false" only when the second option is
            // selected.
            String isLogQuerySql = "true";
            String isLogUpdateSql = "true";
            if (LogQuerySql.KC_GetSelectedOption().equalsIgnoreCase("否")) {
                isLogQuerySql = "false";
            }
            if (LogUpdateSql.KC_GetSelectedOption().equalsIgnoreCase("否")) {
                isLogUpdateSql = "false";
            }

            // Lower-cased here, while initDBParam upper-cases it again when the file is read.
            KXmlTools.setFileElement(filePath, "/Database/DatabaseType", dbType.toLowerCase());
            KXmlTools.setFileElement(filePath, "/Database/JdbcDriver", jdbcDriver);
            KXmlTools.setFileElement(filePath, "/Database/JdbcUrl", jdbcUrl);
            KXmlTools.setFileElement(filePath, "/Database/UserName", userName);
            KXmlTools.setFileElement(filePath, "/Database/Password", password);
            KXmlTools.setFileElement(filePath, "/Database/MaxConnection", maxConnOption);
            KXmlTools.setFileElement(filePath, "/Database/IsLogQuerySql", isLogQuerySql);
            KXmlTools.setFileElement(filePath, "/Database/IsLogUpdateSql", isLogUpdateSql);

            JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage());
            KLog.error(e);
        }
    }

    /**
     * Makes the same driver load and connection attempt as the first step of doSave, but only
     * reports the outcome and writes nothing.
     */
    private static void doTestConnection() {
        String jdbcDriver = Text_JDBCDriver.KC_GetText();
        String jdbcUrl = Text_JDBCUrl.KC_GetText();
        String userName = Text_UserName.KC_GetText();
        String password = Text_Password.KC_GetPassword();
        try {
            Class.forName(jdbcDriver);
            Connection conn = DriverManager.getConnection(jdbcUrl, userName,password);
            if (conn == null) {
                JOptionPane.showMessageDialog(null, "连接失败");
            } else {
                JOptionPane.showMessageDialog(null, "连接成功");
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "连接出错：" + e.toString());
        }
    }
}
