/*
 * Builds a Swing panel that shows and controls the web server under the install directory's
 * tomcat6.0 folder: running state, address, port, version, JVM memory, thread and request figures,
 * and the last recorded startup error. Every update goes through refreshInfos, which probes the
 * server over HTTP, fills labels and tables from a status page when it answers, and toggles the
 * start and stop buttons. Start and stop work on worker threads, while a second thread polls
 * isRunTomcat for up to 30 seconds before refreshing. Port and bind address are re-read from
 * conf/server.xml on each call.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSelectableLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KDialogTools;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KTimeTools;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.others.PageOfLogs;
import com.calrovik.manager.utils._CommonUtils;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JOptionPane;

/**
 * Panel that lays out the status rows in its constructor and answers its own buttons through
 * actionPerformed.
 */
class PageOfTomcatService extends KCDiv implements ActionListener
{
	private KCButton button_start=new KCButton("启动服务");
	private KCButton button_stop=new KCButton("停止服务");
	private KCButton button_Refresh=new KCButton("刷新状态");
	private KCButton button_modifyPort=new KCButton("修改端口号");
	private KCButton button_viewLog=new KCButton("查看日志");
	
	/**
	 * Set from refreshInfos: the run state, or a progress text with dots appended while a start or
	 * stop is pending.
	 */
	private KCLabel tag_Status=new KCLabel();
	private KCLabel tag_Ip=new KCLabel();
	private KCLabel tag_Port=new KCLabel();
	private KCLabel tag_Version=new KCLabel();
	/**
	 * Holds the formatted startup error from tomcat-info.xml, or an empty text while the server
	 * runs.
	 */
	private KCSelectableLabel tag_StartupError=new KCSelectableLabel("");

	/**
	 * Created in the constructor before the first refresh starts; refreshDetails and resetDetails
	 * rely on these three grids being non-null.
	 */
	private KCDatagrid tableOfJVM=null;
	private KCDatagrid tableOfThread=null;
	private KCDatagrid tableOfRequest=null;
	
	
	/**
	 * Static, so the peaks are shared by every instance of this panel and survive a stop;
	 * resetDetails clears the grids but never these values.
	 */
	private static long JVMHistoryPeakValue=0;
	private static long ThreadHistoryPeakValue=0;
	
