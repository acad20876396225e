/*
 * Helpers for JSP pages. They write small HTML pages that post a message or error straight to the
 * shared dialog page, encode page parameters into URLs and read them back, and build download
 * filenames and file icon URLs. They also render a user link and escape text for HTML and
 * JavaScript. getKUrl and getPara work as a pair: getKUrl joins key/value pairs with two
 * separators, swaps a few characters for placeholder tokens and URL-encodes twice, and getPara
 * undoes each step. When the encoded text exceeds 2000 characters, getKUrl keeps the pairs in the
 * static HashMap_KUrl under a random id and puts only that id in the URL. getPara then fetches the
 * stored pairs once and removes them. Icon lookups are cached per extension in two static maps
 * shared by every caller.
 */
package com.calrovik.util;

import com.calrovik.bus.KBus;
import com.calrovik.commons.utils.KLog;
import com.calrovik.commons.utils.KStringTools;

import java.io.File;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

//##################################################################################
//##  JSP 工具类
//##################################################################################
public class JspTools
{
	//=========================================================================================
	public static void main(String[] args)
	{
		System.out.println("---'---\"---\r\n---\\---");
	}

	//=========================================================================================
	private static String escQuote(String str)
	{
		// "&" is replaced first so the entities made by the later replacements are not escaped
		// again. The result goes inside double-quoted attribute values.
		if (str==null) return "";
		str = str.replace("&","&amp;");
		str = str.replace("\"","&quot;");
		str = str.replace("<","&lt;");
		str = str.replace(">","&gt;");
		return str;
	}
	
	//=========================================================================================
	public static void message(Writer out,String info,boolean isRefreshParent,String jsName,String jsArgs)
	{
		try
		{
			// The page is a hidden form that a script submits on load. The $(...) call relies on
			// the Global.js script loaded just before it.
			String html = "";			
			html += "<html><body>\r\n";
			html += "<form action='/kass/common_dialog/dialog.jsp' method='post' id='frm' name='frm'>\r\n";
			// Each text value sits in a double-quoted attribute, so it goes through escQuote; the
			// boolean is written as "true" or "false".
			html += "<input type='hidden' id='Tx_Info' name='Tx_Info' value=\""+escQuote(info)+"\">\r\n";
			html += "<input type='hidden' id='B_IsRefreshParent' name='B_IsRefreshParent' value=\""+String.valueOf(isRefreshParent)+"\">\r\n";
			html += "<input type='hidden' id='Tx_Button' name='Tx_Button' value=\""+escQuote(jsName)+"\">\r\n";
			html += "<input type='hidden' id='Tx_Js' name='Tx_Js' value=\""+escQuote(jsArgs)+"\">\r\n";
			html += "</form></body></html>\r\n";
			html += "<script type='text/javascript' src='/kass/common_js/Global.js'></script>\r\n";
			html += "<script>\r\n";
			html += "$(document).ready(function(){\r\n";
			html += "	$('#frm').submit();\r\n";
			html += "});\r\n";
			html += "</script>\r\n";			
			// Any exception from the writer is caught and dropped, so callers get no sign that
			// nothing was written.
			out.write(html);
		}catch (Exception E){}
	}
	
	//=========================================================================================
	public static void message(Writer out,String info,boolean isRefreshParent)
	{
		// Posts the message with an empty button name and an empty script.
		message(out,info,isRefreshParent,"","");
	}
	
	//=========================================================================================
	public static void warn(Writer out,String str)
	{
		try
		{
			String url="/kass/common_dialog/dialog.jsp";			
			String[][] argArr={{"Tx_Error",str}};
			// The text travels in the query string as Tx_Error. If getKUrl fails it returns "",
			// and the script then sets window.location to an empty string.
			url=JspTools.getKUrl(url,argArr);
			// getKUrl's output is percent-encoded, so it goes into the double-quoted script string
			// without further escaping.
			out.write("<script>window.location=\""+url+"\";</script>");
		}catch (Exception E){}
	}	

