/*
 * Lists preview mode names as string constants. They are grouped into online controls and viewers,
 * conversions to another format, specialist and media viewers, and a sandbox mode. A mode is known
 * only by its string value, so the values must stay distinct and unchanged wherever they are
 * stored.
 */
package com.calrovik.publics;

/**
 * Values are case-sensitive under String.equals: JT2GO is all capitals while most others are mixed
 * case. The conversion values are spelt Transfrom, as in TransfromPdf, so any text compared with
 * them must use that exact spelling.
 */
public class PreviewConstants
{
	/***************************************************************************************** 转换/在线预览 */
	// Web版Office在线控件模式
	public static final String PreviewModel_KassOfficeControl = "KassOfficeControl";
	public static final String PreviewModel_BravaReader = "BravaReader";
	
	// DWG在线预览模式
	public static final String PreviewModel_FreeDWGViewer = "FreeDWGViewer";
	
	// eDrawings预览模式
	public static final String PreviewModel_eDrawingsViewer = "eDrawingsViewer";
	
	// PDS预览模式
	public static final String PreviewModel_ProductView = "ProductView";
	
	// CAXA EXB 预览
	public static final String PreviewModel_CAXAExbViewer = "CAXAExbViewer";
	
	// CAD播放器预览
	public static final String PreviewModel_AutoVue = "AutoVue";
	
	/***************************************************************************************** 转换/在线预览 */
	// 转PDF
	public static final String PreviewModel_Transform_PDF = "TransfromPdf";
	
	// 转Html预览模式
	public static final String PreviewModel_Transform_Html = "TransfromHtml";
	
	// 转图片预览
	public static final String PreviewModel_Transform_Image = "TransfromImage";
	
	// 转JT
	public static final String PreviewModel_Transform_Jt = "TransfromJt";
	
	// 转3DXML
	public static final String PreviewModel_Transform_ThreeDXML = "TransfromThreeDXML";
	
	/***************************************************************************************** 专业文件在线预览 */
	// 纯文本浏览
	public static final String PreviewModel_BrowserText = "BrowserText";
	
	// 图片浏览
	public static final String PreviewModel_BrowserImage = "BrowserImage";
	
	// Jt2Go模式
	public static final String PreviewModel_JT2GO = "JT2GO";
	
	// 3DVIA播放器
	public static final String PreviewModel_ThreeDXMLPlayer = "ThreeDXMLPlayer";
	
	// Windows Media弹出预览
	public static final String PreviewModel_WindowsMediaPlayer = "WindowsMediaPlayer";
	
	// Media弹出预览
	public static final String PreviewModel_RealPlayer = "RealPlayer";
	
	// FlashPlayer播放器
	public static final String PreviewModel_FlashPlayer = "FlashPlayer";
	
	// HTML/HTM文件预览
	public static final String PreviewModel_BrowserHtml = "BrowserHtml";
	
	/***************************************************************************************** 计算机沙箱在线预览 */
	public static final String PreviewModel_Kassandbox = "Kassandbox";
}