	public PageOfTomcatService()
	{
		KC_SetLayout_Top();
		KC_SetMargin(20,20,20,20);
		
		KCDiv div=null;
		KCDiv div2=null;
		
		// 1.服务描述
		div=new KCDiv();
		{
			div.KC_SetLayout_Left();
			KC_Add(div,"-1");
			{
				div.KC_Add(new KCLabel("服务描述:"),"15%");
				div.KC_Add(new KCLabel("Tomcat服务为用户提供网页访问支持."),"85%");
			}
		}
		KC_Add(new KCDiv(),"10");
		
		// 2.服务状态
		div=new KCDiv();
		{
			div.KC_SetLayout_Left();
			KC_Add(div,"-1");
			{
				div.KC_Add(new KCLabel("服务状态:"),"15%");
				div.KC_Add(tag_Status,"85%");
			}
		}
		KC_Add(new KCDiv(),"10");
		
		// 3.详细信息
		{
			div=new KCDiv();
			div.KC_SetLayout_Left();
			{
				KC_Add(div,"-1");
				
				{
					div2=new KCDiv();
					div2.KC_SetLayout_Top();
					div2.KC_Add(new KCLabel("详细信息:"),"-1");
					div.KC_Add(div2,"15%");
				}
				
				{
					div2=new KCDiv();
					div2.KC_SetLayout_Top();
					div.KC_Add(div2,"85%");
					
					// 3.1基本信息
					div=new KCDiv();
					div.KC_SetLayout_Left();
					{
						div2.KC_Add(div,"-1");
						div.KC_Add(new KCLabel("Tomcat基本信息"),"20%");
						div.KC_Add(new KCLabel("IP:"),"20");
						div.KC_Add(tag_Ip,"100");
						div.KC_Add(new KCLabel("端口号:"),"60");
						div.KC_Add(tag_Port,"70");
						div.KC_Add(new KCLabel("版本号:"),"70");
						div.KC_Add(tag_Version,"150");
					}
					div2.KC_Add(new KCDiv(),"10");
					
					// 3.2JVM内存情况
					div=new KCDiv();
					div.KC_SetLayout_Left();
					{
						div2.KC_Add(div,"41");
						
						KCDiv div3=new KCDiv();
						div3.KC_SetLayout_Top();
						div3.KC_Add(new KCLabel("JVM内存情况"),"-1");
						div.KC_Add(div3,"20%");
						
						tableOfJVM=new KCDatagrid(new String[][] { {"分配内存(M)","25%"},{"使用内存(M)","25%"},{"最大可分配内存(M)","25%"},{"历史内存峰值(M)","25%"}});
						div.KC_Add(tableOfJVM,"-2");
					}
					div2.KC_Add(new KCDiv(),"20");
					
					// 3.3Tomcat线程情况
					div=new KCDiv();
					div.KC_SetLayout_Left();
					{
						div2.KC_Add(div,"41");
						
						KCDiv div3=new KCDiv();
						div3.KC_SetLayout_Top();
						div3.KC_Add(new KCLabel("Tomcat线程情况"),"-1");
						div.KC_Add(div3,"20%");
						
						tableOfThread=new KCDatagrid(new String[][] { {"活动线程","25%"},{"空闲线程","25%"},{"最大可用线程","25%"},{"历史线程峰值","25%"}});
						div.KC_Add(tableOfThread,"-2");
					}
					div2.KC_Add(new KCDiv(),"20");
					
					// 3.4Tomcat处理情况
					div=new KCDiv();
					div.KC_SetLayout_Left();
					{
						div2.KC_Add(div,"41");
						
						KCDiv div3=new KCDiv();
						div3.KC_SetLayout_Top();
						div3.KC_Add(new KCLabel("Tomcat处理情况"),"-1");
						div.KC_Add(div3,"20%");
						
						tableOfRequest=new KCDatagrid(new String[][] { {"处理成功请求(个)","25%"},{"处理失败请求(个)","25%"},{"平均响应时间(毫秒)","25%"},{"最大响应时间(毫秒)","25%"}});
						div.KC_Add(tableOfRequest,"-2");
					}
					div2.KC_Add(new KCDiv(),"10");
				}
			}
		}
		
		// 4.启动故障
		{
			div=new KCDiv();
			{
				div.KC_SetLayout_Left();
				KC_Add(div,"-1");
				{
					div.KC_Add(new KCLabel("启动故障:"),"15%");
					div.KC_Add(tag_StartupError,"85%");
				}
			}
		}
		KC_Add(new KCDiv(),"10");
		
		// 5.分割条
		KC_Add(new KCSeparator(),"-1");
		
		// 6.操作按钮
		div=new KCDiv();
		{
			div.KC_SetLayout_Right();
			div.KC_SetGap(5);
			KC_Add(div,"-1");
			
			{
				div2=new KCDiv();
				div2.KC_SetLayout_Left();
				div.KC_Add(div2,"-2");
			}
			
			// Start and stop run Windows batch files, so those two buttons are only added on
			// Windows; refreshInfos still sets their enabled state elsewhere.
			if(KLocalTools.isWindowsOS())
			{
				button_start.KC_OnClick(this);
				div.KC_Add(button_start,"-1");
				
				button_stop.KC_OnClick(this);
				div.KC_Add(button_stop,"-1");
			}
			button_modifyPort.KC_OnClick(this);
			div.KC_Add(button_modifyPort,"-1");

			button_viewLog.KC_OnClick(this);
			div.KC_Add(button_viewLog,"-1");

			button_Refresh.KC_OnClick(this);
			div.KC_Add(button_Refresh,"-1");
		}
		
		
		{
			// The first refresh makes HTTP calls that can block, so it runs off the constructor's
			// thread.
			new Thread()
			{
				public void run()
				{
					refreshInfos();
				}
			}.start();
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource()==button_start)
			{
				// Starting an already answering server is skipped, and a failed pre-check has
				// already shown its own message.
				if(PageOfTomcatService.isRunTomcat())
				{
					return;
				}
				if(!PageOfTomcatService.doCheckBeforeStartTomcat())
				{
					return;
				}
				
				// Both buttons stay disabled until refreshInfos sets them again from the real
				// state after the wait below.
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);
				
				tag_Status.KC_SetText("正在启动服务...");
				
				new Thread()
				{
					public void run()
					{
						// The replacement turns each forward slash into a backslash, so
						// "D:/app/bin/Start-Tomcat.bat" becomes "D:\app\bin\Start-Tomcat.bat".
						KLocalTools.Windows_RunBAT((_Global.getInstallDir()+"/bin/Start-Tomcat.bat").replaceAll("/","\\\\"));
					}
				}.start();
				
				// Polls once a second for at most 30 seconds; each miss appends a dot, so three
				// misses show "正在启动服务..." followed by "...". A timeout falls through to
				// refreshInfos like a success.
				new Thread()
				{
					public void run()
					{
						try
						{
							final int MaxWaitFor_OperateTomcat_Timeout=30;
							long stime=System.currentTimeMillis();
							while(System.currentTimeMillis()-stime<MaxWaitFor_OperateTomcat_Timeout*1000)
							{
								if(PageOfTomcatService.isRunTomcat())
								{
									break;
								}
								tag_Status.KC_SetText(tag_Status.KC_GetText()+".");
								Thread.sleep(1000);
							}
						}
						catch (Exception e)
						{
							KLog.error(e);
						}
						
						refreshInfos();
					}
				}.start();

				return;
			}
			
