/*
 * Swing panel that shows whether a local MySQL server is up and, when it is, fills labels and two
 * one-row tables from mysqladmin output and a "show variables" query. The constructor builds the
 * layout, wires the buttons to actionPerformed and starts a background refreshInfos. isRunMysql
 * decides reachability and only tries a JDBC connection when the database type in the shared XML
 * config is mysql. refreshInfos starts four worker threads, one per mysqladmin call, and returns
 * before they finish; each worker parses raw text and writes straight into the label and table
 * fields. Start and stop run batch scripts, then poll isRunMysql for up to twenty seconds before
 * refreshing.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCSeparator;
import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KXmlTools;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JOptionPane;

/** <pre>
 *   功能说明：  Mysql服务面板
 * </pre>
 */
public class PageOfMysqlService extends KCDiv implements ActionListener {

	/**
	 * Start and stop are only placed on the panel on Windows, but refreshInfos still sets their
	 * enabled state on every platform, so these fields must stay non-null.
	 */
	private KCButton button_start     = new KCButton("启动服务");
	private KCButton button_stop      = new KCButton("停止服务");
	private KCButton button_config    = new KCButton("修改配置文件");
	private KCButton button_sql       = new KCButton("执行SQL语句");
	private KCButton button_refresh   = new KCButton("刷新状态");

	/**
	 * Filled by refreshInfos and its worker threads; while a start or stop is awaited, tag_Status
	 * also gains a trailing dot each second.
	 */
	private KCLabel  tag_Status       = new KCLabel();
	private KCLabel  tag_Ip           = new KCLabel();
	private KCLabel  tag_Port         = new KCLabel();
	private KCLabel  tag_Version      = new KCLabel();
	private KCLabel  tag_Time         = new KCLabel();
	
	/**
	 * Both grids are built in the constructor before the first background refresh starts, which
	 * matters because refreshInfos clears them when the server is down.
	 */
	private KCDatagrid tableOfConn = null;
	private KCDatagrid tableOfSql = null;

