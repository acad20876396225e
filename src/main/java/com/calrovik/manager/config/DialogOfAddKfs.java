/*
 * Shows a window for adding one storage partition. The user picks a partition type, types a
 * logical location and types or browses to a physical folder. One actionPerformed handles all
 * three buttons by comparing the event source with each button field. On Save, doSave joins the
 * type prefix and the typed location into a logical path and checks that the folder exists. It
 * then passes both paths to PageOfFileStorageConfig.Local_doAdd_After and closes.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * 添加Kfs分区
 */
public class DialogOfAddKfs implements ActionListener{
	
	private PageOfFileStorageConfig parentPage = null;
	private KCFrame frame = null;
	
	/**
	 * The first element of each pair is the path prefix that doSave joins with the mount text; the
	 * second is the label shown.
	 */
	private KCSelect Select_PartionType = new KCSelect(new String[][]{{"/publicfile","公共文件"},{"/personalfile","个人文档"},{"/systemfile","其他文件"}});
	private KCText Text_MountPath = new KCText();
	private KCText Text_FilePath = new KCText();
	private KCButton button_Select = new KCButton("选择");
	private KCButton button_Save = new KCButton("保存");
	private KCButton button_Cancel = new KCButton("取消");
	
	public DialogOfAddKfs(PageOfFileStorageConfig parentPage){
		
		this.parentPage = parentPage;
		
		frame = new KCFrame("添加分区",450,200);
		KCDiv div = frame.KC_GetRootDiv();
		div.KC_SetLayout_Top();
		div.KC_SetMargin(30,10,10,10);
		div.KC_SetGap(10);
		
		//分区类型
		KCDiv div4 = new KCDiv();
		div4.KC_SetLayout_Left();
		div.KC_Add(div4,"-1");
		div4.KC_Add(new KCLabel("分区类型:"), "120");
		div4.KC_Add(Select_PartionType, "-2");
		div4.KC_Add(new KCLabel(""), "60");
		
		//逻辑路径
		KCDiv div10 = new KCDiv();
		div10.KC_SetLayout_Left();
		div.KC_Add(div10,"-1");
		div10.KC_Add(new KCLabel("文件夹逻辑位置:"), "120");
		div10.KC_Add(Text_MountPath, "-2");
		div10.KC_Add(new KCLabel(""), "60");
		
		//物理路径
		KCDiv div16 = new KCDiv();
		div16.KC_SetLayout_Left();
		div.KC_Add(div16,"-1");
		div16.KC_Add(new KCLabel("文件夹物理位置:"), "120");
		div16.KC_Add(Text_FilePath, "-2");
		div16.KC_Add(button_Select, "60");
	
		// The same listener, this object, serves all three buttons; the Save and Cancel
		// registrations follow below.
		button_Select.KC_OnClick(this);
		
		KCDiv div22 = new KCDiv();
		div22.KC_SetLayout_Left();
		div.KC_Add(div22,"-1");
		div22.KC_Add(new KCLabel(""), "120");
		div22.KC_Add(button_Save,"60");			
		div22.KC_Add(new KCLabel(""), "5");
		div22.KC_Add(button_Cancel,"60");
		
		button_Save.KC_OnClick(this);
		button_Cancel.KC_OnClick(this);
		
		frame.KC_Show();
	}

	public void actionPerformed(ActionEvent event) {
		
		if(event.getSource() == button_Select){
			
				OpenSelectFold();
			
		}else if(event.getSource() == button_Save){
			 
			doSave();
		
		}else if(event.getSource() == button_Cancel){
			 
				frame.dispose();
				
		}
	}
	
	/**
	 * 打开文件选择
	 */
	private void OpenSelectFold(){
		
		// The chooser starts in the current working directory and allows only directories to be
		// picked.
		JFileChooser fileChooser = new JFileChooser(".");
		fileChooser.setDialogTitle("请选择物理位置存放位置"); 
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// showOpenDialog blocks until the chooser closes; its parent is a fresh JFrame, not this
		// dialog's frame.
		int status = fileChooser.showOpenDialog(new JFrame()); 
		fileChooser.setVisible(true); 
		
		// 0 is JFileChooser.APPROVE_OPTION; cancel or an error leaves the text field unchanged.
		if(status == 0) { 
			File file = fileChooser.getSelectedFile();
			if( file!=null ) {
				// The absolute path goes through KStringTools.parsePath before it is shown in the
				// field.
				Text_FilePath.KC_SetText(  KStringTools.parsePath(file.getAbsolutePath())  );			
		    }
		}
	}
	
	private void doSave(){
		
		try{
			
				String partionType = Select_PartionType.KC_GetSelectedOption();
				String mountPath = Text_MountPath.KC_GetText().trim();
				// The prefix and mount text are joined with one slash between them, e.g. "/publicfile" + "/docs/"
				// gives "/publicfile/docs/". Trim only affects the two ends of the joined string.
				String logicalPath = (partionType + (mountPath.startsWith("/") ? "" : "/") + mountPath).trim();
				// Removes one trailing slash, so "/publicfile/docs/" becomes "/publicfile/docs".
				// With empty mount text the join gives "/publicfile/", which becomes
				// "/publicfile".
				if(  logicalPath.endsWith("/")  ){
					logicalPath = logicalPath.substring(0,logicalPath.length()-1);
				}
				// The physical path is used untrimmed, exactly as typed or chosen.
				String filePath = Text_FilePath.KC_GetText();
				
				//验证filePath是否为已存在的文件夹
				if(  !KFileTools.isDir(filePath) ){
					// If the path is not an existing directory according to KFileTools.isDir, the
					// message names it and the dialog stays open for correction.
					JOptionPane.showMessageDialog(null, "文件夹不存在: " + filePath);
					return;
				}
				
				//添加
				parentPage.Local_doAdd_After(logicalPath, filePath);
				
				frame.dispose();
			 
		}catch(Exception e){
			// Unlike the cluster dialog's silent returns, errors here are shown to the user, and
			// the frame stays open.
			KDialogTools.Error(e);
		}
		
	}
	

}
