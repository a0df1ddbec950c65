/**
 * Finds a class by the name a reflection check gives: a primitive by its one-letter type code,
 * else a class by its full name.
 */
public class ClassLookup {

	static Class findClass(String name, int guard) throws ClassNotFoundException {
		// The one-letter codes are the JVM descriptor codes of the primitive types; void is not
		// among them.
		if (name.equals("B")) {
			return Byte.TYPE;
		} else if (name.equals("I")) {
			return Integer.TYPE;
		} else if (name.equals("S")) {
			return Short.TYPE;
		} else if (name.equals("J")) {
			return Long.TYPE;
		} else if (name.equals("Z")) {
			return Boolean.TYPE;
		} else if (name.equals("F")) {
			return Float.TYPE;
		} else if (name.equals("D")) {
			return Double.TYPE;
		} else if (name.equals("C")) {
			return Character.TYPE;
		} else {
			// Any other name goes to Class.forName, which throws ClassNotFoundException for an
			// unknown class.
			return Class.forName(name);
		}
	}
}
