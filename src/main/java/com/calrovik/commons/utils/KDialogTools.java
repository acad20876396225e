/*
 * Builds modal Swing dialogs for messages, text and password input, error reports, confirmations,
 * operation choices, file and folder picking, and item selection from a grid. Every button label
 * and dialog title is looked up in a static key-to-text table that callers can override through
 * SetLanguage, so each dialog shows whatever text is registered when it is built. Custom dialogs
 * wire button listeners that store the user's choice in a captured component or list and dispose
 * the dialog; the method then reads that stored value after KC_Show returns. SelectOperation packs
 * its answer into one int of bit flags, which getSelectOperationIndex, getSelectButtonIndex and
 * isSelectApplyToAll decode.
 */
package com.calrovik.commons.utils;

import com.calrovik.commons.kcomponents.KCBorderFactory;
import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCCheckbox;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDialog;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCPassword;
import com.calrovik.commons.kcomponents.KCRadio;
import com.calrovik.commons.kcomponents.KCRadioGroup;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * 输入输出工具类
 */
public class KDialogTools {
	
	/**
	 * Keys into the language table; the dialogs below pass these to GetLanguage for their titles
	 * and button labels.
	 */
	public static final String LangKey_Error = "Error";
	public static final String LangKey_Summary = "Summary";
	public static final String LangKey_Detail = "Detail";
	public static final String LangKey_Close = "Close";
	public static final String LangKey_Ok = "Ok";
	public static final String LangKey_Cancel = "Cancel";
	public static final String LangKey_ConfirmOperation = "ConfirmOperation";
	public static final String LangKey_ApplyToAll = "ApplyToAll";
	public static final String LangKey_SelectOperation = "SelectOperation";
	public static final String LangKey_SelectFolder = "SelectFolder";
	public static final String LangKey_SelectFile = "SelectFile";
	/**
	 * Shared by every dialog and filled with Chinese defaults by the static block; it is a plain
	 * HashMap, so concurrent SetLanguage calls are not coordinated with readers.
	 */
	private static HashMap m_LangTable = new HashMap();
	static {
		m_LangTable.put(LangKey_Error, "错误信息");
		m_LangTable.put(LangKey_Summary, "概要信息");
		m_LangTable.put(LangKey_Detail, "详细信息");
		m_LangTable.put(LangKey_Close, "关闭");
		m_LangTable.put(LangKey_Ok, "确定");
		m_LangTable.put(LangKey_Cancel, "取消");
		m_LangTable.put(LangKey_ConfirmOperation, "确认操作");
		m_LangTable.put(LangKey_ApplyToAll, "应用到所有");
		m_LangTable.put(LangKey_SelectOperation, "选择操作");
		m_LangTable.put(LangKey_SelectFolder, "选择文件夹");
		m_LangTable.put(LangKey_SelectFile, "选择文件");
	}
	
	/**
	 * 设置语言项
	 * @param key String
	 * @param lang String
	 */
	public static void SetLanguage(String key, String lang){
		// Replaces the text for an existing key or adds a new key; only the LangKey_ constants are
		// ever read back by this class.
		m_LangTable.put(key, lang);
	}
	
	/**
	 * 获取语言项
	 * @param key String
	 * @return String
	 */
	private static String GetLanguage(String key){
		// Returns null for a key that was never put, so a removed or misspelled key gives a null
		// label.
		return (String)m_LangTable.get(key);
	}
	
	/**
	 * 输出信息
	 * @param msg String
	 */
	public static void Message(String msg){
		JOptionPane.showMessageDialog(null, msg);
	}
	
	/**
	 * 输入文字
	 * @param msg String
	 * @return String
	 */
	public static String Input(String msg){
		// showInputDialog returns null when the user cancels, which is mapped to "", so a caller
		// cannot tell cancel apart from an empty entry.
		String result = JOptionPane.showInputDialog(msg);
		if(result == null){
			result = "";
		}
		return result;
	}
	
