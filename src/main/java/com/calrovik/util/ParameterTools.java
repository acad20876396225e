/*
 * Converts between a flat XML parameter document whose root is DATA and a string map. Each child
 * element's name is a key. Its value is the element's text or, if it has child elements, their XML
 * joined together. Map2ParameterXml writes the map back and wraps values that are themselves
 * parameter XML in CDATA, so reading treats them as text again. getParameterOnString reads
 * key/value pairs from delimited strings. All parsing goes through parseXml, which rejects
 * DOCTYPE, and any parse failure is reported as false or null.
 */
package com.calrovik.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

//##################################################################################
//##  Class ParameterTools
//##################################################################################
public class ParameterTools
{
	//=========================================================================================
	private static final String ParameterXmlRoot="DATA";
		
	//=========================================================================================
	// Parses XML text with DOCTYPE declarations (and so external entities) disallowed
	private static Document parseXml(String input) throws Exception
	{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(input));
	}
	
	//=========================================================================================	
	public static boolean isParameterXml(String input)
	{
		// Input that fails to parse gives false; the root name is compared ignoring case.
		Document document = null;
    try
    {
          document = parseXml(input);
    }catch (Exception E){}
    if (document==null) return false;
		Element rootElment = document.getRootElement();
		if (rootElment.getName().equalsIgnoreCase(ParameterXmlRoot))
		{
				return true;
		}else
		{
				return false;
		}
	}
	
	//=========================================================================================
	@SuppressWarnings("rawtypes")
	public static String getParameterValue(String input,String key)
	{
			// Null when the input does not parse or its root has no child elements; a missing key
			// also gives null.
			HashMap pp = ParameterXml2Map(input);
			if (pp==null) return null;			
			return (String)pp.get(key);
	}
	
	//=========================================================================================
	@SuppressWarnings("rawtypes")
	public static String[] getParameterKeys(String input)
	{
			HashMap pp = ParameterXml2Map(input);
			if (pp==null) return null;			
			List keyList = new ArrayList();
      for (Object key:pp.keySet())
      {  
          keyList.add((String)key);
      }
      // Keys come out in HashMap order, not document order.
      return (String[])keyList.toArray(new String[keyList.size()]);
	}
	
	//=========================================================================================
	@SuppressWarnings("rawtypes")
	public static HashMap ParameterXml2Map(String input)
	{
		Document document = null;
		try
    {
          document = parseXml(input);
    }catch (Exception E){}
    if (document==null) return null;
		Element rootElment = document.getRootElement();
		Iterator it = rootElment.elementIterator();
		// A root with no child elements gives null rather than an empty map.
		if (rootElment==null || (!it.hasNext()) )
		{
				return null;
		}else
		{
			HashMap pp = new HashMap();
			while (it.hasNext())
    	{
    		String key="";			
    		String value="";
      	
        Element elm = (Element) it.next();
            		
    		key = elm.getName();
    		Iterator it_2 = elm.elementIterator();
    		// A leaf element gives its text. Otherwise only its child elements are serialized, and
    		// text placed directly beside them is not kept.
    		if (!it_2.hasNext())
    		{
    			value = elm.getText();
    		}else
    		{
    			while (it_2.hasNext())
					{
    				Element elm_2 = (Element) it_2.next();
    				value+=elm_2.asXML();
    			}
    		}
    		// When element names repeat, the last one's value wins.
    		pp.put(key,value);
    	}
    	return pp;
		}
	}
	
	//=========================================================================================
	@SuppressWarnings("rawtypes")
	public static String Map2ParameterXml(HashMap pp)
	{
			Document document = DocumentHelper.createDocument();
    	Element rootElement = document.addElement( ParameterXmlRoot );
    	
      for (Object key:pp.keySet())
      {    	
    		String k =(String)key;
    		String v =(String)pp.get(key);
    		if (v==null) v="";
    		Element AX = rootElement.addElement(k);
    		if (isParameterXml(v))
    		{
    				// Each "]]>" is split across two CDATA sections so the wrapper cannot end
    				// early; "a]]>b" is written as "a]]]]><![CDATA[>b".
    				AX.addCDATA(v.replace("]]>", "]]]]><![CDATA[>"));
    		}else
    		{
    				// setText escapes markup characters, so plain values come back unchanged when
    				// read with getText.
    				AX.setText(v);
    		}
    	}
    	String xmlResult = document.asXML();
    	// Strips the XML declaration only when it matches this exact form.
    	if (xmlResult.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
    	{
    			xmlResult = xmlResult.substring( ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").length() );    			
    	}
			return xmlResult;
	}	
	
	//=========================================================================================	
	//=========================================================================================	
	//=========================================================================================	
	public static String getParameterOnString(String input,String key)
	{
		return getParameterOnString(input,key,",","=");
	}
	
	//=========================================================================================
	public static String getParameterOnString(String input,String key,String splitStr,String splitStr2)
	{
			if (input==null || input.length()==0) return "";
			if (key==null   || key.length()==0)   return "";
			// splitStr is a regex. With the defaults, "a=1, b = 2" and key "b" give "2".
			String[] pp = input.split(splitStr);
			for(int i=0;i<pp.length;i++)
			{
				if ( pp[i].indexOf(splitStr2)>0 )
				{
					String s = pp[i].substring(0,pp[i].indexOf(splitStr2)).trim();
					// The value starts one character after the separator, so this assumes
					// splitStr2 is a single character. Pieces with no separator or with an empty
					// key are skipped.
					String v = pp[i].substring(pp[i].indexOf(splitStr2)+1).trim();
					if (s.equals(key))
					{
						return v;
					}
				}
			}
			return "";
	}

}
