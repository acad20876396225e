/*
 * Provides a window for running SQL typed by the user against the connection from _DBConn, one
 * statement per non-blank line. actionPerformed asks for confirmation, then passes each line to
 * doExecSql. doExecSql calls execute and picks a display by the type it gets back: a String[][]
 * becomes a grid whose headers come from getSqlField, an Integer becomes an update-count message,
 * and null becomes a plain success message. Every display replaces the single body panel, so after
 * several statements only the last result stays visible. All of this runs on the Swing event
 * thread.
 */
package com.calrovik.manager.basic;

import com.calrovik.commons.kcomponents.KCButton;
import com.calrovik.commons.kcomponents.KCDatagrid;
import com.calrovik.commons.kcomponents.KCDiv;
import com.calrovik.commons.kcomponents.KCFrame;
import com.calrovik.commons.kcomponents.KCTextarea;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.manager.utils._DBConn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * 提供执行SQL对话框.
 * 
 */
class DialogOfExecuteSQL implements ActionListener {
	private KCFrame frame = null;

	/**
	 * The text area holds the input; each line of its text is treated as a separate statement.
	 */
	private KCTextarea Text_CmdSql = new KCTextarea("请在此输入SQL语句");
	private KCButton Button_Exquery = new KCButton("执行");
	/**
	 * Result area; ShowString and ShowDatas clear it and put in one new component each time.
	 */
	private KCDiv body = new KCDiv();

	public DialogOfExecuteSQL() {
		this.frame = new KCFrame("执行SQL语句", 650, 350);
		KCDiv root = this.frame.KC_GetRootDiv();
		root.KC_SetMargin(10, 10, 10, 10);
		root.KC_SetGap(10);
		root.KC_SetLayout_Top();

		KCDiv div_2 = new KCDiv();
		div_2.KC_SetLayout_Left();
		div_2.KC_SetGap(5);
		root.KC_Add(div_2, "60");
		div_2.KC_Add(Text_CmdSql, "-2");
		KCDiv div_2_1 = new KCDiv();
		div_2.KC_Add(div_2_1, "-1");
		div_2_1.KC_SetLayout_Top();
		div_2_1.KC_Add(Button_Exquery, "-1");
		Button_Exquery.KC_OnClick(this);

		root.KC_Add(body, "-2");
		// Puts an empty text area in the result area so it is never blank before the first run.
		ShowString("");
		this.frame.KC_Show();
	}