	//=========================================================================================
	private static void errorHTML(Writer out,Exception e,String p1,String p2,String p3,String p4,String p5)
	{		
		try
		{
			String errStr = "";
			String errDetail = "";			
			StringBuffer errsb = new StringBuffer();
			if (e!=null)
			{
				errStr = e.getMessage();
				if (errStr==null) errStr = e.toString();
			}
			if (errStr==null || errStr.length()==0)
			{
				errStr = "Error";
			}
			if (e!=null)
			{
				// The detail starts with the exception text and then gives one line per stack
				// frame.
				errsb.append(e.toString()).append("\r\n");
				StackTraceElement[] seArr=e.getStackTrace();
				for(int i=0;i<seArr.length;i++)
				{
					// Stack lines are prefixed with &nbsp; entities. These pass through escQuote
					// as "&amp;nbsp;" and only become spaces when the dialog page outputs them.
					errsb.append("&nbsp;&nbsp;&nbsp;&nbsp; at ").append(seArr[i]).append("\r\n");
				}
			}
			// Each non-null parameter adds a "Parameter_n: value" line and null ones are left out,
			// so p1="a", p3="c" give lines for 1 and 3 only.
			if (p1!=null)
			{
				if (p1 instanceof String)
				{
					errsb.append("Parameter_1: " + p1).append("\r\n");
				}else
				{
					errsb.append("Parameter_1: " + String.valueOf(p1)).append("\r\n");
				}
			}
			if (p2!=null)
			{
				if (p2 instanceof String)
				{
					errsb.append("Parameter_2: " + p2).append("\r\n");
				}else
				{
					errsb.append("Parameter_2: " + String.valueOf(p2)).append("\r\n");
				}
			}
			if (p3!=null)
			{
				if (p3 instanceof String)
				{
					errsb.append("Parameter_3: " + p3).append("\r\n");
				}else
				{
					errsb.append("Parameter_3: " + String.valueOf(p3)).append("\r\n");
				}
			}
			if (p4!=null)
			{
				if (p4 instanceof String)
				{
					errsb.append("Parameter_4: " + p4).append("\r\n");
				}else
				{
					errsb.append("Parameter_4: " + String.valueOf(p4)).append("\r\n");
				}
			}
			if (p5!=null)
			{
				if (p5 instanceof String)
				{
					errsb.append("Parameter_5: " + p5).append("\r\n");
				}else
				{
					errsb.append("Parameter_5: " + String.valueOf(p5)).append("\r\n");
				}
			}
			errDetail = errsb.toString();
			
			String html = "";			
			html += "<html><body>\r\n";
			html += "<form action='/kass/common_dialog/dialog.jsp' method='post' id='frm' name='frm'>\r\n";
			// The short message and the full detail go in separate hidden fields, each escaped for
			// a double-quoted attribute.
			html += "<input type='hidden' id='Tx_Error' name='Tx_Error' value=\""+escQuote(errStr)+"\">\r\n";
			html += "<input type='hidden' id='Tx_ErrorDetail' name='Tx_ErrorDetail' value=\""+escQuote(errDetail)+"\">\r\n";
			html += "</form></body></html>\r\n";
			html += "<script type='text/javascript' src='/kass/common_js/Global.js'></script>\r\n";
			html += "<script>\r\n";
			html += "$(document).ready(function(){\r\n";
			html += "	$('#frm').submit();\r\n";
			html += "});\r\n";
			html += "</script>\r\n";			
			out.write(html);
		}catch (Exception E){}
	}
	
