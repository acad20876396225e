/*
 * Uploads a local file to the server starting from a given byte offset, so an interrupted transfer
 * can resume. init reads the page parameters and opens the KABus session. start optionally builds
 * an AWT text field and button whose file choice is stored in m_LocalFile and reported to the page
 * through setName. The page then calls doJavascriptBreakPointUploadFile with the remote path, the
 * local path and the offset. That runs uploadFile on a new thread, which first posts the sizes and
 * then streams the remaining bytes through RandomAccessFileInputStream.
 */
package com.calrovik.applet.breakpointupload;

import com.calrovik.applet.kabus.KABus;
import com.calrovik.applet.kabus.KALog;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

public class BreakPointUploadApplet extends Applet{

	private String m_servername  = "";
	private String m_baseurl     = "";
	private String m_sessionid   = "";
	private String m_userid      = ""; //当前登陆用户 
	/**
	 * Byte offset in the local file where the upload resumes.
	 */
	private long startPosition = 0; 
	private String m_LocalFile = "";
	private String m_RemotePath = "";
	
	/**
	 * These layout fields are static, so init's values are shared by every instance loaded in the
	 * same JVM.
	 */
	private static int i_Width = 400;
    private static int i_Height = 30;
    private static String colorString = "d4d0c8";
    private String ButtonName = "";
    private int FileWidth = 0;
    private int ButtonWidth = 0;
    private boolean isShowUI = true;

	  public void init() {

		    // Get parameters
			m_userid      = this.getParameter("AppletUserId");
			m_servername = this.getParameter("AppletServerName");
			m_baseurl    = this.getParameter("AppletBaseUrl");
			m_sessionid  = this.getParameter("AppletSessionId");
		    i_Width = KStringTools.toInt(this.getParameter("AppletWidth"));
		    i_Height = KStringTools.toInt(this.getParameter("AppletHieght"));
		    colorString = this.getParameter("AppletColor");
		    ButtonName = this.getParameter("AppletButtonName");
		    FileWidth = KStringTools.toInt(this.getParameter("AppletFileWidth"));
		    ButtonWidth = KStringTools.toInt(this.getParameter("AppletButtonWidth"));
		    isShowUI = this.getParameter("AppletShowUI").equalsIgnoreCase("true");
		    try {
		        KABus.openSession(m_userid, m_sessionid, m_servername, m_baseurl);
		    } catch (Exception e) {
		        KALog.error(e, m_userid, m_sessionid, m_servername, m_baseurl);
		    }
		  }

		  public void start() {
		    // A null layout lets setBounds place the field and button at fixed positions.
		    this.setLayout(null);
		    this.setSize(i_Width, i_Height);
		    
		    //插件的颜色由参数确定
		    int n_color = Integer.parseInt(colorString, 16);
		    Color  this_color = new Color(n_color);
		     
		    this.setBackground(this_color);
		    
		    if(isShowUI){
			    final TextField inputLocalFile = new TextField();
			    // The read-only field spans x 0 to FileWidth and the button starts at FileWidth;
			    // both are 20 pixels high.
			    inputLocalFile.setBounds(0, 0, FileWidth, 20);
		        inputLocalFile.setEditable(false);
		        add(inputLocalFile); 
		        
			    Button button = new Button(ButtonName);
			    button.setBounds(FileWidth, 0, ButtonWidth, 20);
		        add(button);
		        
			    button.addActionListener(new ActionListener(){
			        public void actionPerformed(ActionEvent ev) {
				        //选择文件
				        KDialogTools.SetLanguage("SelectFile", KABus.getLang("v.select+v.file"));   //选择文件
			            String tmpFile = KDialogTools.SelectLocalFile(null);    //选择文件路径
			            // A cancelled choice keeps the previous file.
			            if(tmpFile != null && tmpFile.length() > 0){
			                m_LocalFile = tmpFile;
			                inputLocalFile.setText(m_LocalFile);
			                setJavascriptFileName();
			            }
			        }
			    });
		    }
		  }

