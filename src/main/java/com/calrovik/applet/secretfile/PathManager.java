/*
 * Maps file and folder paths into a sandbox tree and back by inserting a fixed folder as the
 * second path segment and, for files, appending a suffix. getRedirectPath builds a file's
 * redirected path, isRedirectPath recognizes one, and getOriginalPath undoes it.
 * getFoldRedirectPath does the same insertion for folders but adds no suffix. Private helpers read
 * and write whole files as UTF-8 text.
 */
package com.calrovik.applet.secretfile;

import com.calrovik.commons.utils.KLocalTools;
import com.calrovik.commons.utils.KStringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用于控制文件重定向
 */
class PathManager
{
	// 目录重定向	
	public static final String _KassandboxRedirectFolder = "_KASSANDBOX_";
	//文件重定向后缀名
	public static final String _KassandboxFileSuffix = ".kass";
		
	public static void main(String[] args)
	{
		System.out.println(getFoldRedirectPath("D:\\KASSFILE\\PREVIEW"));
	}
	
	/**
	 * Turns each drive letter from KLocalTools into that drive's sandbox folder by editing the
	 * returned array in place; a null array is returned as is.
	 */
	public static String[] getDriverRedirectFolders()
	{
		String[] ret = KLocalTools.getWindowsDriverLetters();
		if (ret != null)
		{
			for (int i=0;i<ret.length;i++)
			{
				ret[i] = ret[i] + "/" + _KassandboxRedirectFolder;
			}
		}
		return ret;
	}
	
	/**
	 * 指定路径是否为重定向路径(包含.kass后缀)
	 */
	public static boolean isRedirectPath(String Path)
	{
		if (Path == null || Path.length() == 0) {
			return false;
		}
		Path = KStringTools.parsePath(Path);
		
		// If the parsed path is "D:/_KASSANDBOX_/a/b.txt.kass", the segments are "D:",
		// "_KASSANDBOX_", "a" and "b.txt.kass", so index 1 must be the sandbox folder.
		String[] folders = Path.split("/");
		if (folders == null || folders.length <= 1) {
			return false;
		}
		
		if (!_KassandboxRedirectFolder.equals(folders[1])) {
			return false;
		}
		
		if (Path.endsWith(_KassandboxFileSuffix)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 根据重定向路径(包含/_KASSANDBOX_目录)获取原路径
	 */
	public static String getOriginalPath(String Path)
	{
		if (!isRedirectPath(Path)) {
			return "";
		}
		Path = KStringTools.parsePath(Path);
		
		String[] folders = Path.split("/");
		String ret = "";
		// Rejoins every segment except index 1, then cuts off the suffix, so a parsed
		// "D:/_KASSANDBOX_/a/b.txt.kass" becomes "D:/a/b.txt".
		for (int i=0;i<folders.length;i++)
		{
			if (i == 1) {
				continue;
			}
			
			if (i != 0) {
				ret = ret + "/";
			}
			ret = ret + folders[i];
		}
		
		return ret.substring(0, ret.length() - _KassandboxFileSuffix.length());
	}
	
	/**
	 * 获得目录的目录重定向路径(包含_KASSANDBOX_目录)
	 */
	public static String getFoldRedirectPath(String Path)
	{
		String[] folders = KStringTools.parsePath(Path).split("/");
		// A path with no separator, such as "D:", has nothing after its first segment to redirect,
		// so it yields an empty string.
		if (folders == null || folders.length < 2) {
			return "";
		}
		String ret = folders[0] + "/" + _KassandboxRedirectFolder;
		for (int i=1;i<folders.length;i++)
		{
			ret = ret + "/" + folders[i];
		}
		
		return ret;
	}
	
	/**
	 * 获得文件重定向路径
	 */
	public static String getRedirectPath(String Path)
	{
		String[] folders = KStringTools.parsePath(Path).split("/");
		if (folders == null || folders.length < 2) {
			return "";
		}
		String ret = folders[0] + "/" + _KassandboxRedirectFolder;
		for (int i=1;i<folders.length;i++)
		{
			ret = ret + "/" + folders[i];
		}
		// With the suffix added, a parsed "D:/a/b.txt" becomes "D:/_KASSANDBOX_/a/b.txt.kass".
		return ret + _KassandboxFileSuffix;
	}
	
	private static boolean isFile(String filename) {
		return new File(filename).isFile();
	}
	
	private static String readTextFile(String path) throws Exception {
		// A missing path or a directory reads as an empty string instead of throwing.
		if (!isFile(path)) {
			return "";
		}
		
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int ch = -1;
			while ((ch = is.read()) != -1) {
				os.write(ch);
			}
			is.close();
			
			return new String(os.toByteArray(), "utf-8");
			
		}catch (Exception e) {
			// Closes the stream before rethrowing so a failed read does not leave the file open.
			if(is!=null){is.close();}
			throw e;
		}
	}
	
	private static boolean writeTextFile(String path,String text) throws Exception {
		InputStream is = new ByteArrayInputStream(text.getBytes("utf-8"));
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);

			int ch = -1;
			while ((ch = is.read()) != -1) {
				os.write(ch);
			}
			os.close();
			is.close();
			
			return true;
		
		}catch (Exception e) {
			// An error while closing the output stream is swallowed so that the first exception is
			// the one rethrown.
			if(os!=null){try{os.close();}catch(Exception e1){}}
			if(is!=null){is.close();}
			throw e;
		}
	}

}
