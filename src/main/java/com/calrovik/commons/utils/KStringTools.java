/*
 * Normalises slash paths and derives parent, name and extension from them, parses numbers
 * leniently, and merges, cleans and converts String arrays. getParentPath, getName and getFileExt
 * all pass through parsePath first, so backslashes and doubled slashes are treated the same in
 * each of them.
 */
package com.calrovik.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * 字符串与路径工具
 */
public class KStringTools {

	/**
	 * 路径统一为/分隔, 合并连续的/, 去掉末尾的/ (根路径"/"除外)
	 */
	public static String parsePath(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		// Loops because one pass turns "///" into "//"; for example "a\b//c/" becomes "a/b/c/"
		// here and "a/b/c" after the next step.
		while (p.indexOf("//") >= 0) {
			p = p.replace("//", "/");
		}
		// The length check keeps a lone "/" intact.
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/**
	 * 上级路径: "/home"的上级为"/", 到根时返回""
	 */
	public static String getParentPath(String path) {
		String p = parsePath(path);
		if (p == null || p.equals("/")) {
			return "";
		}
		// "home" has no slash and gives ""; "/home" has its slash at 0 and gives "/"; "/a/b" gives
		// "/a".
		int pos = p.lastIndexOf('/');
		if (pos < 0) {
			return "";
		}
		return pos == 0 ? "/" : p.substring(0, pos);
	}

	public static String getName(String path) {
		String p = parsePath(path);
		if (p == null) {
			return "";
		}
		// With no slash, lastIndexOf is -1 and the whole string is returned; "/" gives "".
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * 扩展名(不含点), 没有时返回""
	 */
	public static String getFileExt(String path) {
		String name = getName(path);
		// The last dot decides, so "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc".
		int pos = name.lastIndexOf('.');
		if (pos < 0) {
			return "";
		}
		return name.substring(pos + 1);
	}

	public static int toInt(String s) {
		try {
			// Surrounding spaces are trimmed; null, empty or non-numeric text and values out of
			// int range all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean isInt(String s) {
		try {
			// Unlike toInt there is no trim, so " 5" is false.
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getRandomId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String[] stringsAdd(String[] a, String[] b) {
		if (a == null) {
			// A null side returns the other array itself rather than a copy; both null gives null.
			return b;
		}
		if (b == null) {
			return a;
		}
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String[][] stringsAdd(String[][] a, String[][] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		String[][] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String[] stringsAppend(String[] a, String s) {
		return stringsAdd(a, new String[] { s });
	}

	/**
	 * 去掉null和空串, 全空时返回null
	 */
	public static String[] stringsClear(String[] a) {
		return stringsClear(a, false);
	}

	/**
	 * 去掉null和空串; distinct为true时同时去掉重复项
	 */
	public static String[] stringsClear(String[] a, boolean distinct) {
		if (a == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String s : a) {
			if (s != null && s.length() > 0) {
				list.add(s);
			}
		}
		if (distinct) {
			// LinkedHashSet drops duplicates while keeping the order of first occurrence.
			list = new ArrayList<String>(new LinkedHashSet<String>(list));
		}
		// An empty result becomes null, not a zero-length array.
		return list.size() == 0 ? null : list.toArray(new String[0]);
	}

	public static String[] list2strings(List<?> list) {
		if (list == null) {
			return null;
		}
		String[] r = new String[list.size()];
		for (int i = 0; i < r.length; i++) {
			Object o = list.get(i);
			r[i] = o == null ? null : o.toString();
		}
		return r;
	}

	public static String[] getFirstCol(String[][] rows) {
		if (rows == null) {
			return null;
		}
		String[] r = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Each row must have at least one element.
			r[i] = rows[i][0];
		}
		return r;
	}

	public static String strings2string(String[] a) {
		// Joins with commas and no spaces; a null array gives "".
		return a == null ? "" : String.join(",", a);
	}

	/**
	 * 按Windows资源管理器的方式排序文件名
	 */
	public static String[] sortName(String[] names) {
		if (names == null) {
			return null;
		}
		// Sorts a clone, so the caller's array keeps its order.
		String[] r = names.clone();
		Arrays.sort(r, new WindowsExplorerStringComparator());
		return r;
	}
}