	//=========================================================================================
	public static void error(Writer out,Exception e,String p1,String p2,String p3,String p4,String p5)
	{
		// Writes the error page first, then passes the same exception and parameters to
		// KLog.error; the shorter overloads fill the missing parameters with null.
		errorHTML(out,e,p1,p2,p3,p4,p5);
		KLog.error(e,p1,p2,p3,p4,p5);
	}
	//=========================================================================================
	public static void error(Writer out,Exception e,String p1,String p2,String p3,String p4)
	{
		errorHTML(out,e,p1,p2,p3,p4,null);
		KLog.error(e,p1,p2,p3,p4);
	}
	//=========================================================================================
	public static void error(Writer out,Exception e,String p1,String p2,String p3)
	{
		errorHTML(out,e,p1,p2,p3,null,null);
		KLog.error(e,p1,p2,p3);
	}
	//=========================================================================================
	public static void error(Writer out,Exception e,String p1,String p2)
	{
		errorHTML(out,e,p1,p2,null,null,null);
		KLog.error(e,p1,p2);
	}
	//=========================================================================================
	public static void error(Writer out,Exception e,String p1)
	{
		errorHTML(out,e,p1,null,null,null,null);
		KLog.error(e,p1);
	}
	//=========================================================================================
	public static void error(Writer out,Exception e)
	{
		errorHTML(out,e,null,null,null,null,null);
		KLog.error(e);
	}

	//##################################################################################
	//##################################################################################
	//##################################################################################
	private static final   String _UrlSplit_A = "~!~";
	/**
	 * _UrlSplit_A separates a key from its value and _UrlSplit_B separates pairs, so
	 * {{"a","1"},{"b","2"}} becomes "a~!~1~~!!~~b~!~2" before encoding.
	 */
	private static final   String _UrlSplit_B = "~~!!~~";
	//=========================================================================================
	private static final String[][] _UrlReplaceChars={
		                                           {"'",     "'",     "__2__4__"},
		                                           {"#",     "#",     "__3__5__"},
		                                           {"+",     "\\+",   "__4__3__"}
		                                          };
	//=========================================================================================
	                      public static KHashMap HashMap_KUrl=new KHashMap();

	//=========================================================================================	
	public static String getPara(HttpServletRequest request,String inPara)
	{
		 // Returns null when the request or name is missing, the query cannot be decoded, or the
		 // name is not found; returns "" when the name is present with an empty value.
		 if (request==null) return null;
		 if(inPara==null || inPara.length()==0) return null;
		 String temPara=request.getQueryString();
		 String Txoutput = null;
		 try
		 {
		   // Decoded twice because getKUrl encodes twice. A request with no query string makes
		   // decode throw, and the catch returns null.
		   Txoutput=URLDecoder.decode(URLDecoder.decode(temPara,"UTF-8"),"UTF-8");
		 }
		 catch (Exception E)
		 {
		   return null;
		 }
		 if (Txoutput==null || Txoutput.length()==0) return null;
		 
		 try
		 {
		 String[] Para=Txoutput.split(_UrlSplit_B); //KASS参数分隔符
		 if (Para==null) return null;
		 
		 boolean isInit=false;
		 String inInit="";
		 // The first pass looks only for the operation id pair. kk>0 also skips segments whose key
		 // is empty.
		 for(int i=0; i<Para.length;i++)
		 {
					int kk=Para[i].indexOf(_UrlSplit_A);
					if (kk>0)
					{
								String s=Para[i].substring(0,kk);
								String v=Para[i].substring(kk+_UrlSplit_A.length());
								if (s.equals("Pk_KURL_OperationId"))
								{
									 isInit=true;
									 inInit=v;
								}
					}
		 }
		 
		 //参数内容存放在服务端, 按操作ID取回
		 if (isInit)
		 {
					// Moves the stored pairs from the shared map into a request attribute. Later
					// calls on the same request for other names find the map entry gone but reuse
					// the attribute.
					if (HashMap_KUrl.containsKey("KUrl_Content_"+inInit))
					{
							 request.setAttribute("Tx_KURL_Parameters",(String)HashMap_KUrl.get("KUrl_Content_"+inInit));
							 HashMap_KUrl.remove("KUrl_Content_"+inInit);
					}
					// If neither the map nor the request holds the pairs, the value here is null
					// and the outer catch returns null.
					Para=((String)request.getAttribute("Tx_KURL_Parameters")).split(_UrlSplit_B);
		 }
		 if (Para==null) return null;
		 
		 // The first pair whose key equals inPara decides the result.
		 for(int i=0; i<Para.length;i++)
		 {
					int k=Para[i].indexOf(_UrlSplit_A);
					if (k>0)
					{
								String s=Para[i].substring(0,k);
								String v=Para[i].substring(k+_UrlSplit_A.length());
								if (s!=null && s.length()!=0 && s.equals(inPara))
								{
													 if (v!=null && v.length()>0)
													 {
														 if (_UrlReplaceChars.length>0)
														 {
															// Turns each placeholder token back into its
															// original character. The tokens contain only
															// underscores and digits, so replaceAll matches them
															// literally.
															for(int g=0; g<_UrlReplaceChars.length;g++)
															{
																if (v.indexOf(_UrlReplaceChars[g][2])>=0)
																{
																	v=v.replaceAll(_UrlReplaceChars[g][2],_UrlReplaceChars[g][0]);
																}
															}
														 }
														 if (v==null || v.length()==0)
														 {
															 return "";
														 }else
														 {
															 return v;
														 }
													 }else
													 {
														 return "";
													 }
								}
					}
		 }
		 return null;
		 }catch (Exception E){KLog.error(E);return null; }
	}
	