	public PageOfMysqlService() {
		
		//---------- 布局 ----------//
		KC_SetLayout_Top();
		KC_SetMargin( 20, 20, 20, 20);

		//==========================================================//

		//---------- 描述面板 ----------//
		KCDiv div2 = new KCDiv();
		div2.KC_SetLayout_Left();
		// The string passed with each child is its size in the parent's layout; in each row the
		// caption takes 15% and its content takes 85%.
		KC_Add( div2, "-1");

			div2.KC_Add( new KCLabel("服务描述:"), "15%");									//===![描述标签]
			div2.KC_Add( new KCLabel("Mysql数据库服务为系统提供默认的数据库支持."), "85%");		//===![描述信息]

		//---------- 隔行 ----------//
		KC_Add( new KCDiv(), "10");

		//---------- 状态面板 ----------//
		KCDiv div8 = new KCDiv();
		div8.KC_SetLayout_Left();
		KC_Add( div8, "-1");

			div8.KC_Add( new KCLabel("服务状态:"), "15%");									//===![状态标签]
			div8.KC_Add( this.tag_Status                      , "85%");		//===![状态信息]

		//---------- 隔行 ----------//
		KC_Add( new KCDiv(), "10");

		//---------- 参数面板 ----------//
		KCDiv div14 = new KCDiv();
		div14.KC_SetLayout_Left();
		KC_Add( div14, "-1");

			//---------- 名称 ----------//
			KCDiv div17 = new KCDiv();
			div17.KC_SetLayout_Top();
			div17.KC_Add( new KCLabel("详细信息:"), "-1");									//===![参数标签]
			div14.KC_Add( div17, "15%");

			//---------- 说明 ----------//
			KCDiv div21 = new KCDiv();
			div21.KC_SetLayout_Top();
			div14.KC_Add( div21, "85%");

				//---------- 基本信息 ----------//
				KCDiv div24 = new KCDiv();
				div24.KC_SetLayout_Left();
				div21.KC_Add( div24, "-1");

					//---------- 基本信息标签 ----------//
					div24.KC_Add( new KCLabel("Mysql基本信息"), "20%");

					//---------- IP标签 ----------//
					div24.KC_Add( new KCLabel("IP:"), "20");
					div24.KC_Add( this.tag_Ip, "100");

					//---------- 端口号 ----------//
					div24.KC_Add( new KCLabel("端口号:"), "60");
					div24.KC_Add( this.tag_Port, "70");

					//---------- 版本号 ----------//
					div24.KC_Add( new KCLabel("版本号:"), "70");
					div24.KC_Add( this.tag_Version, "150");

				//---------- 隔行 ----------//
				div21.KC_Add( new KCDiv(), "10");

				//---------- 运行时间 ----------//
				KCDiv div35 = new KCDiv();
				div35.KC_SetLayout_Left();
				div21.KC_Add( div35, "-1");

					//---------- 运行时间标签 ----------//
					div35.KC_Add( new KCLabel("Mysql运行时间"), "20%");

					//---------- 运行时间 ----------//
					div35.KC_Add( this.tag_Time, "100");

				//---------- 隔行 ----------//
				div21.KC_Add( new KCDiv(), "10");

				//---------- 连接信息 ----------//
				KCDiv div41 = new KCDiv();
				div41.KC_SetLayout_Left();
				div21.KC_Add( div41, "41");
				
					//---------- 连接信息标签 ----------//
					KCDiv div44 = new KCDiv();
					div44.KC_SetLayout_Top();
					div44.KC_Add( new KCLabel("Mysql连接信息"), "-1");
					div41.KC_Add( div44, "20%");
					// Four columns, filled as a single row by refreshConnectionInfo in this order:
					// connected threads, running threads, max_connections and
					// Max_used_connections.
					this.tableOfConn = new KCDatagrid( new String[][]{
							{ "可用连接数", "25%" },
							{ "运行连接数", "25%" },
							{ "最大可用连接", "25%" },
							{ "历史连接峰值", "25%" },
					});
					div41.KC_Add( this.tableOfConn, "-2");

				//---------- 隔行 ----------//
				div21.KC_Add( new KCDiv(), "20");

				//---------- SQL执行统计 ----------//
				KCDiv div50 = new KCDiv();
				div50.KC_SetLayout_Left();
				div21.KC_Add( div50, "41");
				
					//---------- SQL统计标签 ----------//
					KCDiv div53 = new KCDiv();
					div53.KC_SetLayout_Top();
					div53.KC_Add( new KCLabel("SQL执行统计"), "-1");
					div50.KC_Add( div53, "20%");
					// Seven columns; refreshSqlCount adds one row in this header order, with Total
					// being the sum of the six counters.
					this.tableOfSql = new KCDatagrid( new String[][]{
							{ "Select", "14%" },
							{ "Insert", "14%" },
							{ "Update", "14%" },
							{ "Delete", "14%" },
							{ "Commit", "14%" },
							{ "Rollback", "14%" },
							{ "Total", "14%" },
					});
					div50.KC_Add( this.tableOfSql, "-2");

				//---------- 隔行 ----------//
				div21.KC_Add( new KCDiv(), "10");

		//---------- 分隔线 ----------//
		this.KC_Add( new KCSeparator(), "-1");

		//---------- 按钮面板 ----------//
		KCDiv div60 = new KCDiv();
		div60.KC_SetLayout_Right();
		div60.KC_SetGap(5);
		this.KC_Add( div60, "-1");
		
			// Starting and stopping go through .bat scripts, so these two buttons are only offered
			// on Windows; the other three are added on every platform.
			if( KLocalTools.isWindowsOS() == true ) {
				this.button_start.KC_OnClick( this);
				div60.KC_Add( this.button_start, "-1");
				this.button_stop.KC_OnClick( this);
				div60.KC_Add( this.button_stop, "-1");
			}
			this.button_config.KC_OnClick( this);
			div60.KC_Add( this.button_config, "-1");
			this.button_sql.KC_OnClick( this);
			div60.KC_Add( this.button_sql, "-1");
			this.button_refresh.KC_OnClick( this);
			div60.KC_Add( this.button_refresh, "-1");
			
		//---------- 初始状态 ----------//
		new Thread() {
			public void run() {
				refreshInfos();
			}
		}.start();
	}
	/**
	 * Dispatches on the event source; every branch returns after starting its work, and any
	 * exception thrown on this thread is only logged.
	 */
	public void actionPerformed( ActionEvent event) {
		try {

			//---------- 启动服务 ----------//
			if( event.getSource() == this.button_start ) {

				//---------- 已经启动 ----------//
				if( PageOfMysqlService.isRunMysql() == true ) return;
				// Both buttons are disabled so no second start or stop can begin during the wait;
				// refreshInfos later re-enables the one that matches the final state.
				this.button_start.KC_SetEnabled( false);
				this.button_stop.KC_SetEnabled( false);
				this.tag_Status.KC_SetText( "正在启动服务...");

				new Thread() {
					public void run() {
						// The script runs on its own thread so that a blocking batch file cannot
						// hold up the polling thread below.
						KLocalTools.Windows_RunBAT( _Global.getInstallDir() + "/bin/Start-Mysql.bat");
					}
				}.start();

				//---------- 状态等待线程 ----------//
				new Thread() {
					public void run() {
						try {
							// Polls about once a second until the server answers or 20 000 ms
							// pass, appending a dot each time; a connection test can take longer
							// than a second, so fewer than twenty checks may run. Either way
							// refreshInfos then sets the final status text.
							int seconds = 20;
							long time1 = System.currentTimeMillis();
							while( System.currentTimeMillis() - time1 < seconds * 1000 ) {
								if( PageOfMysqlService.isRunMysql() == true ) break;
								tag_Status.KC_SetText( tag_Status.KC_GetText() + ".");
								Thread.sleep( 1000);
							}
						} catch ( Exception e ) {
							KLog.error( e);
						}
						refreshInfos();
					}
				}.start();


				return;
			}

			//---------- 停止服务 ----------//
			if( event.getSource() == this.button_stop ) {

				//---------- 已经停止 ----------//
				if( PageOfMysqlService.isRunMysql() == false ) return;
				// Follows the same pattern as start: the buttons are locked, one thread runs the
				// stop script and another polls until isRunMysql turns false or 20 seconds pass.
				this.button_start.KC_SetEnabled( false);
				this.button_stop.KC_SetEnabled( false);
				this.tag_Status.KC_SetText( "正在停止服务...");

				new Thread() {
					public void run() {
						KLocalTools.Windows_RunBAT( _Global.getInstallDir() + "/bin/Stop-Mysql.bat");
					}
				}.start();

				//---------- 状态等待线程 ----------//
				new Thread() {
					public void run() {
						try {
							int seconds = 20;
							long time1 = System.currentTimeMillis();
							while( System.currentTimeMillis() - time1 < seconds * 1000 ) {
								if( PageOfMysqlService.isRunMysql() == false ) break;
								tag_Status.KC_SetText( tag_Status.KC_GetText() + ".");
								Thread.sleep( 1000);
							}
						} catch ( Exception e ) {
							KLog.error( e);
						}
						refreshInfos();
					}
				}.start();

				return;
			}

			//---------- 刷新状态 ----------//
			if( event.getSource() == this.button_refresh ) {
				new Thread() {
					public void run() {
						try {
							// refreshInfos returns once its workers are started, so this dialog
							// can appear before the labels and tables show new values; the dialog
							// blocks this thread, and the button is re-enabled only after it is
							// dismissed.
							button_refresh.KC_SetEnabled( false);
							refreshInfos();
							JOptionPane.showMessageDialog( null, "刷新完毕");
							button_refresh.KC_SetEnabled( true);
						} catch ( Exception e ) {
							KLog.error( e);
						}
					}
				}.start();
				return;
			}

			//---------- 修改配置文件 ----------//
			if( event.getSource() == this.button_config ) {
				new Thread() {
					public void run() {
						// The replacement is a regex replacement, so the four-backslash literal
						// yields one backslash and every slash in the my.ini path becomes a
						// backslash.
						KLocalTools.openLocalFile( (_Global.getInstallDir() + "/mysql5.1/my.ini").replaceAll( "/", "\\\\") );
					}
				}.start();
				return;
			}

			//---------- 执行SQL ----------//
			if( event.getSource() == this.button_sql ) {
				try {
					// Unlike the other buttons, this dialog is created on the calling thread
					// rather than a new one.
					new DialogOfExecuteSQL();
				} catch ( Exception e ) {
					KLog.error( e);
				}
				return;
			}
			
		} catch ( Exception e ) {
			KLog.error( e);
		}
	}

