/**
 * The reflection checks the server asked for (ClientActions.loadMembers), waiting for their
 * answer.
 */
public class ReflectionLoader {

	/**
	 * Starts empty; one static list serves the whole client.
	 */
	static NodeList pending = new NodeList();
}
