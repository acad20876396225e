/*
 * Previews a file fetched over HTTP inside a Windows ActiveX viewer embedded in a browser applet.
 * init reads applet parameters, copies the bundled SWT native library into the system directories
 * when it is absent, and picks a timestamped temp path. start downloads the file there, then on a
 * new thread builds an SWT shell on an AWT canvas, hosts the OLE control, calls its OpenFile
 * method and runs the SWT event loop. stop and destroy dispose the OLE objects, shell and display
 * through syncExec on that display's thread, then remove the canvas and delete the downloaded
 * file.
 */
package com.calrovik.applet.preview;

import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStreamTools;
import com.calrovik.commons.utils.KStringTools;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExbPreviewApplet extends Applet {
    
	private String m_servername =""; 
	private String m_baseurl = ""; 
	private String m_sessionid = "";
	private final String m_cookiepath = "/kass";
	private String OleClientClazzName = "";
	private	Display display = null;
	private	Shell shell;
	private Canvas awtParent;
	/**
	 * Static, so all instances in one JVM share the same client site and frame.
	 */
	private static OleClientSite oleClient = null;
	private static OleFrame oleFrame = null;
	private static String colorString = "d4d0c8";	
	/**
	 * Read from the AppletHttpFileUrl parameter; its extension also names the local copy.
	 */
	private String m_HttpFileUrl = "";
	/**
	 * Set in init to tmpdir/preview/<millis>.<ext>, for example 12345.exb, and deleted by stop.
	 */
	private String m_LocalPath = "";
	/**
	 * Each name is read from the jar root and written under that same name into the Windows system
	 * directories.
	 */
	private String[] LoadLibs = { "swt-win32-4229.dll" };
	/**
	 * 加载DLL库
	 */
	public void LoadDependLibs(){

		try{
			AccessController.doPrivileged(new PrivilegedAction<Object>(){
				public Object run(){
					boolean is64Bit = false;
					// A 64-bit JVM also gets a second copy in the syswow directory.
					if ("64".equals(System.getProperty("sun.arch.data.model"))) { 
						is64Bit = true;  
					}
					if(LoadLibs!=null){
						for(int i=0; i<LoadLibs.length;i++){
							String sysDir = KStringTools.parsePath(System.getenv("SystemRoot") + "/system32" );		
							String libFile = KStringTools.parsePath(sysDir + "/" + LoadLibs[i]);
							// Copies only when the file is missing, so a library already present
							// is left in place.
							if(!(new File(libFile)).exists()){
								InputStream inputStream = null;
								OutputStream outputStream = null;
								try{
									inputStream = getClass().getResourceAsStream("/" + LoadLibs[i]);
									outputStream = new FileOutputStream(libFile);
									KStreamTools.CopyStream(inputStream, outputStream);
									outputStream.close();
									inputStream.close();
								}catch(Exception e){
									e.printStackTrace();
								}finally{
									try{
										if(inputStream!=null)
											inputStream.close();
									}catch(Exception e){}
									try{
										if(outputStream!=null)
											outputStream.close();
									}catch(Exception e){}
								}

							}			
							if (is64Bit) {		
								String sysDir2 = KStringTools.parsePath(System.getenv("SystemRoot") + "/syswow" );		
								//加载32位dll
								String libFile2 = KStringTools.parsePath(sysDir2 + "/" + LoadLibs[i]);
								if(!(new File(libFile2)).exists()){
									InputStream inputStream = null;
									OutputStream outputStream = null;
									try{
										inputStream = getClass().getResourceAsStream("/" + LoadLibs[i]);
										outputStream = new FileOutputStream(libFile2);
										KStreamTools.CopyStream(inputStream, outputStream);
										outputStream.close();
										inputStream.close();
									}catch(Exception e){
										e.printStackTrace();
									}finally{
										try{
											if(inputStream!=null)
												inputStream.close();
										}catch(Exception e){}
										try{
											if(outputStream!=null)
												outputStream.close();
										}catch(Exception e){}
									}

								}
							}
						}
					}

					return null;
				}
			}); 

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * 初始化方法
	 */
	public void init(){
		try{
			// An exception from any of these calls leaves the remaining fields at their
			// empty-string defaults.
			m_baseurl = getParameter("AppletBaseUrl");
			m_sessionid = getParameter("AppletSessionId");
			m_servername = getParameter("AppletServerName");
			m_HttpFileUrl = getParameter("AppletHttpFileUrl");
		}catch(Exception e){

		}
		// Runs before start touches any SWT class.
		LoadDependLibs();

		String s = KStringTools.parsePath(System.getProperty("java.io.tmpdir") + "/preview" );
		long stamp = System.currentTimeMillis();
		m_LocalPath = KStringTools.parsePath(s + "/" + stamp + "." + KStringTools.getFileExt(m_HttpFileUrl));
		// If the URL's extension would place the canonical path outside the preview folder, for
		// example by carrying ".." segments, the name drops the extension and becomes just the
		// stamp.
		if(!isInsideFolder(s, m_LocalPath)){
			m_LocalPath = KStringTools.parsePath(s + "/" + stamp);
		}
		this.setLayout(null);
		// colorString is parsed as a hexadecimal RGB integer for the background.
		int c_rgb = Integer.parseInt(colorString, 16);
		this.setBackground(new Color(c_rgb));
		try{
			// Re-applies the current size, falling back to 400 by 300 on any exception.
			resize(this.getWidth(), this.getHeight());
		}catch(Exception e){
			resize(400, 300);
		}
		this.setVisible(true);	
	}
	/**
	 * 启动方法
	 */
	public void start(){
		try{
			// The download finishes before the viewer thread starts, so OpenFile sees the complete
			// file; download errors are printed inside and not rethrown.
			downloadFileFromUrl(m_HttpFileUrl, m_LocalPath);
			boolean islocalfile = 	(Boolean)AccessController.doPrivileged(
					new PrivilegedAction<Object>() { 
						public Object run() {
							return (new File(m_LocalPath).isFile());
						} 
					});
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// This thread creates the Display and so becomes its UI thread; stop and setSize reach it
		// only through syncExec.
		new Thread(new Runnable(){		
			public void run(){				
				try{	
					awtParent = new Canvas();
					awtParent.setSize(getWidth(), getHeight());
					// A 1x1 GridLayout makes the canvas fill the applet, replacing the null layout
					// set in init.
					setLayout(new GridLayout(1, 1));
					add(awtParent);
					display = new Display();
					shell = SWT_AWT.new_Shell(display, awtParent);
					shell.setLayout(new FillLayout());	
					oleFrame = new OleFrame(shell, 0);
					oleClient = new OleClientSite(oleFrame, 0,"CAXAVIEW.CaxaViewCtrl.1");
					// in-place activate the viewer control
					oleClient.doVerb(-5);
					OleAutomation application = new OleAutomation(oleClient);
					Variant[] pArgs = new Variant[1];
					pArgs[0] = new Variant(m_LocalPath);
					// Looks up OpenFile's dispatch id by name and invokes it with the local path
					// as the only argument.
					int id[] = application.getIDsOfNames(new String[] { "OpenFile" });
					application.invoke(id[0], pArgs);	
					// exec does not wait for the command, and any failure is ignored.
					clearHistory();
					shell.setSize(getWidth(), getHeight());
					shell.open();
					shell.setSize(getWidth()+10, getHeight()+10);
					// Keeps this thread alive until the shell is disposed, which stop does; sleep
					// waits for the next event.
					while (shell != null && !shell.isDisposed()){
						if (!display.readAndDispatch()){
							display.sleep();
						}
					}

				}catch(SWTException err){
					// A message containing "found" is taken to mean the control is not installed,
					// so the page is asked to set it up.
					if(err.getMessage().indexOf("found")>=0)
						noSetupViewer();
					err.printStackTrace();
				}catch(Exception err){
					err.printStackTrace();
				}

			}
		}).start(); 	
	}

	public void noSetupViewer() { 
		// The page must define an Applet_SetupViewer JavaScript function.
		JSObject win = JSObject.getWindow(this);		 
		win.eval("Applet_SetupViewer()"); 
	}

	public void clearHistory(){
		try{
			String cmdline = "cmd.exe /c ";
			// /va deletes every value under the key, and /f skips the confirmation prompt.
			cmdline += "reg delete \"HKCU\\Software\\Local AppWizard-Generated Applications\\ExbView\\Recent File List\" /va /f ";
			cmdline += "";			
			java.lang.Runtime.getRuntime().exec(cmdline);
		}catch(Exception e){
		}
	}
	/**
	 * 停止方法
	 */
	public void stop(){
		// Does nothing if start never built a display or it is already disposed, so the call from
		// destroy after stop is a no-op.
		if(display!=null && !display.isDisposed()){
			// syncExec blocks until the display thread has disposed the client, frame, shell and
			// display in that order and nulled all four fields.
			display.syncExec(new Runnable(){
				public void run(){
					try{
						if(oleClient!=null && !oleClient.isDisposed()){
							oleClient.dispose();
						}
						if(oleFrame!=null && !oleFrame.isDisposed()){
							oleFrame.dispose();
						}
					}catch(Exception e){}
					oleClient = null;
					oleFrame = null;	
					try{
						if(shell!=null && !shell.isDisposed()){
							shell.dispose();
						}
						if(display!=null && !display.isDisposed()){
							display.dispose();
						}
					}catch(Exception e){}
					shell = null;
					display = null;
				}
			});
			this.remove(awtParent);
			awtParent = null; 
			try{
				// Deleted only after the control is disposed; failures are ignored.
				KFileTools.deleteFile(m_LocalPath);
			}catch(Exception e){}

		}
	}
	/**
	 * 销毁方法
	 */
	public void destroy(){
		stop();
	}
	/**
	 * Resizes only the SWT shell, on the display thread, without calling the AWT superclass; with
	 * no live display it does nothing.
	 */
	public void setSize(final int width, final int height){
		final int w = width;
		final int h = height;
		if(display!=null && !display.isDisposed()){			
			display.syncExec(new Runnable(){
				public void run(){
					shell.setSize(w, h);
				}
			});

		}
	}
	private static boolean isInsideFolder(String folder, String path){
		try{
			// The trailing separator keeps a sibling such as preview2 from counting as inside
			// preview; any IOException counts as outside.
			String base = new File(folder).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	private  void downloadFileFromUrl( final String httpFile, final String localFile) throws Exception {
		AccessController.doPrivileged(
				new PrivilegedAction<Object>() { 
					public Object run() {
						InputStream inputStream = null;
						FileOutputStream fileOutputStream = null;
						try{
							// Errors inside the action are printed, not thrown, so a failed
							// download can leave a partial file or none at all.
							String parentPath = KStringTools.getParentPath(localFile);
							File dir = new File(parentPath);
							dir.mkdirs();
							//得到输入流 
							inputStream = (new URL(httpFile)).openConnection().getInputStream();
							//获取自己数组 
							fileOutputStream = new FileOutputStream(localFile);
							// Copies in 1204-byte chunks until read returns -1.
							byte[] getData = new byte[1204]; 
							int readBytes = 0;
							while ((readBytes = inputStream.read(getData)) != -1) 
								fileOutputStream.write(getData, 0, readBytes);
						} catch (Exception e) { 
							e.printStackTrace();
						} finally {
							try{
								if(inputStream!=null)
									inputStream.close();
							}catch(Exception e){}
							try{
								if(fileOutputStream!=null)
									fileOutputStream.close();
							}catch(Exception e){}
						}
						return null;
					} 
				});
	} 	
}
