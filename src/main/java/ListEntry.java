/**
 * Element type of ActionRequest.entries, which no code fills or reads.
 */
final class ListEntry {
}
