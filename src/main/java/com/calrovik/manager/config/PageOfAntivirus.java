/*
 * A Swing form that edits the upload virus-scan settings kept in an XML file under the install
 * directory. The constructor places a yes/no combo, a scanner combo and path and parameter fields
 * at fixed positions, then calls initAntvirus, which reads the file, falls back to the defaults in
 * VirusSoftList and fills the controls. Picking a scanner runs doRefresh to reload that scanner's
 * values, and Save writes the choices back. Every control and config value is static, so all
 * instances share them, and Save writes to SystemConfigFile as set by initAntvirus or doRefresh.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PageOfAntivirus extends JPanel implements ActionListener 
{
	private static JComboBox IsActive = new JComboBox();
	/**
	 * ListActive and ArrayActive are parallel: the first label stands for "true" and the second
	 * for "false", both when loading and when saving.
	 */
	private static String[] ListActive = {"是", "否"};
	private static String[] ArrayActive = {"true", "false"};

	private static JComboBox Antivirus = new JComboBox();
	/**
	 * AntSoft holds the keys used as XML element names and AntName the labels shown in the combo;
	 * index i of each matches row i of VirusSoftList.
	 */
	private static String[] AntSoft = {"KingSoft", "Avp", "Symantec"};
	private static String[] AntName = {"金山杀毒软件", "卡巴斯基反病毒软件", "Symantec AntiVirus Scan Engine"};

	private static JTextField AntivirusPath = new JTextField();
	private static JTextField AntPara = new JTextField();
	private static JButton Save = new JButton("保存");
	
	/**
	 * Each row is key, label, default executable path and default parameters, used when the file
	 * lacks a value; the third row has a blank path and a host:port value, since that entry is
	 * saved as a server list instead of an executable.
	 */
	private static String[][] VirusSoftList = 
	{
		{"KingSoft", "金山杀毒软件", "C:/Program Files/Kingsoft/Kingsoft Internet Security 2008/KAVDX.exe", "-Z -AC"},
		{"Avp", "卡巴斯基反病毒软件", "C:/Program Files/Kaspersky Lab/Kaspersky Anti-Virus 2009/avp.com", "scan"},
		{"Symantec", "Symantec AntiVirus Scan Engine", " ", "127.0.0.1:1344"}
	};
	
	private static String SystemConfigFile = "";
	private static String IsUseAntiVirus="";
	private static String CurrentVirusSoft="";
	
	public PageOfAntivirus()
	{
		// With a null layout only each setBounds call places a control: labels at x 100, inputs at
		// x 300.
		this.setLayout(null);

		JLabel Menu_1 = new JLabel("是否启用文件上传杀毒功能:");
		Menu_1.setBounds(100, 20, 200, 20);
		this.add(Menu_1);

			IsActive.setBounds(300, 20, 220, 20);
			// The first label enables the scanner combo and both text fields; the second disables
			// them.
			IsActive.addActionListener( new ActionListener()
			{public void actionPerformed(ActionEvent evt)
				{String SelectItem=(String)((JComboBox)evt.getSource()).getSelectedItem();
				if (SelectItem.equals(ListActive[0]))
					{Antivirus.setEnabled(true);
					AntivirusPath.setEnabled(true);
					AntPara.setEnabled(true);
					}
				if (SelectItem.equals(ListActive[1]))
					{Antivirus.setEnabled(false);
					AntivirusPath.setEnabled(false);
					AntPara.setEnabled(false);
					}
				}
			});
			for (int i=0;i<ListActive.length;i++) IsActive.addItem(ListActive[i]);
			this.add(IsActive);		

		JLabel Menu_2 = new JLabel("选择服务器配套杀毒软件类型:");
		Menu_2.setBounds(100, 45, 200, 20);
		this.add(Menu_2);

			Antivirus.setBounds(300, 45, 220, 20);
			// Any selection change, including setSelectedIndex in initAntvirus, reloads the path
			// and parameter fields.
			Antivirus.addActionListener( new ActionListener()
				{public void actionPerformed(ActionEvent evt)
					{doRefresh();
					}
				});
			for (int i=0;i<AntName.length;i++) Antivirus.addItem(AntName[i]);
			
			this.add(Antivirus);
			
			
		JLabel Menu_3 = new JLabel("杀毒程序路径:");
		Menu_3.setBounds(100, 70, 200, 20);
		this.add(Menu_3);

			AntivirusPath.setBounds(300, 70, 300, 20);
			this.add(AntivirusPath);
			
		JLabel Menu_4 = new JLabel("杀毒程序附加参数:");
		Menu_4.setBounds(100, 95, 200, 20);
		this.add(Menu_4);

			AntPara.setBounds(300, 95, 300, 20);
			this.add(AntPara);
			
			
		Save.setBounds(540, 125, 60, 25);
		Save.addActionListener(this);
		this.add(Save);
		
		initAntvirus();
	}

	/**
	 * Maps the selected label to its AntSoft key, then for the matching VirusSoftList row reads
	 * the Executor elements; if the name or path is null or empty the row's defaults fill the
	 * fields, otherwise the file values do. Errors are logged and the fields stay as they were.
	 */
	public static void doRefresh()
	{
		try 
		{
			SystemConfigFile = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/"+"model-antivirus.xml";
			IsUseAntiVirus=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + "IsUseAntiVirus");
			CurrentVirusSoft=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + "CurrentVirusSoft");
			
			String AntPath,AntParameter;
			String TmpName = (String)Antivirus.getSelectedItem();
			// Example: the second AntName label gives TmpName = AntSoft[1]; a label not in AntName
			// matches no row, so the fields keep their text.
			for (int i=0;i<AntName.length;i++)
			{
				if (AntName[i].equals(TmpName))
					{TmpName = AntSoft[i];
					}
			}
			
			for (int i=0;i<VirusSoftList.length;i++)
			{
				if (TmpName.equals(VirusSoftList[i][0]))
				{
					TmpName=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + TmpName + "/ExecutorName");
					AntPath=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + TmpName + "/ExecutorPath");
					AntParameter=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + TmpName + "/ExecutorParameter");
					
					if (TmpName==null || TmpName.length()==0 
						|| AntPath==null || AntPath.length()==0)
						{
						AntivirusPath.setText(VirusSoftList[i][2]);
						AntPara.setText(VirusSoftList[i][3]);							
						}
					else
						{
						AntivirusPath.setText(AntPath);
						AntPara.setText(AntParameter);							
						}
				}
				
			}	
		}
		catch (Exception ex)
		{
			KLog.error(ex);
		}			
	}
	
	/**
	 * Defaults the scanner key to AntSoft[0] when missing; the first two entries fall back to
	 * their defaults field by field, while the third clears the path and reads ServerList. Any
	 * exception is swallowed, leaving the controls as built.
	 */
	public static void initAntvirus()
	{
		try 
		{
			SystemConfigFile = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/"+"model-antivirus.xml";
			IsUseAntiVirus=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + "IsUseAntiVirus");
			CurrentVirusSoft=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + "CurrentVirusSoft");
			
			if (CurrentVirusSoft==null || CurrentVirusSoft.length()==0)
				CurrentVirusSoft="KingSoft";


			String AntPath,AntParameter;			
			AntPath=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + CurrentVirusSoft + "/ExecutorPath");
			AntParameter=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + CurrentVirusSoft + "/ExecutorParameter");
			if (CurrentVirusSoft.equals(VirusSoftList[0][0]))
			{
				if (AntPath==null || AntPath.length()==0) AntPath=VirusSoftList[0][2];
				if (AntParameter==null || AntParameter.length()==0) AntParameter=VirusSoftList[0][3];
			}
			else if (CurrentVirusSoft.equals(VirusSoftList[1][0]))
			{
				if (AntPath==null || AntPath.length()==0) AntPath=VirusSoftList[1][2];
				if (AntParameter==null || AntParameter.length()==0) AntParameter=VirusSoftList[1][3];
			}
			else if (CurrentVirusSoft.equals(VirusSoftList[2][0]))
			{
				AntPath="";
				AntParameter=KXmlTools.getFileElement(SystemConfigFile, "/KASS/" + CurrentVirusSoft + "/ServerList");
				if (AntParameter==null || AntParameter.length()==0) AntParameter=VirusSoftList[2][3];
			}
			
						
			// Example: "false" selects index 1; a value matching neither leaves the first label
			// selected.
			for (int i=0;i<ArrayActive.length;i++)
				if (IsUseAntiVirus.equals(ArrayActive[i])) IsActive.setSelectedIndex(i);
			if (IsUseAntiVirus.equals("false")) 
				{
				Antivirus.setEnabled(false);
				AntivirusPath.setEnabled(false);
				AntPara.setEnabled(false);
				}	

			for (int i=0;i<AntName.length;i++)
				if (CurrentVirusSoft.equalsIgnoreCase(AntSoft[i])) Antivirus.setSelectedIndex(i);
			
			// Set after the combo selection, so these values replace whatever doRefresh loaded
			// when the selection changed.
			AntivirusPath.setText(AntPath);
			AntPara.setText(AntParameter);			
			
			
		}
		catch (Exception ex)
		{
		}			
	}
	
	/**
	 * Converts the yes/no label to "true"/"false", maps the scanner label to its key and writes
	 * both, then either the three Executor elements or, for AntSoft[2], only ServerList from the
	 * parameter field; any exception shows a failure dialog and is logged.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (((JButton)ae.getSource()).equals(Save))
			{
			String sbTmp = (String)IsActive.getSelectedItem();
			if (sbTmp.equals(ListActive[0]))
				sbTmp="true";
			else if (sbTmp.equals(ListActive[1]))
				sbTmp="false";
			
			String SoftName;
			String AntPath;
			String AntParameter;

			SoftName = (String)Antivirus.getSelectedItem();
			for (int i=0;i<AntName.length;i++)
			{
				if (AntName[i].equals(SoftName))
					{SoftName = AntSoft[i];
					}
			}

			AntPath = AntivirusPath.getText();
			AntParameter = AntPara.getText();
			
			KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + "IsUseAntiVirus", sbTmp);
			KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + "CurrentVirusSoft", SoftName);
			
			
					// Example: saving the third scanner writes /KASS/<key>/ServerList and leaves
					// its Executor elements untouched.
					if (!SoftName.equalsIgnoreCase(AntSoft[2]))
					{
						KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + SoftName + "/ExecutorName", SoftName);
						KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + SoftName + "/ExecutorPath", AntPath);
						KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + SoftName + "/ExecutorParameter", AntParameter);
					}
					else
					{
						KXmlTools.setFileElement(SystemConfigFile, "/KASS/" + SoftName + "/ServerList", AntParameter);
					}						
			
			JOptionPane.showMessageDialog(null, "操作成功. 重启Tomcat服务后生效");
			}
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(null, "操作失败");			
			KLog.error(e);
		}			
	}	

}
