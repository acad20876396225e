/*
 * Builds a scrollable settings panel that edits, per preview method, which file types it handles,
 * backed by the XML file model-preview.xml under the install directory. The constructor first
 * loads the disabled-reader list into static flags, then builds one row per method (label,
 * type-list field and, for most rows, an info button and an enable/disable toggle), then fills the
 * fields and the timeout select from the same file. A toggle only flips its static flag and locks
 * or unlocks its field; nothing reaches the file until Save is confirmed, when doSave writes every
 * field, the comma list of disabled reader keys and the timeout. All widgets and flags are static,
 * so every instance of the panel shares them.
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

/**
 * Every widget and flag below is a static field, so values typed or toggled in one instance are
 * seen by any other instance and persist after the panel is rebuilt.
 */
@SuppressWarnings("serial")
public class PageOfPreview extends KCDiv implements ActionListener {

	/**
	 * Labelled "保存"; its click goes to this class's actionPerformed, which asks for confirmation
	 * before calling doSave.
	 */
	private static KCButton Button_Save = new KCButton("保存");
	
	/**
	 * Read-only summary: initParam fills it with a fixed list of web page types joined to the
	 * BrowserImage and FlashPlayer elements, and doSave never writes it back.
	 */
	private static KCText Text_BrowserView = new KCText();  
	  
	/**
	 * Holds the BrowserText element; this row has no toggle, so the field always stays editable.
	 */
	private static KCText Text_TextReader = new KCText();  

	/**
	 * Each of these fields holds one comma-separated type list read from and written to an element
	 * under /KASS/ClientViewer with the matching name.
	 */
	private static KCText Text_WindowsMediaPlayer = new KCText();  
	private static KCText Text_RealPlayer = new KCText();  
	private static KCText Text_FreeDWGViewer = new KCText();  
	private static KCText Text_FreeBravaReader = new KCText();  
	private static KCText Text_eDrawingsViewer = new KCText(); 
	private static KCText Text_ProductView = new KCText(); 
	private static KCText Text_KassOfficeControl = new KCText(); 
	private static KCText Text_CAXAExbViewer = new KCText(); 
	private static KCText Text_AutoVue = new KCText(); 
	private static KCText Text_Kassandbox = new KCText();  
	
	/**
	 * These fields map to elements under /KASS/TransformViewer; the Jpg field uses the element
	 * named Image and the HTML field the one named Html.
	 */
	private static KCText Text_TransformView_Pdf = new KCText();
	private static KCText Text_TransformView_Jpg = new KCText();
	private static KCText Text_TransformView_3DXML = new KCText();
	private static KCText Text_TransformView_JT = new KCText();
	private static KCText Text_TransformView_PreviewByHtmlConvertor = new KCText();
	
	/**
	 * Each IsEnabled flag pairs with the button declared after it; true means the reader is not in
	 * /KASS/DisableReader. The true initial values are overwritten by initDisableReader before any
	 * button label is set.
	 */
	private static boolean IsEnabledMediaPlay = true;
	private static KCButton Button_MediaPlay = new KCButton();
	private static boolean IsEnabledRealPlay = true;
	private static KCButton Button_RealPlay = new KCButton();
	private static boolean IsEnabledKassOfficeControl = true;
	private static KCButton Button_KassOfficeControl = new KCButton();
	private static boolean IsEnabledBravaReader = true;
	private static KCButton Button_BravaReader = new KCButton();
	private static boolean IsEnabledFreeDWGViewer = true;
	private static KCButton Button_FreeDWGViewer = new KCButton();
	private static boolean IsEnabledDrawingsViewer = true;
	private static KCButton Button_eDrawingsViewer = new KCButton();
	private static boolean IsEnabledProductView = true;
	private static KCButton Button_ProductView = new KCButton();
	private static boolean IsEnabledCAXAExbViewer = true;
	private static KCButton Button_CAXAExbViewer = new KCButton();
	private static boolean IsEnabledKassandbox = true;
	private static KCButton Button_Kassandbox = new KCButton();
	private static boolean IsEnabledAutoVue = true;
	private static KCButton Button_AutoVue = new KCButton();
	
	private static boolean IsEnabledTransformView_Pdf = true;
	private static KCButton Button_TransformView_Pdf = new KCButton();
	private static boolean IsEnabledTransformView_Jpg = true;
	private static KCButton Button_TransformView_Jpg = new KCButton();
	/**
	 * Despite its name, this flag and Button_BrowserHtml control the HTML conversion row (key
	 * PreviewModel_TransfromHtml), not browser viewing.
	 */
	private static boolean IsEnabledBrowserHtml = true;
	private static KCButton Button_BrowserHtml = new KCButton();
	private static boolean IsEnabled3DXML = true;
	private static KCButton Button_3DXML = new KCButton();
	private static boolean IsEnabledJT = true;
	private static KCButton Button_JT = new KCButton();
	
	
	
