/*
 * A Swing panel for choosing and editing how the server stores uploaded files, backed by the
 * model-kfs.xml file under the install directory. The constructor builds two alternative panels
 * and swaps one into Content_Div: a local partition table that maps mount points to physical
 * folders, and a KFS form with name servers, root folder and account. doRefresh reads
 * IsUseRemoteKFS to pick the initial mode. Save dispatches to Local_Save or KFS_Save by the
 * selected mode radio. Each of those rewrites the XML and sets IsUseRemoteKFS to match. The add
 * dialogs hand results back through the *_After callbacks, which update the grids in memory until
 * Save writes them.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCTd;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KCodeTools;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JOptionPane;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;


public class PageOfFileStorageConfig extends KCDiv implements ActionListener{

	/**
	 * Holds the two storage-mode radios; their ids "LocalFileSystem" and "KassFileSystem" are the
	 * keys that save() and doRefresh() compare against.
	 */
	private KCRadioGroup globals_radiogroup = new KCRadioGroup();
	
	private KCDiv Content_Div = new KCDiv();

	/** 本地文件系统支持 */
	private KCDiv Local_Div = new KCDiv();
	private KCButton Local_Button_Add = new KCButton("添加分区");
	private KCButton Local_Button_Edit = new KCButton("修改分区");
	private KCButton Local_Button_Del = new KCButton("删除分区");
	private KCButton Local_Button_Help = new KCButton("帮助");
	/**
	 * Built in the constructor; column 0 holds a KCRadio, column 2 the full mount point and column
	 * 3 the physical folder, indices the save, edit and delete code relies on.
	 */
	private KCDatagrid Local_datagrid = null;
	/**
	 * Replaced by a fresh group on every doRefresh_Local, so radios from earlier loads leave the
	 * group; each radio's id is its row's mount point, which Local_doEdit reads back.
	 */
	private KCRadioGroup Local_RadioGroup = new KCRadioGroup();//表格中各分区的单选组
	
	
	/** KFS分布式文件系统支持 */
	private KCDiv KFS_Div = new KCDiv();
	private KCText KFS_Text_UserName = new KCText();
	private KCPassword KFS_Text_PassWord = new KCPassword();
	private KCText KFS_Text_RootDir = new KCText();
	/**
	 * Column 0 holds a KCCheckbox, columns 1 and 2 hold host and port as Strings, which KFS_Save
	 * and doTest cast directly.
	 */
	private KCDatagrid KFS_datagrid = new KCDatagrid(new String[][]{
			{ "选择", "10%" },
			{ "服务器IP", "40%" },
			{ "服务器端口号", "40%" } });
	
	/**
	 * Static, so every instance shares one save button, and actionPerformed identifies it through
	 * the class rather than the instance.
	 */
	public static KCButton Button_Save = new KCButton("保存");

    /**
     * Standard HTTP status codes used by doTest to classify a name server's reply.
     */
    private static final int SC_OK = 200;  
    private static final int SC_INTERNAL_SERVER_ERROR = 500;  
    private static final int SC_UNAUTHORIZED = 401;  
	
	//构造配置参数的界面
	public PageOfFileStorageConfig() {
		this.KC_SetLayout_Top();
		this.KC_SetGap(5);
		this.KC_SetMargin(20, 20, 10, 20);
		
		KCRadio Radio_Local = globals_radiogroup.KC_NewRadio("LocalFileSystem", "本地文件系统存储");
		KCRadio Radio_KFS = globals_radiogroup.KC_NewRadio("KassFileSystem", "KFS分布式文件系统存储");
		Radio_Local.KC_SetSelected(true);
		
		// Defaults to true, so a missing package.xml element or a read error (logged below) still
		// shows the mode selector; only a value of "false", in any case, hides it.
		boolean KFSIsSupport = true;
		try {
			String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/package.xml";
			config_file = KStringTools.parsePath(config_file);
			String value = KXmlTools.getFileElement(config_file, "/KASS/CustomParam/IsSupportKFS");
			if(value!=null){//如果没有或者为'true'，则支持KFS配置，否则，仅支持FileSystem本地文件系统配置
				if(value.equalsIgnoreCase("false")){
					KFSIsSupport = false;
				}
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
		
		// When hidden, the mode radios are never added to the panel, so the mode doRefresh selects
		// from the config file cannot be changed here.
		if(KFSIsSupport==true){
			//系统初始状态已经选到了本地文件系统
			KCDiv logo_div = new KCDiv();
			this.KC_Add(logo_div,"20");
			logo_div.KC_SetLayout_Left();
			logo_div.KC_Add(new KCLabel("选择文件存储模式: "),"-1");
			logo_div.KC_Add(Radio_Local, "-1");
			Radio_Local.KC_OnClick(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					doRefresh_Local();
				}
			});
			
			logo_div.KC_Add(Radio_KFS, "-1");
			Radio_KFS.KC_OnClick(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					doRefresh_KFS();
				}
			});
		}
		
		Content_Div.KC_SetLayout_Top();
		this.KC_Add(Content_Div,"-2");
		
		/** 本地文件系统 */
		Local_Div.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("本地文件系统存储"));
		Local_Div.KC_SetLayout_Top();
		Local_Div.KC_SetMargin(10, 10, 3, 5);
		Local_Div.KC_Add(new KCLabel("用户上传文件及其物理存储位置的映射分区表:"),"-1");
		// The four width percentages add up to 100%, one for each column described at the field.
		Local_datagrid = new KCDatagrid(new String[][]{
				{"选择", "7%"},
				{"分区类型", "13%"},
				{"文件夹逻辑位置(挂载点)", "35%"},
				{"文件夹物理存储位置", "45%"},
			});
		Local_Div.KC_Add(Local_datagrid,"-2");
		Local_Div.KC_Add(new KCDiv(),"3");
		KCDiv local_buttons_div = new KCDiv();
		local_buttons_div.KC_SetLayout_Left();
		Local_Div.KC_Add(local_buttons_div,"30");
		local_buttons_div.KC_Add(Local_Button_Help,"-1");
		KCDiv local_sub_buttons_div = new KCDiv();
		local_sub_buttons_div.KC_SetLayout_Right();
		local_sub_buttons_div.KC_SetGap(5);
		local_buttons_div.KC_Add(local_sub_buttons_div,"-2");
		local_sub_buttons_div.KC_Add(Local_Button_Add,"-1");
		local_sub_buttons_div.KC_Add(Local_Button_Edit,"-1");
		local_sub_buttons_div.KC_Add(Local_Button_Del,"-1");
		this.Local_Button_Help.KC_OnClick(this);
		this.Local_Button_Add.KC_OnClick(this);
		this.Local_Button_Edit.KC_OnClick(this);
		this.Local_Button_Del.KC_OnClick(this);
		
		/** KFS文件系统 */
		KFS_Div.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder("KFS分布式文件系统存储"));
		KFS_Div.KC_SetLayout_Left();
		KFS_Div.KC_SetLayout_Top();
		KFS_Div.KC_SetMargin(10, 10, 0, 5);

		//配置参数
		KCTable table = new KCTable(new String[]{"25%","75%"});
		KFS_Div.KC_Add(table, "-1");
		
		KCTr tr = table.KC_NewTr("20");//1-1
		tr.KC_NewTd().KC_Put(new KCLabel("KFS分布式文件系统描述:"));
		KCTd kcTd_1 = tr.KC_NewTd();
		kcTd_1.KC_Put(new KCLabel("KFS是基于JAVA的分布式文件系统, 为企业的各种信息系统提供底层文件存储及访问服务."));
		
		table.KC_NewTr("5");//1-2
		tr = table.KC_NewTr("90");//1-3
		kcTd_1 = tr.KC_NewTd();
		kcTd_1.KC_Put(new KCDiv().KC_SetLayout_Top().KC_Add(new KCLabel("KFS名称服务器列表:"),"-1"));
		KCTd kcTd_2 = tr.KC_NewTd();
		kcTd_2.KC_Put(KFS_datagrid);
		
		table.KC_NewTr("5");//1-4
		tr = table.KC_NewTr("22");//1-5
		kcTd_1 = tr.KC_NewTd();
		KCDiv d1 = new KCDiv();
		d1.KC_SetLayout_Right();
		d1.KC_SetGap(5);
		KCButton c_buton_add = new KCButton("添加");
		c_buton_add.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doAddServer();
			}
		});
		d1.KC_Add(c_buton_add, "-1");
		KCButton c_buton_del = new KCButton("移除");
		c_buton_del.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Walks rows from last to first so removing row i does not shift rows not yet
				// visited; with 3 rows and rows 0 and 2 checked, row 2 is removed first, then row
				// 0.
				for(int i=KFS_datagrid.KC_GetRowCount()-1;i>=0;i--){
					Object b = KFS_datagrid.KC_GetValueAt(i, 0);
					if(((KCCheckbox)b).KC_IsSelected()){
						KFS_datagrid.KC_RemoveRow(i);
					}
				}
			}
		});
		d1.KC_Add(c_buton_del, "-1");
		kcTd_2 = tr.KC_NewTd();
		kcTd_2.KC_Put(d1);
		
		table.KC_NewTr("10");//1-6
		tr = table.KC_NewTr("22");//1-7
		kcTd_1 = tr.KC_NewTd();
		kcTd_1.KC_Put(new KCLabel("KFS文件夹位置:"));
		
		kcTd_2 = tr.KC_NewTd();
		kcTd_2.KC_Put(KFS_Text_RootDir);
		
		table.KC_NewTr("5");//1-8
		tr = table.KC_NewTr("22");//1-9
		kcTd_1 = tr.KC_NewTd();
		kcTd_1.KC_Put(new KCLabel("KFS访问账号名称:"));
		
		kcTd_2 = tr.KC_NewTd();
		kcTd_2.KC_Put(KFS_Text_UserName);
		
		table.KC_NewTr("5");//1-10
		tr = table.KC_NewTr("22");//1-11
		kcTd_1 = tr.KC_NewTd();
		kcTd_1.KC_Put(new KCLabel("KFS访问账号密码:"));
		
		kcTd_2 = tr.KC_NewTd();
		kcTd_2.KC_Put(KFS_Text_PassWord);
		
		table.KC_NewTr("5");//1-12
		tr = table.KC_NewTr("22");//1-13
		kcTd_1 = tr.KC_NewTd();
		kcTd_2 = tr.KC_NewTd();
		KCDiv d2 = new KCDiv();
		kcTd_2.KC_Put(d2);
		d2.KC_SetLayout_Right();
		KCButton dButton = new KCButton("测试KFS连接");
		dButton.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				doTest();
			}
		});
		d2.KC_Add(dButton,"-1");
		
		KCDiv save_div = new KCDiv();
		save_div.KC_SetLayout_Right();
		this.KC_Add(save_div,"30");
		save_div.KC_Add(this.Button_Save, "-1");
		this.Button_Save.KC_OnClick(this);

		// Runs last, after both panels exist, because doRefresh swaps one of them into Content_Div
		// and fills its fields.
		doRefresh();
	}

	public void actionPerformed(ActionEvent e) {
		// Dispatches by event source; the three mode and KFS buttons have their own anonymous
		// listeners, so only the local buttons and the shared save button arrive here.
		if(e.getSource()==this.Local_Button_Add){
			this.Local_doAdd();
			
		}else if(e.getSource()==this.Local_Button_Edit){
			this.Local_doEdit();
			
		}else if(e.getSource()==this.Local_Button_Del){
			this.Local_doDel();
			
		}else if(e.getSource()==this.Local_Button_Help){
			// The help text gives a worked example of nested mount points, where the deeper
			// "/publicfile/..." entry takes that subtree and everything else falls back to the
			// root.
			String msg = "";
			msg += "文件夹逻辑位置的说明:\r\n";
			msg += "    /publicfile -- '公共文件' 根节点\r\n";
			msg += "    /personalfile -- '个人文档' 根节点\r\n";
			msg += "    /systemfile -- '其他文件' 根节点(如附件,预览转换文件,工作流文件等)\r\n";
			
			msg += "\r\n";
			msg += "假设分区表设置如下:\r\n";
			msg += "    / --> D:\\XXX\\datas\\files \t\r\n";
			msg += "    /publicfile --> E:\\公共文件 \t\r\n";
			msg += "    /publicfile/研发部 --> E:\\研发文档 \t\r\n";
			msg += "该分区设置将产生以下效果:\r\n";
			msg += "    公共文件下某文件 '/研发部/产品A/产品说明.doc' 将存储于 'E:\\研发文档' 文件夹下 \r\n";
			msg += "    公共文件下某文件 '/销售部/销售业绩.doc' 将存储于 'E:\\公共文件' 文件夹下 \r\n";
			msg += "    除此以外的其他文件将存储于 'D:\\XXX\\datas\\files' 文件夹下 \r\n";
			JOptionPane.showMessageDialog(null, msg);
			
		}else if(e.getSource()==PageOfFileStorageConfig.Button_Save){
			//save
			save();
		}
	}
	
	/*****************总界面需要支持的事件****************/
	/**
	 * 刷新数据
	 */
	public void doRefresh(){
		try {
			String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml";
			config_file = KStringTools.parsePath(config_file);
			// IsUseRemoteKFS decides the mode: "true" in any case loads the KFS panel, any other
			// value loads the local table; exceptions are only logged, leaving the panel as built.
			String value = KXmlTools.getFileElement(config_file, "/KFS/IsUseRemoteKFS");

			if(value.equalsIgnoreCase("true")){//使用KFS分布式文件系统
				this.doRefresh_KFS();
				this.globals_radiogroup.KC_SetSelectedRadio("KassFileSystem");
			}else{//使用本地文件系统配置
				this.doRefresh_Local();
				this.globals_radiogroup.KC_SetSelectedRadio("LocalFileSystem");
			}
		} catch (Exception ex) {
			KLog.error(ex);
		}
	}
	
	/**
	 * 保存数据
	 */
	public void save(){
		// If the selected id matches neither mode, nothing is saved and no message appears.
		String genNo = this.globals_radiogroup.KC_GetSelectedRadioId();
		if(genNo.equalsIgnoreCase("LocalFileSystem")){
			this.Local_Save();
			
		}else if(genNo.equalsIgnoreCase("KassFileSystem")){
			this.KFS_Save();
		}
	}
	
	/**
	 * 保存KFS数据
	 */
	public void KFS_Save(){
		try {
			String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml";
			config_file = KStringTools.parsePath(config_file);
			String Username = this.KFS_Text_UserName.KC_GetText();
			String Password = this.KFS_Text_PassWord.KC_GetPassword();
			String RootDir = this.KFS_Text_RootDir.KC_GetText();
			String NameServers = "";
			// Joins rows as host:port with a trailing comma, then trims it; two rows hostA/9000
			// and hostB/9001 give "hostA:9000,hostB:9001", and an empty grid gives "".
			int rowCount = this.KFS_datagrid.KC_GetRowCount();
			if(rowCount>0){
				for(int i=0;i<rowCount;i++){
					String ServerName = (String)this.KFS_datagrid.KC_GetValueAt(i, 1);
					String ServerPort = (String)this.KFS_datagrid.KC_GetValueAt(i, 2);
					NameServers += ServerName + ":" + ServerPort + ",";
				}
			}
			if(NameServers.length()>0){
				NameServers = NameServers.substring(0,NameServers.length()-1);
			}
			
			// Stored Base64-encoded; doRefresh_KFS decodes it on load, and an empty password is
			// written unchanged.
			if(Password!=null && Password.length()>0){//密码BASE64编码
				Password = KCodeTools.encodeBASE64(Password);
			}
			
    		KXmlTools.setFileElement(config_file,"/KFS/RemoteKFS/NameServers", NameServers);
    		
    		KXmlTools.setFileElement(config_file,"/KFS/RemoteKFS/Username", Username);
    		KXmlTools.setFileElement(config_file,"/KFS/RemoteKFS/Password", Password);
    		KXmlTools.setFileElement(config_file,"/KFS/RemoteKFS/RootDir", RootDir);
    		
    		// Switching the mode flag is the last write, so the config only points to KFS after
    		// the server list and account were stored.
    		KXmlTools.setFileElement(config_file,"/KFS/IsUseRemoteKFS", "true");
			
		} catch (Exception e) {
			KDialogTools.Error(e);
			// Returning here skips the success message, so it only appears when every write
			// succeeded.
			return;
		}
		KDialogTools.Message("操作成功,重启Tomcat服务后生效!");
	}
	
	/**
	 * 刷新KFS数据
	 */
	public void doRefresh_KFS(){
		// Swaps the KFS panel into view before loading, so the panel shows even if the file read
		// below fails.
		this.Content_Div.KC_RemoveAll();
		this.Content_Div.KC_Add(KFS_Div,"-2");
		this.Content_Div.KC_Refresh();
		// Cleared first so reloading does not append duplicates of rows already shown.
		this.KFS_datagrid.KC_RemoveAllRows();
		try {
			String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml";
			config_file = KStringTools.parsePath(config_file);
			String Username = KXmlTools.getFileElement(config_file, "/KFS/RemoteKFS/Username");
			String Password = KXmlTools.getFileElement(config_file, "/KFS/RemoteKFS/Password");
			String RootDir = KXmlTools.getFileElement(config_file, "/KFS/RemoteKFS/RootDir");
			String NameServers = KXmlTools.getFileElement(config_file, "/KFS/RemoteKFS/NameServers");
			if(NameServers!=null && NameServers.length()>0){
				String[] nameServersArr = NameServers.split(",");
				if(nameServersArr!=null){
					for(int i=0;i<nameServersArr.length;i++){
						// Each comma-separated entry is split on ':' into host and port; an entry
						// without ':' throws at arr[1], which ends the load in the error dialog
						// with only the earlier rows added and the text fields unset.
						String[] arr = nameServersArr[i].split(":");
						this.KFS_datagrid.KC_AddRow(new Object[]{
								new KCCheckbox(),
								arr[0],
								arr[1],
							});
					}
				}
			}
			
			if(Password!=null && Password.length()>0){//密码BASE64解码
				Password = KCodeTools.decodeBASE64(Password);
			}
			
			this.KFS_Text_UserName.KC_SetText(Username);
			this.KFS_Text_PassWord.KC_SetPassword(Password);
			this.KFS_Text_RootDir.KC_SetText(RootDir);
		} catch (Exception e) {
			KDialogTools.Error(e);
		}
	}
	
	/**
	 * 添加KFS服务器
	 */
	private void doAddServer(){
		// The dialog receives this page; doAddServer_After is the method that puts a host and port
		// into the grid.
		new Page_EditKFS_AddServer(this);
	}
	/**
	 * Stores the port as a String so it matches the String casts in KFS_Save and doTest.
	 */
	public void doAddServer_After(String host,int port){
		this.KFS_datagrid.KC_AddRow(new Object[]{
				new KCCheckbox(),
				host,
				String.valueOf(port),
			});
	}
	
	/**
	 * 连接测试
	 */
	private void doTest() {
		//判断用户名
		if(this.KFS_Text_UserName.KC_GetText().trim().length()==0){
			KDialogTools.Message("KFS访问账号名称为空");
			return;
		}
		//判断名称服务器列表
		if(this.KFS_datagrid.KC_GetRowCount()==0){
			KDialogTools.Message("KFS名称服务器为空");
			return;
		}
		
		// Tests each name server in grid order and returns at the first failure with a message
		// naming it; "连接成功" shows only when every row passed.
		for(int i=0;i<this.KFS_datagrid.KC_GetRowCount();i++){
			String SERVERIP = (String)this.KFS_datagrid.KC_GetValueAt(i, 1);
			String SERVERPORT = (String)this.KFS_datagrid.KC_GetValueAt(i, 2);
			String Username = this.KFS_Text_UserName.KC_GetText().trim();
			String Password = this.KFS_Text_PassWord.KC_GetPassword();
			String uri = "IsDir";
			Map<String,Object> cond = new HashMap<String,Object>();
			cond.put("Tx_DirPath", "/");
			boolean isSuccess = false;
			boolean isAuthFailure = false;
			boolean isDisabledException = false;
			String uriString = "http://" + SERVERIP + ":" + SERVERPORT + "/kfs/invoke/" + uri;
			HttpPost msg = null; 
			DefaultHttpClient httpclient = new DefaultHttpClient();   
			// Routes through the JVM's default ProxySelector so system proxy settings apply, and
			// allows 2000 ms to open the connection.
			HttpRoutePlanner routePlanner = new ProxySelectorRoutePlanner(  
					httpclient.getConnectionManager().getSchemeRegistry(),  
			        ProxySelector.getDefault());  
			httpclient.setRoutePlanner(routePlanner);  
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 2000);
			try{  
				msg = new HttpPost(uriString);  
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
				if((cond!=null) && (cond.size()>0)){
					Iterator<Entry<String, Object>> it = cond.entrySet().iterator();
					while (it.hasNext()) {
					    Map.Entry<String,Object> entry = it.next();
					    String key = entry.getKey();
					    Object value1 = entry.getValue();
					    if(value1==null){
					    	continue;
					    }
					    String value = String.valueOf(value1);
						nvps.add(new BasicNameValuePair(key, value));  
					}
				}
				msg.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));  
		        msg.addHeader("Authorization", "BASIC " + PageOfFileStorageConfig.getKfsHttpAuthString(Username, Password));
		        HttpResponse response = httpclient.execute(msg);
		        
		        switch (response.getStatusLine().getStatusCode()) {  
		        // Both 200 and 500 count as reachable; only 401 is flagged as a rejected account,
		        // and any other code falls through as a plain failure.
		        case SC_OK:  
		            isSuccess = true;
		            break;  
		        case SC_INTERNAL_SERVER_ERROR:  
		            isSuccess = true;
		            break;  
		        case SC_UNAUTHORIZED:  
		            isAuthFailure = true;
		            break;  
		        default:  
		            break;  
		        }  
		        
			}catch(ConnectTimeoutException e){
				
			}catch (Exception e) {  
				isDisabledException = true;
				
	        }finally{
	        	// Shut down per row because each iteration creates its own client.
	        	httpclient.getConnectionManager().shutdown();
	        }
			
			if(!isSuccess){
				if(isAuthFailure){
					KDialogTools.Message("无法访问名称服务器. 无效账号: " + SERVERIP + ":" + SERVERPORT + " [" + Username + "," + Password + "]");
					
				}else if(isDisabledException){
					KDialogTools.Message("无法访问名称服务器. 连接超时: " + SERVERIP + ":" + SERVERPORT);
				}else{
					KDialogTools.Message("无法访问名称服务器: " + SERVERIP + ":" + SERVERPORT);
				}
				return;
			}
		}
		KDialogTools.Message("连接成功");
		return;
	}
	
	/**
	 * Builds the Basic credential as Base64 of "username:password" using the platform default
	 * charset; for "u" and "p" it Base64-encodes "u:p".
	 */
	private static String getKfsHttpAuthString(String username,String password) throws Exception {
         String auth = username + ":" + password;
         String authHeader = java.util.Base64.getEncoder().encodeToString(auth.getBytes());  
         return authHeader;  
    }
	
	//---------------------------------------------------------
	/**
	 * 刷新
	 */
	public void doRefresh_Local(){
		// Shows the local panel first, then rebuilds the table and the radio group together so
		// each new radio belongs to the current group.
		this.Content_Div.KC_RemoveAll();
		this.Content_Div.KC_Add(Local_Div,"-2");
		this.Content_Div.KC_Refresh();
		try {
			this.Local_datagrid.KC_RemoveAllRows();
			this.Local_RadioGroup = new KCRadioGroup();
			
			String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml";
			config_file = KStringTools.parsePath(config_file);
			
			// Each child of /KFS/PartionTable is read as a path prefix, and its MountPoint and
			// PhysicalLocation children fill one row.
			String[] partions = KXmlTools.getFileElementChildren(config_file, "/KFS/PartionTable");
			if(partions!=null){
				for(int i=0;i<partions.length;i++){
					String MountPoint = KXmlTools.getFileElement(config_file, partions[i] + "/MountPoint");
					String PhysicalLocation = KXmlTools.getFileElement(config_file, partions[i] + "/PhysicalLocation");
					
					String PartionType = "";
					String SubMountPoint = "";
					// The root "/" is matched exactly before the prefix checks; other mount points
					// are typed by a case-insensitive prefix, and anything else is labelled "未知".
					if(MountPoint.equals("/")){
						PartionType = "根分区";
						SubMountPoint = "/";
						
					}else if(MountPoint.toLowerCase().startsWith("/publicfile")){
						PartionType = "公共文件";
						if(MountPoint.equalsIgnoreCase("/publicfile")){
							SubMountPoint = "/";
						}else{
							SubMountPoint = MountPoint.substring("/publicfile".length());
						}
					}else if(MountPoint.toLowerCase().startsWith("/personalfile")){
						PartionType = "个人文档";
						if(MountPoint.equalsIgnoreCase("/personalfile")){
							SubMountPoint = "/";
						}else{
							SubMountPoint = MountPoint.substring("/personalfile".length());
						}
					}else if(MountPoint.toLowerCase().startsWith("/systemfile")){
						PartionType = "其他文件";
						if(MountPoint.equalsIgnoreCase("/systemfile")){
							SubMountPoint = "/";
						}else{
							SubMountPoint = MountPoint.substring("/systemfile".length());
						}
					}else{
						PartionType = "未知";
						SubMountPoint = MountPoint;
					}
					
					// The radio id is the full mount point, which lets Local_doEdit find the row
					// again by that value.
					KCRadio c_radio = this.Local_RadioGroup.KC_NewRadio(MountPoint);
					this.Local_datagrid.KC_AddRow(new Object[]{
							c_radio,
							PartionType,
							MountPoint,
							PhysicalLocation,
						});
				}
			}
			
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 保存
	 */
	public void Local_Save(){
		// model-kfs.xml is rewritten in place, and the .client.bak copy exists only while this
		// method runs.
		String config_file = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml";
		config_file = KStringTools.parsePath(config_file);
		
		String config_file_bak = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-kfs.xml.client.bak";
		config_file_bak = KStringTools.parsePath(config_file_bak);
		//检查是否存在根分区配置
		String root_partion = "";
		// Takes the physical folder of the first row whose mount point is exactly "/"; saving
		// stops with a message if no such row exists or its folder is empty.
		int rowCount = this.Local_datagrid.KC_GetRowCount();
		if(rowCount>0){
			for(int i=0;i<rowCount;i++){
				String MountPoint = (String)this.Local_datagrid.KC_GetValueAt(i, 2);
				if(MountPoint.equals("/")){
					root_partion = (String)this.Local_datagrid.KC_GetValueAt(i, 3);
					break;
				}
			}
		}
		if(root_partion==null || root_partion.length()==0){
			KDialogTools.Message("找不到根分区配置.");
			return;
		}
		try {
			//备份文件
			if(KFileTools.isFile(config_file_bak)){
				KFileTools.deleteFile(config_file_bak);
			}
			KFileTools.copyFile(config_file, config_file_bak);//备份
			//清空结点配置
			KXmlTools.removeFileElement(config_file, "/KFS/PartionTable");
			
		} catch (Exception e) {
			KDialogTools.Error(e);
			return;
		}
		
		Exception sf = null;
		try {
			//保存分区表
			int sno = 1;
			// The root is always written as Partion1, and other rows follow in grid order from
			// Partion2, skipping any "/" row; rows "/publicfile", "/", "/systemfile" become
			// Partion1 "/", Partion2 "/publicfile", Partion3 "/systemfile".
			KXmlTools.setFileElement(config_file, "/KFS/PartionTable/Partion"+sno+"/MountPoint", "/");
			KXmlTools.setFileElement(config_file, "/KFS/PartionTable/Partion"+sno+"/PhysicalLocation", root_partion);
			if(rowCount>0){
				for(int i=0;i<rowCount;i++){
					String MountPoint = (String)this.Local_datagrid.KC_GetValueAt(i, 2);
					if(MountPoint.equals("/")) continue;
					String PhysicalLocation = (String)this.Local_datagrid.KC_GetValueAt(i, 3);
					sno++;
					KXmlTools.setFileElement(config_file, "/KFS/PartionTable/Partion"+sno+"/MountPoint", MountPoint);
					KXmlTools.setFileElement(config_file, "/KFS/PartionTable/Partion"+sno+"/PhysicalLocation", PhysicalLocation);
				}
			}
			
			// Sets the local mode flag only after the whole table is written, then reports success
			// inside the try, so the message is skipped when a write failed.
			KXmlTools.setFileElement(config_file,"/KFS/IsUseRemoteKFS", "false");
			KDialogTools.Message("操作成功,重启Tomcat服务后生效!");
		} catch (Exception e) {
			sf = e;
		}finally{
			try {
				// On a failed write the config is restored from the backup; the backup is deleted
				// afterwards either way, and errors during restore are ignored.
				if(sf!=null){
					KFileTools.deleteFile(config_file);
					KFileTools.copyFile(config_file_bak,config_file);//恢复文件
				}
				KFileTools.deleteFile(config_file_bak);//删除备份文件
			} catch (Exception e1) {
			}
		}
		
		if(sf!=null){
			KDialogTools.Error(sf);
		}
	}
	
	/**
	 * 添加
	 */
	private void Local_doAdd(){
		try {
			// Opens the add dialog with this page; Local_doAdd_After is the method that inserts a
			// new mount point into the table.
			new DialogOfAddKfs(this);
		} catch (Exception e) {
			KLog.error(e);
		}
	}
	
	/**
	 * 添加Kfs数据后执行的方法
	 */
	public void Local_doAdd_After(String Mount_Point,String PhysicalLocation0){
		try {
			String PartionType = "";
			String SubMountPoint = "";
			// Types the new row with the same prefix rules doRefresh_Local uses, so added and
			// loaded rows are labelled alike.
			if(Mount_Point.equals("/")){
				PartionType = "根分区";
				
			}else if(Mount_Point.toLowerCase().startsWith("/publicfile")){
				PartionType = "公共文件";
			}else if(Mount_Point.toLowerCase().startsWith("/personalfile")){
				PartionType = "个人文档";
			}else if(Mount_Point.toLowerCase().startsWith("/systemfile")){
				PartionType = "其他文件";
			}else{
				PartionType = "未知";
			}
			
			//重复性判断
			int rowCount = this.Local_datagrid.KC_GetRowCount();
			if(rowCount>0){
				for(int i=0;i<rowCount;i++){
					String MountPoint0 = (String)this.Local_datagrid.KC_GetValueAt(i, 2);
					// Compares mount points after KStringTools.parsePath and ignoring case, so
					// "/PublicFile" is rejected when "/publicfile" is already listed.
					if(KStringTools.parsePath(MountPoint0).equalsIgnoreCase(KStringTools.parsePath(Mount_Point))){
						KDialogTools.Message("该分区已存在.");
						return;
					}
				}
			}
			
			// The new radio joins the current Local_RadioGroup with the mount point as id, so it
			// can be selected for edit or delete like loaded rows.
			KCRadio c_radio = this.Local_RadioGroup.KC_NewRadio(Mount_Point);
			this.Local_datagrid.KC_AddRow(new Object[]{
					c_radio,
					PartionType,
					Mount_Point,
					PhysicalLocation0
				});
		} catch (Exception e) {
			KLog.error(e);
		}
	}
	
	/**
	 * 修改
	 */
	private void Local_doEdit(){
		try {
			// The selected radio's id is a mount point; with nothing selected the user is prompted
			// and no dialog opens.
			if(this.Local_RadioGroup==null) return;
			String mountpoint = this.Local_RadioGroup.KC_GetSelectedRadioId();
			if(mountpoint==null || mountpoint.length()==0){
				JOptionPane.showMessageDialog(null, "请选择待编辑的分区");
				return;
			}
			new DialogOfEditKfs(this,mountpoint);
		} catch (Exception e) {
			KLog.error(e);
		}
	}
	
	/**
	 * 修改Kfs数据后执行的方法
	 */
	public void Local_doEdit_After(String source_mountpoint,String PhysicalLocation0){
		//查找对应挂载点的行并更新物理位置
		int rowCount = this.Local_datagrid.KC_GetRowCount();
		if(rowCount>0){
			for(int i=0;i<rowCount;i++){
				String mountpoint = (String)this.Local_datagrid.KC_GetValueAt(i, 2);
				// Matches the row with the same normalised, case-insensitive comparison used for
				// duplicates and updates only its physical folder; mount point and type stay as
				// they were, and only the first match changes.
				if(KStringTools.parsePath(mountpoint).equalsIgnoreCase(KStringTools.parsePath(source_mountpoint))){
					this.Local_datagrid.KC_SetValueAt(i, 3, PhysicalLocation0);
					break;
				}
			}
		}else{
			
			return;
		}
	}
	
	/**
	 * 删除
	 */
	private void Local_doDel(){
		try {
			if(this.Local_RadioGroup==null) return;
			int rowCount = this.Local_datagrid.KC_GetRowCount();
			if(rowCount>0){
				// Removes the first row whose radio is selected and then stops, since removal
				// shifts later rows; the root row "/" is refused so Local_Save can always find a
				// root partition.
				for(int i=0;i<rowCount;i++){
					KCRadio c_radio = (KCRadio)this.Local_datagrid.KC_GetValueAt(i, 0);
					if(c_radio.KC_IsSelected()){
						String MountPoint = (String)this.Local_datagrid.KC_GetValueAt(i, 2);
						if(MountPoint.equals("/")){
							JOptionPane.showMessageDialog(null, "系统不允许删除根分区");
							return;
						}
						this.Local_datagrid.KC_RemoveRow(i);
						break;
					}
				}
			}else{
				return;
			}
		} catch (Exception e) {
			KDialogTools.Error(e);
		}
	}
}
