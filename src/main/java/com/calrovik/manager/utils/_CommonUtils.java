/*
 * Reads and rewrites single XML element texts and attributes with dom4j, walking the path by
 * element names instead of evaluating XPath, and returns the tail of a text file. Each setter
 * parses the whole file, changes one node and writes the full document back through KXmlTools.
 */
package com.calrovik.manager.utils;

import com.calrovik.commons.utils.KXmlTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML读写(按元素名逐级查找, 不受默认命名空间影响, 如web.xml)及日志读取
 */
public class _CommonUtils
{
	//按"/a/b/c"逐级找第一个同名元素, 找不到时返回null
	private static Element findElement(Document doc, String xpath)
	{
		Element e = null;
		// Empty segments, such as the one before the leading slash, are skipped; the first name
		// must equal the root's name, and each later name takes the first child with that name.
		for (String name : xpath.split("/"))
		{
			if (name.length() == 0)
				continue;
			if (e == null)
				e = doc.getRootElement().getName().equals(name) ? doc.getRootElement() : null;
			else
				e = e.element(name);
			if (e == null)
				return null;
		}
		return e;
	}

	private static Document read(String xmlFile) throws Exception
	{
		return new SAXReader().read(new File(xmlFile));
	}

	public static String getElement(String xmlFile, String xpath) throws Exception
	{
		Element e = findElement(read(xmlFile), xpath);
		// A missing element reads as "" instead of an error.
		return e == null ? "" : e.getTextTrim();
	}

	public static void setElement(String xmlFile, String xpath, String value) throws Exception
	{
		Document doc = read(xmlFile);
		Element e = findElement(doc, xpath);
		if (e == null)
			throw new Exception("Element not exist: " + xpath + ", " + xmlFile);
		e.setText(value);
		KXmlTools.writeXmlFile(xmlFile, doc.asXML());
	}

	public static String getElementAttribute(String xmlFile, String xpath, String attr) throws Exception
	{
		Element e = findElement(read(xmlFile), xpath);
		String value = e == null ? null : e.attributeValue(attr);
		// A missing element and a missing attribute both give "".
		return value == null ? "" : value;
	}

	public static void setElementAttribute(String xmlFile, String xpath, String attr, String value) throws Exception
	{
		Document doc = read(xmlFile);
		Element e = findElement(doc, xpath);
		if (e == null)
			throw new Exception("Element not exist: " + xpath + ", " + xmlFile);
		e.addAttribute(attr, value);
		KXmlTools.writeXmlFile(xmlFile, doc.asXML());
	}

	//文件末尾的n个字符, 文件不存在时返回""
	public static String readFileOnEnd(String file, int n) throws Exception
	{
		if (!new File(file).isFile())
			return "";
		try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
		{
			// A UTF-8 character takes at most 4 bytes, so reading the last 4n bytes covers at
			// least the last n characters; n = 100 reads at most the final 400 bytes.
			long start = Math.max(0, raf.length() - 4L * n);
			byte[] bytes = new byte[(int) (raf.length() - start)];
			raf.seek(start);
			raf.readFully(bytes);
			String text = new String(bytes, StandardCharsets.UTF_8);
			// Keeps only the last n characters, which drops any partial character decoded at the
			// start of the window when enough text follows.
			return text.length() > n ? text.substring(text.length() - n) : text;
		}
	}
}
