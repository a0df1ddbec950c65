/*
 * Stand-in for the browser page (not part of the client): the old browser-plugin
 * netscape.javascript.JSObject with getWindow(Applet), which JDK 17's jdk.jsobject module lacks.
 * JsBridge asks it for the page window and calls a page function by name; here there is no page,
 * so a call is only reported on standard error and answers null.
 * The package also exists in the module jdk.jsobject, so this class compiles and is used only
 * when that module is left out: javac and java with --limit-modules java.se.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/**
	 * The real JSObject invokes the named JavaScript function with these arguments and returns its
	 * result, but nothing runs here.
	 */
	public Object call(String functionName, Object[] arguments) {
		System.err.println("page call: " + functionName + (applet == null ? "" : " from " + applet.getClass().getName()));
		return null;
	}
}
