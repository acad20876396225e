/*
 * Static helpers for local file-system work: existence checks, listing, creating, deleting,
 * renaming, moving and copying files and directories, plus UTF-8 text reading and writing and an
 * MD5 digest. Mutating methods first validate with isExist, isDir or isFile and log through KLog.
 * They then make a java.io.File call that only reports a boolean, re-check the file system, and
 * throw a plain Exception if the expected state was not reached. Before a delete or rename,
 * isLockedByOS probes a path by renaming it to a free temporary name and back. The
 * case-sensitivity result in m_NameCaseSensitive is shared static state, probed on first use and
 * cached afterwards.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class KFileTools {
	
	/**
	 * 文件名大小写敏感
	 */
	private static int m_NameCaseSensitive = 0;

	/**
	 * 判断路径是否存在
	 * 
	 */
	public static boolean isExist(String path) {

		// 参数校验
		if (path == null || path.length() == 0) {
			// Null or empty input is reported as absent instead of reaching new File, which throws
			// NullPointerException for a null path.
			return false;
		}

		// 本操作
		return new File(path).exists();
	}

	/**
	 * 判断路径是否是文件夹
	 * 
	 */
	public static boolean isDir(String path) {

		// 参数校验
		if (path == null || path.length() == 0) {
			return false;
		}

		// 本操作
		return new File(path).isDirectory();
	}

	/**
	 * 判断路径是否是文件
	 * 
	 */
	public static boolean isFile(String path) {
		// 参数校验
		if (path == null || path.length() == 0) {
			return false;
		}

		// 本操作
		return new File(path).isFile();
	}

	/**
	 * 获取文件夹下的子目录结构
	 * 
	 */
	public static String[] getDirList(String path, final boolean getDir, final boolean getFile) {
		String[] tmpArray = null;
		
		// 参数校验
		if (!isDir(path)) {
			return null;
		}
		// Asking for neither kind returns null at once, the same value an empty directory gives.
		if (!getDir && !getFile) {
			return null;
		}
		
		// 本操作
		if (getDir && getFile) {
			// File.list returns the names of files and directories alike, and null on an I/O
			// error, which the final check also maps to null.
			tmpArray = new File(path).list();
		}
		else if (getDir) {
			// Keeps only subdirectories; the names are copied out because listFiles returns File
			// objects.
			FileFilter tmpFilter = new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isDirectory()) {
						return true;
					}
					return false;
				}
			};
			File[] tmpFiles = new File(path).listFiles(tmpFilter);

			if (tmpFiles != null && tmpFiles.length > 0) {
				tmpArray = new String[tmpFiles.length];
				for (int i = 0; i < tmpFiles.length; i++) {
					tmpArray[i] = tmpFiles[i].getName();
				}
			}
		}
		else if (getFile) {
			// Same as the directory branch but keeps only regular files, so entries that are
			// neither are skipped by both filters and appear only when both kinds are requested.
			FileFilter tmpFilter = new FileFilter() {
				public boolean accept(File pathname) {
					if (pathname.isFile()) {
						return true;
					}
					return false;
				}
			};
			File[] tmpFiles = new File(path).listFiles(tmpFilter);

			if (tmpFiles != null && tmpFiles.length > 0) {
				tmpArray = new String[tmpFiles.length];
				for (int i = 0; i < tmpFiles.length; i++) {
					tmpArray[i] = tmpFiles[i].getName();
				}
			}
		}

		// 返回结果
		if (tmpArray == null || tmpArray.length == 0) {
			// An empty result comes back as null, never as a zero-length array; deleteDir relies
			// on this, treating any non-null listing as not empty.
			return null;
		}

		return tmpArray;
	}
	
	/**
	 * 获取文件最后修改时间
	 * 
	 */
	public static long getModifyTime(String path) {
		// 参数校验
		if (!isFile(path)) {
			// -1 marks a missing path or a directory, which keeps it apart from the 0 that
			// File.lastModified returns when the time cannot be read.
			return -1;
		}

		// 本操作
		File f=new File(path);
		return f.lastModified();
	}
	
	/**
	 * 获取文件大小
	 * 
	 */
	public static long getFileSize(String path) {
		// 参数校验
		if (!isFile(path)) {
			// -1 means not a regular file, so it cannot be confused with a real zero-length file.
			return -1;
		}

		// 本操作
		File f=new File(path);
		return f.length();
	}

	/**
	 * 创建文件夹
	 * 
	 */
	public static void createDir(String path) throws Exception {
		
		// 参数校验
		if(isExist(path)){
			// An existing path is an error here even when it is already a directory, and only the
			// last segment is created, so the parent must already exist.
			throw new Exception("Path exist: " + path);
		}
		if (!isDir(KStringTools.getParentPath(path))) {
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(path));
		}

		// 本操作
		KLog.info("[本地文件操作] 创建文件夹: " + path);
		// The boolean from mkdir is ignored; success is judged by the isDir re-check below.
		new File(path).mkdir();
		
		// 返回结果
		if(!isDir(path)){
			throw new Exception("Create directory failed: " + path);
		}

	}
	
	/**
	 * 创建多层文件夹
	 * 
	 */
	public static void createDirs(String path) throws Exception {
		// 参数校验
		if(path==null || path.length()==0){
			return;
		}

		// 本操作
		String tmpPath=KStringTools.getParentPath(path);
		// Walks up through getParentPath until an existing directory or an empty parent is
		// reached, then creates each level on the way back. Example: for a/b/c with only a
		// present, the call recurses for a/b, which creates a/b, and then a/b/c is created.
		if(tmpPath!=null && tmpPath.length()>0){
			if(!isDir(tmpPath)){
				createDirs(tmpPath);
				if(!isDir(tmpPath)){
					throw new Exception("Create directory failed: " + tmpPath);
				}
			}
		}
		// createDir throws when the path already exists, so calling this on an existing directory
		// fails rather than returning quietly.
		createDir(path);


		// 返回结果
		return;
	}

	/**
	 * 删除文件夹
	 * 
	 */
	public static void deleteDir(String path) throws Exception {
		// 参数校验
		if(!isDir(path)){
			throw new Exception("Directory not exist: " + path);
		}
		// Only empty directories are removed; getDirList returns null for an empty one, so any
		// non-null listing means entries remain.
		if(getDirList(path,true,true)!=null){
			throw new Exception("Directory not empty: " + path);
		}

		// 本操作
		KLog.info("[本地文件操作] 删除文件夹: " + path);
		// The result of delete is ignored; the isDir re-check decides whether to throw.
		new File(path).delete();
		
		// 返回结果
		if(isDir(path)){
			throw new Exception("Delete directory failed: " + path);
		}
		
	}
	
	/**
	 * 删除文件夹下所有内容
	 * 
	 */
	public static void deleteDirAll(String path) throws Exception {
		// 参数校验
		if(!isDir(path)){
			throw new Exception("Directory not exist: " + path);
		}
		// This lock probe covers only the top directory; each child is probed again by its own
		// recursive deleteDirAll or deleteFile call.
		if(isLockedByOS(path, true)){
			throw new Exception("Directory locked by operation system: " + path);
		}
		
		// 本操作
		String[] list=getDirList(path,true,true);
		if(list!=null && list.length>0){
			for(int i=0;i<list.length;i++){
				// Children are removed depth first: subdirectories recurse, and every other entry
				// goes through deleteFile, which throws for anything that is not a regular file
				// and so stops the delete part-way.
				String subPath=KStringTools.parsePath(path+"/"+list[i]);
				if(isDir(subPath)){
					deleteDirAll(subPath);
				}
				else{
					deleteFile(subPath);
				}
			}
		}
		
		// The directory itself goes last, after its children, because deleteDir refuses a
		// non-empty directory.
		deleteDir(path);

		// 返回结果
		return;
	}

	/**
	 * 修改文件夹名称
	 * 
	 */
	public static void renameDir(String path, String newName) throws Exception {

		// 参数校验
		String oldName=KStringTools.getName(path);
		// The name comparison runs before any existence check, so renaming a missing directory to
		// its own name returns quietly.
		if (oldName.equals(newName)) {
			return;
		}
		if(!isDir(path)){
			throw new Exception("Directory not exist: " + path);
		}
		
		// newName is a bare name placed in the same parent, not a path.
		String newpath=KStringTools.getParentPath(path) + "/" + newName;
		if(isExist(newpath)){
			// An existing target is allowed only on a case-insensitive system when the new name
			// differs from the old just in letter case, since the target found is the directory
			// itself. Example: renaming Logs to logs passes there, while on a case-sensitive
			// system any existing target throws.
			if(isFileNameCaseSensitive()
					|| !newName.equalsIgnoreCase(KStringTools.getName(path))){
				throw new Exception("Path exist: " + newpath);
			}
		}
		if(isLockedByOS(path, true)){
			throw new Exception("Directory locked by operation system: " + path);
		}



		// 本操作
		KLog.info("[本地文件操作] 重命名文件夹: " + path + " --> " + newName);
		// The result of renameTo is ignored; success is confirmed by isDir on the new path.
		new File(path).renameTo(new File(newpath));
		
		// 返回结果
		if(isDir(newpath)){
			return;
		}
		else{
			throw new Exception("Rename directory failed: " + path + ", " + newName);
		}
	}

	/**
	 * 创建新文件，并写入一个输入流
	 * 
	 */
	public static void createFile(String path, InputStream in) throws Exception {
		
		// 参数校验
		if(isFile(path)){
			// Only an existing regular file blocks creation; a directory at the path passes this
			// check, and FileOutputStream then fails on it.
			throw new Exception("File exist: " + path);
		}
		if (!isDir(KStringTools.getParentPath(path))) {
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(path));
		}

		// 本操作
		KLog.info("[本地文件操作] 创建文件: " + path);
		Exception err = null;
		OutputStream out = null;
		try {
			out=new FileOutputStream(path);
			// The caller's stream is read to its end but not closed here; only the output stream
			// belongs to this method. A null in makes doCopyStream copy nothing, leaving an empty
			// file and no error.
			doCopyStream(in, out);
		}
		catch (Exception e) {
			err = e;
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (Exception e2) {
				}
			}

			// 返回结果
			if (err != null) {
				// On any failure the partly written file is deleted, then the original copy or
				// open exception is rethrown; close errors are swallowed.
				if(new File(path).isFile()){
					new File(path).delete();
				}
				throw err;
			}
		}
		
	}

	/**
	 * 获取一个文件的输出流
	 * 
	 */
	public static OutputStream getFileOutputStream(String path) throws Exception {

		// 参数校验
		if(isExist(path)){
			// Any existing path, file or directory, is refused, so the stream writes a new file
			// and never truncates one.
			throw new Exception("Path exist: " + path);
		}
		if (!isDir(KStringTools.getParentPath(path))) {
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(path));
		}

		// 本操作
		KLog.info("[本地文件操作] 写入文件: " + path);
		// The caller owns the returned stream and must close it.
		OutputStream out = new FileOutputStream(path);
		
		// 返回结果
		return out;
	}

	/**
	 * 获取一个文件的输入流
	 * 
	 */
	public static InputStream getFileInputStream(String path) throws Exception {

		// 参数校验
		if(!isFile(path)){
			throw new Exception("File not exist: " + path);
		}

		// 本操作
		LocalIpnutStream in=new LocalIpnutStream(path);
		
		// 返回结果
		return in;
	}


	/**
	 * 删除文件
	 * 
	 */
	public static void deleteFile(String path) throws Exception {
		
		// 参数校验
		if(!isFile(path)){
			throw new Exception("File not exist: " + path);
		}
		// isLockedByOS retries for about one second, so a file that cannot be renamed delays this
		// throw by that long.
		if(isLockedByOS(path, true)){
			throw new Exception("File locked by operation system: " + path);
		}

		// 本操作
		KLog.info("[本地文件操作] 删除文件: " + path);
		// The result of delete is ignored; the isFile re-check decides whether to throw.
		new File(path).delete();

		// 返回结果
		if(isFile(path)){
			throw new Exception("Delete file failed: " + path);
		}
	}

	/**
	 * 修改本地文件名称
	 * 
	 */
	public static void renameFile(String srcPath, String newName) throws Exception {

		// 参数校验
		if(KStringTools.getName(srcPath).equals(newName)){
			// As in renameDir, an unchanged name returns before the file is even checked to exist.
			return;
		}
		if(!isFile(srcPath)){
			throw new Exception("File not exist: " + srcPath);
		}
		if(isLockedByOS(srcPath, true)){
			throw new Exception("File locked by operation system: " + srcPath);
		}
		String dstPath = KStringTools.getParentPath(srcPath) + "/" + newName;
		if(isExist(dstPath)){
			// Same case-only rule as renameDir: an existing target is tolerated only when the
			// system ignores case and the names differ just in case.
			if(isFileNameCaseSensitive()
					|| !newName.equalsIgnoreCase(KStringTools.getName(srcPath))){
				throw new Exception("Path exist: " + dstPath);
			}
		}


		// 本操作
		KLog.info("[本地文件操作] 重命名文件: " + srcPath + " --> " + newName);
		new File(srcPath).renameTo(new File(dstPath));
		
		// 返回结果
		if(isFile(dstPath)){
			return;
		}
		else{
			throw new Exception("Rename file failed: " + srcPath + ", " + newName);
		}
		
	}

	/**
	 * 移动文件
	 * 
	 */
	public static void moveFile(String srcPath, String dstPath) throws Exception {
		
		// 参数校验
		if(srcPath.equals(dstPath)){
			return;
		}
		
		String parent1=KStringTools.getParentPath(srcPath);
		String parent2=KStringTools.getParentPath(dstPath);
		// A move inside one parent is a rename, so it goes through renameFile and all of that
		// method's checks.
		if(parent1.equals(parent2)){
			renameFile(srcPath,KStringTools.getName(dstPath));
			return;
		}
		
		// On a case-insensitive system, parents that differ only in case, such as /Data and /data,
		// name one directory, so this is also a rename.
		if(parent1.equalsIgnoreCase(parent2)
				&& !isFileNameCaseSensitive()){
			renameFile(srcPath,KStringTools.getName(dstPath));
			return;
		}
		
		if(!isFile(srcPath)){
			throw new Exception("File not exist: " + srcPath);
		}
		if(isLockedByOS(srcPath, true)){
			throw new Exception("File locked by operation system: " + srcPath);
		}
		if(isExist(dstPath)){
			throw new Exception("Path exist: " + dstPath);
		}
		if(!isDir(parent2)){
			throw new Exception("Directory not exist: " + parent2);
		}

		// 本操作
		KLog.info("[本地文件操作] 移动文件: " + srcPath + " --> " + dstPath);
		// renameTo may fail, for example between file systems; failure is detected by the isFile
		// check below rather than by the return value.
		new File(srcPath).renameTo(new File(dstPath));
		
		// 返回结果
		if(isFile(dstPath)){
			return;
		}
		else{
			//执行复制操作，并删除原文件
			Exception err = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(srcPath);
				out = new FileOutputStream(dstPath);
				doCopyStream(in, out);
			} catch (Exception e) {
				err = e;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e2) {
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e2) {
					}
				}
				if (err != null) {
					if(new File(dstPath).isFile()){
						deleteFile(dstPath);
					}
					throw err;
				} 
			}

			// If the source cannot be deleted, the copy is removed as well so the file is not left
			// in two places, and the move is reported as failed.
			new File(srcPath).delete();
			if(new File(srcPath).isFile()){
				new File(dstPath).delete();
				throw new Exception("Move file failed: " + srcPath + " --> " + dstPath);
			}
		}
	}

	/**
	 * 复制文件
	 * 
	 */
	public static void copyFile(String srcPath, String dstPath) throws Exception {
		
		// 参数校验
		if(srcPath.equals(dstPath)){
			// Only identical strings return early; an existing destination is refused, never
			// overwritten.
			return;
		}
		if(!isFile(srcPath)){
			throw new Exception("File not exist: " + srcPath);
		}
		if(isExist(dstPath)){
			throw new Exception("Path exist: " + dstPath);
		}
		
		// The destination's parent must already exist; no directories are created here.
		String parent2=KStringTools.getParentPath(dstPath);
		if(!isDir(parent2)){
			throw new Exception("Directory not exist: " + parent2);
		}

		// 本操作
		KLog.info("[本地文件操作] 复制文件: " + srcPath + " --> " + dstPath);
		Exception err = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dstPath);
			doCopyStream(in, out);
		} catch (Exception e) {
			err = e;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
			// A failed copy removes the partial destination before the copy error is rethrown.
			if (err != null) {
				if(new File(dstPath).isFile()){
					deleteFile(dstPath);
				}
				throw err;
			}
		}
		
	}



	/**
	 * 读取一个UTF8文本文件
	 * 
	 */
	public static String readFileUTF8(String path) throws Exception {
		
		// 参数校验
		if(!isFile(path)){
			throw new Exception("File not exist: " + path);
		}

		// 本操作
		StringBuffer tmpString = new StringBuffer();
		InputStream is = null;
		UnicodeInputStream uis = null;
		Exception err = null;
		try {
			is = new FileInputStream(path);
			uis = new UnicodeInputStream(is, "UTF-8");
			String encoding = uis.getEncoding();
			InputStreamReader isr = null;
			if (encoding == null) {
				isr = new InputStreamReader(uis);
			} else {
				// A null encoding from UnicodeInputStream makes InputStreamReader fall back to the
				// platform default charset.
				isr = new InputStreamReader(uis, encoding);
			}

			int ch;
			// Reads one char at a time; characters outside the Basic Multilingual Plane arrive as
			// two surrogate chars and are appended in order.
			while ((ch = isr.read()) != -1) {
				tmpString.append((char) ch);
			}
		} catch (Exception e) {
			err = e;
		} finally {
			// Both streams are released before any stored read error is rethrown.
			if (uis != null) {
				uis.close();
			}
			if (is != null) {
				is.close();
			}
		}
		if (err != null) {
			throw err;
		}

		// 返回结果
		return tmpString.toString();
	}

	/**
	 * 写入一个UTF8文本文件
	 * 
	 */
	public static boolean writeFileUTF8(String path, String content) throws Exception {
		// 参数校验
		if(!isDir(KStringTools.getParentPath(path))){
			// Unlike createFile, the parent is checked first, and only an existing regular file
			// blocks writing.
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(path));
		}
		if(isFile(path)){
			throw new Exception("File exist: " + path);
		}

		// 本操作
		KLog.info("[本地文件操作] 写入文本文件: " + path);
		// Content is encoded to UTF-8 up front with no byte-order mark, so a null content throws
		// NullPointerException before any file is opened.
		byte[] tmpByte = content.getBytes("utf-8");
		ByteArrayInputStream is = new ByteArrayInputStream(tmpByte);
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			int rc = -1;
			while ((rc = is.read()) != -1) {
				os.write(rc);
			}
			os.close();
			is.close();
			
			// Success returns true; failure is reported only by exception, so the result is never
			// false.
			return true;
		} catch (Exception e) {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e2) {
				}
			}
			if (is != null) {
				is.close();
			}
			throw e;
		}

	}

	/**
	 * 取得文件的MD5码
	 * 
	 */
	public static String getFileMD5(String path) throws Exception {
		String tmpString = "";

		// 本操作
		InputStream is = null;
		try {
			is = getFileInputStream(path);
			tmpString = KCodeTools.getMD5(is);
			is.close();
			return tmpString;
		} catch (Exception e) {
			if (is != null) {
				is.close();
			}
			throw e;
		}
	}
	
	/**
	 * 获取文件夹下的文件数量
	 * 
	 */
	public static int getSubFileCount(String path)
	{
		// A missing path or a plain file gives 0 rather than an error.
		if(!new File(path).isDirectory())
			return 0;
		
		int count=0;
		File[] files=new File(path).listFiles();
		if(files!=null && files.length>0)
		{
			for(int i=0;i<files.length;i++)
			{
				// Counts regular files at every depth; a directory adds only its contents, not
				// itself. Example: a folder with x.txt and sub/ holding y.txt and z.txt gives 1 +
				// 2 = 3.
				if(files[i].isDirectory())
				{
					count+=getSubFileCount(files[i].getAbsolutePath());
				}
				else if(files[i].isFile())
				{
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * 系统是否是文件名大小写敏感
	 * 
	 */
	private static boolean isFileNameCaseSensitive()
	{
		if(m_NameCaseSensitive==0)
		{
			try
			{
				// Probes by creating a lower-case random file in the working directory and testing
				// whether its upper-case spelling resolves to it; if it does, names are
				// case-insensitive and the flag becomes -1.
				String filename=KStringTools.getRandomId().toLowerCase();
				new File(filename).createNewFile();
				
				if(new File(filename.toUpperCase()).isFile()){
					m_NameCaseSensitive=-1;
				}
				else{
					m_NameCaseSensitive=1;
				}
				new File(filename).delete();
			}
			catch(Exception e)
			{
				// If the probe throws, for instance when the working directory is not writable,
				// the OS name decides: Windows counts as case-insensitive, everything else as
				// case-sensitive.
				if(System.getProperty("os.name").toLowerCase().indexOf("windows")>=0){
					m_NameCaseSensitive=-1;
				}
				else{
					m_NameCaseSensitive=1;
				}
			}
			
			if(m_NameCaseSensitive>0){
				return true;
			}
			else{
				return false;
			}
		}
		else
		{
			if(m_NameCaseSensitive>0){
				return true;
			}
			else{
				return false;
			}
		}
	} 
	
	/**
	 * 文件或文件夹是否被系统锁定
	 * 
	 */
	private static boolean isLockedByOS(String path,boolean doRetry){
		// A path counts as unlocked when it can be renamed; a successful rename to a free
		// temporary name is undone at once.
		String newPath=getTempRenameLocation(path);
		if(new File(path).renameTo(new File(newPath))){
			new File(newPath).renameTo(new File(path));
			return false;
		}
		else{
			if(doRetry)
			{
				// With doRetry, the rename is retried every 20 ms for about one second before the
				// path is reported as locked, so a briefly held file is not flagged.
				long tmpTime=System.currentTimeMillis();
				while(System.currentTimeMillis()-tmpTime<1000L)
				{
					try {
						Thread.sleep(20);
					} catch (Exception e) {
					}
					if(new File(path).renameTo(new File(newPath))){
						new File(newPath).renameTo(new File(path));
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * 获取文件或文件夹的临时重命名地址
	 * 
	 */
	private static String getTempRenameLocation(String path){
		// Takes the first free name among path.tmp, path.tmp.1, path.tmp.2 and so on. Example: if
		// a.log.tmp exists but a.log.tmp.1 does not, a.log.tmp.1 is returned.
		String newPath=path+".tmp";
		if(!new File(newPath).exists()){
			return newPath;
		}
		else
		{
			int i=1;
			while(true)
			{
				String tmp=path+".tmp."+i;
				if(!new File(tmp).exists()){
					return tmp;
				}
				else{
					i++;
				}
			}
		}
	}
	
	/**
	 * 复制输入输出流
	 * 
	 */
	private static boolean doCopyStream(InputStream in,OutputStream out) throws IOException{
		if(in!=null && out!=null){
			// Copies in 100 KB chunks until end of stream, writing only the rc bytes actually
			// read; neither stream is flushed or closed here, and a null stream returns false
			// without copying.
			byte[] buff = new byte[100 * 1024];
			int rc = 0;
			while ((rc = in.read(buff)) != -1) {
				out.write(buff,0,rc);
			}
		}
		else{
			return false;
		}
		
		return true;
	}



}
