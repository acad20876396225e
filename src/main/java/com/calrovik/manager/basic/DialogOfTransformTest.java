/*
 * A window for trying a file conversion through a transform service on the local machine. Picking
 * an input file calls getTransframeType, which reads the preview configuration and offers only the
 * conversion types listed for that file's extension; it enables the convert button when at least
 * one exists. Clicking convert validates both paths and the chosen type, picks a target file name
 * and calls TransframeFile. TransframeFile stages a copy of the input under the service's temp
 * folder, sends the request and copies the result into the chosen output folder. The service port
 * is read from the service's server.xml on each use.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelect;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KMinaClient;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class DialogOfTransformTest implements ActionListener{
	/**
	 * Opens the window on its own, so the test can run outside the manager.
	 */
	public static void main(String[] args) {
		new DialogOfTransformTest();
	}
	
	
	private KCFrame frame = null;

	private KCText Tx_inPath = new KCText("");
	private KCText Tx_outFold = new KCText("");
	private KCButton Button_Select_inFile = new KCButton("选择");
	private KCButton Button_Select_outFold = new KCButton("选择");
	private KCButton Button_Transform = new KCButton("转换文件");
	/**
	 * Placeholder selector with key "0"; getTransframeType replaces this field with a new
	 * selector, so later reads of it see the rebuilt one.
	 */
	private KCSelect select_TransformType = new KCSelect(new String[][]{{"0",""}});
	private KCDiv Div_TransformType = new KCDiv();
	
	
	public DialogOfTransformTest() {
		frame = new KCFrame("测试转换文件",450,250);
		KCDiv root = frame.KC_GetRootDiv();
		root.KC_SetMargin(10, 10, 10, 10);
		root.KC_SetGap(10);
		root.KC_SetLayout_Top();
		{
			KCDiv div1 = new KCDiv();
			div1.KC_SetLayout_Left();
			div1.KC_SetGap(5);
			root.KC_Add(div1,"25");
			{
				div1.KC_Add(new KCLabel("转换文件:"),"15%");
				div1.KC_Add(Tx_inPath,"-2");
				div1.KC_Add(Button_Select_inFile,"-1");
				Button_Select_inFile.KC_OnClick(this);
				// Read-only, so the input path only changes through the picker, which also
				// triggers the option rebuild.
				Tx_inPath.KC_SetEditable(false);
			}
		}
		{
			KCDiv div1 = new KCDiv();
			div1.KC_SetLayout_Left();
			div1.KC_SetGap(5);
			root.KC_Add(div1,"25");
			{
				div1.KC_Add(new KCLabel("输出目录:"),"15%");
				div1.KC_Add(Tx_outFold,"-2");
				div1.KC_Add(Button_Select_outFold,"-1");
				Button_Select_outFold.KC_OnClick(this);
				Tx_outFold.KC_SetEditable(false);
			}
		}
		{
			KCDiv div1 = new KCDiv();
			div1.KC_SetLayout_Left();
			div1.KC_SetGap(5);
			root.KC_Add(div1,"25");
			{
				div1.KC_Add(new KCLabel("转换方式:"),"15%");
				div1.KC_Add(Div_TransformType,"-2");
				Div_TransformType.KC_Add(select_TransformType,"-2");
			}
		}
		{
			KCDiv div1 = new KCDiv();
			div1.KC_SetLayout_Left();
			div1.KC_SetGap(5);
			root.KC_Add(div1,"25");
			{
				KCDiv div2 = new KCDiv();
				div2.KC_SetLayout_Right();
				div1.KC_Add(div2,"-2");
				{
					div2.KC_Add(Button_Transform,"-1");
					Button_Transform.KC_OnClick(this);
					// Starts disabled; only getTransframeType enables it, after finding at least
					// one supported conversion type.
					Button_Transform.setEnabled(false);
				}
			}
		}
		
		frame.KC_Show();
	}

	public void actionPerformed(ActionEvent ev) {
		// All three registered listeners are buttons, so the cast holds for every event this
		// listener receives.
		JButton source = (JButton)ev.getSource();
		if(source==Button_Select_inFile){
			String inPath = KDialogTools.SelectLocalFile(null);
			// A cancelled picker gives null or empty here; the previous path and options are kept.
			if(inPath==null || inPath.length()==0) return;
			Tx_inPath.KC_SetText(inPath);
			//取得可转换的格式
			getTransframeType();
		}
		else if(source==Button_Select_outFold){
			String outFold = KDialogTools.SelectLocalFolder(null);
			if(outFold==null || outFold.length()==0) return;
			Tx_outFold.KC_SetText(outFold);
		}
		else if(source==Button_Transform){
			//---------------------------------------------------------------
			//需要转换的文件
			String inPath = Tx_inPath.KC_GetText();
			if(inPath==null || inPath.length()<=0){ KDialogTools.Message("请选择需要转换的文件"); return; }
			if(!KFileTools.isExist(inPath)){ KDialogTools.Message("转换文件不存在"); return; }
			if(!KFileTools.isFile(inPath)){ KDialogTools.Message("转换文件异常"); return; }
			
			//---------------------------------------------------------------
			//输出文件夹
			String outFold = Tx_outFold.KC_GetText();
			if(outFold==null || outFold.length()<=0){ KDialogTools.Message("请选择需要输出的文件夹"); return; }
			if(!KFileTools.isExist(outFold)){ KDialogTools.Message("输出文件夹不存在"); return; }
			if(!KFileTools.isDir(outFold)){ KDialogTools.Message("输出文件夹异常"); return; }
			
			//---------------------------------------------------------------
			//转换方式
			String transform_type = "";
			// Compared case-insensitively against the words getTransframeType uses as option keys
			// (Pdf, Html, Image, Jt, ThreeDXML); "0" is the key of the placeholder entries.
			String transform_type_text = select_TransformType.KC_GetSelectedOption();
			if(transform_type_text==null || transform_type_text.length()<=0 || transform_type_text.equalsIgnoreCase("0")){
				KDialogTools.Message("请选择转换方式"); return;
			}
			else if(transform_type_text.equalsIgnoreCase("pdf")){		//pdf文件预览
				// Target names are the current time in milliseconds plus the output extension,
				// e.g. 1234567.pdf, so runs made at different milliseconds get different names.
				TransframeFile(transform_type_text, System.currentTimeMillis()+".pdf", inPath, outFold);
			}
			else if(transform_type_text.equalsIgnoreCase("html")){	//html文件预览
				TransframeFile(transform_type_text, System.currentTimeMillis()+".html", inPath, outFold);
			}
			else if(transform_type_text.equalsIgnoreCase("image")){	//图片文件预览
				// Image conversion passes no target name because its output may be several files;
				// TransframeFile copies everything in the result folder instead.
				TransframeFile(transform_type_text, "", inPath, outFold);
			}
			else if(transform_type_text.equalsIgnoreCase("jt")){		//jt文件预览
				TransframeFile(transform_type_text, System.currentTimeMillis()+".jt", inPath, outFold);
			}
			else if(transform_type_text.equalsIgnoreCase("ThreeDXML")){	//3dxml文件预览
				String targetName;
				// A CATPart source gets a .cgr target; every other extension gets .3dxml.
				if(KStringTools.getFileExt(inPath).equalsIgnoreCase("CATPart")){
					//如果是CATPart,默认转成cgr文件
					targetName = System.currentTimeMillis()+".cgr";
				} else {
					targetName = System.currentTimeMillis()+".3dxml";
				}
				TransframeFile(transform_type_text,targetName,inPath,outFold);
			}
			else{
				KDialogTools.Message("请选择转换方式"); return;
			}
		}
	}
	
	/**
	 * Takes the type word, the expected result file name (empty for image), the local input file
	 * and the local output folder. Every outcome ends in a message dialog; nothing is returned.
	 */
	private void TransframeFile(String transform_type,String target_name,String location_source_path,String location_out_fold){	
		//1,查询转换服务是否开启
		if(!KMinaClient.canConnect("localhost", getServerPort())){
			KDialogTools.Message("服务未启动"); return;
		}
		
		//---------------------------------------------------------------
		//2,将本地文件拷到服务器指定位置
		long unique = System.currentTimeMillis();
		// With unique 12345 and input a.docx, this gives temp/12345 as the staging folder,
		// temp/12345/12345.docx as the copied input and temp/12345/ret as the result folder, all
		// under the service's install directory.
		String location_temp_fold = KStringTools.parsePath(_Global.getInstallDir()+"/service/transform-service/temp/"+unique);
		String location_out_path = KStringTools.parsePath(_Global.getInstallDir()+"/service/transform-service/temp/"+unique+"/ret");
		String location_temp_path = KStringTools.parsePath(location_temp_fold+"/"+unique+"."+KStringTools.getFileExt(location_source_path));
		
		try {
			// Any failure creating the folder or copying the input stops here with an error
			// message, before the service is called.
			KFileTools.createDirs(location_out_path);
			KFileTools.copyFile(location_source_path, location_temp_path);
		} catch (Exception e) {
			e.printStackTrace();
			KDialogTools.Message("文件转换出错");
			return;
		}
		
		//---------------------------------------------------------------
		//3,调用服务
		Object[] req = new Object[]{location_temp_path,location_out_path,target_name,transform_type, false};
		try {
			Object res = KMinaClient.execute("localhost", getServerPort(), req,600000);
			// Only a Boolean true counts as success; null, a String reply or any other reply type
			// is reported as an error.
			boolean isSucess = false;
			if(res==null){
				isSucess = false;
			}
			else if(res instanceof Boolean){
				isSucess = (Boolean) res;
			}
			else if(res instanceof String){
				KDialogTools.Message("文件转换出错");
				return;
			}
			if(!isSucess){
				KDialogTools.Message("文件转换出错");
				return;
			}
			else if(transform_type.equalsIgnoreCase("image")){
				//图片转换可能生成多个文件,全部拷到输出目录
				
				String[] paths = KFileTools.getDirList(location_out_path, false, true);
				if(paths !=null){
					for (int i = 0; i < paths.length; i++) {
						KFileTools.copyFile(location_out_path+"/"+paths[i], location_out_fold+"/"+paths[i]);
					}
					// The staging folder is deleted only after the result has been copied out.
					KFileTools.deleteDirAll(location_temp_fold); //删除零时文件夹
					KDialogTools.Message("文件转换成功");
					return;
				}
				else{
					KDialogTools.Message("文件转换失败"); return;
				}
			}
			else{
				// A success reply is not enough here: the expected target file must also exist in
				// the result folder.
				if(KFileTools.isExist(location_out_path+"/"+target_name)){
					KFileTools.copyFile(location_out_path+"/"+target_name, location_out_fold+"/"+target_name);
					KFileTools.deleteDirAll(location_temp_fold); //删除零时文件夹
					KDialogTools.Message("文件转换成功,转换后的文件名称："+target_name);
					return;
				}
				else{
					KDialogTools.Message("文件转换失败"); return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			KDialogTools.Message("文件转换出错"); return;
		}
	}
	
	/**
	 * Reads the comma-separated extension lists under /KASS/TransformViewer in model-preview.xml.
	 * It adds one option for each list containing the input's extension, compared
	 * case-insensitively, in the order Pdf, Html, Image, Jt, ThreeDXML. For example, an extension
	 * docx listed under Pdf and Html yields two options. Returns silently when the path is empty,
	 * missing, not a file or has no extension.
	 */
	private void getTransframeType(){
		try{
			String inPath = Tx_inPath.KC_GetText();
			if(inPath==null || inPath.length()<=0) return;
			if(!KFileTools.isExist(inPath)) return;
			if(!KFileTools.isFile(inPath)) return;
			
			String fileExt = KStringTools.getFileExt(inPath); 
			if(fileExt==null || fileExt.length()<=0) return;
			
			String[][] options = (String[][])null;
			String fn = KStringTools.parsePath(_Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-preview.xml");
			
			try{
				String tempValues = KXmlTools.getFileElement(fn, "/KASS/TransformViewer/Pdf");
				String[] exts = tempValues.split(",");
				if(exts!=null){
					for (int i = 0; i < exts.length; i++) {
						if(fileExt.equalsIgnoreCase(exts[i])){
							// The break stops after the first match so each type is added at most
							// once.
							options = KStringTools.stringsAdd(options, new String[][]{{"Pdf","转换为PDF格式"}});
							break;
						}
					}
				}
				tempValues = KXmlTools.getFileElement(fn, "/KASS/TransformViewer/Html");
				exts = tempValues.split(",");
				if(exts!=null){
					for (int i = 0; i < exts.length; i++) {
						if(fileExt.equalsIgnoreCase(exts[i])){
							options = KStringTools.stringsAdd(options, new String[][]{{"Html","转换为网页格式"}});
							break;
						}
					}
				}
				tempValues = KXmlTools.getFileElement(fn, "/KASS/TransformViewer/Image");
				exts = tempValues.split(",");
				if(exts!=null){
					for (int i = 0; i < exts.length; i++) {
						if(fileExt.equalsIgnoreCase(exts[i])){
							options = KStringTools.stringsAdd(options, new String[][]{{"Image","转换为图片格式"}});
							break;
						}
					}
				}
				tempValues = KXmlTools.getFileElement(fn, "/KASS/TransformViewer/Jt");
				exts = tempValues.split(",");
				if(exts!=null){
					for (int i = 0; i < exts.length; i++) {
						if(fileExt.equalsIgnoreCase(exts[i])){
							options = KStringTools.stringsAdd(options, new String[][]{{"Jt","转换为JT格式"}});
							break;
						}
					}
				}
				tempValues = KXmlTools.getFileElement(fn, "/KASS/TransformViewer/ThreeDXML");
				exts = tempValues.split(",");
				if(exts!=null){
					for (int i = 0; i < exts.length; i++) {
						if(fileExt.equalsIgnoreCase(exts[i])){
							options = KStringTools.stringsAdd(options, new String[][]{{"ThreeDXML","转换为3DXML格式"}});
							break;
						}
					}
				}
				//---------------------------------------------------
				if(options!=null && options.length>0){
					// The selector is rebuilt rather than updated, then swapped into
					// Div_TransformType below and the div refreshed so the new one is shown.
					select_TransformType = new KCSelect(options);
					Button_Transform.setEnabled(true);
				}
				else{
					select_TransformType = new KCSelect(new String[][]{{"0","没有支持的转换方式"}});
					Button_Transform.setEnabled(false);
				}
				Button_Transform.repaint();
				Div_TransformType.KC_RemoveAll();
				Div_TransformType.KC_Add(select_TransformType,"-2");
				Div_TransformType.KC_Refresh();
			}
			catch(Exception px){
				// Any exception while reading or splitting the lists is logged and leaves the
				// previous selector and button state as they were.
				KLog.error(px);
			}
		}
		catch(Exception ex){
			KLog.error(ex);
		}
	}
	
	/**
	 * Returns 0, after logging, when server.xml can't be read or its port can't be converted.
	 */
	private static int getServerPort(){
		try{
			return KStringTools.toInt(KXmlTools.getFileElement(_Global.getInstallDir()+"/service/transform-service/conf/server.xml","/Server/Port"));
		}
		catch(Exception ex){
			KLog.error(ex);
			return 0;
		}
	}
}
