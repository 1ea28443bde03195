/*
 * Item of type 2 with maxStack 10, whose display name appends X and the count when positive; count
 * 3 gives nameX3.
 */
package unnamed;

public final class StackableItem extends Item {
    public StackableItem() {
        itemType = 2;
        maxStack = 10;
    }

    public final String getDisplayName() {
        return (name+(count>0?("X"+count):""));
    }

    /**
     * Returns a new instance with id, name, maxStack, value, displayType and detail copied and the
     * given count.
     */
    public final Item copyWithCount(int count) {
        StackableItem si = new StackableItem();
        si.id = id;
        si.count = count;
        si.name = name;
        si.maxStack = maxStack;
        si.value = value;
        si.displayType = displayType;
        si.detail = detail;
        return si;
    }
}