	//=========================================================================================
	public static String getKUrl(String url,String[][] parArr)
	{
		// An empty url gives ""; an empty pair array returns the url unchanged with no query.
		if (url==null || url.length()==0) return "";
		if (parArr==null || parArr.length==0) return url;
		
		String str = "";
		int MAX_URL_LENGTH = 2000;
		boolean oversize = false;
		try
		{
				for(int i=0; i<parArr.length; i++)
				{
						String key        = parArr[i][0];
						String value      = parArr[i][1];
						// Pairs with an empty key are skipped and a null value is written as "".
						if (key!=null && key.length()!=0)
						{
							 if (value==null) value = "";
							 if (_UrlReplaceChars!=null)
							 {
									for(int g=0; g<_UrlReplaceChars.length;g++)
									{
										if (value.indexOf(_UrlReplaceChars[g][0])>=0)
										{
											// Column 0 is checked literally, but replaceAll uses
											// column 1 as a regex, which is why "+" appears
											// escaped there; "a+b" becomes "a__4__3__b".
											value=value.replaceAll(_UrlReplaceChars[g][1],_UrlReplaceChars[g][2]);
										}
									}
							  }
							  // The separator depends on the array index, not on pairs written. A
							  // skipped first pair leaves a leading separator, which getPara
							  // passes over as an empty segment.
							  if (i>0)
							  {
									str+= _UrlSplit_B + key + _UrlSplit_A + value ;
							  }else
							  {
									str+=              key + _UrlSplit_A + value ;
							  }
						}
				}
				
				// The limit is measured on the double-encoded pair text only; the url and "?" are
				// not counted.
				if (URLEncoder.encode(URLEncoder.encode(str,"UTF-8"),"UTF-8").length()>MAX_URL_LENGTH)
				{
					 oversize=true;
				}
				if (!oversize)
				{
						return url + "?" + URLEncoder.encode(URLEncoder.encode(str,"UTF-8"),"UTF-8");
				}else
				{
						// The unencoded pair text is stored under "KUrl_Content_" plus the id, and
						// it stays in the shared map until a getPara call reads it.
						String random_id = KStringTools.getRandomId();
						HashMap_KUrl.put("KUrl_Content_"+random_id,str);						
						str = "Pk_KURL_OperationId" + _UrlSplit_A + random_id;
						return url + "?" + URLEncoder.encode(URLEncoder.encode(str,"UTF-8"),"UTF-8");
				}
		}catch (Exception E){KLog.error(E);return ""; }
	}
		
