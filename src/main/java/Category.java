/*
 * Groups menu items under an id and name, appending each item in order.
 */
import java.util.Vector;

public class Category
{
    public int id;
    public String name = "";
    public Vector items;
    public int selectedIndex = 0;
    public MenuStyle style;
    public int itemCount = 0;
    public int iconWidth;
    public int rowHeight;

    public Category(int myid, String name)
    {
        items = new Vector();
        id = myid;
        this.name = name;
    }

    public void addItem(MenuItem item)
    {
        items.addElement(item);
        // itemCount matches items.size() only when items change through addItem.
        itemCount = items.size();
    }
}
