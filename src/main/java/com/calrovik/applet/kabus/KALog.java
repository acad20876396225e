/*
 * Static logging facade over one shared log4j Logger. A static initializer sends everything at
 * INFO and above to the console, using an in-memory properties text. Every error and info overload
 * ends in errorString or infoString. The message forms first log the first stack frame outside
 * this class as the caller's location. The Throwable forms log the exception and all of its frames
 * instead. Both then write each parameter as "Param_N: value" and a blank line that ends the
 * entry.
 */
package com.calrovik.applet.kabus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class KALog {

	/**
	 * Assigned in the static initializer, so it is configured before any static method of this
	 * class can run.
	 */
	public static Logger log = null;
	
	static
	{
		log = Logger.getLogger(KALog.class.getName());
		String config = "";
		// Each entry ends with a line break so Properties.load reads it as a separate key, and the
		// pattern prints date, level padded to five characters and the message.
		config += "log4j.appender.CONSOLE=org.apache.log4j.ConsoleAppender\r\n";
		config += "log4j.appender.CONSOLE.layout=org.apache.log4j.PatternLayout\r\n";
		config += "log4j.appender.CONSOLE.layout.ConversionPattern=%d{DATE} [%-5p] - %m%n\r\n";
		// INFO as the root level lets both info and error output through.
		config += "log4j.rootLogger=INFO,CONSOLE\r\n";
		
		initConfig(config);
	}
	/**
	 * Can be called again with another properties text to replace the configuration; a failure is
	 * only printed to stderr. Properties.load on a byte stream reads ISO-8859-1, so the text
	 * should stay ASCII.
	 */
	public static void initConfig ( String configStr )
	{ 
        try {
        	BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(configStr.getBytes()));
         	Properties props = new Properties();
       		props.load(bis);
       		PropertyConfigurator.configure(props);
       		bis.close();
       	} catch (Exception e) {
       		e.printStackTrace();
        }
	}  
    private static   void errorString ( String msg )
    {
    	log.error(msg);   	
    }
    private static   void infoString  ( String msg )
    {
    	log.info(msg);    	
    }

    /**
     * Logs ex.toString() followed by every frame prefixed "\tat ", the same shape as a JVM stack
     * trace. A null ex skips the trace but still logs the parameters, e.g. {"a", null} gives
     * "Param_0: a" and "Param_1: null".
     */
    public static  void error(Throwable ex, String[] params)
    {
    	if (ex != null)
    	{
    		errorString(ex.toString());
    		StackTraceElement[] stack = ex.getStackTrace();
    		for (int t = 0; t < stack.length; t++)
    			errorString("\tat " + stack[t]);
    	}
    	
    		// Anything thrown while logging parameters is swallowed, so the closing blank line is
    		// still written.
    		try {
    			if (params != null)
    			{
    		    	for (int t = 0; t < params.length; t++)
    		    		if (params[t] != null)
    		    			errorString("Param_" + t + ": " + params[t]);
    		    		else
    		    			errorString("Param_" + t + ": " + "null");
    			}
    		} catch (Throwable ee){
    			
    		}
    	errorString("");
    }
 
    /**
     * Each fixed-arity overload packs its arguments in order, so parma1 becomes Param_0; null
     * arguments are logged as "null".
     */
    public static  void error(Throwable ex, String parma1, String param2, String param3, String param4, String param5, String param6)
    {
    	error(ex, new String[] {parma1, param2, param3, param4, param5, param6});
    }
    public static  void error(Throwable ex, String parma1, String param2, String param3, String param4, String param5)
    {
    	error(ex, new String[] {parma1, param2, param3, param4, param5});
    }
    public static  void error(Throwable ex, String parma1, String param2, String param3, String param4)
    {
    	error(ex, new String[] {parma1, param2, param3, param4});
    }
    public static  void error(Throwable ex, String parma1, String param2, String param3)
    {
    	error(ex, new String[] {parma1, param2, param3});
    }
    public static  void error(Throwable ex, String parma1, String param2)
    {
    	error(ex, new String[] {parma1, param2});
    }
    public static  void error(Throwable ex, String parma1)
    {
    	error(ex, new String[] {parma1});
    }
    public static  void error(Throwable ex)
    {
    	// The cast is needed because error(ex, null) would be ambiguous between the String[] and
    	// String overloads.
    	error(ex, (String[])null);
    }
   
    public static  void error(String msg, String[] params)
    {
    	try {
			// The new Throwable captures the current stack. Frames from any KALog overload share
			// this class name and are skipped. For a call to error("x", "a"), both error frames
			// are passed over and the caller's frame is logged.
			Throwable tt = new Throwable();
			StackTraceElement[] stack = tt.getStackTrace();
			for (int t = 0; t < stack.length; t++)
			{
				StackTraceElement ste = stack[t];
				if (!ste.getClassName().equals(KALog.class.getName()))
				{
					errorString(ste.toString());
					// Only the nearest outside frame is logged.
					break;
				}
			}
			if (msg!=null)
				errorString(msg);
			else
				errorString("null");
			if (params != null)
	    	{
		    	for (int t = 0; t < params.length; t++)
		    		if (params[t] != null)
		    			errorString("Param_" + t + ": " + params[t]);
		    		else
		    			errorString("Param_" + t + ": " + "null");
	    	}

		} catch (Exception eee){
		}
    	errorString("");   	
    }
 
    public static  void error(String msg, String parma1, String param2, String param3, String param4, String param5, String param6)
    {
    	error(msg, new String[] {parma1, param2, param3, param4, param5, param6});
    }
    public static  void error(String msg, String parma1, String param2, String param3, String param4, String param5)
    {
    	error(msg,new String[] {parma1, param2, param3, param4, param5});
    }
    public static  void error(String msg, String parma1, String param2, String param3, String param4)
    {
    	error(msg,new String[] {parma1, param2, param3, param4});
    }
    public static  void error(String msg, String parma1, String param2, String param3)
    {
    	error(msg,new String[] {parma1, param2, param3});
    }
    public static  void error(String msg, String parma1, String param2)
    {
    	error(msg,new String[] {parma1, param2});
    }
    public static  void error(String msg, String parma1)
    {
    	error(msg, new String[] {parma1});
    }
    public static  void error(String msg)
    {
    	error(msg, (String[])null);
    }
    
	
    /**
     * Same layout as error(String, String[]), written at INFO.
     */
    public static  void info(String msg, String[] params)
    {
    	try {
			Throwable tt = new Throwable();
			StackTraceElement[] stack = tt.getStackTrace();
			for (int t = 0; t < stack.length; t++)
			{
				StackTraceElement ste = stack[t];
				if (!ste.getClassName().equals(KALog.class.getName()))
				{
					infoString(ste.toString());
					break;
				}
			}
			if (msg!=null)
				infoString(msg);
			else
				infoString("null");
			if (params != null)
	    	{
		    	for (int t = 0; t < params.length; t++)
		    		if (params[t] != null)
		    			infoString("Param_" + t + ": " + params[t]);
		    		else
		    			infoString("Param_" + t + ": " + "null");
	    	}
		} catch (Exception eee){
		}
    	infoString("");
    }
 
    public static  void info(String msg, String parma1, String param2, String param3, String param4, String param5, String param6)
    {
    	info(msg, new String[] {parma1, param2, param3, param4, param5, param6});
    }
    public static  void info(String msg, String parma1, String param2, String param3, String param4, String param5)
    {
    	info(msg, new String[] {parma1, param2, param3, param4, param5});
    }
    public static  void info(String msg, String parma1, String param2, String param3, String param4)
    {
    	info(msg, new String[] {parma1, param2, param3, param4});
    }
    public static  void info(String msg, String parma1, String param2, String param3)
    {
    	info(msg, new String[] {parma1, param2, param3});
    }
    public static  void info(String msg, String parma1, String param2)
    {
    	info(msg, new String[] {parma1, param2});
    }
    public static  void info(String msg, String parma1)
    {
    	info(msg, new String[] {parma1});
    }
    public static  void info(String msg)
    {
    	info(msg, (String[])null);
    }
    
	/**
	 * Writes the raw text to standard output and also as a full info entry.
	 */
	public static  void print(String msg)
	{
		System.out.println(msg);
		info(msg);
	}
    
	/**
	 * One line with no caller frame, parameters or blank separator.
	 */
	public static  void info_string_only(String msg)
	{
		infoString(msg);
	}
}