			if(e.getSource()==button_stop)
			{
				// Stopping is only attempted while the server answers; the polling thread below
				// mirrors the start case but waits for the server to stop answering.
				if(!PageOfTomcatService.isRunTomcat())
				{
					return;
				}
				
				button_start.KC_SetEnabled(false);
				button_stop.KC_SetEnabled(false);
				
				tag_Status.KC_SetText("正在停止服务...");
				
				new Thread()
				{
					public void run()
					{
						PageOfTomcatService.stopTomcat();
					}
				}.start();
				
				new Thread()
				{
					public void run()
					{
						try
						{
							final int MaxWaitFor_OperateTomcat_Timeout=30;
							long stime=System.currentTimeMillis();
							while(System.currentTimeMillis()-stime<MaxWaitFor_OperateTomcat_Timeout*1000)
							{
								if(!PageOfTomcatService.isRunTomcat())
								{
									break;
								}
								tag_Status.KC_SetText(tag_Status.KC_GetText()+".");
								Thread.sleep(1000);
							}
						}
						catch (Exception e)
						{
							KLog.error(e);
						}
						
						refreshInfos();
					}
				}.start();
				
				return;
			}
			
			if(e.getSource()==button_modifyPort)
			{
				new Thread()
				{
					public void run()
					{
						new DialogOfEditPort();
					}
				}.start();

				return;
			}

			if(e.getSource()==button_viewLog)
			{
				// The log viewer is pointed at the web application's _LOG folder under the install
				// directory.
				new PageOfLogs("Tomcat服务",_Global.getInstallDir()+"/tomcat6.0/webapps/kass/_LOG");
				
				return;
			}
			if(e.getSource()==button_Refresh)
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							// The button is disabled for the whole refresh so a second click
							// cannot start an overlapping refresh.
							button_Refresh.KC_SetEnabled(false);
							
							refreshInfos();
							
							JOptionPane.showMessageDialog(null,"刷新完毕");
							
