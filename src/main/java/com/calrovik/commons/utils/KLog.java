/*
 * Provides a static logging facade over one lazily created log4j Logger. Config_SetLogFile builds
 * log4j properties for up to two rolling file appenders and applies them. Strings registered with
 * Config_AddFilterStr are removed from every line before it is logged. The error and info
 * overloads pack up to six parameters into an array. Each entry then writes the caller's location
 * or the exception's stack, the message, one "Param_i: value" line per parameter, and an empty
 * separator line, and each of these is a separate logger call.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class KLog
{
	private static Logger log = null;

	/**
	 * The logger is created on first use and reused afterwards. The later null checks fall back to
	 * the full class name and then to the root logger.
	 */
	public static Logger getLogger()
	{
		if (log == null)
		{
			log = Logger.getLogger(KLog.class.getSimpleName());
		}

		if(log==null){
			log = Logger.getLogger(KLog.class.getName());
		}
		
		if (log == null)
		{
			log = Logger.getRootLogger();
		}

		return log;
	}

	public static void Config_SetLogFile(String file_info, String file_error) throws Exception
	{
		// When both names are null or empty, the method returns before any configuration is
		// applied.
		if ((file_info == null || file_info.length() == 0) && (file_error == null || file_error.length() == 0))
		{
			return;
		}
		
		String config = "";
		
		if (file_info!=null && file_info.length() > 0)
		{
			config += "log4j.appender.kinfo = org.apache.log4j.RollingFileAppender\r\n";
			config += "log4j.appender.kinfo.File = " + KStringTools.parsePath(file_info) + "\r\n";
			// Each appender rolls over at 10MB and keeps up to 100 backups. kinfo, with an INFO
			// threshold, gets both info and error lines, while kerror gets only ERROR and above.
			config += "log4j.appender.kinfo.MaxFileSize = 10MB\r\n";
			config += "log4j.appender.kinfo.MaxBackupIndex = 100\r\n";
			config += "log4j.appender.kinfo.encoding = UTF-8\r\n";
			config += "log4j.appender.kinfo.layout = org.apache.log4j.PatternLayout\r\n";
			config += "log4j.appender.kinfo.layout.ConversionPattern = %d{yyyy-MM-dd HH:mm:ss} [%-5p] - %m%n\r\n";
			config += "log4j.appender.kinfo.Threshold = INFO\r\n";
			
		}
		
		if (file_error!=null && file_error.length() > 0)
		{
			config += "log4j.appender.kerror = org.apache.log4j.RollingFileAppender\r\n";
			config += "log4j.appender.kerror.File = " + KStringTools.parsePath(file_error) + "\r\n";
			config += "log4j.appender.kerror.MaxFileSize = 10MB\r\n";
			config += "log4j.appender.kerror.MaxBackupIndex = 100\r\n";
			config += "log4j.appender.kerror.encoding = UTF-8\r\n";
			config += "log4j.appender.kerror.layout = org.apache.log4j.PatternLayout\r\n";
			config += "log4j.appender.kerror.layout.ConversionPattern = %d{yyyy-MM-dd HH:mm:ss} [%-5p] - %m%n\r\n";
			config += "log4j.appender.kerror.Threshold = ERROR\r\n";
		}
		
		// The root logger is attached only to the appenders that were defined. The final else
		// covers the error-file-only case, because the early return rules out neither file being
		// set.
		if ((file_info!=null && file_info.length() > 0) && (file_error!=null && file_error.length() > 0))
		{
			config += "log4j.rootLogger=INFO,kinfo,kerror\r\n";
		}
		else if (file_info!=null && file_info.length() > 0)
		{
			config += "log4j.rootLogger=INFO,kinfo\r\n";
		}
		else
		{
			config += "log4j.rootLogger=INFO,kerror\r\n";
		}
		
		
        ByteArrayInputStream input = new ByteArrayInputStream(config.getBytes());
        try {
            Properties property = new Properties();
            property.load(input);
            
            
            PropertyConfigurator.configure(property);
        } catch (IOException e) {
            // The IOException is rethrown as it is, which the "throws Exception" clause allows.
            throw e;
        }
	}

	/**
	 * Stays null until the first filter is added. It is static, so every log call shares it.
	 */
	private static String[] filterstrings = null;

	public static void Config_AddFilterStr(String filterString)
			throws Exception
	{
		// Blank filters are ignored, and the rest are stored trimmed.
		if (filterString == null || filterString.trim().length() == 0)
		{
			return;
		}

		filterstrings = KStringTools.stringsAppend(filterstrings, filterString.trim());
		filterstrings = KStringTools.stringsClear(filterstrings, true);
	}

	// removes every registered filter string from the message before it is logged
	private static String doFilterString(String msg)
	{
		// Filters are applied in order, each on the output of the previous one. For example, with
		// the filter "pw=123", the message "login pw=123 ok" becomes "login  ok".
		if (filterstrings == null)
		{
			return msg;
		}
		int i = 0;
		for (i = 0; i < filterstrings.length; i++)
		{
			if (msg.indexOf(filterstrings[i]) >= 0)
			{
				msg = (msg.replace(filterstrings[i], ""));
			}
		}
		return msg;
	}

	/**
	 * Filtering is skipped entirely while no filter is registered.
	 */
	private static void errorString(String str)
	{
		if (filterstrings != null)
		{
			String msg = doFilterString(str);
			getLogger().error(msg);
		}
		else
		{
			getLogger().error(str);
		}
	}

	private static void infoString(String str)
	{
		if (filterstrings != null)
		{
			String msg = doFilterString(str);
			getLogger().info(msg);
		}
		else
		{
			getLogger().info(str);
		}
	}

	/**
	 * A non-null exception is logged as its toString, followed by one "\tat frame" line per stack
	 * element. A null exception leaves only the parameter lines and the separator.
	 */
	public static void error(Throwable e, String[] params)
	{
		if (e != null)
		{
			errorString(e.toString());

			StackTraceElement[] stacks = e.getStackTrace();
			for (int i = 0; i < stacks.length; i++)
			{
				errorString("\tat " + (stacks[i]));
			}
		}

		// Any Throwable from the parameter lines is swallowed, so the empty separator line below
		// is always written.
		try
		{
			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (params[i] != null)
					{
						errorString("Param_" + i + ": " + (params[i]));
					}
					else
					{
						errorString("Param_" + i + ": " + ("null"));
					}
				}
			}
		}
		catch (Throwable ee)
		{

		}
		errorString("");
	}

	public static void error(Throwable e, String p1, String p2, String p3,
			String p4, String p5, String p6)
	{
		// Null arguments stay in the array and are logged as "null", so positions keep matching
		// Param_i.
		String params_in[] = { p1, p2, p3, p4, p5, p6 };
		error(e, params_in);
	}

	public static void error(Throwable e, String p1, String p2, String p3,
			String p4, String p5)
	{
		String params_in[] = { p1, p2, p3, p4, p5 };
		error(e, params_in);
	}

	public static void error(Throwable e, String p1, String p2, String p3,
			String p4)
	{
		String params_in[] = { p1, p2, p3, p4 };
		error(e, params_in);
	}

	public static void error(Throwable e, String p1, String p2, String p3)
	{
		String params_in[] = { p1, p2, p3 };
		error(e, params_in);
	}

	public static void error(Throwable e, String p1, String p2)
	{
		String params_in[] = { p1, p2 };
		error(e, params_in);
	}

	public static void error(Throwable e, String p1)
	{
		String params_in[] = { p1 };
		error(e, params_in);
	}

	public static void error(Throwable e)
	{
		// The cast is needed because error(e, null) would match both the array overload and the
		// single-String overload.
		error(e, (String[]) null);
	}

	/**
	 * Frames are scanned rather than read at a fixed index, because each overload adds its own
	 * KLog frames. The first non-KLog frame is the real caller, whichever overload was used.
	 */
	public static void error(String cause, String params[])
	{
		try
		{
			// log the first caller outside this class
			StackTraceElement[] sts = new Throwable().getStackTrace();
			for (int ii = 0; ii < sts.length; ii++)
			{
				StackTraceElement st = sts[ii];
				if (!st.getClassName().equals(KLog.class.getName()))
				{
					errorString((st.toString()));

					break;
				}
			}

			if (cause != null)
			{
				errorString((cause));
			}
			else
			{
				errorString(("null"));
			}

			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (params[i] != null)
					{
						errorString("Param_" + i + ": "
								+ (params[i]));
					}
					else
					{
						errorString("Param_" + i + ": "
								+ ("null"));
					}
				}
			}
		}
		catch (Exception ee)
		{

		}

		errorString("");
	}

	public static void error(String cause, String p1, String p2, String p3,
			String p4, String p5, String p6)
	{
		String params_in[] = { p1, p2, p3, p4, p5, p6 };
		error(cause, params_in);
	}

	public static void error(String cause, String p1, String p2, String p3,
			String p4, String p5)
	{
		String params_in[] = { p1, p2, p3, p4, p5 };
		error(cause, params_in);
	}

	public static void error(String cause, String p1, String p2, String p3,
			String p4)
	{
		String params_in[] = { p1, p2, p3, p4 };
		error(cause, params_in);
	}

	public static void error(String cause, String p1, String p2, String p3)
	{
		String params_in[] = { p1, p2, p3 };
		error(cause, params_in);
	}

	public static void error(String cause, String p1, String p2)
	{
		String params_in[] = { p1, p2 };
		error(cause, params_in);
	}

	public static void error(String cause, String p1)
	{
		String params_in[] = { p1 };
		error(cause, params_in);
	}

	public static void error(String cause)
	{
		// The cast picks the array overload, as with error(Throwable).
		error(cause, (String[]) null);
	}

	/**
	 * Writes the same lines as error(String, String[]) but at INFO level, so an error-only
	 * appender does not receive them.
	 */
	public static void info(String cause, String params[])
	{
		try
		{
			// log the first caller outside this class
			StackTraceElement[] sts = new Throwable().getStackTrace();
			for (int ii = 0; ii < sts.length; ii++)
			{
				StackTraceElement st = sts[ii];
				if (!st.getClassName().equals(KLog.class.getName()))
				{
					infoString((st.toString()));

					break;
				}
			}

			if (cause != null)
			{
				infoString((cause));
			}
			else
			{
				infoString(("null"));
			}

			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
				{
					if (params[i] != null)
					{
						infoString("Param_" + i + ": " + (params[i]));
					}
					else
					{
						infoString("Param_" + i + ": " + ("null"));
					}
				}
			}
		}
		catch (Exception ee)
		{

		}
		infoString("");
	}

	public static void info(String cause, String p1, String p2, String p3,
			String p4, String p5, String p6)
	{
		String params_in[] = { p1, p2, p3, p4, p5, p6 };
		info(cause, params_in);
	}

	public static void info(String cause, String p1, String p2, String p3,
			String p4, String p5)
	{
		String params_in[] = { p1, p2, p3, p4, p5 };
		info(cause, params_in);
	}

	public static void info(String cause, String p1, String p2, String p3,
			String p4)
	{
		String params_in[] = { p1, p2, p3, p4 };
		info(cause, params_in);
	}

	public static void info(String cause, String p1, String p2, String p3)
	{
		String params_in[] = { p1, p2, p3 };
		info(cause, params_in);
	}

	public static void info(String cause, String p1, String p2)
	{
		String params_in[] = { p1, p2 };
		info(cause, params_in);
	}

	public static void info(String cause, String p1)
	{
		String params_in[] = { p1 };
		info(cause, params_in);
	}

	public static void info(String cause)
	{
		info(cause, (String[]) null);
	}

	/**
	 * Writes the message to standard output, then logs it through info, which adds the caller's
	 * location and the separator line.
	 */
	public static void print(String msg)
	{
		System.out.println(msg);
		info(msg);
	}

	/**
	 * Logs just the filtered string, without a location or separator line.
	 */
	public static void info_string_only(String str)
	{
		infoString(str);
	}

	public static void trace()
	{
		// Frame 0 is trace itself and is logged without "at". The frames after it are its callers.
		StackTraceElement[] sts = new Throwable().getStackTrace();
		infoString("trace begin...");
		infoString(("\t" + sts[0 + 0]));

		for (int i = 1; i < sts.length; i++)
		{
			StackTraceElement st = sts[i];
			{
				infoString(("\tat " + st));
			}
		}
		infoString("trace end");
		infoString("");
	}
}
