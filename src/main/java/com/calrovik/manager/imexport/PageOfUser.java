/*
 * Builds a Swing page that imports and exports users, groups and roles as UTF-8 CSV files, reading
 * and writing the k_user_list, k_user_prop, k_auth_user, k_user_group_tree and k_user_role_tree
 * tables. The constructor lays out three file-path rows with import and export buttons, a shared
 * log console and a help button, and registers the page as the listener for every button.
 * actionPerformed starts one new thread per click, which runs a single do* method and re-enables
 * the six import/export buttons when it returns. Imports insert one entry per data row. Exports
 * walk the database, echo each line to the console and write the collected text to a file that
 * must not exist yet.
 */
package com.calrovik.manager.imexport;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCLabel;
import com.calrovik.commons.kcomponents.KCText;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils.MD5;
import com.calrovik.manager.utils._DBConn;
import com.calrovik.manager.utils._Global;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Every component is a static field, so all instances share the same text fields, buttons and
 * console. The static helpers println, clearConsole and setButtonStatus rely on that sharing.
 */
public class PageOfUser extends KCDiv implements ActionListener {
	private static KCText      Text_GroupFilePath     = new KCText();
	private static KCText      Text_RoleFilePath      = new KCText();
	private static KCText      Text_UserFilePath      = new KCText();
	
	private static KCButton    Button_UserImport      = new KCButton("导入用户");
	private static KCButton    Button_UserExport      = new KCButton("导出用户");
	
	private static KCButton    Button_GroupImport     = new KCButton("导入组");
	private static KCButton    Button_GroupExport     = new KCButton("导出组");
	
	private static KCButton    Button_RoleImport      = new KCButton("导入角色");
	private static KCButton    Button_RoleExport      = new KCButton("导出角色");
	
	private static KCButton    Button_Help            = new KCButton("帮助");
	
	/**
	 * Receives every progress and error line through println. It is cleared at the start of each
	 * import or export run.
	 */
	public  static KCTextarea  Console                = new KCTextarea(); 
	
	/**
	 * Computed once when the class loads. It is stored as the password of every user that
	 * doUserImport creates.
	 */
	private final static String DefaultUserPassword   = MD5.EncoderByMd5("");
	private final static String DefaultEncode         = "utf-8";
	/**
	 * The root names where group and role exports begin their recursive walk. Each is also written
	 * as the first data row with an empty parent column.
	 */
	private final static String RootGroup             = "Groups";
	private final static String RootRole              = "Roles";
	
