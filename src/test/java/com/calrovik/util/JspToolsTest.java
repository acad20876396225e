/*
 * Initialises the bus on a temporary app folder containing only the icon kdoc.gif, then checks
 * JspTools against requests built as proxies. Each proxy answers getQueryString with the given
 * query and keeps attributes in its own map; every other method returns null. The tests cover the
 * getKUrl/getPara round trip, oversize parameters held for one request, icon URLs, the dialog
 * forms written by message and error, and the escaping helpers.
 */
package com.calrovik.util;

import static org.junit.jupiter.api.Assertions.*;

import com.calrovik.bus.KBus_Init;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JspToolsTest
{
	@TempDir static Path app;

	@BeforeAll
	static void init() throws Exception
	{
		Files.createDirectories(app.resolve("_FILE_ICON/normal"));
		Files.writeString(app.resolve("_FILE_ICON/normal/kdoc.gif"), "");
		KBus_Init.doInit(app.toString());   // no _CONFIG: the bus has no models
	}

	static HttpServletRequest request(String query)
	{
		Map<Object, Object> attrs = new HashMap<>();
		// Attributes live in a map per proxy, so values set by one getPara call are seen by the
		// next call on the same request but not by a new request.
		return (HttpServletRequest)Proxy.newProxyInstance(JspToolsTest.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
			switch( m.getName() )
			{
				case "getQueryString": return query;
				case "getAttribute": return attrs.get(a[0]);
				case "setAttribute": attrs.put(a[0], a[1]); return null;
				default: return null;
			}
		});
	}

	@Test
	void kUrlCarriesTheParametersToGetPara()
	{
		// The value mixes a quote, #, +, a space and a Chinese character to test encoding; an
		// empty value must come back as "" rather than null.
		String url = JspTools.getKUrl("/kass/a.jsp", new String[][]{ {"Tx_Name", "a'b#c+d 中"}, {"Tx_Empty", ""} });
		assertTrue(url.startsWith("/kass/a.jsp?"));
		HttpServletRequest req = request(url.substring(url.indexOf('?')+1));
		assertEquals("a'b#c+d 中", JspTools.getPara(req, "Tx_Name"));
		assertEquals("", JspTools.getPara(req, "Tx_Empty"));
		assertNull(JspTools.getPara(req, "Tx_None"));
		// A request with no query string yields null.
		assertNull(JspTools.getPara(request(null), "Tx_Name"));
	}

	@Test
	void oversizeParametersWaitOnTheServerForOneRequest()
	{
		String big = "中".repeat(300);
		String url = JspTools.getKUrl("/kass/a.jsp", new String[][]{ {"Tx_Big", big} });
		// 300 Chinese characters would not fit in a URL under 200 characters, so the value is not
		// carried in the query itself.
		assertTrue(url.length()<200, url);
		String query = url.substring(url.indexOf('?')+1);
		HttpServletRequest req = request(query);
		assertEquals(big, JspTools.getPara(req, "Tx_Big"));
		// Read twice on the same request, the value is still there.
		assertEquals(big, JspTools.getPara(req, "Tx_Big"));
		// A new request with the same query gets null: the held value is handed out to one request
		// only.
		assertNull(JspTools.getPara(request(query), "Tx_Big"));
	}

	@Test
	void fileIconsComeFromTheIconFolder()
	{
		// The extension match ignores case (.KDOC finds kdoc.gif); an unknown extension falls back
		// to file.gif.
		assertEquals("/kass/_FILE_ICON/normal/kdoc.gif", JspTools.getFileIconUrl("报告.KDOC"));
		assertEquals("/kass/_FILE_ICON/normal/file.gif", JspTools.getFileIconUrl("a.kzzz"));
		// The big variant builds its path under big/ although no big folder was created.
		assertEquals("/kass/_FILE_ICON/big/file.gif", JspTools.getFileIconUrl_Big("a.kdoc"));
	}

	@Test
	void messageAndErrorWriteTheDialogForm()
	{
		StringWriter out = new StringWriter();
		JspTools.message(out, "a\"<b>", true);
		assertTrue(out.toString().contains("<form action='/kass/common_dialog/dialog.jsp'"));
		// The message is HTML-escaped inside the value attribute: the quote and both angle
		// brackets are replaced.
		assertTrue(out.toString().contains("name='Tx_Info' value=\"a&quot;&lt;b&gt;\""));
		assertTrue(out.toString().contains("name='B_IsRefreshParent' value=\"true\""));

		out = new StringWriter();
		JspTools.error(out, new Exception("坏了"), "p1");
		assertTrue(out.toString().contains("name='Tx_Error' value=\"坏了\""));
		// error writes the exception message as Tx_Error and lists each extra argument as
		// Parameter_n.
		assertTrue(out.toString().contains("Parameter_1: p1"));
	}

	@Test
	void textsForPagesAndScripts()
	{
		// The download name is percent-encoded as UTF-8: 中 becomes three escaped bytes.
		assertEquals("a%E4%B8%AD.txt", JspTools.getDownloadFileName("a中.txt"));
		assertTrue(JspTools.getUserHtml("").contains(">SYSTEM</a>"));
		assertTrue(JspTools.getUserHtml("u<1").endsWith("title=\"\">u&lt;1</a>"));
		// htmlESC also escapes the space as &#32; and the apostrophe as &#39;.
		assertEquals("&lt;a&#32;title=&quot;x&#39;&quot;&gt;", JspTools.htmlESC("<a title=\"x'\">"));
		// jsESC turns the newline into a space and puts a backslash before each double quote.
		assertEquals("a \\\"b\\\"", JspTools.jsESC("a\n\"b\""));
		// Both "\r\n" and a lone "\n" become <br/>.
		assertEquals("a<br/>b<br/>c", JspTools.Enter2BR("a\r\nb\nc"));
	}
}
