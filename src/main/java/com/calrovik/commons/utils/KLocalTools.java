/*
 * Wraps host-specific operations behind static calls that branch on the lowercased "os.name"
 * property: file attributes, opening files, folders and URLs, running Windows commands, path
 * separators and file-type icons. Commands are started with Runtime.exec, and apart from the two
 * Windows_Run methods and the browser probe, the code does not wait for them to finish. The
 * file-name case check stores its result in a static int, and looked-up icons are kept in a static
 * concurrent map keyed by file type. Failures are logged through KLog instead of being thrown, and
 * callers get a default value such as "" or null.
 */
package com.calrovik.commons.utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class KLocalTools
{

	// 0 = not yet checked, 1 = case sensitive, -1 = case insensitive
	private static int m_NameCaseSensitive = 0;

	/**
	 * Substring match, so any "os.name" containing "windows" in any letter case counts.
	 */
	public static boolean isWindowsOS()
	{
		String os = System.getProperty("os.name").toLowerCase();

		if (os.indexOf("windows") >= 0)
		{
			return true;
		}

		return false;
	}

	public static boolean isLinuxOS()
	{
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isMacOS()
	{
		// The match needs the space in "mac os", so a name such as "Darwin" does not match.
		if (System.getProperty("os.name").toLowerCase().indexOf("mac os") >= 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isSolarisOS()
	{
		if (System.getProperty("os.name").toLowerCase().indexOf("solaris") >= 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * The probe runs only while the cache is 0, so later calls reuse the first answer.
	 */
	public static boolean isFileNameCaseSensitive()
	{
		if (m_NameCaseSensitive == 0)
		{
			try
			{
				// create a lowercase file and check whether its uppercase name resolves to it
				String name = KStringTools.getRandomId().toLowerCase();
				// The probe file is created in the current working directory under a random
				// lowercase name.
				new File(name).createNewFile();
				// If the uppercase spelling finds the lowercase file, the file system folds case,
				// so the result is -1 (insensitive).
				if (new File(name.toUpperCase()).isFile())
				{
					m_NameCaseSensitive = -1;
				}
				else
				{
					m_NameCaseSensitive = 1;
				}
				new File(name).delete();
			}
			catch (Exception ee)
			{
				// When the probe fails, the result falls back to the OS: Windows is treated as
				// insensitive and every other OS as sensitive.
				if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
					m_NameCaseSensitive = -1;
				else
					m_NameCaseSensitive = 1;
			}
			if (m_NameCaseSensitive > 0)
				return true;
			else
				return false;
		}
		else
		{
			if (m_NameCaseSensitive > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Only C: to Z: are probed, so A: and B: are never returned.
	 */
	public static String[] getWindowsDriverLetters()
	{
		String letters[] = new String[] { "C:", "D:", "E:", "F:", "G:", "H:", "I:", "J:", "K:", "L:", "M:", "N:",
				"O:", "P:", "Q:", "R:", "S:", "T:", "U:", "V:", "W:", "X:", "Y:", "Z:" };

		for (int i = 0; i < letters.length; i++)
		{
			if (KFileTools.isDir(letters[i]) == false)
			{
				// Drives that are not a directory become empty strings before the array goes to
				// KStringTools.stringsClear.
				letters[i] = "";
			}
		}
		return KStringTools.stringsClear(letters);
	}

	/**
	 * Windows uses "attrib +R" with backslashes and a quoted path. Linux, Solaris and Mac use
	 * "chmod 444", which leaves read access only for owner, group and others. Any other OS is left
	 * unchanged. exec does not wait, so the attribute may not be set yet when this returns.
	 */
	public static void setReadonly(String filename)
	{
		if ((filename == null) || (filename.length() == 0))
		{
			return;
		}

		filename = KStringTools.parsePath(filename);

		try
		{
			if (KLocalTools.isWindowsOS())
			{
				String cmd = "attrib +R \"" + filename.replaceAll("/", "\\\\") + "\"";
				Runtime.getRuntime().exec(cmd);
			}
			else if ((KLocalTools.isLinuxOS()) || (KLocalTools.isSolarisOS()) || (KLocalTools.isMacOS()))
			{
				String c[] = { "chmod", "444", filename };
				Runtime.getRuntime().exec(c);
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	public static void setWritable(String filename)
	{
		if ((filename == null) || (filename.length() == 0))
		{
			return;
		}

		filename = KStringTools.parsePath(filename);

		try
		{
			if (KLocalTools.isWindowsOS())
			{
				String cmd = "attrib -R \"" + filename.replaceAll("/", "\\\\") + "\"";
				Runtime.getRuntime().exec(cmd);
			}
			else if ((KLocalTools.isLinuxOS()) || (KLocalTools.isSolarisOS()) || (KLocalTools.isMacOS()))
			{
				// "u+w" gives write access back to the owner only, so group and others stay
				// read-only after setReadonly.
				String c[] = { "chmod", "u+w", filename };
				Runtime.getRuntime().exec(c);
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	/**
	 * Only Windows has a branch here, so on every other OS the call does nothing.
	 */
	public static void setHidden(String filename)
	{
		if ((filename == null) || (filename.length() == 0))
		{
			return;
		}

		filename = KStringTools.parsePath(filename);

		try
		{
			if (KLocalTools.isWindowsOS())
			{
				String cmd = "attrib +H \"" + filename.replaceAll("/", "\\\\") + "\"";
				Runtime.getRuntime().exec(cmd);
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	public static void openLocalFile(String localURI)
	{
		if ((localURI == null) || (localURI.length() == 0))
		{
			return;
		}

		try
		{
			if (KLocalTools.isWindowsOS())
			{
				// Windows hands the file to "start" with rundll32's FileProtocolHandler, which
				// opens it with its associated program.
				String s1 = "rundll32 url.dll,FileProtocolHandler";
				String c[] = { "cmd", "/c", "start", s1, localURI.replaceAll("/", "\\\\") };
				Runtime.getRuntime().exec(c);
			}
			else if (KLocalTools.isMacOS())
			{
				String c[] = { "open", localURI };
				Runtime.getRuntime().exec(c);
			}
			else if ((KLocalTools.isLinuxOS()) || (KLocalTools.isSolarisOS()))
			{
				// Linux and Solaris pick the launcher from "sun.desktop": gnome-open when it
				// equals "gnome", otherwise kfmclient.
				String gnome = System.getProperty("sun.desktop");
				if ("gnome".equals(gnome))
				{
					String c[] = { "gnome-open", localURI };
					Runtime.getRuntime().exec(c);
				}
				else
				{
					String c[] = { "kfmclient", "exec", localURI };
					Runtime.getRuntime().exec(c);
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}

	}

	/**
	 * Does nothing if the path does not exist. For a file, the non-Windows launchers get the
	 * parent directory, while Windows passes the original path to explorer so that "/select" can
	 * highlight the file.
	 */
	public static void openExplorer(String localURI)
	{
		if (new File(localURI).exists() == false)
		{
			return;
		}

		String path = localURI;
		if (new File(localURI).isFile())
		{
			path = KStringTools.getParentPath(localURI);
		}
		try
		{
			if (KLocalTools.isWindowsOS())
			{
				if (new File(localURI).isDirectory())
				{
					String cmd = "explorer /e,\"" + localURI.replaceAll("/", "\\\\") + "\"";
					// The command string is split on single spaces to form the argument array.
					Runtime.getRuntime().exec(cmd.split(" "));
				}
				else
				{
					String cmd = "explorer /select,\"" + localURI.replaceAll("/", "\\\\") + "\"";
					Runtime.getRuntime().exec(cmd.split(" "));
				}
			}
			else if (KLocalTools.isMacOS())
			{
				String c[] = { "open", path };
				Runtime.getRuntime().exec(c);
			}
			else if ((KLocalTools.isLinuxOS()) || (KLocalTools.isSolarisOS()))
			{
				String gnome = System.getProperty("sun.desktop");
				if ("gnome".equals(gnome))
				{
					String c[] = { "gnome-open", path };
					Runtime.getRuntime().exec(c);
				}
				else
				{
					String c[] = { "kfmclient", "exec", path };
					Runtime.getRuntime().exec(c);
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	/**
	 * Checked in this order, and only the first one found is launched.
	 */
	private static final String[] linuxbrowsers = { "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon",
			"kazehakase", "mozilla", "netscape" };

	public static void openUrlWithBrowser(String url)
	{
		if ((url == null) || (url.length() == 0))
		{
			return;
		}

		try
		{
			if (KLocalTools.isWindowsOS())
			{
				String[] c = { "rundll32", "url.dll,FileProtocolHandler", url };
				Runtime.getRuntime().exec(c);
			}
			else if (KLocalTools.isMacOS())
			{
				String[] c = { "open", url };
				Runtime.getRuntime().exec(c);
			}
			else if ((KLocalTools.isLinuxOS()) || (KLocalTools.isSolarisOS()))
			{
				// Despite its name, this flag records whether a browser has been launched. Once it
				// is true, the remaining entries are skipped.
				boolean windows = false;

				// launch the first browser that "which" can find
				for (String browser : linuxbrowsers)
				{
					if (windows == false)
					{
						String[] c1 = { "which", browser };

						Process p = Runtime.getRuntime().exec(c1);

						// "which" exits with 0 only when the program is on the PATH. waitFor
						// blocks until that check ends.
						if (p.waitFor() == 0)
						{
							windows = true;

							String[] c = { browser, url };
							Runtime.getRuntime().exec(c);
						}
					}
				}
				if (windows == false)
				{
					// Thrown into the catch below, so a machine with no browser is logged rather
					// than reported to the caller.
					throw new Exception("Can't find any browser!");
				}
			}
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}

	/**
	 * Runs the text through "cmd.exe /C" and returns its standard output. The output is decoded
	 * with the "file.encoding" charset. The method returns "" if anything fails.
	 */
	public static String Windows_RunCMD(String astrCommand)
	{
		String result = "";
		try
		{
			Process process = Runtime.getRuntime().exec("cmd.exe /C " + astrCommand);
			InputStream is = process.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[100];
			int len = 0;
			// Standard output is drained before waitFor, so the child cannot stall on a full
			// output pipe.
			while ((len = is.read(b, 0, 100)) > 0)
			{
				bos.write(b, 0, len);
			}
			byte[] br = bos.toByteArray();
			String localEncode = System.getProperty("file.encoding");
			result = new String(br, localEncode);
			is.close();

			process.waitFor();
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		return result;
	}

	public static void Windows_RunBAT(String bat)
	{
		// The batch file runs with its own parent directory as the working directory, so relative
		// paths inside it resolve there.
		String path = KStringTools.getParentPath(KStringTools.parsePath(bat));
		String cd = KStringTools.parsePath(bat);
		cd = cd.replaceAll("/", "\\\\");
		try
		{
			Process process = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/C", cd }, null, new File(path));

			InputStream is = process.getInputStream();
			// Output is read and thrown away so the process can run to completion before waitFor.
			while (is.read() != -1)
			{
			}
			is.close();

			process.waitFor();
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
	}


	public static String parse2LocalPath(String path)
	{
		path = KStringTools.parsePath(path);
		if (isWindowsOS())
		{
			// In a replacement string, a backslash escapes the next character, so "\\\\" writes
			// one backslash. After parsePath, "a/b" becomes "a\b".
			path = path.replaceAll("/", "\\\\");
		}
		return path;
	}

	/**
	 * Caches icons under "FILETYPE_" plus the extension, shared by all threads. Entries are never
	 * removed.
	 */
	private static ConcurrentHashMap map_fileicons = new ConcurrentHashMap();

	public static ImageIcon getLocalFileIcon(String Filetype)
	{
		if (Filetype == null)
		{
			Filetype = "";
		}

		try
		{
			String mapkey = "FILETYPE_" + Filetype;
			ImageIcon localImageIcon;

			if (map_fileicons.containsKey(mapkey))
			{
				localImageIcon = (ImageIcon) map_fileicons.get(mapkey);
			}
			else
			{
				// The temporary file has the requested extension only so that the system view
				// returns that type's icon. It is deleted right after the lookup.
				File tmpfile = File.createTempFile("icon", "." + Filetype);
				localImageIcon = (ImageIcon) FileSystemView.getFileSystemView().getSystemIcon(tmpfile);
				tmpfile.delete();

				if (localImageIcon == null)
				{
					// ConcurrentHashMap rejects null values, so if this fallback is also null, the
					// put throws and the method logs the error and returns null.
					localImageIcon = (ImageIcon) UIManager.getIcon("FileView.fileIcon");
				}

				map_fileicons.put(mapkey, localImageIcon);
			}

			return localImageIcon;

		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		return null;
	}

	/**
	 * Lays the non-null icons side by side, left to right, on one transparent image. The width is
	 * the sum of their widths and the height is the tallest one. For example, icons of 16x16 and
	 * 24x20 give a 40x20 image, with the second icon drawn at x=16. A single icon is returned
	 * unchanged.
	 */
	public static ImageIcon combineMultiIcons(ArrayList<ImageIcon> icons)
	{
		if ((icons == null) || (icons.size() == 0))
		{
			return null;
		}

		if (icons.size() == 1)
		{
			return icons.get(0);
		}

		try
		{
			int width = 0;
			int height = 0;

			for (int i = 0; i < icons.size(); i++)
			{
				if (icons.get(i) != null)
				{
					width = width + icons.get(i).getIconWidth();
					if (height < icons.get(i).getIconHeight())
					{
						height = icons.get(i).getIconHeight();
					}
				}
			}
			// A list that is all null or all zero-width gives null. If the height is 0,
			// BufferedImage throws, and the catch returns the first icon.
			if (width <= 0)
			{
				return null;
			}

			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics gg = img.getGraphics();
			int startx = 0;
			int starty = 0;

			for (int j = 0; j < icons.size(); j++)
			{
				if (icons.get(j) != null)
				{
					gg.drawImage(icons.get(j).getImage(), startx, starty, icons.get(j).getIconWidth(), icons.get(j)
							.getIconHeight(), null);
					startx = startx + icons.get(j).getIconWidth();
				}
			}
			return new ImageIcon(img);
		}
		catch (Exception e)
		{
			KLog.error(e);
		}
		return icons.get(0);
	}
}