	/**
	 * Returns false without any connection attempt when the configured type is not mysql;
	 * otherwise it returns whatever _DBConn.testConn reports for the driver, URL, user and
	 * password read from the database XML. Any exception while reading or testing is logged and
	 * reported as not running.
	 */
	public static boolean isRunMysql() {
		if( isMysqlType() == false ) return false;
		try {
			String ConfigPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml";
			return _DBConn.testConn(
				KXmlTools.getFileElement( ConfigPath, "/Database/JdbcDriver"),
				KXmlTools.getFileElement( ConfigPath, "/Database/JdbcUrl"),
				KXmlTools.getFileElement( ConfigPath, "/Database/UserName"),
				KXmlTools.getFileElement( ConfigPath, "/Database/Password") );
		} catch ( Exception e ) {
			KLog.error( e);
			return false;
		}
	}

	/**
	 * The comparison ignores case, so "MySQL" also counts; a null type makes equalsIgnoreCase
	 * throw, and the catch turns that into false.
	 */
	public static boolean isMysqlType() {
		try {
			String ConfigPath = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-database.xml";
			String Type = KXmlTools.getFileElement( ConfigPath, "/Database/DatabaseType");
			if( Type.equalsIgnoreCase( "mysql") == false ) return false;
			return true;
		} catch ( Exception e ) {
			KLog.error( e);
			return false;
		}
	}
	