	public PageOfUser() {
		KC_SetLayout_Top();
		KC_SetMargin(10, 10, 10, 10);
		KC_SetGap(5);
		//默认文件位置
		String path                      = this.getPathDriverLetters(_Global.getInstallDir());
		Text_GroupFilePath.KC_SetText(KStringTools.parsePath(path + "/Group.csv"));
		Text_RoleFilePath.KC_SetText(KStringTools.parsePath(path + "/Role.csv"));
		Text_UserFilePath.KC_SetText(KStringTools.parsePath(path + "/User.csv"));
		
		//组
		KCDiv InputSiteDiv            = new KCDiv();
		this.KC_Add(InputSiteDiv, "-1");
		InputSiteDiv.KC_SetLayout_Left();
		InputSiteDiv.KC_SetGap(5);
		InputSiteDiv.KC_Add(new KCLabel("组结构文件位置:"), "120");
		InputSiteDiv.KC_Add(Text_GroupFilePath, "-2");
		InputSiteDiv.KC_Add(Button_GroupImport, "100");
		InputSiteDiv.KC_Add(Button_GroupExport, "100");
		
		// The page is the listener for all seven buttons, and actionPerformed tells them apart by
		// source identity. Each row's buttons are wired in the same way.
		Button_GroupImport.KC_OnClick(this);
		Button_GroupExport.KC_OnClick(this);
		
		//角色
		KCDiv OutputSiteDiv           = new KCDiv();
		this.KC_Add(OutputSiteDiv, "-1");
		OutputSiteDiv.KC_SetLayout_Left();
		OutputSiteDiv.KC_SetGap(5);
		OutputSiteDiv.KC_Add(new KCLabel("角色结构文件位置:"), "120");
		OutputSiteDiv.KC_Add(Text_RoleFilePath, "-2");
		OutputSiteDiv.KC_Add(Button_RoleImport, "100");
		OutputSiteDiv.KC_Add(Button_RoleExport, "100");
		Button_RoleImport.KC_OnClick(this);
		Button_RoleExport.KC_OnClick(this);
		
		//用户
		KCDiv AuthNotifySiteDiv       = new KCDiv();
		this.KC_Add(AuthNotifySiteDiv, "-1");
		AuthNotifySiteDiv.KC_SetLayout_Left();
		AuthNotifySiteDiv.KC_SetGap(5);
		AuthNotifySiteDiv.KC_Add(new KCLabel("用户结构文件位置:"), "120");
		AuthNotifySiteDiv.KC_Add(Text_UserFilePath, "-2");
		AuthNotifySiteDiv.KC_Add(Button_UserImport, "100");
		AuthNotifySiteDiv.KC_Add(Button_UserExport, "100");
		Button_UserImport.KC_OnClick(this);
		Button_UserExport.KC_OnClick(this);
		//日志区
		this.KC_Add(Console, "-2");
		//帮助区
		KCDiv buttonDiv = new KCDiv();
		this.KC_Add(buttonDiv, "-1");
		buttonDiv.KC_SetLayout_Left();
		buttonDiv.KC_Add(Button_Help, "-1");
		Button_Help.KC_OnClick(this);
	} 
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Object source = e.getSource();
			// Each branch reads the path field only inside its worker thread, and trims it before
			// passing it on. Work never runs on the event dispatch thread, so dialogs and database
			// calls do not freeze the page.
			if (source.equals(Button_UserImport)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							// Disabling the buttons first stops a second import or export from
							// starting while this one writes to the shared console and buffers.
							// Re-enabling happens only after the do* method returns.
							PageOfUser.setButtonStatus(false);
							PageOfUser.clearConsole();
							doUserImport(Text_UserFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			} else if (source.equals(Button_UserExport)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.clearConsole();
							PageOfUser.setButtonStatus(false);
							doUserExport(Text_UserFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			} else if (source.equals(Button_GroupImport)) { 
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.clearConsole();
							PageOfUser.setButtonStatus(false);
							doGroupImport(Text_GroupFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			} else if (source.equals(Button_GroupExport)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.clearConsole();
							PageOfUser.setButtonStatus(false);
							doGroupExport(Text_GroupFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			} else if (source.equals(Button_RoleImport)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.clearConsole();
							PageOfUser.setButtonStatus(false);
							doRoleImport(Text_RoleFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			} else if (source.equals(Button_RoleExport)) {
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.clearConsole();
							PageOfUser.setButtonStatus(false);
							doRoleExport(Text_RoleFilePath.KC_GetText().trim());
							PageOfUser.setButtonStatus(true);
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			}else if (source.equals(Button_Help)) {
				// Help runs on its own thread and does not touch button state, so it can be opened
				// while an import or export is running.
				Thread t = new Thread() {
					@Override
					public void run() {
						try {
							PageOfUser.this.doShowHelp();
						} catch (Exception ex) {
							KLog.error(ex);
						}
					}
				};
				t.start();
			}
		} catch (Exception ex) {
			KLog.error(ex);
		} 
	}
	
	/**
	 * Appends a CRLF after the message and scrolls to the bottom, so the newest line stays visible
	 * during long runs.
	 */
	private static void println(String message) {
		KCTextarea area = Console;
		area.KC_Append(message + "\r\n");
		area.KC_ScrollBottom();
	}
	
	private static void clearConsole() {
		Console.KC_SetText("");
	}
	
	/**
	 * The help button is left out on purpose, so it stays usable while a task runs.
	 */
	private static void setButtonStatus(boolean enable) {
		Button_UserImport.KC_SetEnabled(enable); 
		Button_UserExport.KC_SetEnabled(enable);
		Button_GroupImport.KC_SetEnabled(enable);
		Button_GroupExport.KC_SetEnabled(enable);
		Button_RoleImport.KC_SetEnabled(enable);
		Button_RoleExport.KC_SetEnabled(enable); 
	}
	 
	/**
	 * Imports users row by row. For each new name it inserts into k_user_list (type 1),
	 * k_user_prop and k_auth_user, then adds one tree row for each parent group and each parent
	 * role. A failure in one row is printed and the loop moves on to the next row.
	 */
	private void doUserImport(String csv_file) {
		File file = new File(csv_file);
		// The path must name an existing regular file; otherwise a dialog is shown and nothing is
		// read.
		if (file.isFile() == false || csv_file == null || csv_file.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置"); 
			return;
		}
		String ext  = KStringTools.getFileExt(csv_file);
		// The extension check ignores case, so .CSV and .csv are both accepted.
		if (ext.toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		int state = JOptionPane.showConfirmDialog(this, "是否确定将该文件中的用户数据导入至系统?", "确认", JOptionPane.YES_NO_OPTION);
		// A return value of 0 is YES_OPTION. Choosing No or closing the dialog cancels the import.
		if (state != 0) return;
		
		String content  = "";
		try {
			content     = KFileTools.readFileUTF8(csv_file); 
		} catch (Exception e) {
			// If reading fails, the error is only logged and content stays empty, so the method
			// ends without printing the completion line.
			KLog.error(e);
		}
		
		if (content != null && content.length() > 0) {
			// Rows are split on CRLF only, and the loop starts at index 1 because row 0 is the
			// header.
			String[] lines  = content.split("\r\n");//内容
			if (lines != null) {
				//第一行为表头
				for (int i = 1; i < lines.length; i++) { 
					try {
						if (lines[i] == null || lines[i].length() == 0) continue;
						// The limit of -1 keeps trailing empty fields. For example,
						// "User3,User3,,,," yields six fields, so indexes 0 to 5 all exist and the
						// empty ones become "".
						String[] data              = lines[i].split(",", -1);
						String name                = data[0].trim();
						String appellation         = data[1].trim();
						String email               = data[2].trim();
						String phone               = data[3].trim();
						// At least five columns are required. A shorter row throws on this index,
						// and the per-row handler prints the error and skips that row. The sixth
						// column (roles) is optional.
						String parentGroupName     = data[4].trim();
						String parentRoleName      = "";
						if (data.length > 5) {
							parentRoleName  = data[5].trim();
						}
						
						String querysql   = "select * from k_user_list where Pk_UserId= ? ";
						// The name is checked against k_user_list regardless of type. A user
						// therefore cannot share a name with any existing user, group or role.
						String[][] rs     = _DBConn.executeQuery(querysql, new Object[]{name});
						if ((rs != null && rs.length > 0)) {
							this.println("[用户已存在] " + name);
							continue;
						}
						
						if (parentGroupName != null && parentGroupName.length() > 0) {
							// Parent lists are separated by "+". A missing parent is only
							// reported: the user is still created and still linked to that name
							// below. This check looks up each part as written, while the linking
							// step trims it first.
							String[] parents = parentGroupName.split("\\+");
							for (int j = 0;j < parents.length; j++) {
								String querysql_Parent     = "select * from k_user_list where Pk_UserId= ? ";
								String[][] rs_Parent       = _DBConn.executeQuery(querysql_Parent, new Object[]{parents[j]});
								if ((rs_Parent == null || rs_Parent.length == 0)) {
									this.println("[上级组不存在] " + parents[j]);
								}
							}
						}
						if (parentRoleName != null && parentRoleName.length() > 0) {
							String[] parents = parentRoleName.split("\\+");
							for (int j = 0;j < parents.length; j++) {
								String querysql_Parent     = "select * from k_user_list where Pk_UserId= ? ";
								String[][] rs_Parent       = _DBConn.executeQuery(querysql_Parent, new Object[]{parents[j]});
								if ((rs_Parent == null || rs_Parent.length == 0)) {
									this.println("[上级角色不存在] " + parents[j]);
								}
							}
						}
						//导入用户
						this.println("[创建用户] " + name);
						//姓名为空时使用用户名
						if (appellation == null || appellation.length() == 0) {
							appellation  = name;
						}
						// 保存用户Id
						String id    = KStringTools.getRandomId();
						String sql   = "insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, 1});
						
						//保存 用户其他属性
						id           = KStringTools.getRandomId();
						sql          = "insert into k_user_prop(Pk_Id, Pk_UserId, Tx_NickName, Tx_Email, Tx_Phone) values(?,?,?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, appellation, email, phone});
						
						//保存密码
						sql         = "insert into k_auth_user(Pk_UserId, Tx_Password,I_Active,I_ModifyPasswd) values(?,?,?,?)";
						// I_Active is 1 and I_ModifyPasswd is 1, so the new account is active and
						// carries the change-password flag.
						_DBConn.execute(sql, new Object[]{name, DefaultUserPassword, 1, 1});
						//将新用户添加到父级用户组
						if (parentGroupName != null && parentGroupName.length() > 0) {
							String[] parents = parentGroupName.split("\\+");
							for (int j = 0;j < parents.length; j++) {
								parents[j] = parents[j].trim();
								// The new link is appended after the parent's current highest
								// I_Order. For example, if a group's children have orders 1, 2 and
								// 3, this user gets order 4. If the parent has no rows yet,
								// getGroupMaxOrder returns -1 (index error), so the first child
								// gets order 0.
								int order                       = this.getGroupMaxOrder(parents[j]);
								order                           = order + 1;
								
								id                 = KStringTools.getRandomId();
								this.println("[添加到上级组] " + name + " --> " + parents[j]);
								sql                = "insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)";
								_DBConn.execute(sql, new Object[]{id, name, parents[j], order});
							}
						}
						//将新用户添加到父级角色
						if (parentRoleName != null && parentRoleName.length() > 0) {
							String[] parents = parentRoleName.split("\\+");
							for (int j = 0;j < parents.length; j++) {
								parents[j] = parents[j].trim();
								
								int order                         = this.getRoleMaxOrder(parents[j]);
								order                             = order + 1;
								id                = KStringTools.getRandomId();
								this.println("[添加到上级角色] " + name + " --> " + parents[j]);
								sql               = "insert into k_user_role_tree(Pk_Id, Pk_UserId, Pk_ParentRoleId,I_Order) values(?,?,?,?)";
								_DBConn.execute(sql, new Object[]{id, name, parents[j], order});
							}
						} 
					} catch (Exception e) {
						this.println(e.toString());
					}
				}
				// Printed once after all rows, but only when the file content was read and was not
				// empty.
				this.println("操作完毕.");
			}
		}
	}
	
	/**
	 * Exports every type-1 user as one CSV row: name, nickname, email, phone, then "+"-joined
	 * group and role lists. This is the same column layout that doUserImport reads.
	 */
	private void doUserExport(String csv_file) {
		if (csv_file == null || csv_file.length() == 0) return;
		
		File file = new File(csv_file);
		// Export refuses to overwrite an existing file; the user must enter a new path.
		if (file.isFile()) {
			//存在 
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}
		
		try {
			//头
			PageOfUser.ExportUserStructure = new StringBuffer();
			String line = "用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表";
			this.println(line);
			PageOfUser.ExportUserStructure.append(line + "\r\n");
			
			// If the user query fails or returns null, no file is written and no completion line
			// is printed; only the header appears on the console.
			String[] users = this.getAllUsers();
			if (users != null) {
				for (int i = 0; i < users.length; i++) {
					String user_email           = "";
					String user_phone           = "";
					String user_appellation     = "";
					
					String user_groups          = "";
					String user_roles           = "";
					StringBuffer buf            = null;
					String tmp_groups           = "";
					if (users[i] == null || users[i].length() == 0) continue;
					
					String userId    = users[i];
					
					String sql           = "select Tx_NickName , Tx_Email , Tx_Phone from k_user_prop where Pk_UserId = ?";
					String[][] rs        = _DBConn.executeQuery(sql, new Object[]{userId});
					// Only the first k_user_prop row is used. Without such a row, the nickname,
					// email and phone stay empty.
					if (rs != null && rs.length > 0) {
						user_appellation = rs[0][0];
						user_email       = rs[0][1];
						user_phone       = rs[0][2];
					}
					//属于哪些组
					String sql2            = "select Pk_ParentGroupId from k_user_group_tree where Pk_UserId = ?";
					String[][] rs2         = _DBConn.executeQuery(sql2, new Object[]{userId});
					// Parents are joined with "+" in query order. For example, rows SubGroup1 and
					// SubGroup2 become "SubGroup1+SubGroup2", which the import splits again on
					// "+".
					if (rs2 != null && rs2.length > 0) {
						buf                = new StringBuffer();
						for (int i2 = 0; i2 < rs2.length; i2++) {
							if (i2 == 0) {
								buf.append(rs2[i2][0]);
							} else {
								buf.append("+" + rs2[i2][0]);
							}
						}
						tmp_groups         = buf.toString();
						user_groups = tmp_groups;
					}
					//属于哪些角色
					String sql3           = "select Pk_ParentRoleId from k_user_role_tree where Pk_UserId = ?";
					String[][] rs3        = _DBConn.executeQuery(sql3, new Object[]{userId});
					if (rs3 != null && rs3.length > 0) {
						String tmp        = ""; 
						buf               = new StringBuffer();
						for (int i2 = 0; i2 < rs3.length; i2++) {
							if (i2 == 0) {
								buf.append(rs3[i2][0]); 
							} else {
								buf.append("+" + rs3[i2][0]);
							}
						}
						tmp           = buf.toString();
						user_roles    = tmp;
					}
					//输出
					line        = userId + "," + user_appellation + "," + user_email + "," + user_phone + ","+user_groups+","+user_roles;
					println(line);
					PageOfUser.ExportUserStructure.append(line + "\r\n");
				}
				// The file is written only once, after all users have been added to the buffer.
				KFileTools.writeFileUTF8(csv_file, PageOfUser.ExportUserStructure.toString());
				this.println("操作完毕.");
			}
		} catch (Exception ex) {
			this.println(ex.toString());
			KLog.error(ex);
		}
	}

	/**
	 * Imports groups as rows of name and parent. Each new name is inserted into k_user_list with
	 * type 2 and linked under its parent in k_user_group_tree. The parent must already exist, so
	 * parent rows must come before their children in the file.
	 */
	private void doGroupImport(String csv_file) {
		File file  = new File(csv_file);
		if (file.isFile() == false || csv_file == null || csv_file.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置"); 
			return;
		} 
		String ext  = KStringTools.getFileExt(csv_file);
		if (ext.toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		int state = JOptionPane.showConfirmDialog(this, "是否确定将该文件中的组结构数据导入至系统? ", "确认", JOptionPane.YES_NO_OPTION);
		if (state != 0) return;
		
		String content  = "";
		try {
			content  = KFileTools.readFileUTF8(csv_file); 
		} catch (Exception e) {
			KLog.error(e);
		}
		
		if (content != null && content.length() > 0) {
			String[] lines  = content.split("\r\n");//内容
			if (lines != null) {
				//第一行为表头
				for (int i = 1; i < lines.length; i++) {
					try {  
						if (lines[i] == null || lines[i].length() == 0) continue;
						// This split has no limit, so trailing empty fields are dropped. The
						// exported root row "Groups," yields one field, and its parent becomes "".
						String[] data              = lines[i].split(",");
						String name                = data[0].trim();
						String parentGroupName     = "";
						if (data.length > 1) {
							parentGroupName     = data[1].trim();
						}
						
						String querysql   = "select * from k_user_list where Pk_UserId= ? ";
						String[][] rs     = _DBConn.executeQuery(querysql, new Object[]{name});
						// An existing name of any type is skipped. Re-importing an exported file
						// therefore skips the root row and every group already present.
						if ((rs != null && rs.length > 0)) {
							this.println("[组已存在] " + name);
							continue;
						}
						
						// Unlike the user import, a missing parent skips the whole row, so no
						// group is created without its parent.
						if (parentGroupName != null && parentGroupName.length() > 0) {
							String querysql_Parent     = "select * from k_user_list where Pk_UserId= ? ";
							String[][] rs_Parent       = _DBConn.executeQuery(querysql_Parent, new Object[]{parentGroupName});
							if ((rs_Parent == null || rs_Parent.length == 0)) {
								this.println("[上级组不存在] " + parentGroupName);
								continue;
							}
						}
						
						this.println("[创建组] " + name);
						//写入用户表
						String id    = KStringTools.getRandomId();
						String sql   = "insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, 2}); 
						// The parent may be "", and then the ordering and the tree row use an
						// empty parent id. A first child with no existing siblings gets order 0,
						// because getGroupMaxOrder returns -1 when the parent has no rows.
						int order                       = this.getGroupMaxOrder(parentGroupName);
						order                           = order + 1; 
						//写入组表
						id                  = KStringTools.getRandomId();
						this.println("[添加到上级组]" + name + " --> " + parentGroupName);
						sql                 = "insert into k_user_group_tree(Pk_Id, Pk_UserId, Pk_ParentGroupId, I_Order) values(?,?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, parentGroupName, order});
					} catch (Exception e) {
						this.println(e.toString());
					}
				}
				this.println("操作完毕.");
			}
		}
	}

	/**
	 * Writes the group tree as name,parent rows, starting with the root row. The depth-first walk
	 * guarantees every parent row appears before its children, which the group import's parent
	 * check depends on.
	 */
	private void doGroupExport(String csv_file) {
		if (csv_file == null || csv_file.length() == 0) return;
		
		File file = new File(csv_file);
		if (file.isFile()) {
			//存在 
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}
		
		PageOfUser.ExportGroupStructure = new StringBuffer();
		try { 
			//头
			String line = "组名称,上级组名称";
			this.println(line);
			PageOfUser.ExportGroupStructure.append(line + "\r\n");
			// The root row has an empty parent column, and the recursive walk below starts from
			// the root's children.
			line        = PageOfUser.RootGroup + ",";
			PageOfUser.ExportGroupStructure.append(line + "\r\n");
			this.println(line);
			PageOfUser.buildGroupStructure(PageOfUser.RootGroup);
			KFileTools.writeFileUTF8(csv_file, PageOfUser.ExportGroupStructure.toString());
			this.println("操作完毕.");
		} catch (Exception ex) {
			this.println(ex.toString());
			KLog.error(ex);
		} 
	}
	
	/**
	 * Follows the same steps as the group import, but writes k_user_list type 3 and links rows in
	 * k_user_role_tree. A missing parent role skips the row.
	 */
	private void doRoleImport(String csv_file) {
		File file  = new File(csv_file);
		if (file.isFile() == false || csv_file == null || csv_file.length() == 0) {
			JOptionPane.showMessageDialog(null, "文件不存在, 请重新输入文件位置"); 
			return;
		} 
		String ext  = KStringTools.getFileExt(csv_file);
		if (ext.toLowerCase().equalsIgnoreCase("csv") == false) {
			JOptionPane.showMessageDialog(null, "文件必须为CSV文件");
			return;
		}
		int state = JOptionPane.showConfirmDialog(this, "是否确定将该文件的角色结构数据导入至系统? ", "确认", JOptionPane.YES_NO_OPTION);
		if (state != 0) return;
		
		String content  = "";
		try {
			content     = KFileTools.readFileUTF8(csv_file); 
		} catch (Exception e) {
			KLog.error(e);
		}
		
		if (content != null && content.length() > 0) {
			String[] lines  = content.split("\r\n");//内容
			if (lines != null) {
				//第一行为表头
				for (int i = 1; i < lines.length; i++) { 
					try {  
						if (lines[i] == null || lines[i].length() == 0) continue;
						// There is no split limit here either, so "Roles," gives one field and an
						// empty parent role.
						String[] data              = lines[i].split(",");
						String name                = data[0].trim();
						String parentRoleName      = "";
						if (data.length > 1) {
							parentRoleName     = data[1].trim();
						}
						
						String querysql   = "select * from k_user_list where Pk_UserId= ? ";
						String[][] rs     = _DBConn.executeQuery(querysql, new Object[]{name});
						if ((rs != null && rs.length > 0)) {
							this.println("[角色已存在] " + name);
							continue;
						}
						
						if (parentRoleName != null && parentRoleName.length() > 0) {
							String querysql_Parent     = "select * from k_user_list where Pk_UserId= ? ";
							String[][] rs_Parent       = _DBConn.executeQuery(querysql_Parent, new Object[]{parentRoleName});
							if ((rs_Parent == null || rs_Parent.length == 0)) {
								this.println("[上级角色不存在] " + parentRoleName);
								continue;
							}
						}
						
						this.println("[创建角色] " + name);
						//写入主表
						String id    = KStringTools.getRandomId();
						String sql   = "insert into k_user_list(Pk_Id, Pk_UserId, I_Type) values(?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, 3});
						
						int order    = this.getRoleMaxOrder(parentRoleName);
						order        = order + 1;
						id           = KStringTools.getRandomId();
						this.println("[添加到上级角色]" + name + " --> " + parentRoleName);
						sql          = "insert into k_user_role_tree(Pk_Id, Pk_UserId, Pk_ParentRoleId, I_Order) values(?,?,?,?)";
						_DBConn.execute(sql, new Object[]{id, name, parentRoleName, order});   
					} catch (Exception e) {
						// The stack trace also goes to standard error, in addition to the one-line
						// message on the console.
						e.printStackTrace();
						this.println(e.toString());
					}
				}
				this.println("操作完毕.");
			}
		}
	}
	
	/**
	 * Writes the role tree as name,parent rows starting from the root role. It uses the same
	 * depth-first walk as the group export, with its own static buffer.
	 */
	private void doRoleExport(String csv_file) {
		if (csv_file == null || csv_file.length() == 0) return;
		
		File file = new File(csv_file);
		if (file.isFile()) {
			//存在
			JOptionPane.showMessageDialog(null, "文件已存在, 请重新输入文件位置");
			return;
		}
		
		try {
			PageOfUser.ExportRoleStructure     = new StringBuffer();  
			//头
			String line         = "角色名称,上级角色名称";
			this.println(line);
			PageOfUser.ExportRoleStructure.append(line + "\r\n");
			line                = PageOfUser.RootRole + ",";
			this.println(line);
			PageOfUser.ExportRoleStructure.append(line + "\r\n");
			// This call fills ExportRoleStructure, which is why the buffer is reset above before
			// the header is appended.
			PageOfUser.buildRoleStructure(PageOfUser.RootRole);
			KFileTools.writeFileUTF8(csv_file, PageOfUser.ExportRoleStructure.toString());
			this.println("角色导出完毕.");
		} catch (Exception ex) {
			this.println(ex.toString());
			KLog.error(ex);
		} 
	} 
	
	/**
	 * Static buffers shared with the recursive builders, which append to them directly. Each
	 * export replaces its own buffer before starting.
	 */
	public static StringBuffer  ExportGroupStructure                    = new StringBuffer();
	public static StringBuffer  ExportRoleStructure                     = new StringBuffer();
	public static StringBuffer  ExportUserStructure                     = new StringBuffer();
	
	//递归输出指定组下的子组
	private static void buildGroupStructure(String group) {
		// Depth-first walk: the children of group, in I_Order order, are each written as
		// "child,group" before the walk recurses into them. Users linked under the group fail
		// isGroup and are skipped. For example, Groups → SubGroup1 → Team produces
		// "SubGroup1,Groups" followed by "Team,SubGroup1".
		String[] groups = null;
		try {
			String sql2         = "select Pk_UserId from k_user_group_tree where Pk_ParentGroupId = ? order by I_Order";
			String[][] rs2      = _DBConn.executeQuery(sql2, new Object[]{group});
			if (rs2 != null) {
				groups          = KStringTools.getFirstCol(rs2);
				if (groups != null && groups.length > 0) {
					for (int k = 0; k < groups.length; k++) {
						if (! isGroup(groups[k])) continue;
						String line = groups[k] + "," + group;
						println(line);
						PageOfUser.ExportGroupStructure.append(line + "\r\n");
						
						buildGroupStructure(groups[k]);
					}
				}
			}
		} catch (Exception   e) {
			// An exception ends only this level of the walk; the caller's loop continues with its
			// remaining siblings.
			KLog.error(e);
		}
	}
	
	//递归输出指定角色下的子角色
	private static void buildRoleStructure(String roleName) {
		// Works like buildGroupStructure over k_user_role_tree, except that children are ordered
		// by Pk_UserId rather than I_Order, and isRole filters out the linked users.
		String[] groups = null;
		try {
			String sql2     = "select Pk_UserId from k_user_role_tree where Pk_ParentRoleId = ? order by Pk_UserId"; 
			String[][] rs2  = _DBConn.executeQuery(sql2, new Object[]{roleName});
			if (rs2 != null) {
				groups      = KStringTools.getFirstCol(rs2);
				if (groups != null && groups.length > 0) {
					for (int k = 0; k < groups.length; k++) {
						if (! isRole(groups[k])) continue;
						String line   = groups[k] +"," + roleName;
						println(line);
						PageOfUser.ExportRoleStructure.append(line + "\r\n");
						
						buildRoleStructure(groups[k]);
					}
				}
			}
		} catch (Exception   e) {
			KLog.error(e);
		}
	}
	
	/**
	 * Returns the first column of all type-1 rows. It returns null when the query returns null or
	 * throws.
	 */
	private static String[] getAllUsers() {
		try {
			String sql = "select Pk_UserId from k_user_list where I_Type = 1";
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{});
			if (rs == null) return null;
			//解析出所有的数据
			return KStringTools.getFirstCol(rs);
		} catch (Exception  e) {
			return null;
		}
	}

	/**
	 * Type codes 1, 2 and 3 are the ones written by the user, group and role imports. Only the
	 * first matching row is read. A null result gives false, and an empty result throws on the
	 * index and also gives false.
	 */
	private static boolean isUser(String userId) {
		try {
			String sql  = "select I_Type from k_user_list where Pk_UserId=?";
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{userId});
			if (rs == null) return false;
			int type  = KStringTools.toInt(rs[0][0]);
			return type == 1;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Used by the group export to filter users out of k_user_group_tree children.
	 */
	private static boolean isGroup(String userId) {
		try {
			String sql  = "select I_Type from k_user_list where Pk_UserId=?";
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{userId});
			if (rs == null) return false;
			int type  = KStringTools.toInt(rs[0][0]);
			return type == 2;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Used by the role export to filter users out of k_user_role_tree children.
	 */
	private static boolean isRole(String userId) {
		try {
			String sql  = "select I_Type from k_user_list where Pk_UserId=?";
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{userId});
			if (rs == null) return false;
			int type  = KStringTools.toInt(rs[0][0]);
			return type == 3;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The query sorts descending, so the first row holds the largest order. The method returns 0
	 * when the query returns null and -1 when it throws. An empty result throws on rs[0], so
	 * callers that add 1 give the first child order 0.
	 */
	private static int getGroupMaxOrder(String parentGroup) {
		try {
			String sql = "select I_Order from k_user_group_tree where Pk_ParentGroupId = ? order by I_Order desc"; 
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{parentGroup});
			if (rs == null) return 0;
			//第一行第一列 
			int maxOrder = 0;
			String ts = rs[0][0];
			maxOrder = KStringTools.toInt(ts);
			return maxOrder;
		} catch (Exception ex) {
			return -1;
		}
	}
	
	/**
	 * Works the same way over k_user_role_tree. For example, existing orders 2 and 5 give 5, so
	 * the next role link gets order 6.
	 */
	private static int getRoleMaxOrder(String parentRole) {
		try {
			String sql  = "select I_Order from k_user_role_tree where Pk_ParentRoleId = ? order by I_Order desc"; 
			String[][] rs = _DBConn.executeQuery(sql, new Object[]{parentRole});
			if (rs == null) return 0;
			int maxOrder = 0;
			//第一行第一列
			String ts = rs[0][0];
			maxOrder = KStringTools.toInt(ts);
			return maxOrder;
		} catch (Exception ex) {
			return -1;
		}
	}
	
	/**
	 * The text is built on the calling worker thread and shown in a modal message dialog. It
	 * documents the column layouts that the import and export methods use.
	 */
	private void doShowHelp() {
		String msg = "";
		msg += "用户导入/导出说明：\r\n";
		msg += "导入信息时, 一般先导入组及角色的相关信息, 然后再导入用户的相关信息. \r\n";
		msg += "各种导入导出结构文件的一般后缀为.csv(各列数据之间以逗号隔开), 编码格式为UTF-8格式.\r\n";
		msg += "可采用记事本打开导出的csv文件.\r\n";
		msg += "如果需要使用excel编辑,请先用记事本打开文件,再另存为'ANSI'编码, 编辑完成之后需要转换为utf-8格式后导入到系统.\r\n";
		msg += "\r\n"; 
		
		msg += "组结构文件样例：\r\n";
		msg += "        组名称,上级组名称\r\n";
		msg += "        SubGroup1,Groups\r\n";
		msg += "        SubGroup2,Groups\r\n";
		msg += "导入该组结构样例文件内容后将建立组: SubGroup1, SubGroup2 \r\n";
		msg += "\r\n";
		
		msg += "角色结构文件样例：\r\n";
		msg += "        角色名称,上级角色名称\r\n";
		msg += "        SubRole1,Roles\r\n";
		msg += "        SubRole2,Roles\r\n";
		msg += "导入该角色结构样例文件内容后将建立角色: SubRole1, SubRole2 \r\n";
		msg += "\r\n";
		
		msg += "用户结构文件样例：\r\n";
		msg += "        用户名,姓名,电子邮箱,电话,上级组列表,上级角色列表\r\n";
		msg += "        User1,User1,User1@Demo.com,88888888,Groups,Roles\r\n";
		msg += "        User2,User2,User2@Demo.com,88888888,SubGroup1+SubGroup2,SubRole1+SubRole2\r\n";
		msg += "        User3,User3,,,,\r\n";
		msg += "        User4,User4,,,,\r\n";
		msg += "导入该用户结构样例文件内容后将建立用户: User1, User2, User3, User4 \r\n";
		msg += "User1隶属于组Groups以及角色Roles. \r\n";
		msg += "User2隶属于组SubGroup1、SubGroup2以及角色SubRole1、SubRole2. \r\n";
		msg += "User3和user4未添加到任何组或角色中. \r\n";
		JOptionPane.showMessageDialog(null, msg);
	}
	
	//取路径的最上层目录(盘符)
	private String getPathDriverLetters(String filePath) {
		// Normalises the path, then recurses on its parent while the parent is non-empty and
		// shorter than the current path. It returns the topmost path reached, and returns "" for
		// null or empty input.
		if (filePath == null || filePath.length() <= 0) {
			return "";
		}
		filePath = KStringTools.parsePath(filePath);
		String parentPath = KStringTools.getParentPath(filePath);
		if (parentPath.length() > 0 && parentPath.length() < filePath.length()) {
			return getPathDriverLetters(parentPath);
		}
		return filePath;
	}
}
