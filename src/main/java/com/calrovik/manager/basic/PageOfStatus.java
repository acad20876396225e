package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/*
 * 系统服务运行状态界面
 */
class PageOfStatus extends KCDiv implements ActionListener {

    /**
     * Both buttons register this panel as their listener, and actionPerformed tells them apart by
     * comparing the event source by identity, so these fields must stay the same instances.
     */
    private KCButton buttonRefresh = new KCButton("刷新系统状态");
    private KCButton buttonGotoIndex = new KCButton("访问主页");

    /**
     * Status-column labels start empty and get an icon and text only from RefreshStatus; all five
     * are updated on every refresh, even when their row was never added to the panel.
     */
    private KCLabel labelTomcat = new KCLabel();
    private KCLabel labelMysql = new KCLabel();
    private KCLabel labelIndex = new KCLabel();
    private KCLabel labelExtract = new KCLabel();
    private KCLabel labelTranslate = new KCLabel();

    public PageOfStatus() {
        this.KC_SetLayout_Top();
        this.KC_SetMargin(20, 20, 20, 20);
        this.KC_Add(new KCLabel("以下列出系统中所有服务程序的运行状态:"),
                "-1");
        this.KC_Add(new KCSeparator(), "-1");

        // The table container is added here, between the two separators, so that it keeps its
        // position, but its rows are filled further down.
        KCDiv div = new KCDiv();
        this.KC_Add(div, "-1");

        this.KC_Add(new KCSeparator(), "-1");
        KCDiv divButton = new KCDiv();
        divButton.KC_SetGap(5);
        divButton.KC_SetLayout_Right();
        this.KC_Add(divButton, "-1");
        {
            buttonRefresh.KC_OnClick(this);
            divButton.KC_Add(buttonRefresh, "-1");

            buttonGotoIndex.KC_OnClick(this);
            divButton.KC_Add(buttonGotoIndex, "-1");
        }

        // 初始化状态显示界面
        div.KC_SetMargin(20, 20, 10, 20);
        div.KC_SetGap(15);
        div.KC_SetLayout_Top();
        {
            // Header row; the 20%/60%/20% widths match the data rows below so the name,
            // description and status columns line up.
            KCDiv topDiv = new KCDiv();
            topDiv.KC_SetLayout_Left();
            div.KC_Add(topDiv, "-1");
            {
                topDiv.KC_Add(new KCLabel("服务名称"), "20%");
                topDiv.KC_Add(new KCLabel("服务描述"), "60%");
                topDiv.KC_Add(new KCLabel("服务状态"), "20%");
            }

            KCDiv divTomcat = new KCDiv();
            divTomcat.KC_SetLayout_Left();
            div.KC_Add(divTomcat, "-1");
            {
                divTomcat.KC_Add(new KCLabel("Tomcat服务"), "20%");
                divTomcat.KC_Add(new KCLabel("Tomcat服务为用户提供网页访问支持"),
                        "60%");
                divTomcat.KC_Add(labelTomcat, "20%");
            }

            KCDiv divMysql = new KCDiv();
            divMysql.KC_SetLayout_Left();
            div.KC_Add(divMysql, "-1");
            {
                divMysql.KC_Add(new KCLabel("Mysql服务"), "20%");
                divMysql.KC_Add(
                        new KCLabel("Mysql数据库服务为系统提供默认的数据库支持"),
                        "60%");
                divMysql.KC_Add(labelMysql, "20%");
            }

            // Optional rows are added only when MainPage reports the matching server, so the panel
            // can show two to five service rows.
            if (MainPage.hasIndexServer()) {
                KCDiv divIndex = new KCDiv();
                divIndex.KC_SetLayout_Left();
                div.KC_Add(divIndex, "-1");
                {
                    divIndex.KC_Add(new KCLabel("索引服务"), "20%");
                    divIndex.KC_Add(
                            new KCLabel("索引服务为系统提供文件搜索功能支持"),
                            "60%");
                    divIndex.KC_Add(labelIndex, "20%");
                }
            }

            if (MainPage.hasExtractorServer()) {
                KCDiv divExtract = new KCDiv();
                divExtract.KC_SetLayout_Left();
                div.KC_Add(divExtract, "-1");
                {
                    divExtract.KC_Add(new KCLabel("提取文字服务"), "20%");
                    divExtract.KC_Add(
                            new KCLabel("提取文字服务为系统提供建立全文索引功能支持"),
                            "60%");
                    divExtract.KC_Add(labelExtract, "20%");
                }
            }

            if (MainPage.hasTransformServer()) {
                KCDiv divTranslate = new KCDiv();
                divTranslate.KC_SetLayout_Left();
                div.KC_Add(divTranslate, "-1");
                {
                    divTranslate.KC_Add(new KCLabel("文件转换服务"), "20%");
                    divTranslate.KC_Add(
                            new KCLabel("文件转换服务为系统提供文件在线预览及打印功能支持"),
                            "60%");
                    divTranslate.KC_Add(labelTranslate, "20%");
                }
            }
        }

        // The first refresh runs at once, and then one runs every 60000 ms; the loop has no exit,
        // and an exception from sleep is ignored so that polling continues.
        new Thread() {
            public void run() {
                while (true) {
                    RefreshStatus();
                    try {
                        Thread.sleep(60000);// 休眠一分钟
                    } catch (Exception ex) {
                    }
                }
            }
        }.start();
    }

