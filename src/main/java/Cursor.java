/**
 * Type of Widget.childList, which no code fills or reads.
 */
final class Cursor {
}
