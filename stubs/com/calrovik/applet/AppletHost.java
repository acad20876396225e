/*
 * Stand-in for the browser Java plug-in's applet host, which no registry serves: a frame holding
 * one applet, with an AppletStub that gives the applet its page parameters. JavaScript calls into
 * the applet are its public methods; the applet's calls to the page go to the stubs/ JSObject.
 * As the plug-in shares the browser's cookies, URL connections carry the session (AppletSessionId).
 * The page's script is standard input: each line a public method of the applet and its arguments,
 * tab-separated; what it returns is printed. "close" or the end of input closes the host.
 *
 *   java ... com.calrovik.applet.AppletHost <applet class> Name=Value ...
 */
package com.calrovik.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost extends JFrame implements AppletStub {

	private final Map<String, String> m_Parameters;
	private final Applet m_Applet;
	private volatile boolean m_Active = false;
	private final CookieHandler m_PageCookies = CookieHandler.getDefault();

	public AppletHost(Applet applet, Map<String, String> parameters) {
		super(applet.getClass().getSimpleName());
		m_Applet = applet;
		m_Parameters = parameters;
		if (parameters.get("AppletSessionId") != null) {
			CookieManager cookies = new CookieManager();
			HttpCookie cookie = new HttpCookie("JSESSIONID", parameters.get("AppletSessionId"));
			cookie.setPath("/kass");
			cookie.setVersion(0);
			cookies.getCookieStore().add(URI.create(parameters.get("AppletBaseUrl")), cookie);
			CookieHandler.setDefault(cookies);
		}
		applet.setStub(this);
		applet.init();
		getContentPane().add(applet);
		if (getWidth() == 0) {
			setSize(640, 480);
		}
		setVisible(true);
		m_Active = true;
		applet.start();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				close();
			}
		});
	}

	public void close() {
		if (m_Active) {
			m_Active = false;
			m_Applet.stop();
			m_Applet.destroy();
			dispose();
			CookieHandler.setDefault(m_PageCookies);
		}
	}

	public boolean isActive() {
		return m_Active;
	}

	public URL getDocumentBase() {
		// In a browser this is the page's URL; this stub gives the code base instead.
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL(getParameter("AppletBaseUrl") + "/kass/");
		} catch (Exception e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return m_Parameters.get(name);
	}

	public AppletContext getAppletContext() {
		// Always null here, unlike a browser host, which gives each applet a context.
		return null;
	}

	public void appletResize(int width, int height) {
		setSize(width, height + 40);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int n = args[i].indexOf('=');
			parameters.put(args[i].substring(0, n), args[i].substring(n + 1));
		}
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, parameters);
		// the page's calls: "method<TAB>argument..." a line, until "close" or the end of input
		BufferedReader page = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = page.readLine()) != null && !line.equals("close")) {
			String[] call = line.split("\t", -1);
			Method method = null;
			for (Method m : applet.getClass().getMethods()) {
				if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println("no method " + call[0] + " with " + (call.length - 1) + " arguments");
				continue;
			}
			Object[] values = new Object[call.length - 1];
			for (int i = 0; i < values.length; i++) {
				Class<?> type = method.getParameterTypes()[i];
				String value = call[i + 1];
				values[i] = type == boolean.class ? (Object) Boolean.valueOf(value) : type == int.class ? (Object) Integer.valueOf(value)
						: type == long.class ? (Object) Long.valueOf(value) : value;
			}
			System.out.println(method.invoke(applet, values));
		}
		host.close();
	}
}
