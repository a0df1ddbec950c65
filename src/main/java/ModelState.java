/**
 * The ground drawing kept in a scene tile's slot (Widget.modelState); nothing reads its parts.
 */
public class ModelState {
}
