/*
 * Stand-in for the server's file models, which are not in this repo: the files of one area live
 * under <web app>/_DATA/<area>, the older versions and the version notes of each file under
 * <web app>/_DATA/_VERSIONS/<area>/<path>/. Versions are numbered from 1. Only the members that the
 * applets and the applet endpoints call.
 */
package com.calrovik.stubs.server;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KFileTools;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

public abstract class FileStoreModel {

	private final String m_Area;

	protected FileStoreModel(String area) {
		m_Area = area;
	}

	private static String getDataDir() {
		return KBus.getAppPath() + "/_DATA";
	}

	protected String getLocalPath(String kassPath) throws Exception {
		String root = new File(getDataDir() + "/" + m_Area).getCanonicalPath();
		String path = new File(root + "/" + kassPath).getCanonicalPath();
		if (!path.equals(root) && !path.startsWith(root + File.separator)) {
			throw new Exception("Invalid path: " + kassPath);
		}
		return KStringTools.parsePath(path);
	}

	private String getVersionDir(String kassPath) throws Exception {
		getLocalPath(kassPath);
		return KStringTools.parsePath(getDataDir() + "/_VERSIONS/" + m_Area + "/" + kassPath);
	}

	public Boolean isDir(String kassPath) throws Exception {
		return KFileTools.isDir(getLocalPath(kassPath));
	}

	public Boolean isFile(String kassPath) throws Exception {
		return KFileTools.isFile(getLocalPath(kassPath));
	}

	public Boolean createDir(String kassPath) throws Exception {
		createDirs(getLocalPath(kassPath));
		return isDir(kassPath);
	}

	private static void createDirs(String dir) throws Exception {
		if (!KFileTools.isDir(dir)) {
			KFileTools.createDirs(dir);
		}
	}

	public String[] getDirList(String kassPath) throws Exception {
		String[] names = KFileTools.getDirList(getLocalPath(kassPath), true, true);
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	public Long getFileSize(String kassPath) throws Exception {
		return KFileTools.getFileSize(getLocalPath(kassPath));
	}

	public InputStream readFile(String kassPath) throws Exception {
		return KFileTools.getFileInputStream(getLocalPath(kassPath));
	}

	public String getVersion(String kassPath) throws Exception {
		String current = getVersionDir(kassPath) + "/current";
		if (KFileTools.isFile(current)) {
			return KFileTools.readFileUTF8(current).trim();
		}
		return isFile(kassPath) ? "1" : "";
	}

	protected String getVersionFile(String kassPath, String version) throws Exception {
		if (version == null || version.length() == 0 || version.equals(getVersion(kassPath))) {
			return getLocalPath(kassPath);
		}
		return getVersionDir(kassPath) + "/" + version;
	}

	public String getVersionMD5(String kassPath, String version) throws Exception {
		return KFileTools.getFileMD5(getVersionFile(kassPath, version));
	}

	public String getVersionDesc(String kassPath, String version) throws Exception {
		String desc = getVersionDir(kassPath) + "/" + getVersionName(kassPath, version) + ".desc";
		return KFileTools.isFile(desc) ? KFileTools.readFileUTF8(desc) : "";
	}

	public void setVersionDesc(String kassPath, String version, String desc) throws Exception {
		createDirs(getVersionDir(kassPath));
		String file = getVersionDir(kassPath) + "/" + getVersionName(kassPath, version) + ".desc";
		if (KFileTools.isFile(file)) {
			KFileTools.deleteFile(file);
		}
		KFileTools.writeFileUTF8(file, desc == null ? "" : desc);
	}

	private String getVersionName(String kassPath, String version) throws Exception {
		return version == null || version.length() == 0 ? getVersion(kassPath) : version;
	}

	/** The version whose content has this size and MD5, or "". */
	public String findVersion(String kassPath, long size, String md5) throws Exception {
		String current = getVersion(kassPath);
		for (int v = KStringTools.toInt(current); v >= 1; v--) {
			String file = getVersionFile(kassPath, String.valueOf(v));
			if (KFileTools.isFile(file) && KFileTools.getFileSize(file) == size && KFileTools.getFileMD5(file).equals(md5)) {
				return String.valueOf(v);
			}
		}
		return "";
	}

	/** Replaces the current version's content. */
	public Boolean writeFile(String kassPath, InputStream in) throws Exception {
		String path = getLocalPath(kassPath);
		createDirs(KStringTools.getParentPath(path));
		if (KFileTools.isFile(path)) {
			KFileTools.deleteFile(path);
		}
		KFileTools.createFile(path, in);
		return true;
	}

	/** Keeps the current content as its version and makes the new content the next version. */
	public Boolean createVersion(String kassPath, InputStream in) throws Exception {
		if (!isFile(kassPath)) {
			return writeFile(kassPath, in);
		}
		String version = getVersion(kassPath);
		String dir = getVersionDir(kassPath);
		createDirs(dir);
		KFileTools.copyFile(getLocalPath(kassPath), dir + "/" + version);
		writeFile(kassPath, in);
		if (KFileTools.isFile(dir + "/current")) {
			KFileTools.deleteFile(dir + "/current");
		}
		KFileTools.writeFileUTF8(dir + "/current", String.valueOf(KStringTools.toInt(version) + 1));
		return true;
	}

	/** Writes the stream at the given offset and cuts the file there first (a resumed upload). */
	public Boolean writeFileAt(String kassPath, Long offset, InputStream in) throws Exception {
		String path = getLocalPath(kassPath);
		createDirs(KStringTools.getParentPath(path));
		RandomAccessFile file = new RandomAccessFile(path, "rw");
		try {
			file.setLength(Math.min(offset, file.length()));
			file.seek(file.length());
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				file.write(buf, 0, len);
			}
		} finally {
			file.close();
			in.close();
		}
		return true;
	}
}