	/**
	 * Called only from background threads: the constructor's, the two poll threads and the refresh
	 * button's. When the server answers, status and buttons are set at once and four mysqladmin
	 * commands go to workers; each command keeps " -uroot" so toCommandArray can split the program
	 * path from its arguments.
	 */
	public void refreshInfos() {

		//---------- 服务运行 ----------//
		if( PageOfMysqlService.isRunMysql() == true ) {
			this.tag_Status.KC_SetText( "正在运行");
			this.button_start.KC_SetEnabled( false);
			this.button_stop.KC_SetEnabled( true);
			
			try {
				// Each refresher starts its own thread, so these four calls return immediately and
				// the try only sees failures that happen while starting them.
				refreshBaseInfo( (_Global.getInstallDir() + "/mysql5.1/bin/mysqladmin -uroot version").replaceAll( "/", "\\\\") );
				refreshConnTime( (_Global.getInstallDir() + "/mysql5.1/bin/mysqladmin -uroot status").replaceAll( "/", "\\\\") );
				refreshConnectionInfo( (_Global.getInstallDir() + "/mysql5.1/bin/mysqladmin -uroot extended-status").replaceAll( "/", "\\\\") );
				refreshSqlCount( (_Global.getInstallDir() + "/mysql5.1/bin/mysqladmin -uroot extended-status").replaceAll( "/", "\\\\") );
			} catch ( Exception e ) {
				KLog.error(e);
			}
		} else {
			// The IP, port and version labels keep their last values; only the uptime and the two
			// tables are cleared.
			this.tag_Status.KC_SetText( "已停止");
			this.tag_Time.KC_SetText( "");
			this.tableOfConn.KC_RemoveAllRows();
			this.tableOfSql.KC_RemoveAllRows();
			this.button_start.KC_SetEnabled( true);
			this.button_stop.KC_SetEnabled( false);
		}
	}

	//==========================================================//

	private void refreshConnTime( final String CheckConnCount) {
		//---------- 通过mysqladmin查询Mysql运行时间 ----------//
		new Thread() {
			public void run() {
				try {
			 		String results = null;
					// Reads the process's whole standard output in 1024-byte chunks until end of
					// stream, decoding each chunk with the platform charset.
					InputStream is = Runtime.getRuntime().exec( toCommandArray( CheckConnCount)).getInputStream();
					StringBuffer out = new StringBuffer( "");
					byte[] b = new byte[1024];
					for( int n; ( n = is.read( b) ) != -1;) {
						out.append( new String( b, 0, n));
					}
					results = out.toString();
					// Takes the first segment of the output split on double spaces, expected to be
					// "label: number", and parses the part after the colon as seconds; any other
					// shape throws, is logged and leaves the label unchanged.
					String[] Datas = results.split( "  ");
					int Time = 0;
					if( Datas != null ) Time = Integer.valueOf( Datas[0].split(":")[1].trim());
					int Minute = 0;
					double Second = 0.f;
					// Up to 60 seconds shows seconds only, under an hour shows minutes and
					// seconds, and longer shows hours and minutes. For 125, Minute = 2 and Second
					// = 5.0, and cutting the last two characters of "5.0" gives " 2 分钟 5 秒"; for
					// 3725, Hour = 1 and Minutes = 62 % 60 = 2.
					if( Time <= 60 ) {
						tag_Time.KC_SetText( " " + Time + " 秒");
					} else if( Time > 60 && Time < 60*60 ) {
						Minute = Time / 60;
						Second = Time % 60;
						tag_Time.KC_SetText( " " + Minute + " 分钟 " + String.valueOf(Second).substring( 0, String.valueOf(Second).length()-2) + " 秒");
					} else {
						int Hour = Time/60/60;
						double Minutes = Time/60%60;
						tag_Time.KC_SetText( " " + Hour + " 小时 " + String.valueOf(Minutes).substring( 0, String.valueOf(Minutes).length()-2) + " 分"); 
					}
				} catch ( Exception e ) {
					KLog.error( e);
				}
			}
		}.start();
	}
	
