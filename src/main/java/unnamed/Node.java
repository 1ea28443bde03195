package unnamed;

/**
 * Base of the expression parts (Token).
 */
public abstract class Node {
}
