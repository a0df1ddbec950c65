/**
 * The type of FileStream.sharedHandle, which the code declares but never uses.
 */
public class Handle {
}