	private void refreshBaseInfo( final String CheckBaseInfo) {
		//---------- 通过mysqladmin查询Mysql基本信息 ----------//
		new Thread() {
			public void run() {
				try {
			 		String results = null;
					InputStream is = Runtime.getRuntime().exec( toCommandArray( CheckBaseInfo)).getInputStream();
					StringBuffer out = new StringBuffer( "");
					byte[] b = new byte[1024];
					for( int n; ( n = is.read( b) ) != -1;) {
						out.append( new String( b, 0, n));
					}
					results = out.toString();
					String StartKey = "Server version";
					String EndKey = "Protocol version";
					String StartKey1 = "Connection";
					String EndKey1 = "TCP port";
					String StartKey2 = "TCP port";
					String EndKey2 = "Uptime";
					// Each value is the text between two known labels in the version output; the
					// IP keeps only the first space-separated word, so "localhost via TCP/IP"
					// becomes "localhost". If a label is absent, indexOf returns -1, substring
					// throws and none of the three labels is set.
					String	Version = results.substring( results.indexOf(StartKey) + StartKey.length(), results.indexOf(EndKey)).trim();
					String	Ip = results.substring( results.indexOf(StartKey1) + StartKey1.length(), results.indexOf(EndKey1)).trim().split(" ")[0];
					String	Port = results.substring( results.indexOf(StartKey2) + StartKey2.length(), results.indexOf(EndKey2)).trim();
					tag_Ip.KC_SetText( Ip);
					tag_Port.KC_SetText( Port);
					tag_Version.KC_SetText( Version);
				} catch ( Exception e ) {
					KLog.error( e);
				}
			}
		}.start();
	}

	private void refreshConnectionInfo( final String CheckConnInfo) {
		//---------- 通过mysqladmin和数据库连接查询Mysql连接信息 ----------//
		new Thread() {
			public void run() {
				try {
			 		String results = null;
					InputStream is = Runtime.getRuntime().exec( toCommandArray( CheckConnInfo)).getInputStream();
					StringBuffer out = new StringBuffer( "");
					byte[] b = new byte[1024];
					for( int n; ( n = is.read( b) ) != -1;) {
						out.append( new String( b, 0, n));
					}
					results = out.toString();
					String StartKey = "| Threads_connected                 |";
					String EndKey = "| Threads_created";
					String runningKey = "| Threads_running                   |";
					String runningEndKey = "| Uptime";
					// Each value is cut from just after its row's label cell up to three
					// characters before the next row's label, which drops the closing bar and the
					// line break; trim then removes the padding.
					String ConnectionUsed = results.substring( results.indexOf(StartKey) + StartKey.length(), results.indexOf(EndKey)-3).trim();
					String Running        = results.substring( results.indexOf(runningKey) + runningKey.length(), results.indexOf(runningEndKey)-3).trim();
					// max_connections comes from a JDBC query instead of mysqladmin; the name is
					// matched by substring, so the last variable whose name contains it wins, and
					// the cell stays null if none does.
					String[][] rows = _DBConn.executeQuery( "show variables", new Object[]{} );
					String ConnectionAll = null;
					if( rows != null ) {
						for( int i = 0; i < rows.length; i ++ ) {
							if( rows[i][0].indexOf("max_connections") >= 0 ) {
								ConnectionAll = rows[i][1];
							}
						}
					}
					String StartKey2 = "| Max_used_connections              |";
					String EndKey2 = "| Not_flushed_delayed_rows";
					String Max = results.substring( results.indexOf(StartKey2) + StartKey2.length(), results.indexOf(EndKey2)-3).trim();
					// The row is replaced only after every value has been read, so a parse failure
					// leaves the previous row in place.
					tableOfConn.KC_RemoveAllRows();
					tableOfConn.KC_AddRow( new Object[]{ ConnectionUsed, Running, ConnectionAll, Max });
				} catch ( Exception e ) {
					KLog.error( e);
				}
			}
		}.start();
	}

