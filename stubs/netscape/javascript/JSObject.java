/*
 * Stand-in for the browser Java plug-in's bridge to the page (netscape.javascript.JSObject),
 * which no registry serves. getWindow gives a window whose eval prints the script it is given,
 * so that the applets run in the example host. Only the members the applets call.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) throws JSException {
		return new JSObject();
	}

	/**
	 * Prints and gives null; the plug-in runs the script.
	 */
	public Object eval(String script) throws JSException {
		System.out.println("JSObject.eval: " + script);
		return null;
	}
}