	/**
	 * These strings are the keys stored in /KASS/DisableReader; initDisableReader matches them
	 * ignoring case, and getDisableReaders writes them exactly as spelled here, including
	 * "Transfrom", so changing one would stop an already-saved disabled entry from being
	 * recognised.
	 */
	public static final String PreviewModel_BrowserText = "BrowserText";
	public static final String PreviewModel_BrowserImage = "BrowserImage";
	public static final String PreviewModel_BrowserHtml = "BrowserHtml";
	
	public static final String PreviewModel_WindowsMediaPlayer = "WindowsMediaPlayer";
	public static final String PreviewModel_RealPlayer = "RealPlayer";
	public static final String PreviewModel_FlashPlayer = "FlashPlayer";
	
	public static final String PreviewModel_KassOfficeControl = "KassOfficeControl";
	public static final String PreviewModel_BravaReader = "BravaReader";
	public static final String PreviewModel_FreeDWGViewer = "FreeDWGViewer";
	public static final String PreviewModel_eDrawingsViewer = "eDrawingsViewer";
	public static final String PreviewModel_ProductView = "ProductView";
	public static final String PreviewModel_CAXAExbViewer = "CAXAExbViewer";
	public static final String PreviewModel_AutoVue = "AutoVue";
	public static final String PreviewModel_Kassandbox = "Kassandbox";
	
	/**
	 * Keys for conversion-based previews; only these five and the ClientViewer keys that have a
	 * toggle are ever written to the disabled list.
	 */
	public static final String PreviewModel_TransfromPdf = "TransfromPdf";
	public static final String PreviewModel_TransfromHtml  = "TransfromHtml";
	public static final String PreviewModel_TransfromImage = "TransfromImage";
	public static final String PreviewModel_TransfromJt = "TransfromJt";
	public static final String PreviewModel_TransfromThreeDXML = "TransfromThreeDXML";
	
