/**
 * Base of the entries kept in an ObjectCache (definitions, scripts, models): a list node that
 * the cache can also file by id.
 */
public class Node extends LinkedNode {
}
