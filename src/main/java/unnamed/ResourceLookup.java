/*
 * Contract for loading string arrays, clearing, and finding indices by string.
 */
package unnamed;

public interface ResourceLookup {

	String[] loadLines(String lines);

	void clear();

	int findIndex(String index);

}
