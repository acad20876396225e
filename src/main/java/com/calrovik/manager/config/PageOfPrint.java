/*
 * Builds a settings page that shows and edits the print options kept in model-print.xml under the
 * install directory. There is one text field for each client viewer plus the PDF conversion entry,
 * and a 1 to 5 minute choice for how long the server waits for a conversion. The constructor lays
 * the rows out inside a scroll area, wires Save to this object, then calls initParam to load each
 * field from its XML element. After a confirmation in actionPerformed, doSave writes each field
 * back to the same element paths. The fields and the time selection are static, so every instance
 * of the page shares them.
 */
package com.calrovik.manager.config;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCScroll;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class PageOfPrint extends KCDiv implements ActionListener 
{
	/**
	 * Holds /KASS/TransformServer/TransfromPdf; the other text fields map to the element under
	 * /KASS/ClientViewer whose name matches the field's suffix.
	 */
	private static KCText Print_TransfromPdf     = new KCText();
	private static KCText Print_KassOfficeControl= new KCText();
	private static KCText Print_FreeDWGViewer    = new KCText();
	private static KCText Print_BravaReader      = new KCText();
	private static KCText Print_eDrawingsViewer  = new KCText();
	private static KCText Print_AutoVue          = new KCText();
	private KCButton      Button_Save  = new KCButton("保存");
	
	/**
	 * The option keys "1" to "5" are minutes. initParam clamps the stored TimeOut to this range,
	 * so the key it selects always exists; doSave writes the selected key back.
	 */
	public static KCSelect Seletc_time = new KCSelect(new String[][]{{"1","1分钟"},{"2","2分钟"},{"3","3分钟"},{"4","4分钟"},{"5","5分钟"}});

	public PageOfPrint()
	{
		{//主布局
			this.KC_SetLayout_Top();
			this.KC_SetGap(10);
			this.KC_SetMargin(10, 10, 10, 10);
		}
		
		KCScroll scroll = new KCScroll();
		this.KC_Add(scroll, "-2");
		
		{
			KCDiv xDiv = scroll.KC_GetScrollDiv();
			xDiv.KC_SetLayout_Top();
			xDiv.KC_SetGap(5);
			xDiv.KC_SetMargin(5, 5, 5, 5);
			
			// This first KCDiv is replaced before use. Each row below creates a new div laid out
			// left to right and adds a label with "380" and its field with "325".
			KCDiv     xLineDiv = new KCDiv();
			
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过浏览器内嵌 Office Control 打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_KassOfficeControl, "325");
	 		
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过浏览器内嵌 Brava! Reader  打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_BravaReader, "325");
	 		
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过浏览器内嵌 Free DWG Viewer 打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_FreeDWGViewer, "325");
	 		
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过浏览器内嵌 Solidworks eDrawings 打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_eDrawingsViewer, "325");

			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过浏览器内嵌 AutoVue 打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_AutoVue, "325");
	 		
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("通过转换服务将文件转换为PDF后使用AdobeRader打印的类型:"), "380");
	 		xLineDiv.KC_Add(Print_TransfromPdf, "325");
	 		
	 		// 分割线
	 		xDiv.KC_Add(new KCSeparator(),"-1");
	 		
			// This row comes after the separator and holds the wait-time selection instead of a
			// text field.
			xLineDiv = new KCDiv();
			xLineDiv.KC_SetLayout_Left();
			xLineDiv.KC_SetGap(5);
			xDiv.KC_Add(xLineDiv, "-1");
			xLineDiv.KC_Add(new KCLabel("服务器端转换文件最长等待时间为:"), "380");
	 		xLineDiv.KC_Add(Seletc_time, "325");
	 		
		}

		{
			KCDiv xButtonDiv = new KCDiv();
			xButtonDiv.KC_SetLayout_Right();
			this.KC_Add(xButtonDiv, "-1");
			xButtonDiv.KC_Add(Button_Save, "-1");
			// Makes this page the click listener, so actionPerformed receives Save clicks.
			Button_Save.KC_OnClick(this);
		}
		
		// Runs only after all rows exist, because it fills fields that are already placed. A
		// failure partway leaves the fields set up to that point and is only logged.
		initParam();
	}


	@SuppressWarnings("static-access")
	private static void initParam()
	{
		try
		{
			// This path must match the one in doSave, since both methods read and write the same
			// file.
			String xConfig = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-print.xml";
			xConfig = KStringTools.parsePath(xConfig);
			
			Print_TransfromPdf.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/TransformServer/TransfromPdf"));
	 		Print_KassOfficeControl.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/ClientViewer/KassOfficeControl"));
	 		Print_FreeDWGViewer.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/ClientViewer/FreeDWGViewer"));
	 		Print_BravaReader.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/ClientViewer/BravaReader"));
	 		Print_eDrawingsViewer.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/ClientViewer/eDrawingsViewer"));
	 		Print_AutoVue.KC_SetText(KXmlTools.getFileElement(xConfig, "/KASS/ClientViewer/AutoVue"));
	 		// TimeOut is turned into an int and clamped: 0 or below becomes 1 and 5 or above
	 		// becomes 5. A stored 8 selects "5" and a stored 3 selects "3".
	 		int xTimeOut = KStringTools.toInt(KXmlTools.getFileElement(xConfig, "/KASS/TransformServer/TimeOut"));
	 		if(xTimeOut <=0){xTimeOut = 1;}
	 		if(xTimeOut >=5){xTimeOut = 5;}
	 		Seletc_time.KC_SetSelectedOption(String.valueOf(xTimeOut));
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}

	private static void doSave()
	{
		try
		{
			String xConfig = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-print.xml";
			xConfig = KStringTools.parsePath(xConfig);

			// Elements are written one at a time. If a later write throws, the earlier ones are
			// already saved, and the exception message is shown.
			KXmlTools.setFileElement(xConfig, "/KASS/TransformServer/TransfromPdf", Print_TransfromPdf.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/ClientViewer/KassOfficeControl", Print_KassOfficeControl.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/ClientViewer/FreeDWGViewer", Print_FreeDWGViewer.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/ClientViewer/BravaReader", Print_BravaReader.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/ClientViewer/eDrawingsViewer", Print_eDrawingsViewer.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/ClientViewer/AutoVue", Print_AutoVue.KC_GetText());
	 		KXmlTools.setFileElement(xConfig, "/KASS/TransformServer/TimeOut", Seletc_time.KC_GetSelectedOption());

	 		JOptionPane.showMessageDialog(null, "操作成功. 重启预览打印服务及Tomcat服务后生效");
		}
		catch(Exception ex)
		{
			JOptionPane.showMessageDialog(null, ex.getMessage());
			KLog.error(ex);
		}
	}

	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// Only Button_Save is handled. A source that is not a JButton throws on the cast and
			// is logged.
			JButton xButton = (JButton)e.getSource();
			if(xButton.equals(Button_Save))
			{
				// In Swing, OK_OPTION has the same value as YES_OPTION, so choosing Yes runs
				// doSave; choosing No or closing the dialog does nothing.
				int i = JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定", JOptionPane.YES_NO_OPTION);
				if(i == JOptionPane.OK_OPTION) doSave();
			}
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}
	
}
