/*
 * Provides a page for viewing and editing the raw text of the XML files in the _CONFIG folder
 * under the install directory. The constructor places components at fixed pixel bounds on a null
 * layout, then fills the combo box with file names from that folder. View reads the selected file
 * as UTF-8 into the text area. After a confirmation, Save writes the text area back to the
 * selected file as UTF-8. The buttons, combo box and text area are static, so all instances share
 * them.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._Global;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PageOfViewConfigFile extends JPanel implements ActionListener 
{
	public static JButton Button_View = new JButton("查看");
	public static JButton Button_Save = new JButton("保存");
	public static JComboBox ConfinName = new JComboBox();
	public static JTextArea bodys = new JTextArea();
	
	public PageOfViewConfigFile() 
	{
		// Nothing lays itself out here. Each component is placed by its own setBounds call, so
		// moving one means editing its coordinates.
		setLayout(null);
		JLabel xLabel = new JLabel("选择配置文件:  ");
		xLabel.setBounds(10, 10, 100, 20);
		this.add(xLabel);
		
		ConfinName.setBounds(105, 10, 300, 20);
		this.add(ConfinName);
		
		Button_View.setBounds(420, 10, 60, 20);
		Button_View.addActionListener(this);
		this.add(Button_View);
		
		bodys.setFont(new Font("",0,14));
		JScrollPane scroller = new JScrollPane(bodys);
		scroller.setBounds(10, 40, 735, 280);
		this.add(scroller);

		Button_Save.setBounds(680, 330, 60, 25);
		Button_Save.addActionListener(this);
		this.add(Button_Save);
		
		initConfigFileParam();
	}

	private static void initConfigFileParam()
	{
		try
    	{
			String  xInstallDir  = _Global.getInstallDir();
	
		    // If the install dir is missing or is not a directory, the list stays empty;
		    // getSelectedItem then returns null and both View and Save return early.
		    if(KFileTools.isExist(xInstallDir) && KFileTools.isDir(xInstallDir))
		    {
			    String[] list = KFileTools.getDirList(KStringTools.parsePath(xInstallDir + "/tomcat6.0/webapps/kass/_CONFIG/"),false,true);
		    	for(int i = 0; i < list.length; i ++ )
		    	{
		    		// The check is on the name ending in "xml" and is case-sensitive, so "a.xml"
		    		// is listed but "A.XML" is not.
		    		if(list[i].endsWith("xml"))
		    			ConfinName.addItem(list[i]);
		    	}
		    }
    	}
    	catch(Exception ex)
    	{
    		KLog.error(ex);
    	}
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			JButton xButton = (JButton)e.getSource();
			if(xButton.equals(Button_Save)) doSave();
			else if(xButton.equals(Button_View)) doView();
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}

	
	public static void doView()
	{
	   try 
	   { 
		    String  fileName = (String)ConfinName.getSelectedItem();
		    // The selection is null when the combo box is empty.
		    if(fileName == null || fileName.length() == 0 ) return;

		    InputStream fis = KFileTools.getFileInputStream(KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/" + fileName));
		    InputStreamReader isr = new InputStreamReader(fis,"utf-8"); 
		    
		    StringBuffer messageBodys = new StringBuffer();
		    
		    if (isr != null)
		    { 
			     BufferedReader br = new BufferedReader(isr); 
			     String line =""; 
			     // Every line is re-joined with \r\n, so the text area always gets CRLF endings,
			     // including one after the last line, whatever endings the file used.
			     while (null!=(line= br.readLine()))
			     { 
			    	 messageBodys.append(line);
			    	 messageBodys.append("\r\n");
			     } 
			     br.close(); 
			     isr.close();
			     
			     String xText = messageBodys.toString();

			     bodys.setText(xText);
		     }
		    
	   }
	   catch (Exception e)
	   {
		   KLog.error(e);
	   }
	}
	
	
	@SuppressWarnings("deprecation")
	private void doSave()
	{
		int i = JOptionPane.showConfirmDialog(this, "您确定您将当前修改的内容保存到您选中的文件中，是否执行该操作？", "确定", JOptionPane.YES_NO_OPTION);
		if(i != JOptionPane.OK_OPTION) return;
		
		try
        {
			String  fileName = (String)ConfinName.getSelectedItem();
			if(fileName == null || fileName.length() == 0 ) return;
			// The text goes to whichever file is selected when Save is pressed, which may not be
			// the file last viewed.
			fileName = KStringTools.parsePath(_Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/" + fileName);
			// Uses UTF-8, the same encoding doView reads with.
			Writer xWrite = new OutputStreamWriter(KFileTools.getFileOutputStream(fileName), "utf-8");
			xWrite.write(bodys.getText());
			xWrite.close();
	        JOptionPane.showMessageDialog(null, "操作成功");     
        }
        catch(Exception ex)
        {
	    	JOptionPane.showMessageDialog(null, "保存出错：" + ex.toString());
	    	KLog.error(ex);
        }
	}

}
