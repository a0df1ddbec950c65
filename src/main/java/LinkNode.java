/**
 * Holds a volatile state that starts at 0, with constants named for 0, 1 and 2. It also carries a
 * volatile value, a payload, a count, an id and a next link for chaining.
 */
public class LinkNode {
   public static final int STATE_ONE = 1;
   static final int STATE_ZERO = 0;
   public int count;
   public static final int STATE_TWO = 2;
   public volatile int state;
   int ident;
   LinkNode next;
   Object payload;
   public volatile Object value;

   LinkNode() {
      try {
         this.state = 0;
      } catch (RuntimeException ex) {
         throw client.wrapException(ex, "ci.<init>(" + ')');
      }
   }
}
