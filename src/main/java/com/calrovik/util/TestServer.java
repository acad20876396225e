/*
 * Sets up a test environment and provides small helpers for tests, with all state kept in static
 * fields. Init runs its setup once per JVM: it resolves the application path, publishes it as a
 * system property, starts the log files and the bus, and then points log4j's root logger at the
 * console at ERROR level. TimeStart and TimeStop record wall-clock milliseconds per label in two
 * maps, and GetTime and TimeShow read both back. The trace overloads print the current call stack.
 * The as overloads throw AssertionError on a mismatch, and their String[] and String[][] forms
 * match elements regardless of order by repeatedly removing matched pairs from copies.
 */
package com.calrovik.util;

import com.calrovik.bus.KBus_Init;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

/**
 * 测试服务器---启动<br>
 * 测试用途.
 * 
 */
public class TestServer
{
	/**
	 * Set on the first Init call and never cleared, so every later Init call returns at once, even
	 * one passing a different appPath.
	 */
	private static boolean hasInited = false;

	/**
	 * Kass.App启动<br>
	 * &nbsp;&nbsp;1、启动日志<br>
	 * &nbsp;&nbsp;2、启动BUS<br>
	 * &nbsp;&nbsp;3、设置log4j只输出ERROR
	 * @param appPath 应用路径
	 */
	public static void Init(String appPath)
	{
		// 判断服务器状态
		if (!hasInited)
		{
			hasInited = true;
		} else
			return;

		// Nothing above this point has side effects, so a repeated Init prints no banner.
		System.out.println("------------------------------------------");
		System.out.println("Test Server is starting, please wait...");

		// 应用程序路径处理
		if (appPath == null || appPath.length() == 0)
		{
			// 取得路径，并把 "\" -> "/"
			char[] chs = (System.getProperty("user.dir") + "/kass").toCharArray();
			// Backslashes become forward slashes so that the "/_LOG/..." suffixes added below join
			// in the same separator style on any platform.
			for (int i = 0; i < chs.length; i++)
				if (chs[i] == '\\')
					chs[i] = '/';
			appPath = new String(chs);
			// 去掉最后的"/"
			if (appPath.endsWith("/"))
				appPath = appPath.substring(0, appPath.length() - 1);
		}
		// The normalised path is the one used for the system property, the log files and the bus,
		// so all three see the same value.
		appPath = KStringTools.parsePath(appPath);
		// Published before logging and the bus start, so anything reading "Kass.AppPath" during
		// those steps already finds it.
		System.setProperty("Kass.AppPath", appPath);
		// 启动日志----------------------------------------------------
		try
		{
			// Both files go under the _LOG folder of the resolved path. An exception here is only
			// printed, and startup continues on to the bus.
			KLog.Config_SetLogFile(appPath + "/_LOG/tomcat.info", appPath + "/_LOG/tomcat.error");
		} catch (Exception e)
		{
			e.printStackTrace(); // 生成调用路径
		}
		// 启动BUS-----------------------------------------------
		try
		{
			// As with logging, a failure is printed and Init still goes on to report that the
			// server started and to reconfigure log4j.
			KBus_Init.doInit(appPath);
		} catch (Exception e)
		{
			e.printStackTrace(); // 生成调用路径
		}
		System.out.println("Test Server has been started.");
		System.out.println("------------------------------------------");
		System.out.println("");

		// ----------------------------------
		// 屏蔽其它 Log 输出
		// ----------------------------------
		try
		{
			// 取得属性并载入
			String props = "";
			// A log4j properties text built in memory: a console appender using a date, level and
			// message pattern, with the root logger at ERROR. Lines are separated with CRLF, which
			// Properties.load accepts.
			props += "log4j.appender.CONSOLE=org.apache.log4j.ConsoleAppender\r\n";
			props += "log4j.appender.CONSOLE.layout=org.apache.log4j.PatternLayout\r\n";
			props += "log4j.appender.CONSOLE.layout.ConversionPattern=%d{DATE} [%-5p] - %m%n\r\n";
			props += "log4j.rootLogger=ERROR,CONSOLE\r\n";
			// The properties are loaded through an in-memory stream, so no configuration file is
			// needed on disk.
			BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(props.getBytes()));
			Properties pro = new Properties();
			pro.load(bis);
			// Applied after the logging and bus setup, so the ERROR-level console root logger is
			// the last root setting made by Init.
			PropertyConfigurator.configure(pro);
			bis.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------------
	// 时间计算
	// ----------------------------------------
	// 处理开始时间,默认是0
	public static long lTimeStart = 0;

	// 处理结束时间,默认是0
	public static long lTimeStop = 0;

	// Start Time
	public static KHashMap TimeStartTable = new KHashMap();

	// Stop Time
	public static KHashMap TimeStopTable = new KHashMap();

	// 执行时间
	public static long lTimeRun = 0;

	// ----------------------------------------
	// 功 能: 开始执行时间计算
	// ----------------------------------------
	public static void TimeStart(String info)
	{
		// lTimeStart keeps only the most recent start of any label. The per-label value is stored
		// in the map as a decimal string, which GetTime parses back.
		lTimeStart = new Date().getTime();
		// Starting the same label again overwrites its earlier start time.
		TimeStartTable.put(info, String.valueOf(lTimeStart));
	}

	// --------------------------------------------------------------------------
	// 功 能: 结束执行时间计算
	// --------------------------------------------------------------------------
	public static void TimeStop(String info)
	{
		// Mirrors TimeStart. GetTime pairs this entry with the start entry stored under the same
		// label.
		lTimeStop = new Date().getTime();
		TimeStopTable.put(info, String.valueOf(lTimeStop));
	}

	// --------------------------------------------------------------------------
	// 功 能: 显示执行时间
	// --------------------------------------------------------------------------
	public static void TimeShow(String info)
	{
		// Prints "run <label>=<ms>". The label needs both a start and a stop entry, because
		// GetTime reads both maps.
		System.out.println("run " + info + "=" + String.valueOf(GetTime(info)));
	}

	// --------------------------------------------------------------------------
	// 功 能: 取得时间差
	// --------------------------------------------------------------------------
	public static long GetTime(String info)
	{
		long p1;
		long p2;
		// Both values come back as strings and are parsed to long. Example: start "1000" and stop
		// "1250" give 250.
		p1 = Long.parseLong((String) TimeStartTable.get(info));
		p2 = Long.parseLong((String) TimeStopTable.get(info));
		// The result is stop minus start, so it is negative if TimeStop for this label ran before
		// the latest TimeStart.
		return (p2 - p1);// 获取完成路径的时间
	}

	// --------------------------------------------------------------------------
	// 功 能: 断点监控，显示运行路径(不包括本函数)
	// max 为0时不限制显示层数
	// --------------------------------------------------------------------------
	public static void trace(String cls, int max)
	{
		// 看类名是否存在于堆栈
		StackTraceElement[] st = new Throwable().getStackTrace();

		// Frame 0 is the trace method itself. The scan stops at the first frame whose class name
		// equals cls exactly, which skips this utility's own frames when cls is another class.
		int sub = 0;
		for (sub = 0; sub < st.length; sub++)
		{
			// Only the class name is compared, so every method of that class counts as a match.
			if (st[sub].getClassName().equals(cls))
				break;
		}

		// The matched frame is printed first, indented with a tab and without the "at" prefix used
		// for the lines after it.
		String info = "\t";
		info += st[sub];

		System.out.println("trace begin...");
		System.out.println(info);
		int run = 0;
		// The loop starts again at the matched frame. Because that frame belongs to cls, it is
		// skipped here instead of being printed twice.
		for (; sub < st.length; sub++)
		{
			// max counts only printed frames, not skipped ones. With max set to 0 or below, the
			// whole remaining stack is printed.
			if (run >= max && max > 0)
				break;
			// Frames of cls that appear further down the stack are left out as well, so recursive
			// or internal calls within that class do not show.
			info = "";

			// 判断活动类，不显示
			if (st[sub].getClassName().equals(cls))
				continue;
			else
			{
				// run is increased only for frames that are printed, which is what the max limit
				// at the top of the loop compares against.
				info += ("\tat ");
				run++;
			}

			// 取得类名-----------------------------------------------
			info += st[sub];
			System.out.println(info);// 这里不继续追溯
		}
		System.out.println("trace end");
		System.out.println("");
	}

	// --------------------------------------------------------------------------
	// 功 能: 断点监控，显示运行路径(不包括本函数)
	// --------------------------------------------------------------------------
	public static void trace(Object fromClass, int max)
	{
		trace(fromClass.getClass().getName(), max);
	}

	// --------------------------------------------------------------------------
	// 功 能: 断点监控，显示运行路径(不包括本函数)
	// --------------------------------------------------------------------------
	public static void trace(Object fromClass)
	{
		// 不限制显示层数
		trace(fromClass, 0);
	}

	// --------------------------------------------------------------------------
	// 功 能: 断点监控，显示完整运行路径
	// --------------------------------------------------------------------------
	public static void trace()
	{
		// The stack is captured here, so element 0 is this trace() call itself and the elements
		// after it are its callers, outermost last.
		StackTraceElement[] st = new Throwable().getStackTrace();

		String info = "\t";
		// This method's own frame is printed as the header line, with no class filtering and no
		// depth limit.
		info += st[0];

		System.out.println("trace begin...");
		System.out.println(info);
		for (int sub = 1; sub < st.length; sub++)
		{
			info = "";
			info += ("\tat ");

			// 取得类名-----------------------------------------------
			info += st[sub];
			System.out.println(info);// 这里不继续追溯
		}
		System.out.println("trace end");
		System.out.println("");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(boolean bCondition1, boolean bCondition2)
	{
		// With both arguments of the same value (both true or both false), the call passes; with
		// different ones, it throws.
		if (bCondition1 != bCondition2)
			throw new AssertionError("Value_1:<" + bCondition1 + "> but Value_2:<" + bCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(int iCondition1, int iCondition2)
	{
		if (iCondition1 != iCondition2)
			throw new AssertionError("Value_1:<" + iCondition1 + "> but Value_2:<" + iCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(long lCondition1, long lCondition2)
	{
		if (lCondition1 != lCondition2)
			throw new AssertionError("Value_1:<" + lCondition1 + "> but Value_2:<" + lCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(double lCondition1, double lCondition2)
	{
		// Plain != is used, so NaN compared with NaN throws, while 0.0 and -0.0 are treated as
		// equal.
		if (lCondition1 != lCondition2)
			throw new AssertionError("Value_1:<" + lCondition1 + "> but Value_2:<" + lCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(char lCondition1, char lCondition2)
	{
		if (lCondition1 != lCondition2)
			throw new AssertionError("Value_1:<" + lCondition1 + "> but Value_2:<" + lCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// -------------------------------------
	public static void as(String sCondition1, String sCondition2)
	{
		// Two nulls count as equal. A single null gives a message without the other value, so the
		// equals call below never runs on a null receiver.
		if (sCondition1 == null && sCondition2 == null)
			return;

		if (sCondition1 == null && sCondition2 != null)
			throw new AssertionError("Value_1:<null> but Value_2:<not null>");
		if (sCondition1 != null && sCondition2 == null)
			throw new AssertionError("Value_1:<not null> but Value_2:<null>");

		// Matching is case-sensitive, using String.equals.
		if (!sCondition1.equals(sCondition2))
			throw new AssertionError("Value_1:<" + sCondition1 + "> but Value_2:<" + sCondition2 + ">");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// 测试内容包括两个String[]中的值相同，顺序无所谓
	// -------------------------------------
	public static void as(String[] sCondition1, String[] sCondition2)
	{
		if (sCondition1 == null && sCondition2 == null)
			return;

		if (sCondition1 == null && sCondition2 != null)
			throw new AssertionError("Value_1:<null> but Value_2:<not null>");
		if (sCondition1 != null && sCondition2 == null)
			throw new AssertionError("Value_1:<not null> but Value_2:<null>");

		// A length mismatch is reported here with both lengths before the more costly unordered
		// comparison runs.
		if (sCondition1.length != sCondition2.length)
			throw new AssertionError("Value_1:<length=" + sCondition1.length + "> but Value_2:<length=" + sCondition2.length + ">");

		// Each string is matched against some string on the other side, so duplicates must occur
		// equally often. Example: {"a","b","a"} against {"a","a","b"} passes, while {"a","b"}
		// against {"a","a"} fails.
		boolean bValue = StringsEquals(sCondition1, sCondition2);
		if (!bValue)
			throw new AssertionError("Value_1 String[] not equals Value_2 String[]");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个条件不符则抛出异常，便于测试和监控
	// 测试内容包括两个String[][]中的行相同，行的顺序无所谓
	// -------------------------------------
	public static void as(String[][] sCondition1, String[][] sCondition2)
	{
		if (sCondition1 == null && sCondition2 == null)
			return;

		if (sCondition1 != null && sCondition2 == null)
			throw new AssertionError("Value_1:<not null> but Value_2:<null>");
		if (sCondition1 == null && sCondition2 != null)
			throw new AssertionError("Value_1:<null> but Value_2:<not null>");

		// Only the row counts are checked here. The column check and the row matching happen
		// inside StringsEquals.
		if (sCondition1.length != sCondition2.length)
			throw new AssertionError("Value_1:<length=" + sCondition1.length + "> but Value_2:<length=" + sCondition2.length + ">");

		// 判断是否相等
		boolean bValue = StringsEquals(sCondition1, sCondition2);
		// The message does not say which row failed to match, only that the two arrays differ.
		if (!bValue)
			throw new AssertionError("Value_1 String[][] not equals Value_2 String[][]");
	}

	// -------------------------------------
	// 功 能: 逻辑断言，如果两个数组的值不相同则抛出异常，便于测试和监控
	// 测试时顺序是重要的，顺序不同将返回不相等
	// -------------------------------------
	public static void as(int[] iCondition1, int[] iCondition2)
	{
		// Unlike the String[] forms, this compares position by position, so {1,2} against {2,1}
		// fails.
		if (iCondition1 == null && iCondition2 == null)
			return;

		if (iCondition1 == null && iCondition2 != null)
			throw new AssertionError("Value_1:<null> but Value_2:<not null>");
		if (iCondition1 != null && iCondition2 == null)
			throw new AssertionError("Value_1:<not null> but Value_2:<null>");

		// A length mismatch is reported first, so the indexed loop below never reads past the end
		// of either array.
		if (iCondition1.length != iCondition2.length)
			throw new AssertionError("Value_1:<length=" + iCondition1.length + "> but Value_2:<length=" + iCondition2.length + ">");

		// 判断是否相等
		for (int sub = 0; sub < iCondition1.length; sub++)
		{
			// The first differing index is reported with both values. Example: {1,2,3} against
			// {1,5,3} reports [1]=2 against [1]=5.
			if (iCondition1[sub] != iCondition2[sub])
				throw new AssertionError("Value_1:<[" + sub + "]=" + iCondition1[sub] + "> but Value_2:<[" + sub + "]=" + iCondition2[sub] + ">");
		}
	}

	// ----------------------------------------------------
	// 判断两个String[]中的值是否相同，顺序无所谓
	// ----------------------------------------------------
	private static boolean StringsEquals(String[] sData1, String[] sData2)
	{
		// 验证
		if (sData1 == null && sData2 == null)
			return true;
		else if (sData1 != null && sData2 != null)
		{
			if (sData1.length != sData2.length)
				return false;

			// Two empty arrays are equal. The check also keeps the loop below from starting on an
			// empty array.
			if (sData1.length == 0)
				return true;
			// The loop below works on copies and replaces them with shorter arrays.
			sData1 = StringsCopy(sData1);
			sData2 = StringsCopy(sData2);
			// 每次取sData1的第一个值，在sData2中查找，找到后两边各移走一个
			boolean bFound = false;
			int subAll_Found2 = 0;
			int subAll_Found1 = 0;
			// The loop ends when StringsRemove returns null after removing the last element. Since
			// the lengths are equal, both copies empty on the same pass.
			while (sData1 != null)
			{
				bFound = false;
				// The candidate is always the current first element of sData1, which changes as
				// earlier matches are removed.
				subAll_Found1 = 0;
				if (sData2 != null)
				{
					for (int subAll_Found1_1 = 0; subAll_Found1_1 < sData2.length; subAll_Found1_1++)
					{
						// A null element matches only a null element on the other side. Non-null
						// elements are compared with equals.
						if (sData1[subAll_Found1] == null)
						{
							if (sData2[subAll_Found1_1] == null)
							{
								bFound = true;
								subAll_Found2 = subAll_Found1_1;
								break;
							}
						} else if (sData1[subAll_Found1].equals(sData2[subAll_Found1_1]))
						{
							bFound = true;
							subAll_Found2 = subAll_Found1_1;
							break;
						}
					}
				}// if(sData2!=null)
				// Any element of sData1 without a partner in sData2 ends the comparison with
				// false.
				if (!bFound)
					return false;
				else
				{
					// 找到，处理
					sData1 = StringsRemove(sData1, subAll_Found1);
					// The matched pair is removed from both sides, so a second equal value must
					// find its own partner. Example: {"a","b"} against {"b","a"}: "a" matches
					// index 1, leaving {"b"} and {"b"}; then "b" matches, and both become null.
					sData2 = StringsRemove(sData2, subAll_Found2);
				}
			}// while

		} else
			return false;

		// 返回结果
		return true;
	}

	// ----------------------------------------------------
	// 判断两个String[][]中的行是否相同，行的顺序无所谓
	// ----------------------------------------------------
	private static boolean StringsEquals(String[][] sData1, String[][] sData2)
	{
		// The String[][] comparison follows the same null rules as the String[] one.
		if (sData1 == null && sData2 == null)
			return true;

		if (sData1 == null || sData2 == null)
			return false;

		// 验证
		if (sData1.length != sData2.length)
			return false;
		// An empty outer array returns early, before row 0 is read for the column count.
		if (sData1.length == 0)
			return true;
		// 判断列
		if (sData1[0].length != sData2[0].length)
			return false;

		// The column count of row 0 in sData1 is used for every row on both sides. The rows are
		// expected to be rectangular.
		int coluns = sData1[0].length;

		// The copies keep the row count and take their width from row 0, matching the coluns value
		// above.
		sData1 = StringsCopy(sData1);
		sData2 = StringsCopy(sData2);
		// 判断
		boolean bFound = false;
		int subAll_Found2 = 0;
		int subAll_Found1 = 0;
		// Same remove-matched-pairs loop as the String[] version, with whole rows as the units.
		while (sData1 != null)
		{
			bFound = false;
			subAll_Found1 = 0;
			if (sData2 != null)
			{
				for (int subAll_Found1_1 = 0; subAll_Found1_1 < sData2.length; subAll_Found1_1++)
				{
					// 循环判断各列是否相同
					boolean bAll = true;
					// Every column is compared even after a mismatch. A null cell matches only a
					// null cell.
					for (int subColuns = 0; subColuns < coluns; subColuns++)
					{
						if (sData1[subAll_Found1][subColuns] == null)
						{
							if (sData2[subAll_Found1_1][subColuns] != null)
								bAll = false;
						} else if (!sData1[subAll_Found1][subColuns].equals(sData2[subAll_Found1_1][subColuns]))
							bAll = false;
					}// for(int subColuns = 0; subColuns < coluns; subColuns++)

					// The first fully equal row in sData2 is taken, so duplicate rows are paired
					// one to one.
					if (bAll)
					{
						bFound = true;// 找到相同行
						subAll_Found2 = subAll_Found1_1;
						break;
					}
				}
			}// if(sData2!=null)
			if (!bFound)
				return false;
			else
			{
				// 找到，处理
				sData1 = StringsRemove(sData1, subAll_Found1);
				// Removing the last row returns null, which ends the loop.
				sData2 = StringsRemove(sData2, subAll_Found2);
			}
		}

		// 返回结果
		return true;
	}

	// ----------------------------------------------------
	// 复制String[][]
	// ----------------------------------------------------
	private static String[][] StringsCopy(String[][] sData)
	{
		if (sData == null)
			return null;

		// There must be at least one row, since the width comes from row 0. The callers check for
		// an empty array before copying.
		int columns = sData[0].length;
		String[][] sNew = new String[sData.length][columns];

		for (int sub = 0; sub < sData.length; sub++)
		{
			for (int subColumns = 0; subColumns < columns; subColumns++)
			{
				sNew[sub][subColumns] = sData[sub][subColumns];
			}
		}

		return sNew;
	}

	// ----------------------------------------------------
	// 复制String[]
	// ----------------------------------------------------
	private static String[] StringsCopy(String[] sData)
	{
		if (sData == null)
			return null;

		// A shallow copy: the new array holds the same String references as the input.
		String[] sNew = new String[sData.length];
		for (int sub = 0; sub < sNew.length; sub++)
			sNew[sub] = sData[sub];
		return sNew;
	}

	// ----------------------------------------------
	// 移走Data中的str内容
	// ----------------------------------------------
	private static String[] StringsRemove(String[] sData, String sRemove)
	{
		if (sData == null)
			return sData;

		// Every element equal to sRemove is dropped, not just the first. Elements are compared
		// with equals, so they are expected to be non-null.
		String[] sAllow = new String[sData.length];
		int sAllow_index = 0;
		for (int sub = 0; sub < sData.length; sub++)
		{
			// Example: {"a","b","a"} with sRemove "a" keeps only "b", so the result is {"b"}.
			if (!sData[sub].equals(sRemove))
			{
				sAllow[sAllow_index] = sData[sub];
				sAllow_index++;
			}
		}
		// 处理
		if (sAllow_index == sData.length)
			return sData;
		// 有内容
		String[] sResult = new String[sAllow_index];
		// When nothing was removed, the input array itself was returned above. When everything was
		// removed, the result is an empty array, not null.
		for (int sub = 0; sub < sResult.length; sub++)
			sResult[sub] = sAllow[sub];
		// 返回
		return sResult;
	}

	// ----------------------------------------------
	// 移走Data中的第Index个内容
	// ----------------------------------------------
	private static String[] StringsRemove(String[] sData, int index)
	{
		// An index at or past the end leaves the array unchanged and returns the same reference.
		if (sData == null || sData.length <= index)
			return sData;

		// Removing the only element returns null rather than an empty array. The StringsEquals
		// loops rely on this to stop.
		if (sData.length == 1 && index == 0)
			return null;

		// Example: {"x","y","z"} with index 1 gives {"x","z"}, with the order of the remaining
		// elements kept.
		String[] sAllow = new String[sData.length - 1];
		int sAllow_index = 0;
		for (int sub = 0; sub < sData.length; sub++)
		{
			if (sub == index)
				continue;

			sAllow[sAllow_index] = sData[sub];
			sAllow_index++;
		}
		// 返回
		return sAllow;
	}

	// ----------------------------------------------
	// 移走Data中的第Index个内容
	// ----------------------------------------------
	private static String[][] StringsRemove(String[][] sData, int index)
	{
		// Works like the String[] version, including returning null when the only row is removed.
		if (sData == null || sData.length <= index)
			return sData;

		if (sData.length == 1 && index == 0)
			return null;

		// Every row of the result is given the width of row 0, and the cells are copied one by
		// one, so the inner arrays are new while the strings are shared.
		int colunms = sData[0].length;
		String[][] sAllow = new String[sData.length - 1][colunms];
		int sAllow_index = 0;
		for (int sub = 0; sub < sData.length; sub++)
		{
			if (sub == index)
				continue;

			for (int sub_colunms = 0; sub_colunms < colunms; sub_colunms++)
			{
				sAllow[sAllow_index][sub_colunms] = sData[sub][sub_colunms];
			}
			sAllow_index++;
		}
		// 返回
		return sAllow;
	}
}
