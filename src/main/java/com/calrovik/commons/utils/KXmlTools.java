/*
 * Reads and edits XML held in files or strings by XPath, using dom4j documents built by a parser
 * with external entities and external DTD loading turned off. The file methods parse the whole
 * file, change or query one node, and write the whole document back through writeXmlFile, which
 * keeps the previous content and restores it if the write fails. The string methods parse, apply
 * one change and return the serialized document, after filling '?' placeholders in the XPath from
 * a params array. Missing elements on a path are created by createElement, which builds
 * intermediate elements from the root down.
 */
package com.calrovik.commons.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class KXmlTools {

	/**
	 * Returns "" rather than throwing when the file is missing, the XPath is empty, no node
	 * matches or parsing fails; parse errors are only logged.
	 */
	public static String getFileElement(String xmlfile, String xpath) throws Exception {
		if (!new File(xmlfile).isFile())
			return "";
		if (xpath == null || xpath.length() == 0)
			return "";
		try {
			Node node = getDocumentFromFile(xmlfile).selectSingleNode(xpath);
			if (node == null)
				return "";
			else
				return node.getText().trim();
		}catch(Exception ex) {
			KLog.error(ex, new String[] { xmlfile, xpath });
			return "";
		}
	}

	/**
	 * Creates the document and its root when the file is absent; only the first matching node is
	 * set, and the whole document is rewritten to the file.
	 */
	public static void setFileElement(String xmlfile, String xpath, String value) throws Exception {
		if (xpath == null || xpath.length() == 0)
			return;
		if(value == null)value = "";
		Document doc = null;
		try {
			if (new File(xmlfile).isFile())
				doc = getDocumentFromFile(xmlfile);
			if (doc == null)
				doc = DocumentHelper.createDocument();
			Node node = doc.selectSingleNode(xpath);
			if (node == null) {
				node = createElement(doc, xpath, false);
				if (node == null)
					throw new Exception("Canot create element: " + xpath + ", " + xmlfile);
			}
			node.setText(value.trim());
			writeXmlFile(xmlfile, doc.asXML());
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Each child element contributes xpath + "/" + its name, so two <item> children under "/cfg"
	 * yield "/cfg/item" twice. null covers no file, no match, a non-element match and no children;
	 * an empty array is never returned.
	 */
	public static String[] getFileElementChildren(String xmlfile, String xpath) throws Exception {
		if (!new File(xmlfile).isFile())
			return null;
		Document doc = getDocumentFromFile(xmlfile);
		Node node = doc.selectSingleNode(xpath);
		if(node == null)
			return null;
		if(node instanceof Element) {
			Element root = (Element)node;
			ArrayList list = new ArrayList();
			Iterator it = root.elementIterator();
			while (it.hasNext()) {
				Element e = (Element) it.next();
				list.add(xpath + "/" + e.getName());
			}

			if (list.size() > 0) {
				String[] children = new String[list.size()];
				children = (String[]) list.toArray(children);
				return children;
			} else {
				return null;
			}

		}else {
			return null;
		}
	}

	/**
	 * Goes through the serialized text and removeXML, so the file is parsed twice before being
	 * rewritten.
	 */
	public static void removeFileElement(String xmlfile, String xpath) throws Exception {
		String xml = "";
		if (new File(xmlfile).isFile()) {
			xml = readXmlFile(xmlfile);
		} else {
			return;
		}
		xml = removeXML(xml, xpath, null);
		writeXmlFile(xmlfile, xml);
	}

	/**
	 * A null or empty xml starts a new document, whose root is taken from the first step of the
	 * XPath by createElement.
	 */
	public static String setXML(String xml, String xpath, String[] params, String value) throws Exception {
		if (xml == null)
			xml = "";
		if (value == null)
			value = "";
		if (xpath == null || xpath.length() == 0)
			return xml;
		try {
			Document doc = getDocumentFromString(xml);
			xpath = fillXPathParameter(xpath, params);
			Node node = doc.selectSingleNode(xpath);
			if (node == null) {
				node = createElement(doc, xpath, false);
				if (node == null)
					throw new Exception("Canot create element: " + xpath + ", " + xml);
			}
			node.setText(value.trim());
			return doc.asXML();
		} catch (Exception e) {
			throw e;
		}
	}

	public static String removeXML(String xml, String xpath, String[] params) throws Exception {
		if (xml == null || xml.length() == 0)
			return "";
		if (xpath == null || xpath.length() == 0)
			return xml;
		try {
			Document doc = getDocumentFromString(xml);
			xpath = fillXPathParameter(xpath, params);
			// The matched node must be an element, since the cast throws for attributes or text;
			// when nothing matches, the document is returned unchanged in serialized form.
			Element node = (Element) doc.selectSingleNode(xpath);
			if (node != null)
				node.getParent().remove(node);
			return doc.asXML();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Same contract as getFileElement but on a string: failures are logged and give "".
	 */
	public static String getXML(String xml, String xpath, String[] params) {
		if (xml == null || xml.length() == 0)
			return "";
		if (xpath == null || xpath.length() == 0)
			return "";
		try {
			Document doc = getDocumentFromString(xml);
			Node node = doc.selectSingleNode(fillXPathParameter(xpath, params));
			if(node == null)
				return "";
			else
				return node.getText().trim();
		} catch (Exception ex) {
			KLog.error(ex, new String[] { xml, xpath });
			return "";
		}
	}

	public static String addXMLArray(String xml, String xpath, String[] params, String value) throws Exception {
		if (xml == null)
			xml = "";
		if (value == null)
			value = "";
		if (xpath == null || xpath.length() == 0)
			return xml;
		try {
			Document doc = getDocumentFromString(xml);
			String fullxpath = fillXPathParameter(xpath, params);
			// With repeat=true createElement is given the parent path, so for "/root/list/item" it
			// appends a new "list" element under "/root" (creating "/root" if needed) and the
			// value goes into a new "item" inside it.
			Element node = createElement(doc, getParentXPath(fullxpath), true);
			if (node == null)
				throw new Exception("Canot create parent-element: " + xpath + ", " + xml);
			node.addElement(getXPathName(fullxpath)).setText(value.trim());
			return doc.asXML();
		} catch (Exception e) {
			throw e;
		}
	}

	public static String removeXMLArray(String xml, String xpath,String[] params,String value) throws Exception {
		if (xml == null || xml.length() == 0)
			return "";
		if (xpath == null || xpath.length() == 0)
			return xml;
		try {
			Document doc = getDocumentFromString(xml);
			xpath = fillXPathParameter(xpath, params);
			String pxpath = getParentXPath(xpath);
			String xname = getXPathName(xpath);
			// For "/root/list/item" and value "a" the query is /root/list[item="a"], so the first
			// "list" element having an "item" child with that text is removed as a whole, not just
			// the "item".
			Element ele = (Element) doc.selectSingleNode(pxpath + "[" + xname + "=" + toXPathLiteral(value) + "]");
			if (ele != null)
				ele.getParent().remove(ele);
			return doc.asXML();
		} catch (Exception e) {
			throw e;
		}
	}

	// Quotes a value as an XPath string literal so it cannot change the expression
	private static String toXPathLiteral(String value) {
		// String.valueOf turns a null value into the text "null".
		String text = String.valueOf(value);
		if (text.indexOf('"') < 0)
			return "\"" + text + "\"";
		if (text.indexOf('\'') < 0)
			return "'" + text + "'";
		// When the value holds both quote kinds, it is split at each double quote and rejoined
		// with concat, the double quotes supplied as single-quoted literals.
		return "concat(\"" + text.replace("\"", "\", '\"', \"") + "\")";
	}

	public static String[] getXMLArray(String xml, String xpath, String[] params) {
		if (xml == null || xml.length() == 0)
			return null;
		if (xpath == null || xpath.length() == 0)
			return null;
		try {
			Document doc = getDocumentFromString(xml);
			List list = doc.selectNodes(fillXPathParameter(xpath, params));
			if (list.size() == 0)
				return null;
			ArrayList chlist = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				// Unlike getXML the texts are not trimmed, and every selected node must be an
				// element for the cast.
				chlist.add(((Element) list.get(i)).getText());
			}
			String as[] = new String[chlist.size()];
			chlist.toArray(as);
			return as;
		} catch (Exception ex) {
			KLog.error(ex, new String[] { xml, xpath });
			return null;
		}
	}

	private static String fillXPathParameter(String xpath, String params[]) throws Exception {
		if (xpath == null || xpath.length() == 0)
			return "";
		if (params == null || params.length == 0)
			return xpath;
		if (xpath.indexOf("?") < 0)
			return xpath;
		String tmp[] = xpath.split("\\?");
		if (params.length + 1 < tmp.length)
			throw new Exception("XPath parameters missing: " + xpath + " , " + params.length);
		xpath = tmp[0];
		for (int i = 1; i < tmp.length; i++) {
			xpath = xpath + params[i - 1] + tmp[i];
		}
		return xpath;
	}

	// Reader that does not resolve external entities or load external DTDs
	private static SAXReader createSafeReader() throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	/**
	 * Returns null for an empty path or a path that is not a file; the file is read as UTF-8
	 * through setEncoding.
	 */
	private static Document getDocumentFromFile(String fullpath) throws Exception {
		if (fullpath == null || fullpath.length() == 0)
			return null;
		if (!new File(fullpath).isFile())
			return null;
        Element root = null;
        try {
        		SAXReader reader = createSafeReader();
                reader.setEncoding("UTF-8");
        		return reader.read(new File(fullpath));
        } catch (Exception e) {
            throw e;
        }
	}

	/**
	 * An empty string yields a new document with no root instead of a parse error.
	 */
	private static Document getDocumentFromString(String xml) throws Exception {
		if (xml == null || xml.length() == 0)
			return DocumentHelper.createDocument();
		return createSafeReader().read(new StringReader(xml));
	}

	/**
	 * With repeat=false, an XPath that already matches throws; with repeat=true a fresh element is
	 * always appended under the parent.
	 */
	private static Element createElement(Document doc, String xpath, boolean repeat) throws Exception {
		if (doc == null)
			return null;
		if (xpath == null || xpath.length() == 0)
			return null;
		if (!repeat) {
			if (doc.selectSingleNode(xpath) != null)
				throw new Exception("Canot create element. The node already exist: " + xpath + ", "+ doc.asXML());
		}
		String parentXPath = getParentXPath(xpath);
		String name = getXPathName(xpath);
		// When the parent is missing, the path is split on "/", so "/root/a/b/c" gives ["",
		// "root", "a", "b", "c"]; the existing root must be named "root" or is created, then "a"
		// and "b" are found or added in turn. A missing step with a predicate cannot be built and
		// throws.
		if (doc.selectSingleNode(parentXPath) == null) {
			String nnnn[] = xpath.split("/");
			Element root = doc.getRootElement();
			if (root == null)
				root = doc.addElement(nnnn[1]);
			else if (!root.getName().equals(nnnn[1]))
				throw new Exception("Canot create element: " + xpath + ", " + doc.asXML());
			String tmpxpath = "/" + nnnn[1];
			if (nnnn.length > 2) {
				for (int i = 2; i < nnnn.length - 1; i++) {
					tmpxpath = tmpxpath + "/" + nnnn[i];
					Element ele = (Element) doc.selectSingleNode(tmpxpath);
					if (ele == null) {
						if (nnnn[i].indexOf("[") < 0 && nnnn[i].indexOf("]") < 0)
							root = root.addElement(nnnn[i]);
						else
							throw new Exception("Canot create element: " + xpath + ", " + doc.asXML());
					} else
						root = ele;
				}
			}
		}
		// This recheck catches paths the walk could not build, such as relative paths whose steps
		// are not plain names below the root.
		if (doc.selectSingleNode(parentXPath) == null)
			throw new Exception("Canot create parent-element: " + xpath + ", " + doc.asXML());
		return ((Element) doc.selectSingleNode(parentXPath)).addElement(name);
	}

	/**
	 * "/a/b" gives "/a"; "/a" and "a" give "".
	 */
	private static String getParentXPath(String xpath) {
		if (xpath.lastIndexOf("/") < 0)
			return "";
		else
			return xpath.substring(0, xpath.lastIndexOf("/"));
	}

	/**
	 * "/a/b" gives "b"; a path without '/' is returned whole.
	 */
	private static String getXPathName(String xpath) {
		if (xpath.lastIndexOf("/") < 0)
			return xpath;
		else
			return xpath.substring(xpath.lastIndexOf("/") + 1);
	}

	/**
	 * Returns the document re-serialized by dom4j, not the raw bytes on disk.
	 */
	public static String readXmlFile(String xmlfile) throws Exception {
		if (!new File(xmlfile).isFile())
			return "";
		Document doc = getDocumentFromFile(xmlfile);
		if (doc == null)
			return "";
		return doc.asXML();
	}

	/**
	 * Reads raw text rather than a parsed document, so writeXmlFile can hold the old content and
	 * write it back with dowrite.
	 */
	private static String doread(String fullpath) throws Exception {
		if (!new File(fullpath).isFile())
			throw new Exception("File not exist: " + fullpath);
		StringBuffer outsb = new StringBuffer();
		InputStream inputStream = null;
		UnicodeInputStream inputStream2= null;
		Exception eback = null;
		try {
			inputStream = new FileInputStream(fullpath);
			// UnicodeInputStream reports the encoding found in a byte order mark; without one the
			// default given here (UTF-8) is used.
			inputStream2 = new UnicodeInputStream(inputStream, "UTF-8");
			InputStreamReader streamReader = null;
			String enc = inputStream2.getEncoding();
			if (enc == null) {
				streamReader = new InputStreamReader(inputStream2);
			} else {
				streamReader = new InputStreamReader(inputStream2, enc);
			}
			int i;
			while ((i = streamReader.read()) != -1) {
				outsb.append((char) i);
			}
		} catch (Exception e) {
			// The first failure is kept and rethrown only after both streams are closed in
			// finally.
			eback = e;
		} finally {
			if (inputStream2 != null)
				inputStream2.close();
			if (inputStream != null) {
				inputStream.close();
			}
		}
		if (eback != null) {
			throw eback;
		} else {
			return outsb.toString();
		}
	}

	public static boolean writeXmlFile(String filepath, String xmlstring) throws Exception {
		if (!new File(KStringTools.getParentPath(filepath)).isDirectory())
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(filepath));
		// The old content is read before the delete, since it is the only copy used to restore the
		// file if dowrite fails.
		boolean tmpfile = new File(filepath).isFile();
		String oldxml = "";
		if (tmpfile)
			oldxml = doread(filepath);
		try {
			if (tmpfile)
				new File(filepath).delete();
			dowrite(filepath, xmlstring);
			return true;
		} catch (Exception e) {
			// If a file existed, a partial new file that differs from the saved text is replaced
			// by it, and a missing file is recreated from it; if none existed, any partial file is
			// deleted. The original exception is rethrown in every case.
			if (tmpfile) {
				if (new File(filepath).isFile()) {
					if (!oldxml.equals(doread(filepath))) {
						new File(filepath).delete();
						dowrite(filepath, oldxml);
					}
				} else {
					dowrite(filepath, oldxml);
				}
			} else {
				if (new File(filepath).isFile())
					new File(filepath).delete();
			}
			throw e;
		}
	}

	private static boolean dowrite(String fullpath, String content) throws Exception {
		if (!new File(KStringTools.getParentPath(fullpath)).isDirectory())
			throw new Exception("Directory not exist: " + KStringTools.getParentPath(fullpath));
		ByteArrayInputStream input = null;
		FileOutputStream output = null;
		Exception eback = null;
		try {
			// The string is encoded as UTF-8 and copied to the file one byte at a time.
			input = new ByteArrayInputStream(content.getBytes("utf-8"));
			output = new FileOutputStream(fullpath);
			int c;
			while ((c = input.read()) != -1) {
				output.write(c);
			}
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			eback = e;
		} finally {
			// Closing again in finally covers failures before the explicit close; errors from this
			// second output close are ignored.
			if (output != null)
				try {
					output.close();
				} catch (Exception e) {
				}
			if (input != null)
				input.close();
		}
		if (eback != null) {
			throw eback;
		} else {
			return true;
		}
	}

}
