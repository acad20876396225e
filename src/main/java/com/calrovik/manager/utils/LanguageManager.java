/*
 * Builds a translation table on first use and answers lookups from it. getLanguage calls init
 * while the table is null. init reads directory paths from an XML config and checks that each is a
 * directory, and loadLanguageFold walks each one recursively. loadLanguageFold passes every file
 * to loadLanguageFile, which parses "key=value" lines into the shared table under "language.key"
 * keys and records the language code in SupportLanguageList. A lookup returns the caller's own
 * value when the table is missing, the key is absent or the stored text is empty.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;
import com.calrovik.commons.utils.KXmlTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

class LanguageManager
{
	/**
	 * getLanguage substitutes this when the language is null or empty, so keys are then searched
	 * with the "zh-cn." prefix.
	 */
	private static final String DefaultLanguage = "zh-cn";
	/**
	 * Charset used to decode every language file.
	 */
	private static String LanguageFileEncode = "utf-8";
	/**
	 * Only files whose path ends with this, compared case-insensitively, are parsed; for example
	 * "EN.TXT" passes and "en.properties" is skipped.
	 */
	private static String LanguageFileExt = ".txt";
	/**
	 * Absolute directory paths built by init from the config; if the config yields no entries this
	 * stays null and no files are loaded.
	 */
	private static String[] LanguageDirList = null; 
	/**
	 * Lower-cased codes of languages whose files have been processed, grown by one entry per new
	 * code; stays null until the first file passes the name checks.
	 */
	private static String[] SupportLanguageList = null;
	/**
	 * Only the first column is read here: a file's base name must equal one of these codes,
	 * ignoring case, or the file is skipped.
	 */
	private static final String[][] KnownLanguageList = {	{"zh-cn", "简体中文"}, 
															{"zh-tw", "繁體中文"},
								        					{"en", "English"},
								        					{"ja", "日语"},
								        					{"fr", "法语"},
								        					{"de", "德语"},
								        					{"ru", "俄语"},
								        					{"es", "西班牙语"} };
	/**
	 * Maps "language.key" to translated text, for example "en.Save" to "Save"; null means not yet
	 * initialised, and both loaders return at once while it is null.
	 */
	private static HashMap languageTable = null;
	/**
	 * Makes later init calls return immediately once every configured directory has been loaded.
	 */
	private static boolean hasInited = false;

	/**
	 * The table is created before anything is read, so if a configured directory is missing the
	 * exception leaves a non-null table. getLanguage then stops calling init and serves whatever
	 * was loaded up to that point.
	 */
	private static void init() throws Exception
	{
		if(hasInited) 
			return;
		
		// Must come before any scanning, because loadLanguageFold and loadLanguageFile do nothing
		// while the table is null.
		languageTable = new HashMap(); 
		
		String configFile  = _Global.getInstallDir() + "/tomcat6.0/webapps/kass/_CONFIG/model-language.xml"; 
		// Each returned entry is passed back to getFileElement to fetch the text that names one
		// language directory.
		String[] tempList = KXmlTools.getFileElementChildren(configFile, "/Language/DirList");
		if(tempList != null)
		{
			LanguageDirList = new String[tempList.length];
			for(int i = 0; i < tempList.length; i++)
			{
				// The element text is appended as-is, so "/lang" gives "<install
				// dir>/tomcat6.0/webapps/kass/lang".
				LanguageDirList[i] = _Global.getInstallDir() + "/tomcat6.0/webapps/kass" + KXmlTools.getFileElement(configFile, tempList[i]); 
			}
		}
		
		if(LanguageDirList != null)
		{
			for(int i=0; i<LanguageDirList.length; i++)
			{
				String tempFoldPath = LanguageDirList[i];
				// A configured path that is not a directory aborts loading instead of being
				// skipped.
				if(! new File(tempFoldPath).isDirectory())
				{
					throw new Exception("Can't find the language fold: " + tempFoldPath);
				}
				loadLanguageFold(tempFoldPath);
			}
		}
		hasInited = true;
	}
	
	/**
	 * Returns the translation of value in the given language, or value itself. If initialisation
	 * fails, the error is logged and not thrown. Example: value "Save" with language "en" looks up
	 * "en.Save"; a stored non-empty text is returned, while an absent or empty entry returns
	 * "Save". Stored keys use lower-case codes and the language is not lower-cased here, so
	 * callers must pass codes such as "en", not "EN".
	 */
	public static String getLanguage(String value, String language)
	{
		if(languageTable == null)
		{
			try
			{
				init();
			} catch(Exception e)
			{
				KLog.error(e);
			}
		}
		
		// Still null only when init threw before creating the table; such calls return the input
		// unchanged and try init again next time.
		if(languageTable == null)
			return value;
		
		if(value == null || value.length() == 0)
			return value;
		if(language == null || language.length() == 0)
			language = DefaultLanguage;
		// Same "language.key" form that loadLanguageFile writes.
		String tempKey = language + "." + value;
		if(languageTable.containsKey(tempKey))
		{
			String result = (String)languageTable.get(tempKey);
			if(result == null || result.length() == 0)
				result = value;
			
			return result;
		}
		else
		{
			return value;
		}
	}

	/**
	 * Depth-first walk: subdirectories recurse and regular files go to loadLanguageFile, which
	 * does its own filtering. It returns quietly when the table is null, the path is not a
	 * directory, or the listing is null or empty.
	 */
	private static void loadLanguageFold(String foldPath)
	{
		if(languageTable == null)
			return;
		
		if(! new File(foldPath).isDirectory())
			return;
		
		String files[] = new File(foldPath).list();
		if(files == null || files.length == 0)
			return;

		for(int i=0; i<files.length; i++)
		{
			// Paths are joined with "/", which loadLanguageFile relies on when it takes the name
			// after the last "/".
			String tempPath = foldPath + "/" + files[i];
			if(new File(tempPath).isDirectory())
			{
				loadLanguageFold(tempPath);
			}
			else if(new File(tempPath).isFile())
			{
				loadLanguageFile(tempPath);
			}
		}
	}
	
	/**
	 * Parses one file if its extension and base name pass the checks; the base name is the
	 * language code, so ".../lang/en.txt" yields keys "en.<key>". Read errors are logged, and the
	 * language is still added to SupportLanguageList afterwards.
	 */
	private static void loadLanguageFile(String filePath)
	{	
		if(languageTable == null)
			return;			
		
		if(! new File(filePath).isFile())
			return;

		if(! filePath.toLowerCase().endsWith(LanguageFileExt.toLowerCase()))	
			return; 	
			
		// The text between the last "/" and the last "." is the code; "en.old.txt" gives "en.old",
		// which is not a known code, so that file is skipped.
		String tempName = filePath.substring(filePath.lastIndexOf("/") + 1);
		String language = tempName.substring(0, tempName.lastIndexOf("."));
		language = language.toLowerCase();
		boolean isKnowLanguage = false;
		for(int i=0; i<KnownLanguageList.length; i++)
		{
			if(language.equalsIgnoreCase(KnownLanguageList[i][0]))
			{
				isKnowLanguage = true;
				break;
			}
		}
		if(! isKnowLanguage)	return;

		try
		{
			String value = null;
			FileInputStream fis = new FileInputStream(filePath);
			InputStreamReader isr = new InputStreamReader(fis, LanguageFileEncode);
			if (isr == null) return;

			BufferedReader bufferReader = new BufferedReader(isr);
            String line = "";

            while(null != (line=bufferReader.readLine()))  //从语言文件中读一行
            {
            	line = line.trim();
            	if(line.length() == 0) continue;
            	// Skips lines with no "=" and lines starting with "=", because those have an empty
            	// key.
            	if(line.indexOf("=") <= 0) continue;
            	
	            // Splits at the first "=", so values may contain "="; " title = a=b" gives key
	            // "en.title" and value "a=b".
	            String key = line.substring(0, line.indexOf("=")); 
	            	key = (language + "." + key).trim();
	            String temp = "";
	            if(line.length() > line.indexOf("="))
	            	temp = line.substring(line.indexOf("=") + 1);
	            value = temp.trim(); 
	           
	            // Across several files of one language, which non-empty value is kept depends on
	            // the configured directory order and on File.list order, which is unspecified.
	            if(! languageTable.containsKey(key))
	            	languageTable.put(key, value);
	            else
	            {
	            	//已有非空值时保留前面的值
	            	String oldValue = (String)languageTable.get(key);
	            	if(oldValue == null || oldValue.length() == 0)
	            		languageTable.put(key, value);
	            }
            } //while
            bufferReader.close();    
            isr.close();
		} 
		catch (Exception e) 
		{    
			KLog.error(e);   
		}
		
		// Runs even if reading failed; the case-insensitive scan keeps a code from being added
		// twice when a language has files in several directories.
		boolean canAdd = true;
		if(SupportLanguageList == null)
			canAdd = true;
		else
		{
			for(int i=0; i<SupportLanguageList.length; i++)
			{
				if(SupportLanguageList[i].equalsIgnoreCase(language))
					canAdd = false;
			}
		}
		if(canAdd)
			SupportLanguageList = KStringTools.stringsAdd(SupportLanguageList, new String[]{language});
	}

}
