package unnamed;

/**
 * Plain record of a name, a count and a price.
 */
public final class Item2 {
    public String name;
    public int count;
    public int price;
}