	private void refreshSqlCount( final String CheckSqlInfo) {
		//---------- 通过mysqladmin查询SQL执行统计 ----------//
		new Thread() {
			public void run() {
				try {
			 		String results = null;
					InputStream is = Runtime.getRuntime().exec( toCommandArray( CheckSqlInfo)).getInputStream();
					StringBuffer out = new StringBuffer( "");
					byte[] b = new byte[1024];
					for( int n; ( n = is.read( b) ) != -1;) {
						out.append( new String( b, 0, n));
					}
					results = out.toString();
					String StartKey1 = "| Com_select                        |";
					String EndKey1 = "| Com_set_option";
					// Uses the same slicing as the connection table, but cuts five characters
					// before each end key; what remains after trimming must parse as an int,
					// otherwise Integer.valueOf throws and the previous row stays.
					int SelectCount = Integer.valueOf( results.substring( results.indexOf(StartKey1) + StartKey1.length(), results.indexOf(EndKey1)-5).trim());
					String StartKey2 = "| Com_insert                        |";
					String EndKey2 = "| Com_insert_select";
					int InsertCount = Integer.valueOf( results.substring( results.indexOf(StartKey2) + StartKey2.length(), results.indexOf(EndKey2)-5).trim());
					String StartKey3 = "| Com_update                        |";
					String EndKey3 = "| Com_update_multi";
					int UpdateCount = Integer.valueOf( results.substring( results.indexOf(StartKey3) + StartKey3.length(), results.indexOf(EndKey3)-5).trim());
					String StartKey4 = "| Com_delete                        |";
					String EndKey4 = "| Com_delete_multi";
					int DeleteCount = Integer.valueOf( results.substring( results.indexOf(StartKey4) + StartKey4.length(), results.indexOf(EndKey4)-5).trim());
					String StartKey5 = "| Com_rollback                      |";
					String EndKey5 = "| Com_rollback_to_savepoint";
					int RollbackCount = Integer.valueOf( results.substring( results.indexOf(StartKey5) + StartKey5.length(), results.indexOf(EndKey5)-5).trim());
					String StartKey6 = "| Com_commit                        |";
					String EndKey6 = "| Com_create_db";
					int CommitCount = Integer.valueOf( results.substring( results.indexOf(StartKey6) + StartKey6.length(), results.indexOf(EndKey6)-5).trim());
					int Total = SelectCount + InsertCount + UpdateCount + DeleteCount + RollbackCount + CommitCount;
					tableOfSql.KC_RemoveAllRows();
					// The row follows the column headers, so CommitCount comes before
					// RollbackCount even though the two are parsed in the opposite order.
					tableOfSql.KC_AddRow( new Object[]{ SelectCount, InsertCount, UpdateCount, DeleteCount, CommitCount, RollbackCount, Total });
				} catch ( Exception e ) {
					KLog.error( e);
				}
			}
		}.start();
	}

	//---------- 程序路径与参数分开, 路径中可含空格 ----------//
	private static String[] toCommandArray( String command) {
		// Splits at the last " -uroot": "C:\Program Files\mysql5.1\bin\mysqladmin -uroot status"
		// becomes the program path, "-uroot" and "status". A string without that marker is split
		// on every single space.
		int argsStart = command.lastIndexOf( " -uroot");
		if( argsStart < 0 ) return command.split( " ");
		String[] args = command.substring( argsStart + 1).split( " ");
		String[] cmd = new String[ args.length + 1];
		cmd[0] = command.substring( 0, argsStart);
		System.arraycopy( args, 0, cmd, 1, args.length);
		return cmd;
	}
	
}
