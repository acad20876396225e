/*
 * Collects the settings of one cluster server in a window and passes them to the owning
 * PageOfCluster. The constructor builds a two-column table of labelled inputs, three of which are
 * prefilled with numbers. It wires OK to doSave and Cancel to disposing the frame, then shows the
 * frame. doSave trims and checks every field, converts the three ports to int, hands everything to
 * m_parent.doAddServer_After and only then closes the window.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCTable;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTr;
import com.calrovik.commons.utils.KStringTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 添加集群服务器
 */
public class DialogOfAddClusterServer {

		/**
		 * Owner that receives the checked values in doSave; set once in the constructor.
		 */
		PageOfCluster m_parent = null;
	
	    private KCText Text_ServerName = new KCText();
	    private KCText Text_InternalIp = new KCText();
	    /**
	     * The three port fields start with text the user may overwrite; doSave still checks them
	     * like typed input.
	     */
	    private KCText Text_InternalPort = new KCText("108");
	    private KCText Text_WebserviceIp = new KCText();
	    private KCText Text_WebservicePort = new KCText("108");
	    private KCText Text_EhcachePort = new KCText("30011");
	    
	    private KCFrame frame = null;
	    
		public DialogOfAddClusterServer(PageOfCluster ptarent){
			
			m_parent = ptarent;
			
			frame = new KCFrame("添加服务器",450,300);
			KCDiv div = frame.KC_GetRootDiv();
			div.KC_SetLayout_Top();
			div.KC_SetMargin(10,10,10,10);
			div.KC_SetGap(5);
			
			// Two columns split 40% and 60%, with each row holding a label on the left and its
			// input on the right.
			KCTable table = new KCTable(new String[]{"40%","60%"},5,5);
			div.KC_Add(table, "-1");
			
			KCTr tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("服务器名称:"));
			tr.KC_NewTd().KC_Put(Text_ServerName);
			
			tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("服务器IP:"));
			tr.KC_NewTd().KC_Put(Text_InternalIp);
			
			tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("服务器端口号:"));
			tr.KC_NewTd().KC_Put(Text_InternalPort);
			
			tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("WEB请求分发IP:"));
			tr.KC_NewTd().KC_Put(Text_WebserviceIp);
			
			tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("WEB请求分发端口号:"));
			tr.KC_NewTd().KC_Put(Text_WebservicePort);
			
			tr = table.KC_NewTr("25");
			tr.KC_NewTd().KC_Put(new KCLabel("缓存同步端口号:"));
			tr.KC_NewTd().KC_Put(Text_EhcachePort);
				
			KCDiv div5 = new KCDiv();
			div5.KC_SetLayout_Right();
			div5.KC_SetGap(5);
			div.KC_Add(div5, "-1");
			
			KCButton button = new KCButton("确定");
			// Anonymous listeners keep OK and Cancel handling inside this class, so it does not
			// implement ActionListener itself.
			button.KC_OnClick(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					doSave();
				}
			});
			div5.KC_Add(button, "-1");
			
			button = new KCButton("取消");
			button.KC_OnClick(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					frame.KC_Dispose();
				}
			});
			div5.KC_Add(button, "-1");
			
			frame.KC_Show();
		}
		
		private void doSave(){
			
			// Every field is trimmed, so input that is only whitespace counts as empty in the
			// checks below.
			String ServerName = Text_ServerName.KC_GetText().trim();	//服务器名
			String InternalIp = Text_InternalIp.KC_GetText().trim();	 //内网IP
			String InternalPort = Text_InternalPort.KC_GetText().trim();	//服务器通信端口
			String WebserviceIp = Text_WebserviceIp.KC_GetText().trim(); 	//请求分发IP
			String WebservicePort = Text_WebservicePort.KC_GetText().trim();	 //HTTP监听端口
			String EhcachePort = Text_EhcachePort.KC_GetText().trim();	 //缓存同步端口号
			
			// Each failed check returns silently, with the frame still open and no message, so the
			// user is not told which field was rejected.
			if(  ServerName.length() == 0 ){
				return;
			}
			
			if(  InternalIp.length() == 0 ){
				return;
			}
			
			// A port must pass KStringTools.isInt before toInt is called on it; no range check is
			// made here.
			if(  InternalPort.length() == 0 || !KStringTools.isInt(InternalPort) ){
				return;
			}
			
			if(  WebserviceIp.length() == 0 ){
				return;
			}
			
			if(  WebservicePort.length() == 0 || !KStringTools.isInt(WebservicePort)){
				return;
			}
			
			if(	 EhcachePort.length() == 0 || !KStringTools.isInt(EhcachePort)  ){
				return;
			}
			
			
		   // The argument order is name, internal IP, internal port, dispatch IP, dispatch port,
		   // cache port; it must match doAddServer_After.
		   m_parent.doAddServer_After(
											ServerName,
											InternalIp,
											KStringTools.toInt(InternalPort),
											WebserviceIp,
											KStringTools.toInt(WebservicePort) ,
											KStringTools.toInt(EhcachePort) 
							 );
		 
			 // The frame closes only after the handoff; an exception from the parent propagates
			 // out of doSave and leaves the window open.
			 frame.KC_Dispose();
		}
		
}
