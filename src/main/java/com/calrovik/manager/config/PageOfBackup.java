/*
 * A form built from the KC layout components that edits the scheduled backup settings in an XML
 * file under the install directory. The constructor stacks labelled rows for the on/off choice,
 * run time, frequency in days, the file backup folder, and folder plus maximum copy count for the
 * database and index backups, then calls InitBackParams to fill them from the file. Save runs
 * doSave, which checks folders and counts before writing every element back, and the log button
 * opens the backup log folder on its own thread. The controls are static, so all instances share
 * them.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfBackup extends KCDiv implements ActionListener
{
	/**
	 * The first option stands for "true" in the file and the second for "false"; InitBackParams
	 * and doSave convert between them.
	 */
	private static KCSelect ComboBox=new KCSelect(new String[]{"是","否"});
	/**
	 * These constructor texts show only until InitBackParams copies the file values in.
	 */
	private static KCText Text_TaskTime=new KCText("00:00:00");
	private static KCText Text_Frequency=new KCText("1");
	private static KCText Text_MysqlBackPath=new KCText();
	private static KCText Text_MysqlMaxNumber=new KCText("5");
	private static KCText Text_IndexBackPath=new KCText();
	private static KCText Text_IndexMaxNumber=new KCText("5");
	
	
	private static KCText Text_KfsBackPath=new KCText();
	
	private static KCButton Button_Save=new KCButton("保存");
	private static KCButton Button_ViewLog=new KCButton("查看备份日志");
	
	public PageOfBackup()
	{
		this.KC_SetLayout_Top();
		this.KC_SetGap(3);
		this.KC_SetMargin(150,150,10,10);
		
		KCDiv Div9=new KCDiv();
		Div9.KC_SetLayout_Left();
		this.KC_Add(Div9,"-1");		
		Div9.KC_Add(new KCLabel("启用系统自动备份功能:"),"160");
		Div9.KC_Add(ComboBox,"-1");
		
		KCDiv Div7=new KCDiv();
		Div7.KC_SetLayout_Left();
		this.KC_Add(Div7,"-1");		
		Div7.KC_Add(new KCLabel("执行备份任务的时间:"),"160");
		Div7.KC_Add(Text_TaskTime,"-2");

		KCDiv Div2=new KCDiv();
		Div2.KC_SetLayout_Left();
		this.KC_Add(Div2,"-1");		
		Div2.KC_Add(new KCLabel("执行频率(天):"),"160");
		Div2.KC_Add(Text_Frequency,"-2");

		this.KC_Add(new KCDiv(),"5");
		this.KC_Add(new KCLabel("文件备份任务的相关配置(增量备份):"),"-1");	
		
		KCDiv Div4=new KCDiv();
		Div4.KC_SetLayout_Left();
		this.KC_Add(Div4,"-1");		
		Div4.KC_Add(new KCLabel("文件备份目标位置:"),"160");
		Div4.KC_Add(Text_KfsBackPath,"-2");
		
		this.KC_Add(new KCDiv(),"5");
		this.KC_Add(new KCLabel("Mysql数据库备份任务的相关配置(完全备份):"),"-1");	
		
		KCDiv Div10=new KCDiv();
		Div10.KC_SetLayout_Left();
		this.KC_Add(Div10,"-1");		
		Div10.KC_Add(new KCLabel("数据备份目标位置:"),"160");
		Div10.KC_Add(Text_MysqlBackPath,"-2");

		KCDiv Div11=new KCDiv();
		Div11.KC_SetLayout_Left();
		this.KC_Add(Div11,"-1");		
		Div11.KC_Add(new KCLabel("最大备份数量:"),"160");
		Div11.KC_Add(Text_MysqlMaxNumber,"-2");

		this.KC_Add(new KCDiv(),"5");
		this.KC_Add(new KCLabel("索引库备份任务的相关配置(完全备份):"),"-1");	
		
		KCDiv Div18=new KCDiv();
		Div18.KC_SetLayout_Left();
		this.KC_Add(Div18,"-1");		
		Div18.KC_Add(new KCLabel("数据备份目标位置:"),"160");
		Div18.KC_Add(Text_IndexBackPath,"-2");

		KCDiv Div19=new KCDiv();
		Div19.KC_SetLayout_Left();
		this.KC_Add(Div19,"-1");		
		Div19.KC_Add(new KCLabel("最大备份数量:"),"160");
		Div19.KC_Add(Text_IndexMaxNumber,"-2");		
		
		KCDiv Div8=new KCDiv();
		Div8.KC_SetLayout_Right();
		Div8.KC_SetGap(5);
		this.KC_Add(Div8,"-1");		
		Div8.KC_Add(Button_Save,"-1");
		Button_Save.KC_OnClick(this);
		// The log button is added and wired only when OEM_IsOEMProduct returns false; otherwise
		// actionPerformed only ever sees Save.
		if (!_Global.OEM_IsOEMProduct())
		{
			Div8.KC_Add(Button_ViewLog,"-1");
			Button_ViewLog.KC_OnClick(this);
		}
		InitBackParams();
	}

	/**
	 * Builds and normalises the config path, reads each element under /Backup and copies it into
	 * its field. The combo shows the first option only when IsUseBackup equals "true", otherwise
	 * the second; a null IsUseBackup throws after the text fields are set, and the exception is
	 * logged.
	 */
	private static void InitBackParams()
	{
		try 
		{
			String ConfigPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/"+"model-backup.xml";
			ConfigPath = KStringTools.parsePath(ConfigPath);
			
			String IsUseBackup = KXmlTools.getFileElement(ConfigPath, "/Backup/IsUseBackup");
			String TaskRunTime = KXmlTools.getFileElement(ConfigPath, "/Backup/TaskRunTime");
			String TaskRunFreq = KXmlTools.getFileElement(ConfigPath, "/Backup/TaskRunFreq");			
			String MysqlBackupDir = KXmlTools.getFileElement(ConfigPath, "/Backup/Mysql/BackupDir");
			String MysqlMaxCopies = KXmlTools.getFileElement(ConfigPath, "/Backup/Mysql/MaxCopies");
			String IndexBackupDir = KXmlTools.getFileElement(ConfigPath, "/Backup/Index/BackupDir");
			String IndexMaxCopies = KXmlTools.getFileElement(ConfigPath, "/Backup/Index/MaxCopies");
			
			String KFSBackupDir = KXmlTools.getFileElement(ConfigPath, "/Backup/KFS/BackupDir");
					
			Text_TaskTime.KC_SetText(TaskRunTime);
			Text_Frequency.KC_SetText(TaskRunFreq);
			Text_MysqlBackPath.KC_SetText(MysqlBackupDir);
			Text_MysqlMaxNumber.KC_SetText(MysqlMaxCopies);
			Text_IndexBackPath.KC_SetText(IndexBackupDir);
			Text_IndexMaxNumber.KC_SetText(IndexMaxCopies);
			
			Text_KfsBackPath.KC_SetText(KFSBackupDir);		
			
			if (IsUseBackup.equals("true"))
				ComboBox.KC_SetSelectedOption("是");
			else
				ComboBox.KC_SetSelectedOption("否");
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		try 
		{
			// The source is cast to JButton, so only button events are expected here.
			JButton Obj=(JButton)ae.getSource();
			if (Obj.equals(Button_Save)) doSave();
			else if (Obj.equals(Button_ViewLog))
			{
				// The folder check and explorer call run on a new thread rather than the event
				// thread.
				Thread a=new Thread()
				{public void run()
					{
						try
						{
							String BackupLogPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_LOG/Model_Log/" + "BackupModel";
							
							// Slashes become backslashes before opening: "a/b" becomes "a\b",
							// since the replacement "\\\\" yields one literal backslash.
							if (KFileTools.isDir(BackupLogPath)) KLocalTools.openExplorer(BackupLogPath.replaceAll("/","\\\\"));
							else JOptionPane.showMessageDialog(null,"文件夹不存在: "+BackupLogPath);
						}
						catch (Exception e)
						{KLog.error(e);}
					}
				};a.start();
			}
		}
		catch (Exception e)
		{KLog.error(e);}
	}
	
	/**
	 * Checks everything before writing: each non-empty folder must exist and each non-empty copy
	 * count must convert to above zero, and the first failure shows a dialog and returns with the
	 * file untouched. Empty fields pass and are written as empty; run time and frequency are
	 * written unchecked. An exception during the writes may leave earlier elements saved; it is
	 * logged and its text shown.
	 */
	private void doSave()
	{
		try
		{
			String IsUseBackup = "false";
			
			String strTemp = ComboBox.KC_GetSelectedOption();
			if (strTemp.equalsIgnoreCase("是")) IsUseBackup = "true";
			else IsUseBackup = "false";

			String TaskRunTime = Text_TaskTime.KC_GetText();
			String TaskRunFreq = Text_Frequency.KC_GetText();
			String MysqlBackupDir = Text_MysqlBackPath.KC_GetText();
			String MysqlMaxCopies = Text_MysqlMaxNumber.KC_GetText();
			String IndexBackupDir = Text_IndexBackPath.KC_GetText();
			String IndexMaxCopies = Text_IndexMaxNumber.KC_GetText();
			String KFSBackupDir = Text_KfsBackPath.KC_GetText();
			
			//参数合法性判断
			if (MysqlBackupDir!=null && MysqlBackupDir.length()>0)
			{
				if (!KFileTools.isDir(MysqlBackupDir))
				{
					JOptionPane.showMessageDialog(null,"文件夹不存在: "+MysqlBackupDir);
					return;					
				}	
			}
			
			if (MysqlMaxCopies!=null && MysqlMaxCopies.length()>0)
			{
				// Example: "5" passes, while "0" or "-3" is rejected; any text that
				// KStringTools.toInt turns into zero or less is refused.
				if (KStringTools.toInt(MysqlMaxCopies)<=0)
					{JOptionPane.showMessageDialog(null,"最大备份数量必须为整数并大于零："+MysqlMaxCopies);
					return;					
					}	
			}			
			
			if (IndexBackupDir!=null && IndexBackupDir.length()>0)
			{
				if (!KFileTools.isDir(IndexBackupDir))
				{
					JOptionPane.showMessageDialog(null,"文件夹不存在: "+IndexBackupDir);
					return;					
				}	
			}
			
			if (IndexMaxCopies!=null && IndexMaxCopies.length()>0)
			{
				if (KStringTools.toInt(IndexMaxCopies)<=0)
					{JOptionPane.showMessageDialog(null,"最大备份数量必须为整数并大于零："+IndexMaxCopies);
					return;					
					}	
			}	
			
			if (KFSBackupDir!=null && KFSBackupDir.length()>0)
			{
				if (!KFileTools.isDir(KFSBackupDir))
				{
					JOptionPane.showMessageDialog(null,"文件夹不存在: "+KFSBackupDir);
					return;					
				}	
			}					
			
			// Built and normalised exactly as in InitBackParams, so reads and writes reach the
			// same file.
			String ConfigPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/"+"model-backup.xml";
			ConfigPath = KStringTools.parsePath(ConfigPath);		
			
			KXmlTools.setFileElement(ConfigPath, "/Backup/IsUseBackup", IsUseBackup);
			KXmlTools.setFileElement(ConfigPath, "/Backup/TaskRunTime", TaskRunTime);
			KXmlTools.setFileElement(ConfigPath, "/Backup/TaskRunFreq", TaskRunFreq);
			KXmlTools.setFileElement(ConfigPath, "/Backup/Mysql/BackupDir", MysqlBackupDir);
			KXmlTools.setFileElement(ConfigPath, "/Backup/Mysql/MaxCopies", MysqlMaxCopies);
			KXmlTools.setFileElement(ConfigPath, "/Backup/Index/BackupDir", IndexBackupDir);
			KXmlTools.setFileElement(ConfigPath, "/Backup/Index/MaxCopies", IndexMaxCopies);
			
			KXmlTools.setFileElement(ConfigPath, "/Backup/KFS/BackupDir", KFSBackupDir);
			
			JOptionPane.showMessageDialog(null,"操作成功. 重启Tomcat服务后生效");			
		}
		catch (Exception e)
		{
			KLog.error(e);
			JOptionPane.showMessageDialog(null,e.toString());
		}
	}
}