							button_Refresh.KC_SetEnabled(true);
						}
						catch(Exception e)
						{
							KLog.error(e);
						}
					}
				}.start();

				return;
			}
			
		}
		catch(Exception ex)
		{
			KLog.error(ex);
		}
	}

	/**
	 * Decides running or stopped once through isRunTomcat and uses that single answer for the
	 * buttons, the detail grids and whether the startup error is shown.
	 */
	public void refreshInfos()
	{
		// 1.服务状态
		boolean isRun=isRunTomcat();
		if(isRun)
		{
			tag_Status.KC_SetText("正在运行");
			button_start.KC_SetEnabled(false);
			button_stop.KC_SetEnabled(true);
			
			refreshDetails();
		}
		else
		{
			tag_Status.KC_SetText("已停止");
			button_start.KC_SetEnabled(true);
			button_stop.KC_SetEnabled(false);
			
			resetDetails();
		}
		
		// 2.Tomcat基本信息
		try
		{
			// The address is the server.xml connector address when set, otherwise a local IPv4
			// address found by getIPV4Addresses.
			tag_Ip.KC_SetText(getTomcatRunIp());
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		// Shows -1 when the port could not be read from server.xml.
		tag_Port.KC_SetText(String.valueOf(getTomcatPort()));

		// 3.启动故障
		String sError="";
		// The startup error is only read while stopped, so a running server always shows an empty
		// error text.
		if(!isRun)
		{
			String sFile=_Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/tomcat-info.xml";
			try
			{
				String sErrorTitle=KXmlTools.getFileElement(sFile, "/KASS/Startup/ErrorTitle");
				String sErrorMessage=KXmlTools.getFileElement(sFile, "/KASS/Startup/ErrorMessage");
				long tTime=KStringTools.toLong(KXmlTools.getFileElement(sFile, "/KASS/Startup/Time"));
				// Text is built only when a title exists; a title "X" with message "Y" gives
				// "[time] X (Y)", and without a message "[time] X ".
				if(sErrorTitle!=null&&sErrorTitle.length()>0)
				{
					sError+="["+KTimeTools.parseTime(KTimeTools.Long2String(tTime))+"] ";
					sError+=sErrorTitle+" ";
					if(sErrorMessage!=null&&sErrorMessage.length()>0)
					{
						sError+="("+sErrorMessage+")";
					}
				}
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}
		if(sError.length()>0)
		{
			tag_StartupError.KC_SetText(sError);			
		}
		else
		{
			tag_StartupError.KC_SetText("");			
		}
	}
	
	/**
	 * Reads the status page once and pulls every figure from it by key; an empty reply leaves the
	 * grids and version untouched.
	 */
	private void refreshDetails()
	{
		String sStatus=getTomcatStatus();
		if(sStatus==null||sStatus.length()==0)
		{
			return;
		}
		
		// Version
		{
			String value=getStatusValue(sStatus, "version");
			tag_Version.KC_SetText(value);
		}
		
		// JVM
		{
			// Byte counts are divided down to whole megabytes, so totalMemory 268435456 and
			// freeMemory 104857600 give 256 and 100, and the used column v4 shows 156.
			long v1=KStringTools.toLong(getStatusValue(sStatus, "totalMemory"))/1024/1024;
			long v2=KStringTools.toLong(getStatusValue(sStatus, "freeMemory"))/1024/1024;
			long v3=KStringTools.toLong(getStatusValue(sStatus, "maxMemory"))/1024/1024;
			long v4=v1-v2;
			
			// The peak only grows, and it tracks used memory rather than allocated memory.
			if(PageOfTomcatService.JVMHistoryPeakValue<v4)
			{
				PageOfTomcatService.JVMHistoryPeakValue=v4;
			}
			
			tableOfJVM.KC_RemoveAllRows();
			tableOfJVM.KC_AddRow(new Object[]{v1,v4,v3,PageOfTomcatService.JVMHistoryPeakValue});		
		}
		
		// Thread
		{
			// With maxThreads 200, currentThreadsBusy 5 and currentThreadCount 25 the row shows
			// active 5, idle 20, max 200, and the peak compares against the 25 existing threads.
			int v1=KStringTools.toInt(getStatusValue(sStatus, "maxThreads"));
			int v2=KStringTools.toInt(getStatusValue(sStatus, "currentThreadsBusy"));
			int v3=KStringTools.toInt(getStatusValue(sStatus, "currentThreadCount"));
			int v4=v3-v2;
			
			if(PageOfTomcatService.ThreadHistoryPeakValue<v3)
			{
				PageOfTomcatService.ThreadHistoryPeakValue=v3;
			}
			
			tableOfThread.KC_RemoveAllRows();
			tableOfThread.KC_AddRow(new Object[]{v2,v4,v1,PageOfTomcatService.ThreadHistoryPeakValue});
		}
		
		// Request
		{
			int v1=KStringTools.toInt(getStatusValue(sStatus, "requestCount"));
			int v2=KStringTools.toInt(getStatusValue(sStatus, "errorCount"));
			// processingTime 5000 over requestCount 10 gives an average of 500 ms; the guard below
			// keeps a zero count from dividing by zero.
			long v3=KStringTools.toLong(getStatusValue(sStatus, "processingTime"));
			long v4=KStringTools.toLong(getStatusValue(sStatus, "maxTime"));
			// Average response time: total processing time per request
			long v5=v1>0?v3/v1:0;
			
			tableOfRequest.KC_RemoveAllRows();
			tableOfRequest.KC_AddRow(new Object[]{v1,v2,v5,v4});
		}
		
	}
	
	private void resetDetails()
	{
		tableOfJVM.KC_RemoveAllRows();
		tableOfThread.KC_RemoveAllRows();
		tableOfRequest.KC_RemoveAllRows();
	}
	
	/**
	 * Runs three checks in order and stops at the first failure after showing a message, so the
	 * batch file only runs when the port is free, the web.xml exists and the database is
	 * reachable.
	 */
	private static boolean doCheckBeforeStartTomcat()
	{
		// 1.检查端口
		int tomcatPort=getTomcatPort();
		try 
		{
			// Binding the port locally is the free-port test; if getTomcatPort returned -1 the
			// constructor rejects it and the port is reported as taken.
			ServerSocket _socket = new ServerSocket(tomcatPort);
			_socket.close();
		}
		catch (Exception ex)
		{
			KDialogTools.Message("端口号被占用: "+String.valueOf(tomcatPort));
    		return false;
		}
		
		// 2.检查程序是否存在
		String sFile=KStringTools.parsePath(_Global.getInstallDir()+"/tomcat6.0/webapps/kass/WEB-INF/web.xml");
		if(!KFileTools.isFile(sFile))
		{
			KDialogTools.Message("找不到文件: "+sFile);
    		return false;
		}

		// 3.检查数据库配置
		if(!PageOfMysqlService.isMysqlType())
		{
			// 检查文件是否可用
			try
			{
				String sFile2=KStringTools.parsePath(_Global.getInstallDir()+"/tomcat6.0/webapps/kass/_CONFIG/model-database.xml");
				String sDriver=KXmlTools.getFileElement(sFile2, "/Database/JdbcDriver");
				String sUrl=KXmlTools.getFileElement(sFile2, "/Database/JdbcUrl");
				String sUsername=KXmlTools.getFileElement(sFile2, "/Database/UserName");
				String sPassword=KXmlTools.getFileElement(sFile2, "/Database/Password");

				Class.forName(sDriver); 
				java.sql.Connection conn=java.sql.DriverManager.getConnection(sUrl,sUsername,sPassword);
				if(conn==null)
				{
					KDialogTools.Message("无法连接数据库");
		    		return false;
				}
			}
			catch(Exception e)
			{
				KDialogTools.Message("无法连接数据库");
	    		return false;			
			}
		}
		else
		{
			// 检查Mysql是否已启动
			if(!PageOfMysqlService.isRunMysql())
			{
				KDialogTools.Message("请先启动Mysql服务");
	    		return false;			
			}
		}
		
		return true;		
	}
	
	/**
	 * Reads the port attribute of the connector in server.xml; any exception while reading or
	 * parsing is logged and -1 is returned.
	 */
	private static int getTomcatPort()
	{
		try
		{
			String sFile=_Global.getInstallDir()+"/tomcat6.0/conf/server.xml";
			String sElementPath="/Server/Service/Connector";
			
			String sPort=_CommonUtils.getElementAttribute(sFile, sElementPath, "port");
			int iPort=KStringTools.toInt(sPort.trim());
			return iPort;
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		
		return -1;
	}
	
	/**
	 * Returns the connector's address attribute, or an empty string when it is absent or
	 * unreadable, meaning no fixed bind address.
	 */
	private static String getTomcatSpecifyIp()
	{
		try
		{
			String sFile=_Global.getInstallDir()+"/tomcat6.0/conf/server.xml";
			String sElementPath="/Server/Service/Connector";
			
			String sIp=_CommonUtils.getElementAttribute(sFile, sElementPath, "address");
			if(sIp!=null&&sIp.length()>0)
			{
				return sIp;
			}
			return "";
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		
		return "";
	}
	
	private static String getTomcatRunIp()
	{
		try
		{
			String sIp=getTomcatSpecifyIp();
			if(sIp!=null&&sIp.length()>0)
			{
				return sIp;
			}
			return getIPV4Addresses();			
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		return "";
	}
	
	/**
	 * Tries three sources in order: the local host address if it is IPv4, then the first
	 * non-loopback IPv4 address over all interfaces, then the local host address of any family,
	 * and finally an empty string.
	 */
	private static String getIPV4Addresses()
    {
		{
			try
			{
				InetAddress addr = InetAddress.getLocalHost();
				if(addr instanceof Inet4Address)
				{
					return addr.getHostAddress();
				}
			}
			catch(Exception e)
			{
				KLog.error(e);
			}
		}

    	{
    		try 
    		{
	    		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	            {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	                {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
	                    {
	                    	String sAddr=inetAddress.getHostAddress();
	                        if(!sAddr.equals("127.0.0.1")&&!sAddr.toLowerCase().equals("localhost"))
	                        {
	                        	return sAddr;
	                        }
	                    }
	                }
	            }            
	          	
	        } 
    		catch (Exception e) 
    		{
                KLog.error(e);
	        }
    	}    	

    	{
    		try
    		{
	    		InetAddress addr = InetAddress.getLocalHost();
	    		return addr.getHostAddress();
    		}
	        catch (Exception e)
    		{
                KLog.error(e);
	        }
    	}
        return "";
    }

	/**
	 * Returns an empty string when the server is not answering or the request fails, which
	 * refreshDetails treats as no data.
	 */
	private String getTomcatStatus()
	{
        if(!PageOfTomcatService.isRunTomcat())
        {
        	return "";
        }
        
        StringBuffer buff=new StringBuffer();
        try 
        {
	        int port=getTomcatPort();
	        
	        URL url = new URL("http://"+PageOfTomcatService.getTomcatRunIp()+":"+port+"/kass/basic/system/runcontrol/ajax_serverinfo.jsp");  
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        // Enabling output makes HttpURLConnection send a POST carrying the form body written
	        // below.
	        connection.setDoOutput(true);   
	        connection.setDoInput(true);
	        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
	        String sIp=getTomcatSpecifyIp();
	        String sQuery="ThreadName=http-"+port;
	        if(sIp!=null&&sIp.length()>0)
	        {
	        	sQuery="ThreadName=http-"+sIp+"-"+port;
	        }
	        out.write(sQuery); 
	        out.flush();
	        out.close();
	        
	        // Read response
	        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String line = null;
	        while( (line = reader.readLine()) != null ) 
	        {
	        	// Lines are joined without separators, so the reply is handled as one string of
	        	// pairs.
	        	buff.append(line);
	        }
	        reader.close();
	        return buff.toString().trim();
	    } 
        catch (Exception e) 
        {
        	KLog.error(e);
        	return "";
	    }
	}
	
	/**
	 * Parses "key=value" pairs separated by "#@#" and returns the first value whose key matches
	 * ignoring case; for "requestCount=10#@#errorCount=2" and key "requestCount" it gives "10". A
	 * pair that does not split into exactly two parts, such as one whose value holds "=", is
	 * skipped.
	 */
	private String getStatusValue(String str,String key)
	{
		if(str==null||str.length()==0){ return ""; }
		if(key==null||key.length()==0){ return ""; }
        
		try
		{
			String ps[] = str.split("#@#");
	        if(ps != null && ps.length > 0)
	        {
		        for(int i = 0; i < ps.length; i++) 
		        {
		        	if(ps[i] == null||ps[i].length()==0) { continue; }
		        	
		        	String ps2[]=ps[i].split("=");
		        	if(ps2!=null&&ps2.length==2)
		        	{
		        		if(ps2[0].equalsIgnoreCase(key))
		        		{
		        			return ps2[1];
		        		}
		        	}
		        }	        	
	        }
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		
        return "";
	}
	
	/**
	 * Counts as running only when a GET on /kass yields a readable response; connection failures
	 * and error statuses, which make HttpURLConnection throw, count as stopped.
	 */
	public static boolean isRunTomcat()
    {
    	try
    	{
	        int port=PageOfTomcatService.getTomcatPort();
	        
	        URL url = new URL("http://"+PageOfTomcatService.getTomcatRunIp()+":"+port+"/kass");  
	        url.openConnection().getInputStream();
	        
        	return true;
    	}
    	catch(Exception e)
    	{
            return false;
    	}
    }

	/**
	 * Posts the stop command to the loopback address and then always runs Stop-Tomcat.bat in
	 * finally, whether the post worked, failed or got no reply.
	 */
	public static void stopTomcat()
    {
		try
		{
	        int port=PageOfTomcatService.getTomcatPort();
	        
	        URL url = new URL("http://127.0.0.1:"+port+"/kass/basic/system/runcontrol/action_stopservice.jsp");  
	        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	        connection.setDoOutput(true);   
	        connection.setDoInput(true);
	        OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");  
	        out.write("Command=STOP_SERVICE"); 
	        out.flush();
	        out.close();
	        
	        // 若关闭Tomcat自身不会返回信息
	        try
	        {
		        // Read response
		        StringBuffer buff=new StringBuffer();  
		        // The reply is read and discarded, and any failure while reading is ignored so the
		        // batch file in finally still runs.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		        String line = null;
		        while( (line = reader.readLine()) != null ) 
		        {
		        	buff.append(line);
		        }
		        reader.close();
	        }
	        catch(Exception e){}
		}
		catch(Exception e)
		{
			KLog.error(e);
		}
		finally
		{
			KLocalTools.Windows_RunBAT((_Global.getInstallDir()+"/bin/Stop-Tomcat.bat").replaceAll("/","\\\\"));
		}
    }
}
