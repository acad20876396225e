/*
 * Integration tests that boot one embedded Tomcat for the whole class on a fixed port, serving the
 * kass and ROOT web apps copied from install/tomcat6.0/webapps into a temp directory. Console
 * output during startup is captured for the banner test. Each test then talks to the server over
 * HTTP through the open, get, post and body helpers, checking redirects, cache headers, login
 * through the session cookie, the dialog page and static resources. All tests share the same
 * server and its state, such as KBus's app path and any sessions created.
 */
package com.calrovik.app;

import static org.junit.jupiter.api.Assertions.*;

import com.calrovik.bus.KBus;
import com.calrovik.util.JspTools;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web app as Tomcat 9 runs it: a temp copy of install/tomcat6.0 whose conf/server.xml names this test's port. */
class MainServerTest
{
	/**
	 * Fixed so the banner URL check and the ThreadName sent to the server-info page can name it.
	 */
	static final int PORT = 18081;
	@TempDir static Path tmp;
	static Tomcat tomcat;
	static String console;

	@BeforeAll
	static void start() throws Exception
	{
		Path base = tmp.resolve("tomcat6.0");
		Path src = Paths.get("install/tomcat6.0/webapps");
		Files.createDirectories(base.resolve("conf"));
		try( Stream<Path> files = Files.walk(src) )
		{
			// META-INF paths are left out; Files.walk lists each directory before its contents, so
			// directories are created before the files inside them are copied.
			for( Path f : (Iterable<Path>)files.filter(f -> !f.toString().contains("META-INF"))::iterator )
			{
				Files.copy(f, base.resolve("webapps").resolve(src.relativize(f).toString()));
			}
		}
		Path pkg = base.resolve("webapps/kass/_CONFIG/package.xml");
		// Switching the configured CSS lib to blue gives defaultCssGoesToTheConfiguredLib a
		// redirect target it can check.
		Files.writeString(pkg, Files.readString(pkg).replace("<CssLib>default</CssLib>", "<CssLib>blue</CssLib>"));
		// the default theme's file is there; FilterOfCSS sends its requests to the configured theme
		Path css = base.resolve("webapps/kass/common_css/default/img/main.css");
		Files.createDirectories(css.getParent());
		Files.writeString(css, "body{}");
		// the jQuery webjar in WEB-INF/lib, as context.xml mounts target/kass-lib
		URL jquery = MainServerTest.class.getResource("/META-INF/resources/webjars/jquery/3.7.1/jquery.min.js");
		Path lib = Files.createDirectories(base.resolve("webapps/kass/WEB-INF/lib"));
		// The cast holds only while jQuery is loaded from a jar on the test class path; the whole
		// jar is copied.
		Files.copy(Paths.get(((JarURLConnection)jquery.openConnection()).getJarFileURL().toURI()), lib.resolve("jquery.jar"));
		Files.writeString(base.resolve("conf/server.xml"), "<Server><Service><Connector port=\""+PORT+"\" protocol=\"HTTP/1.1\"/></Service></Server>");

		tomcat = new Tomcat();
		tomcat.setBaseDir(base.toString());
		tomcat.setPort(PORT);
		// getConnector creates the default HTTP connector on the port set above before start.
		tomcat.getConnector();
		for( String[] app : new String[][]{ {"/kass", "kass"}, {"", "ROOT"} } )
		{
			// ROOT is mounted at the empty context path; class path jar scanning is switched off
			// for both apps.
			Context ctx = tomcat.addWebapp(app[0], base.resolve("webapps").resolve(app[1]).toString());
			((StandardJarScanner)ctx.getJarScanner()).setScanClassPath(false);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Tees standard output so that every byte goes both to the buffer and to the real console,
		// with autoflush on.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { buf.write(b); out.write(b); }
		}, true));
		// The real System.out is restored even if startup fails.
		try { tomcat.start(); } finally { System.setOut(out); }
		console = buf.toString();
	}

	@AfterAll
	static void stop() throws Exception
	{
		tomcat.stop();
		tomcat.destroy();
	}

	static HttpURLConnection open(String path, String... headers) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:"+PORT+path).openConnection();
		// Redirects are not followed, so tests can check 302 codes and their Location header.
		c.setInstanceFollowRedirects(false);
		// Headers come as alternating name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for( int i=0; i<headers.length; i+=2 ) c.setRequestProperty(headers[i], headers[i+1]);
		return c;
	}

	static HttpURLConnection get(String path, String... headers) throws Exception
	{
		HttpURLConnection c = open(path, headers);
		// Asking for the response code sends the request at once.
		c.getResponseCode();
		return c;
	}

	static HttpURLConnection post(String path, String form, String... headers) throws Exception
	{
		HttpURLConnection c = open(path, headers);
		c.setDoOutput(true);
		// The body is written but the response isn't read; the request completes when the caller
		// asks for a code, header or body.
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return c;
	}

	static String body(HttpURLConnection c) throws Exception
	{
		// Codes of 400 and above are read from the error stream because getInputStream throws for
		// them.
		return new String((c.getResponseCode()<400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void startPrintsTheBannerAndTheUrlAndStartsTheBus() throws Exception
	{
		assertTrue(console.contains("Server has been started ok."), console);
		assertTrue(console.contains("You can access server at this url:  http://"+InetAddress.getLocalHost().getHostAddress()+":"+PORT), console);
		assertEquals(tmp.resolve("tomcat6.0/webapps/kass").toString(), KBus.getAppPath());
		assertEquals(KBus.getAppPath(), System.getProperty("Kass.AppPath"));
	}

	@Test
	void jspWithoutSessionUserIsSentToErrorPageAndAjaxGets500() throws Exception
	{
		HttpURLConnection c = get("/kass/doc/list.jsp");
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/kass/index.jsp"));
		// The same page asked for with the XMLHttpRequest header gets 500 instead of the redirect.
		assertEquals(500, get("/kass/doc/list.jsp", "X-Requested-With", "XMLHttpRequest").getResponseCode());
		// a link rewritten with the id of a session that has ended
		assertEquals(302, get("/kass/doc/list.jsp;jsessionid=1").getResponseCode());
		// the pages of AvoidCheckList open without login
		assertEquals(200, get("/kass/index.jsp").getResponseCode());
	}

	@Test
	void jspPagesAreNotCached() throws Exception
	{
		HttpURLConnection c = get("/kass/index.jsp");
		assertEquals("No-cache", c.getHeaderField("Pragma"));
		assertEquals("no-cache", c.getHeaderField("Cache-Control"));
		// The Expires header must parse to time 0.
		assertEquals(0, c.getHeaderFieldDate("Expires", -1));
		assertNull(get("/kass/").getHeaderField("Pragma"));
	}

	@Test
	void defaultCssGoesToTheConfiguredLib() throws Exception
	{
		HttpURLConnection c = get("/kass/common_css/default/img/main.css");
		assertEquals(302, c.getResponseCode());
		assertTrue(c.getHeaderField("Location").endsWith("/kass/common_css/blue/img/main.css"));
	}

	@Test
	void oemFrontFramesPagesButNotSkipPages() throws Exception
	{
		// A page asked for under the root comes back as a page whose TargetUrl points to the same
		// path and query under /kass.
		assertTrue(body(get("/doc/list.jsp?id=1")).contains("var TargetUrl = \"/kass/doc/list.jsp?id=1\";"));
		// Static files under the root are not wrapped this way and give 404.
		assertEquals(404, get("/common_css/main.css").getResponseCode());
	}

	@Test
	void serverInfoAnswersTheManagersKeys() throws Exception
	{
		// The reply holds key=value pairs separated by #@#, and the regex requires each key to
		// appear with a non-empty value.
		String s = body(post("/kass/basic/system/runcontrol/ajax_serverinfo.jsp", "ThreadName=http-"+PORT)).trim();
		for( String key : new String[]{"version", "totalMemory", "freeMemory", "maxMemory", "maxThreads", "currentThreadsBusy",
				"currentThreadCount", "requestCount", "errorCount", "processingTime", "maxTime"} )
		{
			assertTrue(s.matches("(.*#@#)?"+key+"=[^=#]+(#@#.*)?"), key+" in "+s);
		}
		assertTrue(s.startsWith("version=Apache Tomcat/9"), s);
	}

	@Test
	void loginPutsTheUserIntoTheSessionOnlyWithTheRightPassword() throws Exception
	{
		HttpURLConnection c = post("/kass/index.jsp", "Pk_UserId=admin&Tx_Password=x");
		assertTrue(body(c).contains("用户名或密码错误"));
		// Keeps the name=value part of the cookie set on the failed login, so the later requests
		// reuse that session.
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		assertEquals(302, get("/kass/doc/list.jsp", "Cookie", cookie).getResponseCode());
		// the sample's admin has the empty password
		assertTrue(body(post("/kass/index.jsp", "Pk_UserId=admin&Tx_Password=", "Cookie", cookie)).contains("当前用户: admin"));
		// Once the session holds the user, the request is no longer redirected; the 404 shows it
		// reached the app.
		assertEquals(404, get("/kass/doc/list.jsp", "Cookie", cookie).getResponseCode());
	}

	@Test
	void rootStartPageLeadsToTheWebApp() throws Exception
	{
		HttpURLConnection c = get("/");
		assertEquals(200, c.getResponseCode());
		assertTrue(body(c).contains("url=/kass/"));
	}

	@Test
	void dialogShowsWhatJspToolsSends() throws Exception
	{
		String cookie = post("/kass/index.jsp", "Pk_UserId=admin&Tx_Password=").getHeaderField("Set-Cookie").split(";")[0];
		String page = body(post("/kass/common_dialog/dialog.jsp", "Tx_Info="+URLEncoder.encode("已保存", "UTF-8"), "Cookie", cookie));
		assertTrue(page.contains("<p>已保存</p>"), page);
		page = body(post("/kass/common_dialog/dialog.jsp", "Tx_Error=x&Tx_ErrorDetail="+URLEncoder.encode("&nbsp; at a<b>", "UTF-8"), "Cookie", cookie));
		// The detail comes back inside pre with < escaped, while & and > arrive as sent.
		assertTrue(page.contains("<p>x</p>") && page.contains("<pre>&nbsp; at a&lt;b></pre>"), page);
		StringWriter out = new StringWriter();
		JspTools.warn(out, "文件a#b不存在");
		// The first double-quoted value in what JspTools.warn writes is the dialog URL, which is
		// fetched with the logged-in cookie.
		page = body(get(out.toString().split("\"")[1], "Cookie", cookie));
		assertTrue(page.contains("<p>文件a#b不存在</p>"), page);
	}

	@Test
	void globalJsLoadsJqueryFromTheWebjar() throws Exception
	{
		// The greedy leading .* makes this keep the value of the last src attribute in the script.
		String src = body(get("/kass/common_js/Global.js")).replaceAll("(?s).*src=\"([^\"]*)\".*", "$1");
		HttpURLConnection c = get(src);
		assertEquals(200, c.getResponseCode());
		assertTrue(body(c).contains("jQuery v3.7.1"));
	}
}
