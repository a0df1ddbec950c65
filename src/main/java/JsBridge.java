/*
 * Calls a named JavaScript function, with no arguments, on the browser window hosting an applet,
 * through the JSObject bridge, and returns its result.
 */
import java.applet.Applet;

import netscape.javascript.JSObject;

public class JsBridge {

    /**
     * Any RuntimeException is rethrown through client.wrapException with a tag.
     */
    public static Object callJsFunctionSafe(Applet applet, String functionName, short unused) throws Throwable {
        try {
            JSObject window = JSObject.getWindow(applet);
            return window.call(functionName, (Object[]) null);
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bi.i(" + ')');
        }
    }

    /**
     * Always throws an Error, which the RuntimeException catch does not intercept.
     */
    JsBridge() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw client.wrapException(e, "bi.<init>(" + ')');
        }
    }

    /**
     * Same call, but exceptions propagate unwrapped.
     */
    public static Object callJsFunction(Applet applet, String functionName) throws Throwable {
        JSObject window = JSObject.getWindow(applet);
        return window.call(functionName, (Object[]) null);
    }
}