    /**
     * Errors from either button path are logged and not shown to the user.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == buttonRefresh) {
                // Refresh runs off the event thread; the button stays disabled until the blocking
                // "done" dialog is closed, which prevents overlapping manual refreshes, and
                // RefreshStatus catches its own exceptions, so the button is always re-enabled.
                new Thread() {
                    public void run() {
                        buttonRefresh.KC_SetEnabled(false);
                        RefreshStatus();
                        JOptionPane.showMessageDialog(null, "操作完毕");
                        buttonRefresh.KC_SetEnabled(true);
                    }
                }.start();
            } else if (event.getSource() == buttonGotoIndex) {
                // getTomcatRunIp returns "" on failure, so the empty check here is what turns that
                // case into the loopback address.
                String ip = getTomcatRunIp();
                if (ip == null || ip.length() == 0) {
                    ip = "127.0.0.1";
                }

                String path = _Global.getInstallDir()
                        + "/tomcat6.0/conf/server.xml";
                // The port comes from the port attribute of the Connector element in server.xml;
                // when it is missing or empty, "108" is used.
                String port = _CommonUtils.getElementAttribute(path,
                        "/Server/Service/Connector", "port");
                if (port == null || port.length() == 0) {
                    port = "108";
                }

                KLocalTools.openUrlWithBrowser("http://" + ip + ":" + port);
            }
        } catch (Exception ex) {
            KLog.error(ex);
        }
    }

    /*
     * 刷新状态
     */
    public void RefreshStatus() {
        // All five checks share one try block, so an exception in one check skips the labels after
        // it and shows the exception text in a dialog as well as logging it.
        try {
            // Tomcat and Mysql use disabled.gif when stopped, while the optional services below
            // use warning.gif; icons are loaded from the installed web app's image folder under
            // the install directory.
            if (PageOfTomcatService.isRunTomcat()) {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
                labelTomcat.KC_SetIcon(img);
                labelTomcat.KC_SetText("正在运行");
            } else {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/disabled.gif");
                labelTomcat.KC_SetIcon(img);
                labelTomcat.KC_SetText("已停止");
            }

            if (PageOfMysqlService.isRunMysql()) {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
                labelMysql.KC_SetIcon(img);
                labelMysql.KC_SetText("正在运行");
            } else {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/disabled.gif");
                labelMysql.KC_SetIcon(img);
                labelMysql.KC_SetText("已停止");
            }

            if (PageOfIndexService.isServiceRun()) {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
                labelIndex.KC_SetIcon(img);
                labelIndex.KC_SetText("正在运行");
            } else {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
                labelIndex.KC_SetIcon(img);
                labelIndex.KC_SetText("已停止");
            }

            if (PageOfExtractorService.isServiceRun()) {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
                labelExtract.KC_SetIcon(img);
                labelExtract.KC_SetText("正在运行");
            } else {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
                labelExtract.KC_SetIcon(img);
                labelExtract.KC_SetText("已停止");
            }

            if (PageOfTransformService.isServiceRun()) {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/enabled.gif");
                labelTranslate.KC_SetIcon(img);
                labelTranslate.KC_SetText("正在运行");
            } else {
                ImageIcon img = new ImageIcon(_Global.getInstallDir() +
                 "/tomcat6.0/webapps/kass/basic/system/image/warning.gif");
                labelTranslate.KC_SetIcon(img);
                labelTranslate.KC_SetText("已停止");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex.toString());
            KLog.error(ex);
        }
    }

    /*
     * 获取Tomcat服务绑定的IP地址。 返回的数据长度大于0，表示系统设置了监听网卡，否则返回空字符串。
     */
    private static String getTomcatSpecifyIp() {
        // Never returns null: a missing, empty or unreadable address attribute gives "", which
        // callers treat as no bound interface being set.
        try {
            String path = _Global.getInstallDir() + "/tomcat6.0/conf/server.xml";
            String IP = _CommonUtils.getElementAttribute(path,
                    "/Server/Service/Connector", "address");
            if (IP != null && IP.length() > 0) {
                return IP;
            } else {
                return "";
            }

        } catch (Exception ex) {
            KLog.error(ex);
            return "";
        }
    }

    /*
     * 获取Tomcat服务监听的IP地址
     */
    private static String getTomcatRunIp() {
        // An address set in server.xml takes priority over any detected local address; "" is
        // returned only when the lookup throws.
        try {
            String ip = getTomcatSpecifyIp();
            if (ip != null && ip.length() > 0) {
                return ip;
            }

            ip = getIPV4Addresses();
            return ip;
        } catch (Exception ex) {
            KLog.error(ex);
            return "";
        }
    }

    /*
     * 获取本机IPv4地址，遍历网卡时跳过回环地址。
     */
    private static String getIPV4Addresses() {
        // 先获取本机的Inet地址
        try {
            // First choice is the address of the local host name, but only when it resolves to
            // IPv4; an IPv6 result or an exception falls through to the interface scan.
            InetAddress localhost = InetAddress.getLocalHost();
            if (localhost instanceof Inet4Address) {
                return localhost.getHostAddress();
            }
        } catch (Exception ex) {
            KLog.error(ex);
        }

        // 再获取其它IPv4地址
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            // Scans every interface and returns the first IPv4 address that is not loopback, in
            // the order the platform lists them.
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces
                        .nextElement();
                Enumeration<InetAddress> inetAds = networkInterface
                        .getInetAddresses();
                while (inetAds.hasMoreElements()) {
                    InetAddress ipAddress = inetAds.nextElement();
                    if (ipAddress instanceof Inet4Address
                            && !ipAddress.isLoopbackAddress()) {
                        String ip = ipAddress.getHostAddress();
                        // 不获取127开头的地址
                        if (ip.equals("127.0.0.1")
                                || ip.toLowerCase().equals("localhost")) {
                            continue;
                        }
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            KLog.error(ex);
        }

        // 最后再获取本机地址
        try {
            // Last resort returns the local host address even if it is IPv6 or loopback; only an
            // exception here gives "".
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            KLog.error(e);
            return "";
        }
    }
    
}