	/**
	 * 输入密码
	 * @param title String
	 * @param msg String
	 * @return String
	 */
	public static String InputPassword(String title, String msg){
		// The password field is captured by the button listeners, which write into it before the
		// dialog closes; the method then reads it back.
		KCDialog dlg = new KCDialog();
		final KCPassword text_passwd = new KCPassword();
		
		//设置窗口大小和位置
		int dlg_w = 300;
		int dlg_h = 150;
		// Centers a fixed 300x150 window; for a 1920-pixel-wide screen x is (1920 - 300) / 2 =
		// 810.
		int dlg_x = (Toolkit.getDefaultToolkit().getScreenSize().width - dlg_w) / 2;
		int dlg_y = (Toolkit.getDefaultToolkit().getScreenSize().height - dlg_h) / 2;
		dlg.KC_SetSize(dlg_w, dlg_h);
		dlg.KC_SetLocation(dlg_x, dlg_y);
		dlg.KC_SetTitle(title);
		// The window close control does nothing, so the dialog can only be dismissed through the
		// Ok or Cancel button.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		//整体容器
		KCDiv div_root = dlg.KC_GetRootDiv();
		div_root.KC_SetLayout_Top();
		div_root.KC_SetMargin(10, 10, 10, 10);
		div_root.KC_SetGap(5);
		div_root.KC_Add(new KCLabel(msg), "-1");
		div_root.KC_Add(text_passwd, "-1");
		
		//按钮容器
		KCDiv div_buttons = new KCDiv();
		div_buttons.KC_SetLayout_Right();
		div_buttons.KC_SetGap(5);
		
		KCButton button_ok = new KCButton(GetLanguage(LangKey_Ok));
		button_ok.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dlg.KC_Dispose();
			}
		});
		div_buttons.KC_Add(button_ok, "-1");
		
		KCButton button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
		button_cancel.KC_OnClick(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancel clears the field before disposing so that the value read after KC_Show is
				// empty rather than what was typed.
				text_passwd.KC_SetPassword("");
				dlg.KC_Dispose();
			}
		});
		div_buttons.KC_Add(button_cancel, "-1");
		
		
		div_root.KC_Add(div_buttons, "-1");
		
		dlg.KC_Show();
		
		// Read after KC_Show returns, so it reflects the last button the user pressed.
		return text_passwd.KC_GetPassword();
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 * @param p1 Object
	 * @param p2 Object
	 * @param p3 Object
	 * @param p4 Object
	 * @param p5 Object
	 */
	public static void Error(Exception ex, Object p1, Object p2, Object p3, Object p4, Object p5){
		//取得概要信息
		String errorsummary = "";
		// Summary and detail are assembled first, then shown in two read-only text areas under an
		// error icon.
		String errordetail = "";
		StringBuffer buffer = new StringBuffer();
		if(ex != null){
			// Falls back to toString when the exception has no message, and to the literal "Error"
			// when ex is null or the text is empty.
			errorsummary = ex.getMessage();
			if(errorsummary == null){
				errorsummary = ex.toString();
			}
		}
		if(errorsummary == null || errorsummary.length() == 0){
			errorsummary = "Error";
		}
		
		//取得详细信息
		if(ex != null){
			// Detail mimics a printed stack trace: toString, then one "        at " line per
			// frame, all ending in CRLF.
			buffer.append(ex.toString()).append("\r\n");
			StackTraceElement[] elements = ex.getStackTrace();
			for(int i = 0; i < elements.length; i ++){
				buffer.append("        at ").append(elements[i]).append("\r\n");
			}
		}
		
		//加入参数信息
		if(p1 != null){
			// Each non-null parameter adds a line such as "Parameter_1: 42"; the String and
			// non-String branches produce the same text, and null parameters are skipped entirely.
			if(p1 instanceof String){
				buffer.append("Parameter_1: " + (String)p1);
			}
			else{
				buffer.append("Parameter_1: " + String.valueOf(p1));
			}
			buffer.append("\r\n");
		}
		if(p2 != null){
			if(p2 instanceof String){
				buffer.append("Parameter_2: " + (String)p2);
			}
			else{
				buffer.append("Parameter_2: " + String.valueOf(p2));
			}
			buffer.append("\r\n");
		}
		if(p3 != null){
			if(p3 instanceof String){
				buffer.append("Parameter_3: " + (String)p3);
			}
			else{
				buffer.append("Parameter_3: " + String.valueOf(p3));
			}
			buffer.append("\r\n");
		}
		if(p4 != null){
			if(p4 instanceof String){
				buffer.append("Parameter_4: " + (String)p4);
			}
			else{
				buffer.append("Parameter_4: " + String.valueOf(p4));
			}
			buffer.append("\r\n");
		}
		if(p5 != null){
			if(p5 instanceof String){
				buffer.append("Parameter_5: " + (String)p5);
			}
			else{
				buffer.append("Parameter_5: " + String.valueOf(p5));
			}
			buffer.append("\r\n");
		}
		errordetail = buffer.toString();
		
		//建立对话窗口
		String title = GetLanguage(LangKey_Error);
		// Fixed 550x400 window titled with the Error language entry; only the Close button
		// disposes it.
		final KCDialog dlg = new KCDialog(title, 550, 400);
		KCDiv div_root = dlg.KC_GetRootDiv();
		div_root.KC_SetMargin(15, 15, 15, 15);
		div_root.KC_SetLayout_Left();
		
		KCDiv div_icon = new KCDiv();
		div_root.KC_Add(div_icon, "50");
		div_icon.KC_SetLayout_Top();
			KCLabel icon = new KCLabel(UIManager.getIcon("OptionPane.errorIcon"));
			div_icon.KC_Add(icon, "50");
		
		div_root.KC_Add(new KCDiv(), "10");
		
		KCDiv div_info = new KCDiv();
		div_root.KC_Add(div_info, "-2");
		div_info.KC_SetLayout_Top();
			//概要信息
			String label_summary = GetLanguage(LangKey_Summary);
			div_info.KC_Add(new KCLabel(label_summary + ":"), "-1");
			
			// The summary is trimmed, while the detail keeps its trailing CRLF.
			KCTextarea text_summary_label = new KCTextarea(errorsummary.trim());
			text_summary_label.KC_SetEditable(false);
			div_info.KC_Add(text_summary_label, "70");
			
			div_info.KC_Add(new KCDiv(), "10");
			
			//详细信息
			String label_detail = GetLanguage(LangKey_Detail);
			div_info.KC_Add(new KCLabel(label_detail + ":"), "-1");
			
			KCTextarea text_detail_label = new KCTextarea(errordetail);
			text_detail_label.KC_SetEditable(false);
			div_info.KC_Add(text_detail_label, "-2");
			
			div_info.KC_Add(new KCDiv(), "10");
			
			//按钮
			KCDiv div_button = new KCDiv();
			div_info.KC_Add(div_button, "-1");
			div_button.KC_SetLayout_Right();
			div_button.KC_SetGap(5);
				div_button.KC_Add(new KCDiv(), "-2");
				
				KCButton button = new KCButton(GetLanguage(LangKey_Close));
				div_button.KC_Add(button, "-1");
				button.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						dlg.KC_Dispose();
					}
				});
				
				div_button.KC_Add(new KCDiv(), "-2");
			
			div_info.KC_Add(new KCDiv(), "20");
		
		dlg.KC_Show();
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 * @param p1 Object
	 * @param p2 Object
	 * @param p3 Object
	 * @param p4 Object
	 */
	public static void Error(Exception ex, Object p1, Object p2, Object p3, Object p4){
		// Each shorter overload pads the missing parameters with null, which the full version
		// skips in the detail text.
		Error(ex, p1, p2, p3, p4, null);
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 * @param p1 Object
	 * @param p2 Object
	 * @param p3 Object
	 */
	public static void Error(Exception ex, Object p1, Object p2, Object p3){
		Error(ex, p1, p2, p3, null, null);
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 * @param p1 Object
	 * @param p2 Object
	 */
	public static void Error(Exception ex, Object p1, Object p2){
		Error(ex, p1, p2, null, null, null);
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 * @param p1 Object
	 */
	public static void Error(Exception ex, Object p1){
		Error(ex, p1, null, null, null, null);
	}
	
	/**
	 * 输出异常信息
	 * @param ex Exception
	 */
	public static void Error(Exception ex){
		Error(ex, null, null, null, null, null);
	}
	
	/**
	 * 确认操作
	 * @param msg String
	 * @return boolean
	 */
	public static boolean Confirm(String msg){
		// Ok is the first option, so clicking it returns index 0.
		Object[] options = { GetLanguage(LangKey_Ok), GetLanguage(LangKey_Cancel) }; 
		int result = JOptionPane.showOptionDialog(null, msg, GetLanguage(LangKey_ConfirmOperation), JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,null, options, options[0]); 
		// OK_OPTION equals 0, matching the index of the Ok option; Cancel (index 1) and closing
		// the dialog (-1) both give false.
		if(result == JOptionPane.OK_OPTION){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Result flags for SelectOperation: operation indexes 0 to 8 occupy bits 0 to 8 (values 1 to
	 * 256).
	 */
	private static final int SelectType_Operation_1 = 1 << 0;
	private static final int SelectType_Operation_2 = 1 << 1;
	private static final int SelectType_Operation_3 = 1 << 2;
	private static final int SelectType_Operation_4 = 1 << 3;
	private static final int SelectType_Operation_5 = 1 << 4;
	private static final int SelectType_Operation_6 = 1 << 5;
	private static final int SelectType_Operation_7 = 1 << 6;
	private static final int SelectType_Operation_8 = 1 << 7;
	private static final int SelectType_Operation_9 = 1 << 8;
	/**
	 * Button indexes 0 to 8 occupy bits 9 to 17, so Button_1 is 512 and Button_9 is 131072.
	 */
	private static final int SelectType_Button_1 = SelectType_Operation_9 << 1;
	private static final int SelectType_Button_2 = SelectType_Button_1 << 1;
	private static final int SelectType_Button_3 = SelectType_Button_2 << 1;
	private static final int SelectType_Button_4 = SelectType_Button_3 << 1;
	private static final int SelectType_Button_5 = SelectType_Button_4 << 1;
	private static final int SelectType_Button_6 = SelectType_Button_5 << 1;
	private static final int SelectType_Button_7 = SelectType_Button_6 << 1;
	private static final int SelectType_Button_8 = SelectType_Button_7 << 1;
	private static final int SelectType_Button_9 = SelectType_Button_8 << 1;
	/**
	 * Bit 18 (262144) marks that the apply-to-all checkbox was ticked.
	 */
	private static final int SelectType_ApplyToAll = SelectType_Button_9 << 1;
	/**
	 * 选择操作
	 * @param title String
	 * @param message String
	 * @param operations String[]
	 * @param buttons String[]
	 * @param isShowApplyToAll boolean
	 * @return int
	 */
	public static int SelectOperation(
		String title, 
		String message, 
		String[] operations, 
		String[] buttons, 
		boolean isShowApplyToAll
	){
		//参数检查
		if(message == null || message.length() == 0){
			// Invalid arguments return -1; since -1 has every bit set, the decoders would report
			// operation 0, button 0 and apply-to-all, so callers must test for -1 first.
			return -1;
		}

		if(buttons == null){
			return -1;
		}
		// At most nine buttons and nine operations fit, one per flag bit.
		if(buttons != null && buttons.length > 9){
			return -1;
		}
		if(operations != null && operations.length > 9){
			return -1;
		}
		
		//创建对话框
		final KCDialog dlg = new KCDialog();
		
		final KCCheckbox chk_applytoall = new KCCheckbox(GetLanguage(LangKey_ApplyToAll));
		final KCRadioGroup grp_op = new KCRadioGroup();
		// Invisible text holder through which the clicked button's index passes out of its
		// listener.
		final KCText text_buttonindex = new KCText();
		
		//建立对话窗口
		dlg.KC_SetTitle(title);
		// Closing by the window control is disabled, so a button click always records an index
		// before the dialog disappears.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		KCDiv div_root = dlg.KC_GetRootDiv();
		div_root.KC_SetLayout_Top();
		div_root.KC_SetMargin(10, 10, 0, 0);
		
		div_root.KC_Add(new KCDiv(), "10");
		
		KCDiv div_optinfo = new KCDiv();
		div_optinfo.KC_SetLayout_Left();
		div_root.KC_Add(div_optinfo, "-1");
			
			
			KCDiv div_icon = new KCDiv();
			div_icon.KC_SetLayout_Top();
				KCLabel icon = new KCLabel(UIManager.getIcon("OptionPane.questionIcon"));
				div_icon.KC_Add(icon, "50");
			div_optinfo.KC_Add(div_icon, "50");
			
			div_optinfo.KC_Add(new KCDiv(), "10");
			
			KCTextarea text_optinfo = new KCTextarea(message);
			text_optinfo.KC_SetEditable(false);
			text_optinfo.KC_SetBorder(null);
			div_optinfo.KC_Add(text_optinfo, "-2");
		
		div_root.KC_Add(new KCDiv(), "20");
		
		KCDiv div_allops = new KCDiv();
		
		// Operations are optional; with null no radio group is shown and no operation bit is set.
		if(operations != null){
			div_root.KC_Add(div_allops, "-1");
			div_allops.KC_SetLayout_Top();
			div_allops.KC_SetBorder(KCBorderFactory.KC_CreateTitledBorder(GetLanguage(LangKey_SelectOperation)));
			
			for(int i = 0; i < operations.length; i ++){
				KCRadio radio = grp_op.KC_NewRadio("RadioIndex_" + String.valueOf(i), operations[i]);
				div_allops.KC_Add(radio, "-1");
			}
			// The first operation is preselected so a selected radio id always exists when the
			// result is built.
			grp_op.KC_SetSelectedRadio("RadioIndex_0");
		}
		
		div_root.KC_Add(new KCDiv(), "5");
		
		KCDiv div_buttons = new KCDiv();
		div_root.KC_Add(div_buttons, "-1");
		div_buttons.KC_SetLayout_Left();
		if(isShowApplyToAll){
			div_buttons.KC_Add(chk_applytoall, "-1");
		}
		
		div_buttons.KC_Add(new KCDiv(), "20");
		
		KCDiv div_selections = new KCDiv();
		div_buttons.KC_Add(div_selections, "-2");
		div_selections.KC_SetLayout_Right();
		div_selections.KC_SetGap(5);
		
		
		// ButtonIndex is copied into a final local so each listener records its own position
		// rather than the loop variable.
		for(int i = 0; i < buttons.length; i ++){
			final int ButtonIndex = i;
			KCButton button = new KCButton(buttons[i]);
			div_selections.KC_Add(button, "-1");
			button.KC_OnClick(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					text_buttonindex.KC_SetText(String.valueOf(ButtonIndex));
					dlg.KC_Dispose();
				}
			});
		}
		
		
		
		div_root.KC_Add(new KCDiv(), "20");
		
		
		
		//设置窗口大小和位置
		JOptionPane optPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
		int message_w = optPane.getPreferredSize().width;
		int root_area_w = div_root.getPreferredSize().width;
		int root_area_h = div_root.getPreferredSize().height;
		// Takes the wider of message and content plus 40, then clamps to at least 400x200; a
		// 300-wide message and 350-wide content give 390, raised to 400.
		int dlg_w = message_w > root_area_w ? message_w + 40 : root_area_w + 40;
		int dlg_h = root_area_h + 30;
		if(dlg_w < 400){dlg_w = 400;}
		if(dlg_h < 200){dlg_h = 200;}
		int dlg_x = (Toolkit.getDefaultToolkit().getScreenSize().width - dlg_w) / 2;
		int dlg_y = (Toolkit.getDefaultToolkit().getScreenSize().height - dlg_h) / 2;
		dlg.KC_SetSize(dlg_w, dlg_h);
		dlg.KC_SetLocation(dlg_x, dlg_y);
        
        //对话框关闭后才继续执行
        dlg.KC_Show();
        
        
        // Flags are added, which equals OR here because each contributes a distinct bit.
        int result = 0;
        //应用所有
        if(isShowApplyToAll && chk_applytoall.KC_IsSelected()){
        	result = result + SelectType_ApplyToAll;
        }
        //操作选项
        if(operations != null){
        	// Strips the "RadioIndex_" prefix given when the radios were created to recover the
        	// numeric operation index.
        	int index = KStringTools.toInt(grp_op.KC_GetSelectedRadioId().substring("RadioIndex_".length()));
        	if(index == 0){result = result + SelectType_Operation_1;}
        	else if(index == 1){result = result + SelectType_Operation_2;}
        	else if(index == 2){result = result + SelectType_Operation_3;}
        	else if(index == 3){result = result + SelectType_Operation_4;}
        	else if(index == 4){result = result + SelectType_Operation_5;}
        	else if(index == 5){result = result + SelectType_Operation_6;}
        	else if(index == 6){result = result + SelectType_Operation_7;}
        	else if(index == 7){result = result + SelectType_Operation_8;}
        	else if(index == 8){result = result + SelectType_Operation_9;}
        }
        
        //按钮选项
        if(buttons != null){
        	// Parses the index written by the clicked button's listener; an index outside 0 to 8
        	// adds no button bit.
        	int index = KStringTools.toInt(text_buttonindex.KC_GetText());
        	if(index == 0){result = result + SelectType_Button_1;}
        	else if(index == 1){result = result + SelectType_Button_2;}
        	else if(index == 2){result = result + SelectType_Button_3;}
        	else if(index == 3){result = result + SelectType_Button_4;}
        	else if(index == 4){result = result + SelectType_Button_5;}
        	else if(index == 5){result = result + SelectType_Button_6;}
        	else if(index == 6){result = result + SelectType_Button_7;}
        	else if(index == 7){result = result + SelectType_Button_8;}
        	else if(index == 8){result = result + SelectType_Button_9;}
        }
        
        // Example: operation 2, button 1 and apply-to-all give 4 + 1024 + 262144 = 267172.
        return result;
	}
	
	/**
	 * 取得选择操作的序号
	 * @param result int
	 * @return int
	 */
	public static int getSelectOperationIndex(int result){
		// OR-ing a flag leaves result unchanged only if that bit is already set; the lowest set
		// operation bit wins, and -1 is returned when none is set.
		if((result | SelectType_Operation_1) == result){return 0;}
		else if((result | SelectType_Operation_2) == result){return 1;}
		else if((result | SelectType_Operation_3) == result){return 2;}
		else if((result | SelectType_Operation_4) == result){return 3;}
		else if((result | SelectType_Operation_5) == result){return 4;}
		else if((result | SelectType_Operation_6) == result){return 5;}
		else if((result | SelectType_Operation_7) == result){return 6;}
		else if((result | SelectType_Operation_8) == result){return 7;}
		else if((result | SelectType_Operation_9) == result){return 8;}
		return -1;
	}
	
	/**
	 * 取得选择按钮的序号
	 * @param result int
	 * @return int
	 */
	public static int getSelectButtonIndex(int result){
		if((result | SelectType_Button_1) == result){return 0;}
		else if((result | SelectType_Button_2) == result){return 1;}
		else if((result | SelectType_Button_3) == result){return 2;}
		else if((result | SelectType_Button_4) == result){return 3;}
		else if((result | SelectType_Button_5) == result){return 4;}
		else if((result | SelectType_Button_6) == result){return 5;}
		else if((result | SelectType_Button_7) == result){return 6;}
		else if((result | SelectType_Button_8) == result){return 7;}
		else if((result | SelectType_Button_9) == result){return 8;}
		return -1;
	}
	
	/**
	 * 是否应用到所有
	 * @param result int
	 * @return boolean
	 */
	public static boolean isSelectApplyToAll(int result){
		// Same bit test on bit 18; true for any result with that bit, including the -1 error
		// value.
		if((result | SelectType_ApplyToAll) == result){return true;}
		return false;
	}
	
	/**
	 * 选择本地文件夹
	 * @param path String
	 * @return String
	 */
	public static String SelectLocalFolder(String path){
		String result = "";
		// A null, empty or nonexistent starting path is replaced by "" before it reaches
		// JFileChooser.
		if(path == null || path.length() == 0 || !new File(path).exists()){
			path = "";
		}
		JFileChooser chooser = new JFileChooser(path);
		chooser.setDialogTitle(GetLanguage(LangKey_SelectFolder));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// A fresh JFrame is passed as parent; the returned code is checked against APPROVE_OPTION
		// so cancel leaves result as "".
		int r=chooser.showOpenDialog(new JFrame());
		chooser.setVisible(true);
		if(r==JFileChooser.APPROVE_OPTION){
			// The absolute path is normalized through KStringTools.parsePath before being
			// returned.
			result = KStringTools.parsePath(chooser.getSelectedFile().getAbsolutePath());
		}
		return result;
	}
	
	/**
	 * 选择本地文件
	 * @param path String
	 * @return String
	 */
	public static String SelectLocalFile(String path){
		String result = "";
		if(path == null || path.length() == 0 || !new File(path).exists()){
			path = "";
		}
		JFileChooser chooser = new JFileChooser(path);
		chooser.setDialogTitle(GetLanguage(LangKey_SelectFile));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int r=chooser.showOpenDialog(new JFrame());
		chooser.setVisible(true);
		if(r==JFileChooser.APPROVE_OPTION){
			result = KStringTools.parsePath(chooser.getSelectedFile().getAbsolutePath());
		}
		return result;
	}
	
	/**
	 * 选择本地文件(多个)
	 * @param path String
	 * @param isfilesallowed boolean
	 * @param isfoldersallowed boolean
	 * @return String[]
	 */
	public static String[] SelectLocalFiles(String path, boolean isfilesallowed, boolean isfoldersallowed){
		// Stays null when the user cancels or approves with nothing selected, unlike the
		// single-pick methods which return "".
		String[] result = null;
		if(path == null || path.length() == 0 || !new File(path).exists()){
			path = "";
		}
		JFileChooser chooser = new JFileChooser(path);
		
		// Both flags allow files and folders, files alone allow only files, and every other
		// combination, including both false, allows only folders.
		if(isfoldersallowed && isfilesallowed){
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}
		else if(isfilesallowed){
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		else{
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		
		chooser.setMultiSelectionEnabled(true);
		int r=chooser.showOpenDialog(new JFrame());
		chooser.setVisible(true);
		if(r==JFileChooser.APPROVE_OPTION){
			File[] files = chooser.getSelectedFiles();
			// One normalized path per selected entry, in the order the chooser reports them.
			if(files != null && files.length > 0){
				result = new String[files.length];
				for(int i = 0; i < files.length; i ++){
					String one = KStringTools.parsePath(files[i].getAbsolutePath());
					result[i] = one;
				}
			}
		}
		return result;
	}
	
	/**
	 * 选择资源项
	 * @param title String
	 * @param dlgwidth int
	 * @param dlgheight int
	 * @param message String
	 * @param header String
	 * @param items String[]
	 * @return String
	 */
	public static String SelectOneItem(String title, 
			int dlgwidth, 
			int dlgheight, 
			String message, 
			String header, 
			String[] items
	){
		// Returns the text of the chosen row, or "" when the user cancels or the dialog is closed
		// without a choice.
		String result = "";
		//创建对话框
		final KCDialog dialog = new KCDialog(title, dlgwidth, dlgheight);
		
		final KCRadioGroup group = new KCRadioGroup();
		// Column 0 holds the selection component and column 1 the item text, sized 15% and 85%.
		final KCDatagrid grid_items = new KCDatagrid(new String[][]{{"", "15%"}, {header, "85%"}});
		
		final ArrayList list_result = new ArrayList();
		
		//窗体总体容器
		KCDiv div_root = dialog.KC_GetRootDiv();
		div_root.KC_SetLayout_Top();
		div_root.KC_SetMargin(10, 10, 10, 10);
		div_root.KC_SetGap(5);
		
			//提示信息
			div_root.KC_Add(new KCLabel(message), "-1");
			
			//资源列表
			div_root.KC_Add(grid_items, "-2");
			
			//按钮容器
			KCDiv div_buttons = new KCDiv();
			div_buttons.KC_SetLayout_Right();
			div_buttons.KC_SetGap(5);
			div_root.KC_Add(div_buttons, "-1");
				//确定按钮
				KCButton button_ok = new KCButton(GetLanguage(LangKey_Ok));
				button_ok.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// With no rows the click is ignored and the dialog stays open.
						if(grid_items.KC_GetRowCount() <= 0){return;}
						for(int i = 0; i < grid_items.KC_GetRowCount(); i ++){
							KCRadio radio = (KCRadio)grid_items.KC_GetValueAt(i, 0);
							if(radio.KC_IsSelected()){
								String itemkey = (String)grid_items.KC_GetValueAt(i, 1);
								list_result.add(itemkey);
								// Stops at the first selected radio, so at most one item is added
								// per click.
								break;
							}
						}
						// Without a selected row nothing is added and the dialog stays open, so Ok
						// never closes it empty-handed.
						if(list_result.size() > 0){
							dialog.KC_Dispose();
						}
					}
				});
				div_buttons.KC_Add(button_ok, "-1");
				
				KCButton button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
				button_cancel.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						dialog.KC_Dispose();
					}
				});
				div_buttons.KC_Add(button_cancel, "-1");
		
		//填充资源列表
		if(items != null){
			for(int i = 0; i < items.length; i ++){
				// Null and empty items are skipped, so row numbers may not match indexes in items.
				if(items[i] == null || items[i].length() == 0){continue;}
				grid_items.KC_AddRow(new Object[]{
					group.KC_NewRadio(KStringTools.getRandomId()),
					items[i]
				});
			}
		}
		
		dialog.KC_Show();
		
		// The listener's list is the only channel from the dialog; it is read after KC_Show
		// returns.
		if(list_result.size() > 0){
			result = (String)list_result.get(0);
		}
		
		return result;
	}

	
	/**
	 * 选择资源项
	 * @param title String
	 * @param dlgwidth int
	 * @param dlgheight int
	 * @param message String
	 * @param header String
	 * @param items String[]
	 * @return String[]
	 */
	public static String[] SelectMultiItems(String title, 
			int dlgwidth, 
			int dlgheight, 
			String message, 
			String header, 
			String[] items
	){
		// Stays null when the user cancels, and otherwise holds the checked items in row order.
		String[] result = null;
		//创建对话框
		final KCDialog dialog = new KCDialog(title, dlgwidth, dlgheight);
		
		final KCDatagrid grid_items = new KCDatagrid(new String[][]{{"", "15%"}, {header, "85%"}});
		
		final ArrayList list_result = new ArrayList();
		
		//窗体总体容器
		KCDiv div_root = dialog.KC_GetRootDiv();
		div_root.KC_SetLayout_Top();
		div_root.KC_SetMargin(10, 10, 10, 10);
		div_root.KC_SetGap(5);
		
			//提示信息
			div_root.KC_Add(new KCLabel(message), "-1");
			
			//资源列表
			div_root.KC_Add(grid_items, "-2");
			
			//按钮容器
			KCDiv div_buttons = new KCDiv();
			div_buttons.KC_SetLayout_Right();
			div_buttons.KC_SetGap(5);
			div_root.KC_Add(div_buttons, "-1");
				//确定按钮
				KCButton button_ok = new KCButton(GetLanguage(LangKey_Ok));
				button_ok.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// With no rows the click does nothing and the dialog cannot be closed by
						// Ok.
						if(grid_items.KC_GetRowCount() <= 0){return;}
						for(int i = 0; i < grid_items.KC_GetRowCount(); i ++){
							KCCheckbox box = (KCCheckbox)grid_items.KC_GetValueAt(i, 0);
							if(box.KC_IsSelected()){
								String itemkey = (String)grid_items.KC_GetValueAt(i, 1);
								list_result.add(itemkey);
							}
						}
						// If no box is checked nothing is added and the dialog stays open, so a
						// successful Ok always yields at least one item.
						if(list_result.size() > 0){
							dialog.KC_Dispose();
						}
					}
				});
				div_buttons.KC_Add(button_ok, "-1");
				
				KCButton button_cancel = new KCButton(GetLanguage(LangKey_Cancel));
				button_cancel.KC_OnClick(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						dialog.KC_Dispose();
					}
				});
				div_buttons.KC_Add(button_cancel, "-1");
		
		//填充资源列表
		if(items != null){
			for(int i = 0; i < items.length; i ++){
				if(items[i] == null || items[i].length() == 0){continue;}
				grid_items.KC_AddRow(new Object[]{
					new KCCheckbox(),
					items[i]
				});
			}
		}
		
		dialog.KC_Show();
		
		// list2strings converts the collected texts to the returned array only when at least one
		// was chosen.
		if(list_result.size() > 0){
			result = KStringTools.list2strings(list_result);
		}
		
		return result;
	}
}
