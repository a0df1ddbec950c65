/**
 * <p>
 * Doubly-linked list with sentinel node, supporting removal during iteration.
 * </p>
 *
 * <p>
 * Supports traversal of nodes.
 * </p>
 *
 */
public class NodeList {

   /**
    * Circular anchor that is never handed out as an element: the first node is sentinel.next, the
    * last is sentinel.previous, and the list is empty exactly when sentinel.next is the sentinel
    * itself.
    */
   public LinkedNode sentinel = new LinkedNode();

   /**
    * Next node a traversal will return. Methods such as takeHeadAdvance and takeTailAdvance set
    * it, and the cursor methods move it. It is null when no traversal is active or the last one
    * reached the sentinel. Because it already points past the node just returned, the caller can
    * unlink that node without losing its place.
    */
   LinkedNode cursor;

   /**
    * Removes and returns the last node, or returns null on an empty list; removeTail and takeTail
    * behave the same.
    */
   public LinkedNode pollTail() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   /**
    * Unlinks nodes from the front one at a time until the sentinel links to itself, so every node
    * is detached individually. It also ends any traversal by clearing cursor.
    */
   public void clear() {
      while (true) {
         LinkedNode node = this.sentinel.next;
         if (node == this.sentinel) {
            this.cursor = null;
            return;
         }

         node.unlink();
      }
   }

   /**
    * Detaches and returns the first node, or returns null on an empty list; removeHead, takeHead,
    * popHead and unlinkHead do the same.
    */
   public LinkedNode pollHead() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   /**
    * Inserts node between the current last node and the sentinel. A node whose previous link is
    * set is first detached from wherever it sits, so re-adding a node moves it. The node's own
    * links are set before its neighbours point at it. On an empty list both neighbours are the
    * sentinel, so sentinel.next and sentinel.previous both become node.
    */
   public void addLast(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel.previous;
      node.next = this.sentinel;
      node.previous.next = node;
      node.next.previous = node;
   }

   /**
    * Places node between target.previous and target, the same splice as linkBefore. If target is
    * the sentinel, node becomes the last element.
    */
   public static void linkAfter(LinkedNode node, LinkedNode target) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = target.previous;
      node.next = target;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode removeHead() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   /**
    * Starts a forward traversal: returns the first node without removing it and stores its
    * successor in cursor for cursorNext. With nodes A, B this returns A with cursor at B;
    * cursorNext then returns B with cursor at the sentinel, and the next cursorNext returns null
    * and clears cursor. An empty list gives null and a null cursor.
    */
   public LinkedNode takeHeadAdvance() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public void appendNode(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel.previous;
      node.next = this.sentinel;
      node.previous.next = node;
      node.next.previous = node;
   }

   /**
    * Starts a backward traversal from the last node, leaving cursor on its predecessor for
    * cursorPrev.
    */
   public LinkedNode takeTailAdvance() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   /**
    * Returns the node at cursor and steps cursor forward, returning null once cursor reaches the
    * sentinel. A traversal must be started first, because a null cursor is dereferenced and throws
    * NullPointerException.
    */
   public LinkedNode cursorNext() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   /**
    * Backward counterpart of cursorNext: returns the node at cursor and moves cursor to its
    * predecessor. cursorBack, cursorRewind and cursorReverse behave identically.
    */
   public LinkedNode cursorPrev() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   /**
    * Inserts node right after the sentinel, making it the first element. A linked node is detached
    * first; pushFront, offerFront and insertFront do the same.
    */
   public void addFirst(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel;
      node.next = this.sentinel.next;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode cursorBack() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   public LinkedNode cursorRewind() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   public void insertTail(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel.previous;
      node.next = this.sentinel;
      node.previous.next = node;
      node.next.previous = node;
   }

   public void pushFront(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel;
      node.next = this.sentinel.next;
      node.previous.next = node;
      node.next.previous = node;
   }

   public void offerFront(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel;
      node.next = this.sentinel.next;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode takeTailCursor() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   /**
    * Splices node in directly before target, detaching it first if it is linked elsewhere.
    */
   public static void linkBefore(LinkedNode node, LinkedNode target) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = target.previous;
      node.next = target;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode removeTail() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   public LinkedNode takeHead() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   public LinkedNode popHead() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   public LinkedNode unlinkHead() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   public LinkedNode takeTail() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         return null;
      }

      node.unlink();
      return node;
   }

   public LinkedNode cursorAdvance() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public void linkTail(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel.previous;
      node.next = this.sentinel;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode takeHeadCursor() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public LinkedNode takeHeadSet() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public LinkedNode takeTailSet() {
      LinkedNode node = this.sentinel.previous;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   /**
    * Points the sentinel at itself in both directions, the empty state every other method tests
    * for.
    */
   public NodeList() {
      this.sentinel.next = this.sentinel;
      this.sentinel.previous = this.sentinel;
   }

   public LinkedNode cursorStep() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public LinkedNode takeHeadMark() {
      LinkedNode node = this.sentinel.next;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.next;
      return node;
   }

   public void insertFront(LinkedNode node) {
      if (node.previous != null) {
         node.unlink();
      }

      node.previous = this.sentinel;
      node.next = this.sentinel.next;
      node.previous.next = node;
      node.next.previous = node;
   }

   public LinkedNode cursorReverse() {
      LinkedNode node = this.cursor;
      if (node == this.sentinel) {
         this.cursor = null;
         return null;
      }

      this.cursor = node.previous;
      return node;
   }

   /**
    * Empties the list and ends any traversal, exactly as clear does.
    */
   public void clearAll() {
      while (true) {
         LinkedNode node = this.sentinel.next;
         if (node == this.sentinel) {
            this.cursor = null;
            return;
         }

         node.unlink();
      }
   }
}