	/**
	 * Option values "1" to "5" are what initParam selects and doSave stores as TimeOut; the labels
	 * show the same number followed by "分钟" (minutes).
	 */
	public static KCSelect Seletc_time = new KCSelect(new String[][]{{"1","1分钟"},{"2","2分钟"},{"3","3分钟"},{"4","4分钟"},{"5","5分钟"}});
	
	
	/**
	 * Builds the panel in a fixed order: disabled flags first, then the rows, then initParam to
	 * fill them, so each toggle starts with the label matching the file.
	 */
	public PageOfPreview(){
		
		this.KC_SetLayout_Top();
		this.KC_SetGap(10);
		this.KC_SetMargin(10, 10, 10, 10);
		
		// Every row goes into the scroll's inner div; only the Save row is added to this div
		// directly, so it stays outside the scrolled area.
		KCScroll Scroll = new KCScroll();
		KC_Add(Scroll, "-2");
		
		// Must run before the rows are built, because each row calls setReaderButtonText with its
		// flag at build time; run later, every toggle would show the label for the default value
		// true.
		initDisableReader();  //读取已禁用的预览程序配置
		
		KCDiv Div_Content = Scroll.KC_GetScrollDiv();
		Div_Content.KC_SetLayout_Top();
		Div_Content.KC_SetGap(5);
		Div_Content.KC_SetMargin(5,5,5,5);
		
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			// Rows without buttons give their field 325, which equals 195 + 5 + 60 + 5 + 60 in the
			// button rows (field, gap, info button, gap, toggle), so the fields line up.
			Div_Row.KC_Add(new KCLabel("通过浏览器直接预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_BrowserView, "325");
			// Locked because its content is assembled from other elements and is not saved.
			Text_BrowserView.KC_SetEditable(false);
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器进行预览的文本文件类型(不需要客户端插件):"), "380");
			Div_Row.KC_Add(Text_TextReader, "325");
			
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Windows Media Player 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_WindowsMediaPlayer, "195");
			
			
			{
				// Info button: shows a fixed description of the preview program in a message
				// dialog and changes no state.
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Windows Media Player "+ "\r\n";
						Note += "程序说明: Windows操作系统附带的一款多媒体播放软件 "+ "\r\n";
						Note += "支持格式: 常见的多媒体格式 "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			// Sets the toggle's caption and the field's editability from the flag loaded by
			// initDisableReader; the same call pattern repeats in every toggled row below.
			setReaderButtonText(Button_MediaPlay, Text_WindowsMediaPlayer, IsEnabledMediaPlay);
			Div_Row.KC_Add(Button_MediaPlay, "60");
			Button_MediaPlay.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flips only the in-memory flag; the change reaches the XML file only through
					// doSave, and closing the panel without saving leaves the file unchanged.
					IsEnabledMediaPlay = !IsEnabledMediaPlay;
					setReaderButtonText(Button_MediaPlay,Text_WindowsMediaPlayer, IsEnabledMediaPlay);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Real Player 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_RealPlayer, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Real Player "+ "\r\n";
						Note += "程序说明: 专业的影音播放软件 "+ "\r\n";
						Note += "支持格式: 常见的多媒体格式, 包括rm, rmvb等 "+ "\r\n";
						Note += "官方网站: http://www.real.com  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_RealPlay, Text_RealPlayer, IsEnabledRealPlay);
			Div_Row.KC_Add(Button_RealPlay, "60");
			Button_RealPlay.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledRealPlay = !IsEnabledRealPlay;
					setReaderButtonText(Button_RealPlay, Text_RealPlayer, IsEnabledRealPlay);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Office Control 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_KassOfficeControl, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Office Control 控件"+ "\r\n";
						Note += "程序说明: Office文档在线阅读控件(随本系统免费发布)"+ "\r\n";
						Note += "支持格式: MS-Office 文件 (doc, docx, xls, xlsx, ppt, pptx)  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_KassOfficeControl, Text_KassOfficeControl, IsEnabledKassOfficeControl);
			Div_Row.KC_Add(Button_KassOfficeControl, "60");
			Button_KassOfficeControl.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledKassOfficeControl = !IsEnabledKassOfficeControl;
					setReaderButtonText(Button_KassOfficeControl, Text_KassOfficeControl, IsEnabledKassOfficeControl);
				}
			});			
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Solidworks eDrawings 预览和打印的文件类型:"), "380");
			Div_Row.KC_Add(Text_eDrawingsViewer, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Solidworks eDrawings "+ "\r\n";
						Note += "程序说明: Solidworks发布的一款免费的2D/3D文件浏览工具 "+ "\r\n";
						Note += "支持格式: AutoCAD 文件 (*.dxf, *.dwg), SolidWorks 文件(*.sldprt, *.sldasm, *.slddrw), Pro/ENGINEER 文件(*.prt, *.asm等)  "+ "\r\n";
						Note += "官方网站: http://www.solidworks.com  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			// The flag for this row is named IsEnabledDrawingsViewer while its button and field
			// use eDrawingsViewer; the three are tied only by this call and initDisableReader.
			setReaderButtonText(Button_eDrawingsViewer, Text_eDrawingsViewer, IsEnabledDrawingsViewer);
			Div_Row.KC_Add(Button_eDrawingsViewer, "60");
			Button_eDrawingsViewer.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledDrawingsViewer = !IsEnabledDrawingsViewer;
					setReaderButtonText(Button_eDrawingsViewer, Text_eDrawingsViewer, IsEnabledDrawingsViewer);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Free DWG Viewer 预览和打印的文件类型:"), "380");
			Div_Row.KC_Add(Text_FreeDWGViewer, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Free DWG Viewer "+ "\r\n";
						Note += "程序说明: Brava发布的一款免费的AutoCAD制图文件浏览工具 "+ "\r\n";
						Note += "支持格式: dwg, dxf, dwf  "+ "\r\n";
						Note += "官方网站: http://www.bravaviewer.com  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_FreeDWGViewer, Text_FreeDWGViewer, IsEnabledFreeDWGViewer);
			Div_Row.KC_Add(Button_FreeDWGViewer, "60");
			Button_FreeDWGViewer.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledFreeDWGViewer = !IsEnabledFreeDWGViewer;
					setReaderButtonText(Button_FreeDWGViewer, Text_FreeDWGViewer, IsEnabledFreeDWGViewer);
				}
			});
		}	
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 Brava! Reader 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_FreeBravaReader, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: Brava! Reader "+ "\r\n";
						Note += "程序说明: Brava发布的一款免费的 PDF/TIFF 文件浏览工具 "+ "\r\n";
						Note += "支持格式: PDF, TIFF, TIF, CSF, XPS "+ "\r\n";
						Note += "官方网站: http://www.bravaviewer.com  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_BravaReader, Text_FreeBravaReader, IsEnabledBravaReader);
			Div_Row.KC_Add(Button_BravaReader, "60");
			Button_BravaReader.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledBravaReader = !IsEnabledBravaReader;
					setReaderButtonText(Button_BravaReader, Text_FreeBravaReader, IsEnabledBravaReader);
				}
			});
		}
		
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 ProductView 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_ProductView, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: ProductView "+ "\r\n";
						Note += "程序说明: PTC发布的一款免费的 PRT 文件浏览工具 "+ "\r\n";
						Note += "支持格式: Pro/ENGINEER 文件(*.prt)  "+ "\r\n";
						Note += "官方网站: http://www.ptc.com  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_ProductView, Text_ProductView, IsEnabledProductView);
			Div_Row.KC_Add(Button_ProductView, "60");
			Button_ProductView.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledProductView = !IsEnabledProductView;
					setReaderButtonText(Button_ProductView, Text_ProductView, IsEnabledProductView);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 AutoVue 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_AutoVue, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: AutoVue "+ "\r\n";
						Note += "程序说明: Oracle发布的一款可视化软件(付费软件) "+ "\r\n";
						Note += "支持格式: 支持超过 400 种以上的2D/3D文件格式. 常见的文件格式基本都可以支持.  "+ "\r\n";
						Note += "官方网站: http://www.oracle.com "+ "\r\n";
						Note += "版本说明: 需使用 AutoVue Desktop Edition 版本 "+ " \r\n";
						
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_AutoVue, Text_AutoVue, IsEnabledAutoVue);
			Div_Row.KC_Add(Button_AutoVue, "60");
			Button_AutoVue.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledAutoVue = !IsEnabledAutoVue;
					setReaderButtonText(Button_AutoVue, Text_AutoVue, IsEnabledAutoVue);
				}
			});
		}
		
		
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过浏览器内嵌 CAXA Exb Viewer 预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_CAXAExbViewer, "195");
			
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: CAXA Exb Viewer "+ "\r\n";
						Note += "程序说明: CAXA官网提供的一款 EXB 文件浏览工具 "+ "\r\n";
						Note += "支持格式: EXB文件.  "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_CAXAExbViewer, Text_CAXAExbViewer, IsEnabledCAXAExbViewer);
			Div_Row.KC_Add(Button_CAXAExbViewer, "60");
			Button_CAXAExbViewer.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledCAXAExbViewer = !IsEnabledCAXAExbViewer;
					setReaderButtonText(Button_CAXAExbViewer, Text_CAXAExbViewer, IsEnabledCAXAExbViewer);
				}
			});
		}
		// This row is built only when _Global.isInvalidModel reports SecretFileModel as valid; its
		// field and flag are still loaded by initParam and written by doSave when the row is
		// hidden, so a hidden row keeps whatever the file held.
		if(!_Global.isInvalidModel("SecretFileModel")){
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过Acme本地机密服务预览的文件类型:"), "380");
			Div_Row.KC_Add(Text_Kassandbox, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "程序名称: kassandbox "+ "\r\n";
						Note += "程序说明: Acme本地机密服务提供文件的本地安全操作环境. "+ "\r\n";
						Note += "支持格式: 支持常见的文件格式，包括OFFICE,PDF,CAD等等.  "+ "\r\n";
						Note += "官方网站: http://www.acme.example "+ "\r\n";
						
						JOptionPane.showMessageDialog(null, Note);
					}
				});
			}
			
			setReaderButtonText(Button_Kassandbox, Text_Kassandbox, IsEnabledKassandbox);
			Div_Row.KC_Add(Button_Kassandbox, "60");
			Button_Kassandbox.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledKassandbox = !IsEnabledKassandbox;
					setReaderButtonText(Button_Kassandbox, Text_Kassandbox, IsEnabledKassandbox);
				}
			});
		}
		
		//转换预览:
		{
			// Separator between direct client-side viewers above and conversion-service previews
			// below.
			Div_Content.KC_Add(new KCSeparator(), "-1");
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过转换服务将文件转换为JPG预览的类型:"), "380");
			Div_Row.KC_Add(Text_TransformView_Jpg, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "转换说明: 通过文档转换服务调用相关软件将文件转换为JPG格式 "+ "\r\n";
						Note += "环境说明: OFFCIE类文件则需要服务器端安装MS office 2007，并在转换服务中安装相关插件"+ "\r\n";
						JOptionPane.showMessageDialog(null, Note+"支持格式: 支持常见的格式包括图片类，文本类，OFFICE类.  "+ "\r\n");
					}
				});
			}
			
			setReaderButtonText(Button_TransformView_Jpg, Text_TransformView_Jpg, IsEnabledTransformView_Jpg);
			Div_Row.KC_Add(Button_TransformView_Jpg, "60");
			Button_TransformView_Jpg.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledTransformView_Jpg = !IsEnabledTransformView_Jpg;
					setReaderButtonText(Button_TransformView_Jpg, Text_TransformView_Jpg, IsEnabledTransformView_Jpg);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过转换服务将文件转换为HTML预览的类型:"), "380");
			Div_Row.KC_Add(Text_TransformView_PreviewByHtmlConvertor, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "转换说明: 通过文档转换服务调用相关软件将文件转换为HTML格式 "+ "\r\n";
						Note += "环境说明: 需要服务器端安装MS office 2007 "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note+"支持格式: doc,docx,rtf,xls,xlsx,csv,ppt,pptx,pps"+"\r\n");
					}
				});
			}
			
			// Pairs Button_BrowserHtml with the HTML conversion field, so toggling it disables
			// PreviewModel_TransfromHtml.
			setReaderButtonText(Button_BrowserHtml, Text_TransformView_PreviewByHtmlConvertor, IsEnabledBrowserHtml);
			Div_Row.KC_Add(Button_BrowserHtml, "60");
			Button_BrowserHtml.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledBrowserHtml = !IsEnabledBrowserHtml;
					setReaderButtonText(Button_BrowserHtml, Text_TransformView_PreviewByHtmlConvertor, IsEnabledBrowserHtml);
				}
			});
		}
		
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过转换服务将文件转换为PDF后使用AdobeRader预览的类型:"), "380");
			Div_Row.KC_Add(Text_TransformView_Pdf, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "转换说明: 通过文档转换服务调用相关软件将文件转换为PDF格式 "+ "\r\n";
						Note += "环境说明: OFFCIE类文件则需要服务器端安装MS office 2007，并在转换服务中安装相关插件"+ "\r\n";
						JOptionPane.showMessageDialog(null, Note+"支持格式: 支持常见的格式包括图片类，文本类，OFFICE类.  "+ "\r\n");
					}
				});
			}
			
			setReaderButtonText(Button_TransformView_Pdf, Text_TransformView_Pdf, IsEnabledTransformView_Pdf);
			Div_Row.KC_Add(Button_TransformView_Pdf, "60");
			Button_TransformView_Pdf.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledTransformView_Pdf = !IsEnabledTransformView_Pdf;
					setReaderButtonText(Button_TransformView_Pdf, Text_TransformView_Pdf, IsEnabledTransformView_Pdf);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过转换服务将文件转换为3DXML后用3DXML PLAYER预览的类型:"), "380");
			Div_Row.KC_Add(Text_TransformView_3DXML, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "转换说明: 通过文档转换服务调用CATIA软件将文件转换为3dxml格式. "+ "\r\n";
						Note += "环境说明: 需要服务器安装CATIA软件、 需要客户端安装免费的3DXML PLayer播放器 "+ "\r\n";
						JOptionPane.showMessageDialog(null, Note+"支持格式: CATProduct,CATPart   "+ "\r\n");
					}
				});
			}
			
			setReaderButtonText(Button_3DXML, Text_TransformView_3DXML, IsEnabled3DXML);
			Div_Row.KC_Add(Button_3DXML, "60");
			Button_3DXML.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabled3DXML = !IsEnabled3DXML;
					setReaderButtonText(Button_3DXML, Text_TransformView_3DXML, IsEnabled3DXML);
				}
			});
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			Div_Row.KC_Add(new KCLabel("通过转换服务将文件转换为JT后使用JT2GO预览的类型:"), "380");
			Div_Row.KC_Add(Text_TransformView_JT, "195");
			
			{
				KCButton btn = new KCButton("说明");
				Div_Row.KC_Add(btn, "60");
				btn.KC_OnClick(new ActionListener() {
					public void actionPerformed(ActionEvent e) {	
						String Note = "";
						Note += "转换说明: 通过文档转换服务调用UG NX软件将文件转换为JT格式. "+ "\r\n";
						Note += "环境说明: 需要服务器安装UG NX软件、客户端安装免费的JT2GO查看器"+ "\r\n";
						JOptionPane.showMessageDialog(null, Note+"支持格式: prt   "+ "\r\n");
					}
				});
			}
			
			setReaderButtonText(Button_JT, Text_TransformView_JT, IsEnabledJT);
			Div_Row.KC_Add(Button_JT, "60");
			Button_JT.KC_OnClick(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					IsEnabledJT = !IsEnabledJT;
					setReaderButtonText(Button_JT, Text_TransformView_JT, IsEnabledJT);
				}
			});
		}
		{
			Div_Content.KC_Add(new KCSeparator(), "-1");
		}
		{
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Left();
			Div_Row.KC_SetGap(5);
			Div_Content.KC_Add(Div_Row, "-1");
			
			// The timeout select has no toggle and is always written on save.
			Div_Row.KC_Add(new KCLabel("客户端等待服务器端转换文件最长时间为:"), "380");
			Div_Row.KC_Add(Seletc_time, "325");
		}
		{
			// Save row is right-aligned and placed below the scroll area on the outer div.
			KCDiv Div_Row = new KCDiv();
			Div_Row.KC_SetLayout_Right();
			KC_Add(Div_Row, "-1");
			Div_Row.KC_Add(Button_Save, "-1");
			// Passing this routes clicks to actionPerformed, which checks the source is
			// Button_Save.
			Button_Save.KC_OnClick(this);
		}
		
		// Runs last so the static text fields already sit in their rows when their values are set.
		initParam();	
	}
	
	/**
	 * Reads each type list and the timeout from the XML file into the static widgets. All reads
	 * share one try block, so an exception from one element is logged and every widget after it
	 * keeps its previous content.
	 */
	private static void initParam(){
		try {
			// The same path expression is repeated in initDisableReader and doSave; all three must
			// stay in step or reads and writes would go to different files.
			String ConfigPath = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
			ConfigPath = KStringTools.parsePath(ConfigPath);
			String ViewText = ""; 
			// Web page types are always listed first, before the configured image and flash types;
			// for example BrowserImage "jpg,png" and FlashPlayer "swf" give
			// "htm,html,mht,mhtml,jpg,png,swf".
			ViewText = "htm,html,mht,mhtml";
			ViewText += ","+KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/BrowserImage");
			ViewText += ","+KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/FlashPlayer");
			Text_BrowserView.KC_SetText(ViewText);
			Text_TextReader.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/BrowserText"));
			
			Text_WindowsMediaPlayer.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/WindowsMediaPlayer"));
			Text_RealPlayer.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/RealPlayer"));
			Text_KassOfficeControl.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/KassOfficeControl"));
			Text_FreeBravaReader.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/BravaReader"));
			Text_FreeDWGViewer.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/FreeDWGViewer"));
			Text_eDrawingsViewer.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/eDrawingsViewer"));
			Text_ProductView.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/ProductView"));
			Text_Kassandbox.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/Kassandbox"));
			Text_AutoVue.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/AutoVue"));
			Text_CAXAExbViewer.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/ClientViewer/CAXAExbViewer"));
			Text_TransformView_Pdf.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformViewer/Pdf"));
			Text_TransformView_Jpg.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformViewer/Image"));
			Text_TransformView_3DXML.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformViewer/ThreeDXML"));
			Text_TransformView_JT.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformViewer/Jt"));
			Text_TransformView_PreviewByHtmlConvertor.KC_SetText(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformViewer/Html"));
			//等待时间限制在 1~5 分钟
			int timeOut = KStringTools.toInt(KXmlTools.getFileElement(ConfigPath, "/KASS/TransformServer/TimeOut"));
			// Clamps the stored value into the 1–5 range the select offers: 0 or a negative
			// becomes 1, 7 becomes 5, and 3 stays 3.
			if(timeOut<=0){
				timeOut = 1;
			}
			if(timeOut>=5){
				timeOut = 5;
			}
			// Selects by option value, so the clamped number must match one of the keys "1" to "5"
			// in Seletc_time.
			Seletc_time.KC_SetSelectedOption(String.valueOf(timeOut));  
			
		} catch (Exception e) {
			
			// Errors here are only logged; the panel still opens, showing whatever the fields held
			// before.
			KLog.error(e);
		}
		
		
	}
	
	/**
	 * Loads /KASS/DisableReader and sets every IsEnabled flag from it; a read failure leaves the
	 * list empty, and then each flag comes out true.
	 */
	private void initDisableReader(){
		String ConfigPath = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
		ConfigPath = KStringTools.parsePath(ConfigPath);
		String disableReader = "";
		try {
			disableReader = KXmlTools.getFileElement(ConfigPath, "/KASS/DisableReader");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Splitting an empty string gives one empty entry, which matches no key, so every reader
		// counts as enabled; entries are not trimmed, so " RealPlayer" with a leading space would
		// not match.
		String[] strDisableReader = disableReader.split(",");
		
		// For example a stored list "RealPlayer,transfromjt" sets IsEnabledRealPlay and
		// IsEnabledJT to false (matching ignores case) and every other flag to true.
		IsEnabledMediaPlay = isIncludeDisableReader(PageOfPreview.PreviewModel_WindowsMediaPlayer, strDisableReader);
		IsEnabledRealPlay = isIncludeDisableReader(PageOfPreview.PreviewModel_RealPlayer, strDisableReader);
		IsEnabledKassOfficeControl = isIncludeDisableReader(PageOfPreview.PreviewModel_KassOfficeControl, strDisableReader);
		IsEnabledBravaReader = isIncludeDisableReader(PageOfPreview.PreviewModel_BravaReader, strDisableReader);
		IsEnabledFreeDWGViewer = isIncludeDisableReader(PageOfPreview.PreviewModel_FreeDWGViewer, strDisableReader);
		IsEnabledDrawingsViewer = isIncludeDisableReader(PageOfPreview.PreviewModel_eDrawingsViewer, strDisableReader);
		IsEnabledProductView = isIncludeDisableReader(PageOfPreview.PreviewModel_ProductView, strDisableReader);
		
		IsEnabledCAXAExbViewer = isIncludeDisableReader(PageOfPreview.PreviewModel_CAXAExbViewer, strDisableReader);
		
		IsEnabledKassandbox = isIncludeDisableReader(PageOfPreview.PreviewModel_Kassandbox, strDisableReader);
		IsEnabledAutoVue = isIncludeDisableReader(PageOfPreview.PreviewModel_AutoVue, strDisableReader);
		
		IsEnabledTransformView_Pdf = isIncludeDisableReader(PageOfPreview.PreviewModel_TransfromPdf, strDisableReader);
		IsEnabledTransformView_Jpg = isIncludeDisableReader(PageOfPreview.PreviewModel_TransfromImage, strDisableReader);
		IsEnabledBrowserHtml = isIncludeDisableReader(PageOfPreview.PreviewModel_TransfromHtml, strDisableReader);
		IsEnabled3DXML = isIncludeDisableReader(PageOfPreview.PreviewModel_TransfromThreeDXML, strDisableReader);
		IsEnabledJT = isIncludeDisableReader(PageOfPreview.PreviewModel_TransfromJt, strDisableReader);
	}
	
	/**
	 * Returns whether the key is enabled, not whether it is listed: false only when some entry
	 * equals the key ignoring case, true otherwise, including for an empty array or a null or
	 * empty key.
	 */
	private boolean isIncludeDisableReader(String key, String[] arrDisableReader){
		if(arrDisableReader!=null && arrDisableReader.length>0){
			if(key!=null && key.length()>0){
				for(int i=0;i<arrDisableReader.length;i++){
					// The first match decides; duplicate entries in the list change nothing.
					if(key.equalsIgnoreCase(arrDisableReader[i])){
						//在禁用列表中则返回未启用
						return false;
					}
				}
				//若没有disable直接返回开启状态
				return true;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}
	
	/**
	 * Builds the string stored as /KASS/DisableReader: the key of each flag that is false, in
	 * fixed order, each followed by a comma, then drops the last comma.
	 */
	private String getDisableReaders(){
		String disableReader = "";
		
		// The order of these checks fixes the order of keys in the saved list; for example with
		// only the media player and JT rows disabled the result is
		// "WindowsMediaPlayer,TransfromJt".
		if(!IsEnabledMediaPlay){
			disableReader += PageOfPreview.PreviewModel_WindowsMediaPlayer+",";
		}
		
		if(!IsEnabledRealPlay){
			disableReader += PageOfPreview.PreviewModel_RealPlayer+",";
		}
		
		if(!IsEnabledKassOfficeControl){
			disableReader += PageOfPreview.PreviewModel_KassOfficeControl+",";
		}
		
		if(!IsEnabledBravaReader){
			disableReader += PageOfPreview.PreviewModel_BravaReader+",";
		}
		
		if(!IsEnabledFreeDWGViewer){
			disableReader += PageOfPreview.PreviewModel_FreeDWGViewer+",";
		}
		
		if(!IsEnabledDrawingsViewer){
			disableReader += PageOfPreview.PreviewModel_eDrawingsViewer+",";
		}
		
		if(!IsEnabledProductView){
			disableReader += PageOfPreview.PreviewModel_ProductView+",";
		}
		
		if(!IsEnabledCAXAExbViewer){
			disableReader += PageOfPreview.PreviewModel_CAXAExbViewer+",";
		}
		
		if(!IsEnabledKassandbox){
			disableReader += PageOfPreview.PreviewModel_Kassandbox+",";
		}
		
		if(!IsEnabledAutoVue){
			disableReader += PageOfPreview.PreviewModel_AutoVue+",";
		}
		
		if(!IsEnabledTransformView_Pdf){
			disableReader += PageOfPreview.PreviewModel_TransfromPdf+",";
		}
		
		if(!IsEnabledTransformView_Jpg){
			disableReader += PageOfPreview.PreviewModel_TransfromImage+",";
		}
		
		if(!IsEnabledBrowserHtml){
			disableReader += PageOfPreview.PreviewModel_TransfromHtml+",";
		}
		
		if(!IsEnabled3DXML){
			disableReader += PageOfPreview.PreviewModel_TransfromThreeDXML+",";
		}
		
		if(!IsEnabledJT){
			disableReader += PageOfPreview.PreviewModel_TransfromJt+",";
		}
		
		// Only a non-empty result ends in a comma, so the guard keeps substring from running on an
		// empty string; with every flag true the method returns "".
		if(disableReader!=null && disableReader.length()>0){
			disableReader = disableReader.substring(0,disableReader.length()-1);
		}
		
		return disableReader;
	}
	
	
	/**
	 * Enabled shows "禁用" (disable) and unlocks the field; disabled shows "启用" (enable) and locks
	 * it, so a disabled reader's type list cannot be edited, though doSave still writes its
	 * current text.
	 */
	private void setReaderButtonText(KCButton btn, KCText text, Boolean isEnabled){
		if(isEnabled){
			btn.KC_SetText("禁用");
			text.KC_SetEditable(true);
		}else{
			btn.KC_SetText("启用");
			text.KC_SetEditable(false);
		}
		// Repaints both widgets so the new caption and editable state show at once.
		btn.repaint();
		text.repaint();
	}
	
	/**
	 * Handles only the Save button: any other source falls through, and exceptions, including a
	 * ClassCastException if the source is not a JButton, are logged instead of shown.
	 */
	public void actionPerformed(ActionEvent evt) {
		
        try{	
        	JButton _button = (JButton)evt.getSource();
			if(_button.equals(Button_Save)){
				// doSave runs only when the user picks YES; NO or closing the dialog leaves the
				// file untouched.
				int input = JOptionPane.showConfirmDialog(this, "您确认要执行该操作?", "确定",JOptionPane.YES_NO_OPTION);
				if(input == JOptionPane.YES_OPTION){
					doSave();
				}
				
			}
			
		}catch(Exception e){
			KLog.error(e);
		}
	}
	
	/**
	 * Writes every editable field, the disabled-reader list and the timeout back to the XML file,
	 * one element per setFileElement call.
	 */
	private void doSave(){
		try {
			String ConfigPath = _Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml";
			ConfigPath = KStringTools.parsePath(ConfigPath);

			// Each element is written separately, so an exception partway leaves the earlier
			// elements already changed in the file while the later ones keep their old values.
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/BrowserText", Text_TextReader.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/WindowsMediaPlayer", Text_WindowsMediaPlayer.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/RealPlayer", Text_RealPlayer.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/FreeDWGViewer", Text_FreeDWGViewer.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/BravaReader", Text_FreeBravaReader.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/eDrawingsViewer", Text_eDrawingsViewer.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/ProductView", Text_ProductView.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/KassOfficeControl", Text_KassOfficeControl.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/CAXAExbViewer", Text_CAXAExbViewer.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/Kassandbox", Text_Kassandbox.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/ClientViewer/AutoVue", Text_AutoVue.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformViewer/Pdf", Text_TransformView_Pdf.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformViewer/Image", Text_TransformView_Jpg.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformViewer/ThreeDXML", Text_TransformView_3DXML.KC_GetText());
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformViewer/Jt", Text_TransformView_JT.KC_GetText());
			// BrowserImage and FlashPlayer are not written here, so the read-only summary field
			// has no effect on the file.
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformViewer/Html", Text_TransformView_PreviewByHtmlConvertor.KC_GetText());
			/***** 禁用的阅读器  ************************************/
			KXmlTools.setFileElement(ConfigPath, "/KASS/DisableReader", getDisableReaders());
			// The timeout is saved as the selected option value, a string "1" to "5", which
			// initParam reads back with toInt.
			KXmlTools.setFileElement(ConfigPath, "/KASS/TransformServer/TimeOut", Seletc_time.KC_GetSelectedOption());
			
			// The message tells the user the new settings take effect only after the preview
			// service and Tomcat are restarted.
			JOptionPane.showMessageDialog(null, "操作成功. 重启预览打印服务及Tomcat服务后生效");
			
		} catch (Exception e) {
			
			// The failure is both shown to the user with its message and logged.
			JOptionPane.showMessageDialog(null, e.getMessage());
			KLog.error(e);
		}
	}
}