	//=========================================================================================	
	public static String getDownloadFileName(String str)
	{
		  // Characters up to 0xFF are copied as they are. Any other character becomes its UTF-8
		  // bytes as upper-case percent escapes; U+20AC becomes "%E2%82%AC".
		  StringBuffer sb = new StringBuffer();
		  for (int i = 0; i < str.length(); i++) 
		  {
			     char charAt = str.charAt(i);
			     if (charAt >= 0x00 && charAt <= 0xFF)
			     {
			    		sb.append(charAt);
			     } else
			     {
						byte[] charByte;
						try
						{
			    		  charByte = Character.toString(charAt).getBytes("utf-8");
						}catch(Exception E)
						{
							KLog.error(E);
							charByte = new byte[]{}; 
						}
						for (int j = 0; j < charByte.length; j++) 
						{
							int k=charByte[j];
							// Java bytes are signed, so adding 256 maps them to 0–255 before hex
							// formatting.
							if (k < 0) {k += 256;}
							sb.append("%" + Integer.toHexString(k).toUpperCase());
						}
			     }
			}
			return sb.toString();
	}
	
	//=========================================================================================	
	//=========================================================================================	
	//=========================================================================================	
	private static KHashMap _FileIconTable_Small = new KHashMap();
	/**
	 * Checks the cache first. Otherwise it looks for a .gif named after the extension under the
	 * app path and caches either that icon or the generic file icon. Later file changes are not
	 * noticed while the class stays loaded.
	 */
	public static String getFileIconUrl(String filename)
	{
		String ext_name = KStringTools.getFileExt(filename).toLowerCase();
		// Files without an extension get the generic icon, and that result is not cached.
		if (ext_name==null || ext_name.length()==0) return "/kass/_FILE_ICON/normal/file.gif";
		
		String icon_url = "";
		if (_FileIconTable_Small.containsKey(ext_name))
		{
			icon_url = (String)_FileIconTable_Small.get(ext_name);
		}
		// Cached values are never empty, so a cache hit returns here without touching the disk.
		if (icon_url!=null && icon_url.length()>0) return icon_url;

		String kass_apppath = KBus.getAppPath();
		String fpath = kass_apppath + "/_FILE_ICON/normal/" + ext_name + ".gif";
		if (new File(fpath).exists())
		{
			icon_url = "/kass/_FILE_ICON/normal/" + ext_name + ".gif";
		}else
		{
			icon_url = "/kass/_FILE_ICON/normal/file.gif";
		}
		_FileIconTable_Small.put(ext_name,icon_url);
		return icon_url;
	}
		
	//=========================================================================================	
	//=========================================================================================	
	//=========================================================================================	
	private static KHashMap _FileIconTable_Big = new KHashMap();
	
	/**
	 * Same lookup and caching as getFileIconUrl, but it uses the "big" icon folder and its own
	 * cache.
	 */
	public static String getFileIconUrl_Big(String filename)
	{
		String ext_name = KStringTools.getFileExt(filename).toLowerCase();
		if (ext_name==null || ext_name.length()==0) return "/kass/_FILE_ICON/big/file.gif";
		
		String icon_url = "";
		if (_FileIconTable_Big.containsKey(ext_name))
		{
			icon_url = (String)_FileIconTable_Big.get(ext_name);
		}
		if (icon_url!=null && icon_url.length()>0) return icon_url;

		String kass_apppath = KBus.getAppPath();
		String fpath = kass_apppath + "/_FILE_ICON/big/" + ext_name + ".gif";
		if (new File(fpath).exists())
		{
			icon_url = "/kass/_FILE_ICON/big/" + ext_name + ".gif";
		}else
		{
			icon_url = "/kass/_FILE_ICON/big/file.gif";
		}
		_FileIconTable_Big.put(ext_name,icon_url);
		return icon_url;
	}	
	
	//=========================================================================================	
	//=========================================================================================	
	//=========================================================================================	
	public static final String SYSTEMUSERID              = "SYSTEM";
	
