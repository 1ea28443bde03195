/*
 * List entry holding one string, which getText returns as it is.
 */
package unnamed;

public final class TextRecord extends ListEntry {
    public String text = null;
    
    public TextRecord(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
