/*
 * A window that asks the index server which key/value fields it holds for a typed file or folder
 * path, and lists them in a two-column grid. The constructor builds the layout and shows the
 * frame. Clicking the query button runs actionPerformed, which reads the server address from the
 * install's model-index.xml, sends one request and fills the grid from the reply.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DialogOfIndexQuery implements ActionListener {
	private KCFrame frame = null;
	
	private KCButton button_query = new KCButton("查询");
	private KCText text_path = new KCText("/");
	/**
	 * Two columns, Key and Value, sized 30% and 70%; each reply row fills them from its first and
	 * second element.
	 */
	private KCDatagrid datagrid = new KCDatagrid(new String[][]{{"Key","30%"},{"Value","70%"}});
	
	public DialogOfIndexQuery(){
		frame = new KCFrame("查询索引库信息",650,350);
		KCDiv div1 = frame.KC_GetRootDiv();
		div1.KC_SetMargin(10,10,10,10);
		div1.KC_SetGap(10);
		div1.KC_SetLayout_Top();
		{
			KCDiv div2 = new KCDiv();
			div2.KC_Add(new KCLabel("文件/文件夹位置:"),"120");
			div2.KC_Add(text_path,"-2");
			div2.KC_Add(button_query,"-1");
			button_query.KC_OnClick(this);
			div1.KC_Add(div2,"-1");
		}
		{
			KCDiv div2 = new KCDiv();
			div2.KC_Add(datagrid,"-2");
			div1.KC_Add(div2,"-2");
		}
		frame.KC_Show();
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==button_query){
			// Disabled while the request runs so a second click can't send another; the finally
			// block re-enables it on every exit, including the early returns.
			button_query.KC_SetEnabled(false);

			try{
				String file_config = KStringTools.parsePath(_Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-index.xml");
				String server_ip = KXmlTools.getFileElement(file_config, "/Index/ServerIp");
				int server_port = KStringTools.toInt(KXmlTools.getFileElement(file_config, "/Index/ServerPort"));
				String[][] fields = null;
				String path = text_path.KC_GetText().trim();//查询路径
				// The request is an operation name followed by its argument pair; the path field
				// starts as "/".
				Object[] req = new Object[]{"getFields",new Object[]{"Tx_Path",path}};
				try{
					Object ret = KMinaClient.execute(server_ip, server_port, req,60000);
					// Any reply that is not a String[][] leaves fields null and is reported as no
					// index information found.
					if(ret instanceof String[][]){
						fields = (String[][])ret;
					}
				}
				catch(Exception ex){
					JOptionPane.showMessageDialog(null, ex.toString());
					KLog.error(ex); return;
				}
				
				if(fields==null){ 
					datagrid.KC_RemoveAllRows();
					JOptionPane.showMessageDialog(null, "找不到相关的索引信息");
					return;
				}
				// Old rows are cleared first so a new query replaces the grid contents rather than
				// appending to them.
				datagrid.KC_RemoveAllRows();
				for (int i = 0; i < fields.length; i++) {
					datagrid.KC_AddRow(new Object[]{fields[i][0],fields[i][1]});
				}
			}
			catch(Exception ex){
				KLog.error(ex);
			}
			finally{
				button_query.KC_SetEnabled(true);
			}
		}
	}
}