	//=========================================================================================	
	public static String getUserHtml(String uid)
	{
		String showId = uid;
		// An empty or null id is shown as SYSTEM, and no user lookups are made.
		if (uid==null || uid.length()==0) showId=JspTools.SYSTEMUSERID;
		String n = "";	    	    
	  String[] glist=null;
	  if (uid!=null && uid.length()>0)
	  {
			try
			{
	  		// Looks up the nickname and group list by name through KBus. Any failure keeps the
	  		// defaults, and the link is still rendered.
	  		n=(String)KBus.invoke("UserModel","getUserNickName",new Object[]{uid});
	  		glist=(String[])KBus.invoke("UserModel","getParentGroupsOfUser",new Object[]{uid});
			}catch(Exception E){}
	  }
		String n_title = "";
		// The tooltip is the nickname followed by the groups in brackets; "Ann" in g1 and g2 gives
		// "Ann[g1,g2]".
		if (n!=null && n.length()>0)      n_title=n_title+n;
		if (glist!=null)
		{
			n_title=n_title+"[";
			for(int i=0;i<glist.length;i++)
			{
				if (i>0)                n_title=n_title+",";
				                        n_title=n_title+glist[i];
			}
			n_title=n_title+"]";
		}
		StringBuffer HTML = new StringBuffer();
		// The tooltip goes through htmlESC and the link text through htmlText.
		HTML.append("<a href=# onclick=KWin.Dialog_UserDetail_Link(this) title=\"" + htmlESC(n_title) + "\">").append(htmlText(showId)).append("</a>");
		return HTML.toString();
	}

	//=========================================================================================	
	private static String htmlText(String str)
	{
		if (str==null) return "";
		// "&" goes first so the entities added below are not escaped again.
		str = str.replace("&","&amp;");
		str = str.replace("<","&lt;");
		str = str.replace(">","&gt;");
		str = str.replace("\"","&quot;");
		str = str.replace("'","&#39;");
		return str;
	}

	//=========================================================================================	
	public static String Enter2BR(String SS1)
	{
		if (SS1==null || SS1.length()==0) return "";
		// "\r\n" is replaced first so each Windows line break gives one <br/>, not two.
		SS1 = SS1.replaceAll("\r\n","<br/>");	
		SS1 = SS1.replaceAll("\r","<br/>");
		SS1 = SS1.replaceAll("\n","<br/>");
		return SS1;
	}
	
	//=========================================================================================
	public static String htmlESC(String str)
	{
		if (str==null) return "";
		// "&" is left as it is, so existing entities pass through. Spaces are encoded before line
		// breaks become spaces, so "a b\nc" gives "a&#32;b c".
		str = str.replaceAll("\"","&quot;");
		str = str.replaceAll("'","&#39;");
		str = str.replaceAll("<","&lt;");
		str = str.replaceAll(">","&gt;");
		str = str.replaceAll(" ","&#32;");
		str = str.replaceAll("\r\n"," ");	
		str = str.replaceAll("\r"," ");
		str = str.replaceAll("\n"," ");
		return str;
	}	
	//=========================================================================================	
	public static String htmlDESC(String str)
	{
		if (str==null) return "";
		// Reverses only the quote, apostrophe and space entities; &lt; and &gt; stay encoded.
		str = str.replaceAll("&quot;","\"");
		str = str.replaceAll("&#39;","'");
		str = str.replaceAll("&#32;"," ");
		return str;
	}
	
	//=========================================================================================	
	public static String jsESC(String str)
	{
		if (str==null || str.length()==0) return "";
		// Backslashes are doubled first so the backslashes added before quotes below are not
		// doubled again. For example, a"b becomes a\"b and line breaks become spaces.
		str = str.replace("\\","\\\\");
		str = str.replaceAll("\"","\\\\\"");
		str = str.replace("'","\\'");
		str = str.replaceAll("\r\n"," ");	
		str = str.replaceAll("\r"," ");
		str = str.replaceAll("\n"," ");
		return str;
	}
	
	
}
