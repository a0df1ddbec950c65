/**
 * Groups two byte arrays with integer position, limit, mark and count fields; its constructor sets
 * nothing and returns.
 */
public class BufferHolder {

		byte[] data;
		byte[] scratch;

		int offset;
		int length;
		int position;

		int limit;
		int mark;

		int capacity;
		int count;
		static final int MAX_SIZE = 2097152;
		static final int SIZE_SHIFT = 6;

		BufferHolder() {
			try {
				return;
			} catch (RuntimeException e) {
				throw client.wrapException(e, "ev.<init>(" + ')');
			}
		}
	}
