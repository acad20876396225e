/*
 * Opens a small dialog that asks for a KFS name-server IP and port and passes them to the parent
 * config page. The constructor builds a two-column table of label and field rows with spacer rows,
 * adds OK and Cancel buttons, and shows the frame at once. OK runs doSave, which calls the
 * parent's doAddServer_After only when the input passes its checks and then closes the frame.
 * Cancel closes the frame without calling the parent.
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

class Page_EditKFS_AddServer 
{
	/**
	 * Set by the constructor. doSave hands the entered server to it through doAddServer_After.
	 */
	PageOfFileStorageConfig m_ParentPage = null;
    private KCText Text_Ip = new KCText();
	private KCText Text_Port = new KCText();
	private KCFrame frame = new KCFrame("添加远程KFS名称服务器", 350, 150);

	public Page_EditKFS_AddServer(PageOfFileStorageConfig m_ParentPage)
	{
		this.m_ParentPage = m_ParentPage;

		KCTable xTable = new KCTable(new String[]{"50%", "50%"});
		final KCDiv xRootDiv = this.frame.KC_GetRootDiv();
	    {
		    xRootDiv.KC_SetLayout_Top();
		    xRootDiv.KC_SetMargin(10, 10, 5, 5);
		    xRootDiv.KC_Add(xTable, "-1");
	    }

	    KCTr xTr;
		xTr = xTable.KC_NewTr("22");
		xTr.KC_NewTd().KC_Put(new KCLabel("KFS名称服务器IP:"));
		xTr.KC_NewTd().KC_Put(this.Text_Ip);

		// Rows created with "5" and no cells separate the input rows.
		xTr = xTable.KC_NewTr("5");
		
		xTr = xTable.KC_NewTr("22");
		xTr.KC_NewTd().KC_Put(new KCLabel("KFS名称服务器端口:"));
		xTr.KC_NewTd().KC_Put(this.Text_Port);

		xTr = xTable.KC_NewTr("5");
		
	    KCDiv xButtonDiv = new KCDiv();
		{
			xButtonDiv.KC_SetLayout_Right();
			xButtonDiv.KC_SetGap(5);
			xRootDiv.KC_Add(xButtonDiv, "-1");
			
			KCButton xButton = new KCButton("确定");
			xButton.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0) 
				{
					doSave();
				}
			});
			xButtonDiv.KC_Add(xButton, "-1");
			
			xButton = new KCButton("取消");
			xButton.KC_OnClick(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0) 
				{
					frame.KC_Dispose();
				}
			});
			xButtonDiv.KC_Add(xButton, "-1");
		}
	    
		this.frame.KC_Show();
	}
	
	private void doSave()
	{
		// Any failed check returns silently and leaves the dialog open: an empty IP, an empty
		// port, or a port that is not an integer. A port of " 8080 " passes and becomes 8080 after
		// trim.
		if(this.Text_Ip.KC_GetText().trim().length() == 0) return;
		if(this.Text_Port.KC_GetText().trim().length() == 0) return;
		if(KStringTools.isInt(Text_Port.KC_GetText().trim()) == false) return;
		
		String xIp = this.Text_Ip.KC_GetText().trim();
		int    xPort = KStringTools.toInt(this.Text_Port.KC_GetText().trim());
		
		m_ParentPage.doAddServer_After(xIp, xPort);
		
		// The frame is closed only after the parent call returns; if doAddServer_After throws, the
		// frame stays open.
		this.frame.KC_Dispose();
	}
	
}
