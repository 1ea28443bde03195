package unnamed;

/**
 * Base of the list entries (TextRecord).
 */
public abstract class ListEntry {
}