		  public void stop() {
		  }

		  public void destroy() {
		  }
		  
		  /**
		   * 调用javascript设置当前选中上传的文件名
		   * */
		  public void setJavascriptFileName(){		
		        // Only the file name is sent, escaped for a single-quoted JavaScript literal.
		        String name = KStringTools.getName(m_LocalFile).replace("\\", "\\\\").replace("'", "\\'");   //反斜杠、单引号转义
		        String code = "setName('" + name + "')";
		        JSObject win = JSObject.getWindow(this); 
		        win.eval(code);
		  }
		  
		  /**
		   * 返回当前选中文件的全路径
		   * */
		  public String doJavascriptLocalFile() throws Exception{		
		        return m_LocalFile;
		  }
		  
		  /**
		   * 断点续传主方法
		   * */
		  public void doJavascriptBreakPointUploadFile(String RemotePath,String LocalFile,String position) throws Exception{
			 	// The arguments overwrite the fields, so LocalFile replaces any file picked
			 	// through the button.
			 	this.m_RemotePath = RemotePath;
				this.m_LocalFile = LocalFile;
				this.startPosition = KStringTools.toLong(position); //续传时起始的上传位置
				// Returns at once; upload errors are only logged on the worker thread.
				new Thread(new Runnable() {   
		            public void run() {
		            	AccessController.doPrivileged(new PrivilegedAction<Object>() {
		                    public Object run() {
		                    	try{
			                    	uploadFile();
		                    	}catch(Exception e){
		                    		KALog.error(e);
		                    	}
		                        return null;                    
		                    }
		            	});
		            	
		            }   
		        }).start();
		  }
	    
	 
	  @SuppressWarnings("deprecation")
	  private void uploadFile() throws Exception{
		  HttpPost httpPost = null;	
		  Exception error = null;
		  // For a missing file the size sent is 0 and the multipart body has no binary part.
		  boolean isExistLocalFile = new File(m_LocalFile).isFile();
		  try{
			  //文件大小/开始位置参数
			long localFileSize = 0;
			if(isExistLocalFile)
				localFileSize =  new File(m_LocalFile).length();
			String parameterUrl = m_baseurl + "/kass/basic/file/applet_breakpointupload/common/ajax_put_upload_parameters.jsp";
			// The remote path, local path, file size and resume offset are posted before the file
			// data.
			KABus.doRequest(
					parameterUrl, 
					new String[][] {
							{ "Tx_RemotePath", m_RemotePath },
							{ "Tx_LocalPath", m_LocalFile },
							{ "F_LocalFileSize",String.valueOf(localFileSize)},
							{ "F_UploadSize", String.valueOf(startPosition) } 
					});
			//文件读取并上传
			String jspPath = m_baseurl + "/kass/basic/file/applet_breakpointupload/operation_upload/action_upload.jsp";			
			httpPost = new HttpPost(jspPath);
			MultipartEntity mutiEntity = new MultipartEntity();
			if(isExistLocalFile){
				RandomAccessFile randomFile = new RandomAccessFile(m_LocalFile, "r"); 
				// The stream begins at startPosition, so only the rest is sent: for a 10,000-byte
				// file at position 4,000, bytes 4,000 to 9,999 (6,000 bytes).
				RandomAccessFileInputStream randInputStream = new RandomAccessFileInputStream(randomFile,startPosition);
				InputStreamBody binBody = new InputStreamBody(randInputStream,"");
				mutiEntity.addPart("binary", binBody);
			}
			httpPost.setEntity(mutiEntity);
			HttpClient httpClient = KABus.getHttpClient();
			// Sent through KABus's shared HttpClient; the response is not read.
			httpClient.execute(httpPost);
		  }catch(Exception e){
			error = e;
		  }finally{
			  if(httpPost != null){
				  // abort runs whether or not execute succeeded.
				  httpPost.abort();
			  }
		  }
	  	
		  if(error != null){
			 throw(error);
		  }
	  }
}