	/**
	 * 动作侦听
	 */
	public void actionPerformed(ActionEvent e) {
		// The cast assumes every registered source is a JButton; only Button_Exquery is
		// registered.
		JButton source = (JButton) e.getSource();

		if (source == this.Button_Exquery) {
			// The button stays disabled through the confirmation and all statements, and it is
			// enabled again at the end whether or not the user confirmed.
			this.Button_Exquery.setEnabled(false);
			if (javax.swing.JOptionPane.showConfirmDialog(null, "您确认要执行该操作?",
					"确定", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
				try {
					// A statement written across several lines is sent as separate pieces, one per
					// line.
					String[] sqls = KStringTools.stringsClear(this.Text_CmdSql
							.KC_GetText().split("\n"));
					if (sqls != null) {
						for (int i = 0; i < sqls.length; i++) {
							if (sqls[i] != null && sqls[i].trim().length() != 0) {
								doExecSql(sqls[i].trim());
								// Pauses 2 s after every non-blank line except the one at the last
								// index; for example, three statements add up to 4 s. The pause
								// blocks the event thread, so the window freezes meanwhile.
								if (i < sqls.length - 1) {
									Thread.sleep(2000);
								}
							}
						}
					}
				} catch (Exception e1) {
					// doExecSql catches its own errors, so this is reached only by failures in
					// splitting or sleeping, and such a failure skips the remaining lines.
					KLog.error(e1);
				}
			}
			this.Button_Exquery.setEnabled(true);
		}
	}

	/**
	 * Runs one statement and shows its outcome. Errors are shown in the result area with their
	 * stack trace instead of being thrown.
	 */
	private void doExecSql(String sql) {
		if (sql == null || sql.length() == 0) {
			return;
		}
		try {
			sql = sql.trim();
			Object obj = execute(sql);

			// Null also comes back for a query that returns zero rows, so an empty SELECT shows
			// the no-result message and no empty grid.
			if (obj == null) {
				ShowString("命令执行成功, 没有返回结果");
			} else if (obj instanceof String[][]) {
				// getSqlField runs the same query a second time just to read column names, so a
				// SELECT reaches the database twice.
				ShowDatas(getSqlField(sql), (String[][]) obj);
			} else if (obj instanceof Integer) {
				Integer a = (Integer) obj;
				ShowString("命令执行成功, 受影响的记录数为:" + a);
			}
		} catch (Exception e) {
			ShowString(FormatError(e));
			KLog.error(e);
		}
	}

	/**
	 * With no column names this returns early, and whatever the result area held before stays on
	 * screen.
	 */
	private void ShowDatas(String columns[], String datas[][]) {
		if (columns == null || columns.length == 0) {
			return;
		}
		try {
			this.body.KC_RemoveAll();

			String config[][] = new String[columns.length][2];
			for (int i = 0; i < columns.length; i++) {
				config[i][0] = columns[i];
				// Every column gets the same 1% width setting.
				config[i][1] = "1%";
			}
			KCDatagrid table = new KCDatagrid(config);
			table.KC_SetResizingAllowed(true);

			if (datas != null) {
				for (int i = 0; i < datas.length; i++) {
					table.KC_AddRow(datas[i]);
				}
			}
			this.body.KC_Add(table, "-2");
			this.body.KC_Refresh();
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	private void ShowString(String s) {
		try {
			this.body.KC_RemoveAll();
			this.body.KC_Add(new KCTextarea(s), "-2");
			this.body.KC_Refresh();
		} catch (Exception e) {
			KLog.error(e);
		}
	}

	/**
	 * 获取SQL语句中的字段名
	 * 
	 * @param sql
	 *            SQL语句
	 * @return 字段名数组
	 */
	private String[] getSqlField(String sql) throws Exception {
		// Executes the query on a fresh statement and returns its column names in order. JDBC
		// columns are 1-based, hence i + 1.
		try {
			sql = sql.trim();
			Statement st = this.getStatement();
			ResultSet rs = st.executeQuery(sql);

			int columnCount = 0;
			ResultSetMetaData rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			if (columnCount <= 0) {
				return null;
			}

			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < columnCount; i++) {
				list.add(rsmd.getColumnName(i + 1));
			}

			return KStringTools.list2strings(list);
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * 建立Statement
	 * 
	 * @return Statement
	 * @exception Exception
	 */
	private Statement getStatement() throws Exception {
		try {
			// The result set must be scrollable because execute moves it with last() and first()
			// to count rows.
			return _DBConn.getConn().createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * SQL执行
	 * 
	 * @param sql
	 * @return 查询结果 String[][], 或受影响的记录数 Integer
	 * @exception Exception
	 */
	public Object execute(String sql) throws Exception {
		// st.execute returns true when the statement produced a result set. Otherwise the update
		// count is returned, boxed as an Integer.
		try {
			Statement st = null;
			Object result = null;
			String[][] data = null;
			int i = 0;
			int j = 0;

			sql = sql.trim();
			st = this.getStatement();
			if (st.execute(sql)) {
				ResultSet rs = st.getResultSet();

				int columnCount = 0;
				ResultSetMetaData rsmd = rs.getMetaData();
				columnCount = rsmd.getColumnCount();
				if (columnCount <= 0) {
					return null;
				}

				// Rows are counted by jumping to the last row and reading its number. For example,
				// 3 rows give getRow() = 3 and a 3 × columnCount array, then first() rewinds to
				// row 1 for the copy loop.
				if (rs.next()) {
					i = 0;
					rs.last();
					i = rs.getRow();
					data = new String[i][columnCount];
					rs.first();
					for (i = 0; i < data.length; i++) {
						for (j = 0; j < columnCount; j++) {
							data[i][j] = rs.getString(j + 1);
							if (data[i][j] == null) {
								// SQL NULL values are stored as empty strings, so the grid never
								// receives null cells.
								data[i][j] = "";
							}
						}
						rs.next();
					}
					result = data;
				} else {
					// data is still null here, so an empty result set returns null.
					result = data;
				}
			} else {
				result = (Object) st.getUpdateCount();
			}

			return result;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param e
	 * @param p0
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @return [异常][p0][p1][p2][p3][p4]
	 */
	private static String FormatError(Exception e, Object p0, Object p1,
			Object p2, Object p3, Object p4) {
		// Builds the exception's toString, then one tab-indented "at" line per stack frame, each
		// ending in CRLF, and then a labelled line for each non-null parameter. Both branches of
		// each instanceof test append the same text.
		StringBuffer str = new StringBuffer();
		if (null != e) {
			str.append(e.toString()).append("\r\n");
			StackTraceElement[] round = e.getStackTrace();
			for (int i = 0;; i++) {
				if (i >= round.length) {
					break;
				}

				str.append("\t at ").append(round[i]).append("\r\n");
			}
		}

		if (null != p0) {
			if (p0 instanceof String) {
				str.append("Parameter_1: " + p0).append("\r\n");
			} else {
				str.append("Parameter_1: " + p0).append("\r\n");
			}
		}

		if (null != p1) {
			if (p1 instanceof String) {
				str.append("Parameter_2: " + p1).append("\r\n");
			} else {
				str.append("Parameter_2: " + p1).append("\r\n");
			}
		}

		if (null != p2) {
			if (p2 instanceof String) {
				str.append("Parameter_3: " + p2).append("\r\n");
			} else {
				str.append("Parameter_3: " + p2).append("\r\n");
			}
		}

		if (null != p3) {
			if (p3 instanceof String) {
				str.append("Parameter_4: " + p3).append("\r\n");
			} else {
				str.append("Parameter_4: " + p3).append("\r\n");
			}
		}

		if (null != p4) {
			if (p4 instanceof String) {
				str.append("Parameter_5: " + p4).append("\r\n");
			} else {
				str.append("Parameter_5: " + p4).append("\r\n");
			}
		}

		return str.toString();
	}

	/**
	 * 格式化异常信息
	 * 
	 * @param e
	 * @param p0
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return [异常][p0][p1][p2][p3]
	 */
	public static String FormatError(Exception e, Object p0, Object p1,
			Object p2, Object p3) {
		// The shorter overloads fill the missing parameters with null, and null parameters are
		// left out of the text.
		return FormatError(e, p0, p1, p2, p3, null);
	}

	public static String FormatError(Exception e, Object p0, Object p1,
			Object p2) {
		return FormatError(e, p0, p1, p2, null, null);
	}

	public static String FormatError(Exception e, Object p0, Object p1) {
		return FormatError(e, p0, p1, null, null, null);
	}

	public static String FormatError(Exception e, Object p0) {
		return FormatError(e, p0, null, null, null, null);
	}

	public static String FormatError(Exception e) {
		return FormatError(e, null, null, null, null, null);
	}
}
